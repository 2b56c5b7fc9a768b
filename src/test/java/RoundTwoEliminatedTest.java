import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 2: a player behind both opponents is out. The host says so, the statistics follow,
 * then "play again?"; "no" ends the career game, saved, on the profile screen.
 */
public class RoundTwoEliminatedTest
{
	@Test
	public void thirdPlaceIsOutThenStatisticsThenPlayAgainNoSavesAndLeaves() throws Exception
	{
		Game.startCareer();
		Game.toRoundTwo(2);
		long end = System.currentTimeMillis() + 30000;
		while (Game.phase() != 6 && System.currentTimeMillis() < end)
		{
			int step = (Integer) Game.screenField("turnIndex");
			boolean own = ((int[]) Game.screenField("activeSlots"))[step] == (Integer) Game.screenField("activePlayer");
			if (Game.phase() < 26 || Game.phase() == 27 && own && (Integer) Game.screenField("visibleRows") == 4)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(200);
		}
		assertEquals("first question", 6, Game.phase());

		// The turn is not under test: the clock is moved to its end, so the turn ends on time with
		// no streak, and the opponents' scores are set to 2 and 1.
		java.lang.reflect.Field clock = GameScreen.class.getDeclaredField("hintElapsedMs");
		clock.setAccessible(true);
		clock.set(null, Long.valueOf(40000));
		waitForPhase(28, 4000);
		int[] scores = (int[]) Game.screenField("scores");
		assertEquals("turn score", 0, scores[2]);
		scores[0] = 2;
		scores[1] = 1;

		Game.press(Game.OK);
		waitForPhase(19, 3000);
		Game.press(Game.OK);
		assertEquals("statistics", 38, Game.phase());
		String statistics = (String) Game.screenField("currentHint");
		assertTrue(statistics, statistics.indexOf(GameCanvas.getText(185) + "1") != -1);
		Game.press(Game.OK);
		assertEquals("play again?", 40, Game.phase());
		assertEquals("yes first", 0, Game.screenField("selectedRow"));
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals(1, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitFor(12, 10000);
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("saved round", 1, saved[14]);
		assertEquals("no game in progress", 0, saved[31]);
	}

	private static void waitForPhase(int phase, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (Game.phase() != phase && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals("phase", phase, Game.phase());
	}
}
