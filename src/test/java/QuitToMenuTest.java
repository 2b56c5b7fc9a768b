import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Quit: the pause menu's quit asks to confirm (28); no returns to the pause
 * menu, yes to the main menu, and the career game can be continued from there.
 */
public class QuitToMenuTest
{
	@Test
	public void noReturnsToPauseAndYesToTheMainMenuWithTheCareerToContinue() throws Exception
	{
		Game.toMainMenu();
		// A new career: name "A", the first avatar, level 1.
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
		Game.press(Canvas.KEY_NUM2);
		Thread.sleep(1200);
		Game.press(Game.OK);
		Game.press(Game.OK);
		Game.waitFor(15, 2000);
		Game.press(Game.OK);
		Game.waitFor(16, 3000);
		Thread.sleep(500);
		Game.press(Game.OK);
		Game.waitFor(24, 15000);

		Game.press(Game.BACK);
		Game.waitFor(26, 2000);
		Game.press(Game.key(Canvas.DOWN), 3);
		Game.press(Game.OK);
		Game.waitFor(28, 2000);
		// No is the default answer.
		Game.press(Game.OK);
		Game.waitFor(26, 2000);
		Game.press(Game.OK);
		Game.waitFor(28, 2000);
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(9, 15000);

		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals("playing", 1, record[31]);
		assertEquals("round", 1, record[14]);

		// Main menu header, the career menu's play: the profile offers to continue.
		Game.press(Game.OK);
		Game.waitFor(11, 2000);
		Game.press(Game.OK);
		Game.waitFor(12, 2000);
		assertTrue("continue", (Boolean) Game.screenField("canContinue"));
		Game.press(Game.OK);
		Game.waitFor(16, 2000);
		Thread.sleep(500);
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		assertEquals("round", 1, Game.screenField("currentRound"));
		assertEquals("level", 0, Game.screenField("playerCurLevel"));
	}
}
