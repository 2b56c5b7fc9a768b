import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The career menu (11) of a saved profile: play, profile, won levels, reset; back to the main menu. */
public class CareerMenuTest
{
	@Test
	public void theFourEntriesOpenTheirScreensAndPlayOffersTheHighestUnlockedLevel() throws Exception
	{
		// A profile that has won levels 0 and 1, with no game in progress.
		byte[] saved = new byte[35];
		saved[0] = 3;
		saved[1] = 'E';
		saved[2] = 'V';
		saved[3] = 'A';
		saved[5] = 2;
		saved[11] = 2;
		saved[14] = 1;
		Game.toMainMenuWithSave(saved);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);

		assertEquals(0, cursor());
		Game.press(Game.key(Canvas.UP));
		assertEquals(0, cursor());
		Game.press(Game.key(Canvas.DOWN), 4);
		assertEquals(3, cursor());
		Game.press(Game.OK);
		Game.waitFor(14, 2000);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);

		Game.press(Game.key(Canvas.UP));
		Game.press(Game.OK);
		Game.waitFor(13, 2000);
		Game.press(Game.BACK);
		Game.waitFor(11, 2000);
		assertEquals("back on the first entry", 0, cursor());

		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(12, 2000);
		Game.press(Game.BACK);
		Game.waitFor(11, 2000);

		Game.press(Game.BACK);
		Game.waitFor(9, 2000);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);

		// Play with nothing in progress: the level choice on the highest unlocked level; level 1 starts.
		Game.press(Game.OK);
		Game.waitFor(16, 2000);
		assertEquals(2, Game.screenField("blinkCount"));
		Game.press(Game.key(Canvas.UP));
		Game.press(Game.OK);
		Game.waitFor(24, 10000);
		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals("start level", 1, record[12]);
		assertEquals("current level", 1, record[13]);
		assertEquals("playing", 1, record[31]);
	}

	private static int cursor() throws Exception
	{
		return ((Integer) Game.screenField("frameDelay")).intValue();
	}
}
