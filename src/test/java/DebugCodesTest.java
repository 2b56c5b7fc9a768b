import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The debug codes, typed on the digit keys and sent with '#'. 797979 turns debug
 * mode on and off; only in debug mode does 1973 add 1000 gold and 393939 show the question overlay.
 */
public class DebugCodesTest
{
	@Test
	public void codesWorkOnlyInDebugModeWhich797979Toggles() throws Exception
	{
		Game.toMainMenu();
		type("1973#");
		assertEquals("no gold outside debug mode", 0, Game.screenField("playerGold"));
		type("797979#");
		assertEquals(true, Game.screenField("debugMode"));
		type("1973#");
		type("1973#");
		assertEquals(2000, Game.screenField("playerGold"));
		type("393939#");
		assertEquals("question overlay", true, Game.screenField("aborted"));
		type("797979#");
		assertEquals(false, Game.screenField("debugMode"));
		assertEquals("no overlay without debug mode", false, Game.screenField("aborted"));
		assertEquals("still the main menu", 9, GameCanvas.gameState);
	}

	static void type(String keys) throws Exception
	{
		for (int i = 0; i < keys.length(); i++)
		{
			char c = keys.charAt(i);
			Game.press(c == '#' ? Canvas.KEY_POUND : Canvas.KEY_NUM0 + c - '0');
		}
	}
}
