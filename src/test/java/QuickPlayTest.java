import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick play: the main menu's play entry starts round 1 at once, nothing saved. */
public class QuickPlayTest
{
	@Test
	public void playEntryStartsRoundOneWithFourPlayersAndLeavesTheCareerRecordAlone() throws Exception
	{
		Game.toMainMenu();
		byte[] before = GameCanvas.readRecord("QPUC");

		Game.quickPlay();
		assertEquals("the level card", 0, Game.screenField("currentPhase"));
		assertEquals("round", 1, Game.screenField("currentRound"));
		assertTrue("quick play", (Boolean) Game.screenField("gameOver"));
		assertEquals("seats", 4, ((int[]) Game.screenField("activeSlots")).length);

		// The loader saved on its way in: name, avatar, gold, levels, round and the playing flag
		// (bytes 0-14 and 31) are as they were.
		byte[] after = GameCanvas.readRecord("QPUC");
		for (int i = 0; i <= 14; i++)
		{
			assertEquals("record byte " + i, before[i], after[i]);
		}
		assertEquals("not playing a career", 0, after[31]);
	}
}
