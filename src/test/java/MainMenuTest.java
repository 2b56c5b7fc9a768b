import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4, the main menu (9): the header entry (-1) and five entries in a three-row window. */
public class MainMenuTest
{
	@Test
	public void upAndDownMoveOverTheHeaderAndTheEntriesAndTheWindowFollows() throws Exception
	{
		Game.toMainMenu();
		assertMenu(-1, 0);
		Game.press(Game.key(Canvas.UP));
		assertMenu(-1, 0);

		int[][] down = {{0, 0}, {1, 0}, {2, 1}, {3, 2}, {4, 2}, {4, 2}};
		for (int i = 0; i < down.length; i++)
		{
			Game.press(Game.key(Canvas.DOWN));
			assertMenu(down[i][0], down[i][1]);
		}
		int[][] up = {{3, 2}, {2, 1}, {1, 0}, {0, 0}, {-1, 0}};
		for (int i = 0; i < up.length; i++)
		{
			Game.press(Game.key(Canvas.UP));
			assertMenu(up[i][0], up[i][1]);
		}

		// The header entry without a profile opens the name entry.
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
	}

	private static void assertMenu(int item, int top) throws Exception
	{
		assertEquals("entry", item, Game.screenField("highlightedItem"));
		assertEquals("first row", top, Game.screenField("menuDepth"));
	}
}
