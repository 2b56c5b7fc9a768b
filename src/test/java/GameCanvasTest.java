/*
 * Checks GameCanvas's static helpers without the game running. It covers the mapping from key
 * codes to action numbers, a temporary rebinding and its reset, text tables loaded from a
 * resource, and a record written with the byte helpers. Keys travel from keyPressed to the value
 * that pollKey reports once takeKey has run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class GameCanvasTest
{
	static class TestMidlet extends MIDlet
	{
		protected void startApp()
		{
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}
	}

	/**
	 * Returns the action for the key code. takeKey picks up the latest press, and pollKey reads it
	 * without clearing it, as the last test lines show.
	 */
	private static int press(GameCanvas canvas, int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		GameCanvas.takeKey();
		return GameCanvas.pollKey();
	}

	@Test
	public void keyCodesGiveActionsAndNameEntryBindingsAreUndone() throws Exception
	{
		Emulator.init();
		MIDlet midlet = new TestMidlet();
		// runFrame is overridden with an empty body, so the canvas does no frame work while the
		// key mapping is checked.
		GameCanvas canvas = new GameCanvas(midlet, Display.getDisplay(midlet))
		{
			void runFrame()
			{
			}
		};
		GameCanvas.clearKeys();

		assertEquals(1, press(canvas, Canvas.KEY_NUM2));
		assertEquals(5, press(canvas, -5));
		assertEquals(7, press(canvas, Canvas.KEY_NUM1));
		assertEquals(16, press(canvas, Canvas.KEY_POUND));
		assertEquals(18, press(canvas, -6));
		assertEquals(19, press(canvas, -7));
		assertEquals(20, press(canvas, -8));

		// Rebinds key 2 to action 8 until resetKeyBindings restores the default of 1.
		GameCanvas.bindKey(false, Canvas.KEY_NUM2, 8);
		assertEquals(8, press(canvas, Canvas.KEY_NUM2));
		GameCanvas.resetKeyBindings();
		assertEquals(1, press(canvas, Canvas.KEY_NUM2));
		assertEquals(1, GameCanvas.pollKey());
		// A takeKey with no new press leaves pollKey at -1.
		GameCanvas.takeKey();
		assertEquals(-1, GameCanvas.pollKey());
	}

	@Test
	public void textTablesLoadAloneOrAppended()
	{
		GameCanvas.loadResource("/texts", 0);
		assertEquals("No", GameCanvas.getText(1));
		assertEquals("", GameCanvas.getText(2));
		assertEquals("Two\nlines", GameCanvas.getText(3));

		// The three-argument form adds a second table after the first, so index 4 resolves.
		GameCanvas.loadResource("/texts", 0, 1);
		assertEquals("About", GameCanvas.getText(4));
	}

	@Test
	public void recordWrittenWithByteHelpersReadsBack() throws Exception
	{
		Emulator.init();
		assertNull(GameCanvas.readRecord("TEST"));

		// Eleven bytes are one byte at 0, two at 1, and four-byte ints at 3 and 7.
		byte[] data = new byte[11];
		GameCanvas.writeByte(data, 0, (byte) 2);
		GameCanvas.writeBytes(data, 1, "AB".getBytes());
		GameCanvas.writeInt(data, 3, -123456);
		GameCanvas.writeInt(data, 7, 0x01020304);
		// A record of zeros is saved first, so the read-back proves the second save replaced it.
		GameCanvas.saveRecord("TEST", new byte[11]);
		GameCanvas.saveRecord("TEST", data);

		byte[] read = GameCanvas.readRecord("TEST");
		assertArrayEquals(data, read);
		assertEquals(2, GameCanvas.readByte(read, 0));
		assertEquals(-123456, GameCanvas.readInt(read, 3));
		assertEquals(0x01020304, GameCanvas.readInt(read, 7));
	}
}
