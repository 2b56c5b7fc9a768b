import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The won levels (13): left/right browse the levels won so far, back returns to the career menu. */
public class WonLevelsTest
{
	@Test
	public void leftAndRightBrowseOnlyTheLevelsWon() throws Exception
	{
		// Levels 0, 1 and 2 won.
		byte[] saved = new byte[35];
		saved[0] = 1;
		saved[1] = 'K';
		saved[11] = 3;
		saved[14] = 1;
		Game.toMainMenuWithSave(saved);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);
		Game.press(Game.key(Canvas.DOWN), 2);
		Game.press(Game.OK);
		Game.waitFor(13, 2000);

		assertEquals(0, shown());
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(0, shown());
		browse(Canvas.RIGHT, 1);
		browse(Canvas.RIGHT, 2);
		browse(Canvas.RIGHT, 2);
		browse(Canvas.LEFT, 1);

		Game.press(Game.BACK);
		Game.waitFor(11, 2000);
	}

	/** Presses left or right and waits for the arrow to finish its animation. */
	private static void browse(int gameAction, int expected) throws Exception
	{
		Game.press(Game.key(gameAction));
		long end = System.currentTimeMillis() + 3000;
		while ((Boolean.TRUE.equals(Game.screenField("isLoading")) || Boolean.TRUE.equals(Game.screenField("isNewGame")))
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals(expected, shown());
	}

	private static int shown() throws Exception
	{
		return ((Integer) Game.screenField("frameTick")).intValue();
	}
}
