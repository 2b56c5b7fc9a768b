import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Winning the final wins the level. After the statistics, the result and the
 * trophy, the highest level and the best record are saved; "next level?" Yes adds the prize in
 * gold to the profile and plays round 1 of the next level.
 */
public class LevelWonTest
{
	@Test
	public void theWonLevelIsSavedAndYesPlaysTheNextLevel() throws Exception
	{
		winFinal(0, 8);
		Game.press(Game.OK);
		Game.waitForPhase(21, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(22, 2000);
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("best record", 1, saved[10]);
		assertEquals("highest level", 1, saved[11]);
		assertEquals("back to round 1", 1, saved[14]);
		assertEquals("no prize yet", 0, GameCanvas.readInt(saved, 6));

		Game.press(Game.OK);
		Game.waitForPhase(39, 2000);
		Game.waitForPhase(23, 5000);
		assertEquals("yes", 0, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitForPhase(24, 2000);
		saved = GameCanvas.readRecord("QPUC");
		assertEquals("prize of one level", 500, GameCanvas.readInt(saved, 6));
		assertEquals("next level", 1, saved[13]);
		assertEquals("still playing", 1, saved[31]);

		Game.press(Game.OK);
		Game.waitForPhase(0, 10000);
		assertEquals("round 1", 1, Game.screenField("currentRound"));
		assertEquals("of the next level", 1, Game.screenField("matchLevel"));
	}

	/**
	 * Continues a career at the final of the level, gives the player the score before the last
	 * question, wins it on the first own question and OKs through the statistics to the host's
	 * congratulations (phase 20).
	 */
	static void winFinal(int level, int scoreBefore) throws Exception
	{
		Game.toFinalQuestion(level);
		((int[]) Game.screenField("scores"))[0] = scoreBefore;
		FinalKeepOrPassTest.buzz();
		Game.typeAnswer((String) Game.screenField("finalAnswer"));
		Game.press(Game.OK);
		Game.waitForPhase(17, 3000);
		Game.press(Game.OK);
		Game.waitForPhase(38, 10000);
		Game.press(Game.OK);
		Game.waitForPhase(20, 2000);
	}
}
