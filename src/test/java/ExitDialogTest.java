import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8, exit: the confirm dialog (22) opens on No; No returns to the menu, Yes ends the MIDlet (-2). */
public class ExitDialogTest
{
	@Test
	public void exitOpensOnNoWhichReturnsAndYesEndsTheMidlet() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.key(Canvas.DOWN), 5);
		// What an earlier dialog answered with Yes (the profile reset, quitting a game) leaves behind.
		Field choice = GameScreen.class.getDeclaredField("dialogChoice");
		choice.setAccessible(true);
		choice.setInt(null, 1);

		Game.press(Game.OK);
		Game.waitFor(22, 2000);
		assertEquals("No", 0, Game.screenField("dialogChoice"));
		Game.press(Game.OK);
		Game.waitFor(9, 2000);

		Game.press(Game.OK);
		Game.waitFor(22, 2000);
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(-2, 2000);
		assertFalse("frame loop stopped", GameCanvas.running);
	}
}
