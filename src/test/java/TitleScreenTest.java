import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3, the title (7): any key loads the menu texts and opens the main menu (8, then 9). */
public class TitleScreenTest
{
	@Test
	public void anyKeyLoadsTheMenuTextsAndOpensTheMainMenu() throws Exception
	{
		Game.start();
		Game.press(Game.key(Canvas.LEFT));
		Game.press(Game.OK);
		Game.waitFor(7, 2000);
		// Sound was turned off at the question: no music.
		assertEquals(Boolean.FALSE, Game.screenField("active"));
		assertFalse(new Integer(5).equals(Game.screenField("lastSentAction")));

		Game.press(Canvas.KEY_NUM7);
		Game.waitFor(9, 3000);
		// The common texts followed by the About pages (ids 111-119).
		assertEquals("Loading...", Game.screenField("loadingLabel"));
		assertEquals("Quiz game\n\nVersion #", GameCanvas.getText(111));
	}
}
