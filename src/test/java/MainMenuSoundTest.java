import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5, the main menu's sound entry (1): it turns sound off (music stops) and on (music starts). */
public class MainMenuSoundTest
{
	@Test
	public void theSoundEntryTogglesSoundAndTheMusic() throws Exception
	{
		Game.toMainMenu();
		assertEquals(Boolean.TRUE, Game.screenField("active"));
		Game.press(Game.key(Canvas.DOWN), 2);

		Game.press(Game.OK);
		assertEquals(9, GameCanvas.gameState);
		assertEquals(Boolean.FALSE, Game.screenField("active"));
		assertTrue(Animator.isDone(0));

		Game.press(Game.key(Canvas.FIRE));
		assertEquals(9, GameCanvas.gameState);
		assertEquals(Boolean.TRUE, Game.screenField("active"));
		assertEquals("music", 5, Game.screenField("lastSentAction"));
	}
}
