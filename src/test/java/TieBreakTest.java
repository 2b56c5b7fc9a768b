import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 3, the tie-break: the buzzer as in round 1, one point per right answer,
 * two points qualify for the final.
 */
public class TieBreakTest
{
	@Test
	public void twoRightAnswersOfOnePointQualifyForTheFinal() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		Game.toRoundTwo(0);

		// Round 2 is not under test: on the player's theme choice the game's own debug shortcut
		// (797979 #, then 7 #) ends the turns with the player tied for second.
		long end = System.currentTimeMillis() + 20000;
		while (GameCanvas.gameState != 24 || Game.phase() != 27 || !ownTurn())
		{
			assertTrue("the player's theme choice", System.currentTimeMillis() < end);
			if (GameCanvas.gameState == 24 && Game.phase() < 5)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		cheat(7, 9, 7, 9, 7, 9);
		cheat(7);
		Game.waitForPhase(37, 10000);
		assertEquals("round", 3, Game.screenField("currentRound"));
		cheat(7, 9, 7, 9, 7, 9);
		assertEquals("debug off", false, Game.screenField("debugMode"));

		for (int point = 1; point <= 2; point++)
		{
			Game.buzzIn(40000);
			Game.pick((Integer) Game.screenField("correctValue"));
			Game.waitForPhase(13, 3000);
			assertEquals("score", point, ((int[]) Game.screenField("scores"))[0]);
		}
		Game.waitForPhase(17, 5000);
		Game.press(Game.OK);
		Game.waitForPhase(29, 2000);
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		assertEquals("the final", 4, Game.screenField("currentRound"));
	}

	private static boolean ownTurn() throws Exception
	{
		int[] seats = (int[]) Game.screenField("activeSlots");
		int turn = (Integer) Game.screenField("turnIndex");
		return turn < seats.length && seats[turn] == (Integer) Game.screenField("activePlayer");
	}

	private static void cheat(int... digits) throws Exception
	{
		for (int digit : digits)
		{
			Game.press(Canvas.KEY_NUM0 + digit);
		}
		Game.press(Canvas.KEY_POUND);
	}
}
