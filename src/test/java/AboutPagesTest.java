/*
 * Opens the about screen (state 21), four entries below the main menu's first. It checks that the
 * screen moves from page 0 to page 1 with no key pressed, then that back returns to state 9.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7, about (21): the pages scroll by themselves, back returns to the main menu. */
public class AboutPagesTest
{
	@Test
	public void thePagesScrollByThemselvesAndBackReturnsToTheMenu() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.key(Canvas.DOWN), 4);
		Game.press(Game.OK);
		Game.waitFor(21, 2000);
		assertEquals(0, Game.screenField("characterIndex"));

		long end = System.currentTimeMillis() + 10000;
		// Polls every 100 ms for up to ten seconds; the field comes back boxed, so Integer equals
		// compares it.
		while (!new Integer(1).equals(Game.screenField("characterIndex")) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		assertEquals("next page without a key", 1, Game.screenField("characterIndex"));
		assertEquals(21, GameCanvas.gameState);

		Game.press(Game.BACK);
		Game.waitFor(9, 2000);
	}
}
