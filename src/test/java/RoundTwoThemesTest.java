import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 2: the two opponents take their turns first (each moves to a drawn free
 * theme, takes it, and gets a score from the skill tables), then the player picks one of the
 * themes left with up/down and OK.
 */
public class RoundTwoThemesTest
{
	@Test
	public void opponentsTakeDrawnThemesThenThePlayerPicksAFreeOne() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		Game.toRoundTwo(2);
		// The round's intro pages, up to the first turn.
		while (Game.phase() < 26)
		{
			Game.press(Game.OK);
		}

		// The opponents' turns. Each took the theme it was drawn, and its score comes from
		// the skill tables (0 to 4), never the same as the opponent's before it.
		waitForPlayerTurn();
		int[] themes = (int[]) Game.screenField("choiceIds");
		boolean[] taken = (boolean[]) Game.screenField("blockedSlots");
		int[] scores = (int[]) Game.screenField("scores");
		assertNotEquals("opponents' themes", themes[0], themes[1]);
		assertTrue(taken[themes[0]] && taken[themes[1]]);
		assertEquals("themes taken", 2, count(taken));
		for (int i = 0; i < 2; i++)
		{
			assertTrue("opponent's score " + scores[i], scores[i] >= 0 && scores[i] <= 4);
		}
		assertNotEquals("opponents' scores", scores[0], scores[1]);

		// The cursor starts on the first free theme, and up/down pass over the taken ones.
		int first = 0;
		while (taken[first])
		{
			first++;
		}
		int other = first + 1;
		while (taken[other])
		{
			other++;
		}
		assertEquals("cursor on the first free theme", first, Game.screenField("selectedRow"));
		Game.press(Game.key(Canvas.DOWN));
		assertEquals(other, Game.screenField("selectedRow"));
		Game.press(Game.key(Canvas.DOWN));
		assertEquals("down wraps over the taken themes", first, Game.screenField("selectedRow"));
		Game.press(Game.key(Canvas.UP));
		assertEquals("up wraps over the taken themes", other, Game.screenField("selectedRow"));

		Game.press(Game.OK);
		assertEquals(other, themes[2]);
		assertTrue("the pick is taken", taken[other]);
		assertSame("the theme's questions", ((String[][]) Game.screenField("categoryLabels"))[other], Game.screenField("labels"));
		int question = (Integer) Game.screenField("questionIndex");
		assertEquals("the marked answer", ((int[][]) Game.screenField("categoryCorrectChoices"))[other][question], Game.screenField("correctValue"));
		// The pick blinks, then the host names the theme.
		waitForPhase(1, 3000);
		String theme = ((String[]) Game.screenField("choiceLabels"))[other];
		assertFalse(theme.length() == 0);
		assertTrue("host line " + Game.screenField("hostMessage"), ((String) Game.screenField("hostMessage")).indexOf(theme) != -1);
	}

	private static int count(boolean[] flags)
	{
		int n = 0;
		for (int i = 0; i < flags.length; i++)
		{
			n += flags[i] ? 1 : 0;
		}
		return n;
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

	/** Waits until the theme list is shown in full for the player's own pick. */
	private static void waitForPlayerTurn() throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			int step = (Integer) Game.screenField("turnIndex");
			if (Game.phase() == 27 && ((int[]) Game.screenField("activeSlots"))[step] == (Integer) Game.screenField("activePlayer")
					&& (Integer) Game.screenField("visibleRows") == 4)
			{
				Thread.sleep(300);
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("the player's turn to pick", false);
	}
}
