import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 2: the player's turn on the chosen theme. Fire shows the answers, up/down and OK
 * answer; a right answer adds to the streak, a wrong one resets it, OK on the question passes
 * (and resets it). After the 12th question the turn ends, and its score is the best streak.
 */
public class RoundTwoTurnTest
{
	@Test
	public void streakGrowsResetsAndPassesAndTheTurnScoresTheBestStreak() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		Game.toRoundTwo(0);
		// Intro pages, the theme pick, the host's pages and the round's caption.
		long end = System.currentTimeMillis() + 20000;
		while (Game.phase() != 6 && System.currentTimeMillis() < end)
		{
			if (Game.phase() != 26 && (Game.phase() != 27 || (Integer) Game.screenField("visibleRows") == 4))
			{
				Game.press(Game.OK);
			}
			Thread.sleep(200);
		}
		assertEquals("first question", 6, Game.phase());

		answer(true);
		assertEquals("streak", 1, score());
		answer(true);
		assertEquals("streak", 2, score());
		answer(false);
		assertEquals("a wrong answer resets the streak", 0, score());
		assertEquals("best streak", 2, Game.screenField("bestTurnScore"));
		answer(true);
		assertEquals("streak", 1, score());
		pass();
		assertEquals("a pass resets the streak", 0, score());
		for (int question = 5; question < 11; question++)
		{
			pass();
		}
		assertEquals("12th question", 11, Game.screenField("questionIndex"));
		answer(true);
		// The 12th question ends the turn: its score is the best streak, not the last one (1).
		assertEquals("turn over", 28, Game.phase());
		assertEquals("turn score", 2, score());
		long clock = (Long) Game.screenField("hintClock");
		assertTrue("seconds on the 40-second clock: " + clock, clock > 5 && clock < 40);
	}

	/** Shows the answers with fire and picks the marked one, or the one after it, with OK. */
	private static void answer(boolean right) throws Exception
	{
		waitForPhase(6, 5000);
		long end = System.currentTimeMillis() + 5000;
		while (Game.phase() == 6 && System.currentTimeMillis() < end)
		{
			Game.press(Game.key(Canvas.FIRE));
		}
		assertEquals("answers shown", 10, Game.phase());
		while ((Integer) Game.screenField("visibleRows") < 4)
		{
			Thread.sleep(50);
		}
		Thread.sleep(200);
		int target = (Integer) Game.screenField("correctValue");
		if (!right)
		{
			target = (target + 1) % 4;
		}
		while ((Integer) Game.screenField("selectedRow") != target)
		{
			Game.press(Game.key(Canvas.DOWN));
		}
		boolean last = (Integer) Game.screenField("questionIndex") == 11;
		Game.press(Game.OK);
		if (!last)
		{
			assertEquals("result", right ? 13 : 11, Game.phase());
		}
	}

	/** OK on a question passes it: the next question, with the streak back to 0. */
	private static void pass() throws Exception
	{
		waitForPhase(6, 5000);
		int question = (Integer) Game.screenField("questionIndex");
		long end = System.currentTimeMillis() + 5000;
		while ((Integer) Game.screenField("questionIndex") == question && System.currentTimeMillis() < end)
		{
			Game.press(Game.OK);
		}
		assertEquals("the next question", question + 1, Game.screenField("questionIndex"));
		assertEquals(6, Game.phase());
	}

	private static int score() throws Exception
	{
		return ((int[]) Game.screenField("scores"))[(Integer) Game.screenField("turnIndex")];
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
