import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A career saved in round 2 survives to the next launch and the career menu continues it at its level. */
public class SaveAndContinueTest
{
	@Test
	public void theNextLaunchContinuesTheSavedRoundAtItsLevel() throws Exception
	{
		// Left by an earlier session: started at level 1, now in round 2 of level 2.
		byte[] saved = new byte[35];
		saved[0] = 3;
		saved[1] = 'L';
		saved[2] = 'E';
		saved[3] = 'O';
		saved[11] = 2;
		saved[12] = 1;
		saved[13] = 2;
		saved[14] = 2;
		GameCanvas.writeInt(saved, 15, 777);
		saved[31] = 1;
		Game.toMainMenuWithSave(saved);

		Game.press(Game.OK);
		Game.waitFor(11, 2000);
		Game.press(Game.OK);
		Game.waitFor(12, 2000);
		Game.press(Game.OK);
		Game.waitFor(16, 2000);
		Game.press(Game.OK);
		Game.waitFor(24, 10000);

		assertEquals("round 2", 2, Game.screenField("currentRound"));
		assertEquals("round 2 enters at phase 2", 2, Game.screenField("currentPhase"));
		assertEquals(2, Game.screenField("playerCurLevel"));
		assertEquals("the start level is kept", 1, Game.screenField("playerStartLevel"));
		assertEquals(3, ((int[]) Game.screenField("activeSlots")).length);
		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals("LEO", new String(record, 1, record[0]));
		assertEquals(1, record[12]);
		assertEquals(2, record[13]);
		assertEquals(2, record[14]);
		assertEquals(777, GameCanvas.readInt(record, 15));
		assertEquals(1, record[31]);
	}
}
