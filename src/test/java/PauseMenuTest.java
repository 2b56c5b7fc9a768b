import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pause: back during play, or an interruption while the pause key is offered,
 * opens the pause menu (26) with the clock stopped: resume (or back), sound, help, quit, exit.
 * Each test starts and ends in play.
 */
public class PauseMenuTest
{
	@BeforeClass
	public static void toTheFirstQuestion() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		Game.toFirstQuestion();
	}

	@Test
	public void backOrAnInterruptionPausesWithTheClockStoppedAndResumeReturns() throws Exception
	{
		Game.press(Game.BACK);
		Game.waitFor(26, 2000);
		int phase = (Integer) Game.screenField("currentPhase");
		long clock = (Long) Game.screenField("currentTime");
		Thread.sleep(1500);
		assertEquals("clock", clock, Game.screenField("currentTime"));
		Game.press(Game.OK);
		Game.waitFor(24, 2000);
		assertEquals("phase", phase, Game.screenField("currentPhase"));

		// An incoming call: the MIDlet is paused and the canvas hidden, then both come back.
		GloftQP1C.instance.pauseApp();
		GloftQP1C.engine.hideNotify();
		Thread.sleep(300);
		GloftQP1C.instance.startApp();
		assertFalse("resumed: the music may start again", GameCanvas.paused);
		GloftQP1C.engine.showNotify();
		Game.waitFor(26, 2000);
		Game.press(Game.BACK);
		Game.waitFor(24, 2000);
	}

	@Test
	public void eachEntryActsOnTheHighlightedRow() throws Exception
	{
		Game.press(Game.BACK);
		Game.waitFor(26, 2000);
		boolean sound = (Boolean) Game.screenField("active");
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		assertEquals("sound", !sound, Game.screenField("active"));
		// A second press within a second is not taken as another toggle.
		Game.press(Game.OK);
		assertEquals("sound", !sound, Game.screenField("active"));

		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(20, 2000);
		Game.press(Game.BACK);
		Game.waitFor(26, 2000);

		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(28, 2000);
		Game.press(Game.OK);
		Game.waitFor(26, 2000);

		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(22, 2000);
		Game.press(Game.OK);
		Game.waitFor(26, 2000);

		Game.press(Game.key(Canvas.UP), 4);
		Game.press(Game.OK);
		Game.waitFor(24, 2000);
	}
}
