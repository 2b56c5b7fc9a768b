/*
 * Opens help from the main menu and checks that characterIndex, the page number, wraps both ways
 * over four pages.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6, help (20): left/right turn the four pages round, back returns to the main menu. */
public class HelpPagesTest
{
	@Test
	public void leftAndRightTurnThePagesRoundAndBackReturnsToTheMenu() throws Exception
	{
		Game.toMainMenu();
		// Three downs from the header (-1) land on entry 2.
		Game.press(Game.key(Canvas.DOWN), 3);
		Game.press(Game.OK);
		Game.waitFor(20, 2000);
		assertEquals(0, Game.screenField("characterIndex"));

		int[] pages = {1, 2, 3, 0};
		for (int i = 0; i < pages.length; i++)
		{
			Game.press(Game.key(Canvas.RIGHT));
			assertEquals(pages[i], Game.screenField("characterIndex"));
		}
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(3, Game.screenField("characterIndex"));

		Game.press(Game.BACK);
		Game.waitFor(9, 2000);
	}
}
