/*
 * Wins the level-0 final, answers No at "next level?" and checks that the profile record holds the
 * prize, the higher level and no game in progress.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** After a won level, "next level?" No adds the prize and goes to the profile. */
public class LevelWonStopTest
{
	@Test
	public void noSavesThePrizeAndTheNextLevelAndShowsTheProfile() throws Exception
	{
		LevelWonTest.winFinal(0, 8);
		Game.press(Game.OK);
		Game.waitForPhase(21, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(22, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(23, 6000);
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals("no", 1, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitForPhase(25, 2000);
		// OK pages through what is left of play, for at most five seconds, until the display
		// leaves state 24.
		long end = System.currentTimeMillis() + 5000;
		while (GameCanvas.gameState == 24 && System.currentTimeMillis() < end)
		{
			Game.press(Game.OK);
		}
		Game.waitFor(12, 10000);
		byte[] saved = GameCanvas.readRecord("QPUC");
		// The gold total is an int at offset 6, worth 500 after one won level.
		assertEquals("prize of one level", 500, GameCanvas.readInt(saved, 6));
		assertEquals("highest level", 1, saved[11]);
		assertEquals("next level", 1, saved[13]);
		assertEquals("no game in progress", 0, saved[31]);
	}
}
