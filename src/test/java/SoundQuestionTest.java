import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2, the sound question (6): left/right toggle the choice, OK or fire confirms. */
public class SoundQuestionTest
{
	@Test
	public void leftAndRightToggleTheChoiceAndFireWithSoundOnStartsTheMusic() throws Exception
	{
		Game.start();
		assertEquals(Boolean.TRUE, Game.screenField("active"));
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals(Boolean.FALSE, Game.screenField("active"));
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(Boolean.TRUE, Game.screenField("active"));
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(Boolean.FALSE, Game.screenField("active"));
		// Up is no choice key here: nothing changes.
		Game.press(Game.key(Canvas.UP));
		assertEquals(Boolean.FALSE, Game.screenField("active"));
		assertEquals(6, GameCanvas.gameState);
		Game.press(Game.key(Canvas.RIGHT));

		Game.press(Game.key(Canvas.FIRE));
		Game.waitFor(7, 2000);
		assertEquals(Boolean.TRUE, Game.screenField("active"));
		assertEquals("music", 5, Game.screenField("lastSentAction"));
	}
}
