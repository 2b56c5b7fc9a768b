/*
 * Builds a new profile, refuses the locked level 1 and starts level 0. The test then checks the
 * saved QPUC record: the name length at byte 0 with the letters after it, and the flags at fixed
 * offsets.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The level choice (16) of a new profile: locked levels are refused, a start saves QPUC and loads the game. */
public class LevelChoiceTest
{
	@Test
	public void aLockedLevelIsRefusedAndStartingOneSavesTheProfileAndLoadsTheGame() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
		// One press each of 2 and 3 gives "A" then "D", the saved name "AD".
		Game.press(Canvas.KEY_NUM2);
		Game.press(Canvas.KEY_NUM3);
		Game.press(Game.OK);
		Game.press(Game.OK);
		Game.waitFor(15, 2000);
		Game.press(Game.key(Canvas.RIGHT));
		Game.press(Game.OK);
		Game.waitFor(16, 3000);

		// blinkCount follows the highlighted level row.
		assertEquals(0, Game.screenField("blinkCount"));
		Game.press(Game.key(Canvas.DOWN));
		assertEquals(1, Game.screenField("blinkCount"));
		Game.press(Game.OK);
		// OK on a locked row leaves the level choice up.
		assertEquals("level 1 is locked", 16, GameCanvas.gameState);
		Game.press(Game.key(Canvas.UP));
		assertEquals(0, Game.screenField("blinkCount"));
		Game.press(Game.OK);
		Game.waitFor(24, 10000);
		assertEquals(0, Game.screenField("currentPhase"));
		assertEquals(1, Game.screenField("currentRound"));

		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals("name", "AD", new String(record, 1, record[0]));
		assertEquals("avatar", 1, record[5]);
		assertEquals("start level", 0, record[12]);
		assertEquals("current level", 0, record[13]);
		assertEquals("round", 1, record[14]);
		assertEquals("playing", 1, record[31]);
	}
}
