import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The engine under GameScreen: frame loop and clock, display state, keys, the drawing surface,
 * resource packs, text tables, the record store and byte helpers. Almost everything is static
 * because the game reaches it from static methods; the one instance is the canvas on screen.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{
	static MIDlet midlet;

	/**
	 * The screen the game's frame runs (the switch in GameScreen.runFrame). It stays negative until
	 * the MIDlet starts the loop at 0; -2 asks to exit.
	 */
	static int gameState = -1;

	/** The loop runs while this is set. */
	static boolean running;

	/** Set while the canvas is hidden or the MIDlet paused: the game restarts no music then. */
	static boolean paused;

	/** True for the one frame after the canvas was hidden or shown again. */
	static boolean isInterrupted;

	static Random random;

	/**
	 * The screen size. The MIDlet seeds it from GameConfig before the thread starts, but the
	 * layouts were written for the canvas itself (176 x 220 on MicroEmulator's default device),
	 * so run() replaces the seed with the real full-screen size as soon as the canvas has one.
	 * screenWidth()/screenHeight() and Settings.screenWidth/screenHeight all give this size.
	 */
	static int width;
	static int height;

	/** Milliseconds between the start of the last frame and this one. */
	static long frameDelta;

	/** Frames run so far; the game blinks things with it. */
	static int tickCount;

	/** Everything is drawn into this off-screen Graphics; paint() shows the finished frame. */
	static Graphics graphics;
	private static Image frame;

	private static final Object keyLock = new Object();
	private static final Vector pressedKeys = new Vector();
	private static int frameKey = -1;
	private static final boolean[] keyDown = new boolean[21];
	private static final Hashtable keyBindings = new Hashtable();

	private static String packName;
	private static String[] configStrings;
	private static String[] texts;

	GameCanvas(Object midlet, Object display)
	{
		GameCanvas.midlet = (MIDlet) midlet;
		setFullScreenMode(true);
		resetKeyBindings();
		((Display) display).setCurrent(this);
	}

	/** The game's whole frame: input, the display state's logic, drawing. */
	abstract void runFrame();

	/** Called once per frame by the loop. */
	protected void update()
	{
		runFrame();
	}

	/** Called when the canvas is hidden. */
	protected void onPause()
	{
		stopSounds();
	}

	/** Called when the canvas is shown again, and by the MIDlet on each startApp. */
	protected void onResume()
	{
		// pauseApp set it; the game restarts its music only while it is clear.
		paused = false;
	}

	protected void hideNotify()
	{
		paused = true;
		isInterrupted = true;
		onPause();
	}

	protected void showNotify()
	{
		isInterrupted = true;
		onResume();
	}

	void stopSounds()
	{
		Animator.stopSound();
	}

	public void run()
	{
		if (getWidth() > 0 && getHeight() > 0)
		{
			width  = getWidth();
			height = getHeight();
		}
		Settings.screenWidth  = width;
		Settings.screenHeight = height;

		frame    = Image.createImage(width, height);
		graphics = frame.getGraphics();

		long last = System.currentTimeMillis();

		while (running)
		{
			long start = System.currentTimeMillis();
			frameDelta = start - last;
			last = start;

			takeKey();
			update();
			tickCount++;
			isInterrupted = false;

			repaint();
			serviceRepaints();

			long wait = 1000 / GameConfig.frameRate - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		if (frame != null)
		{
			g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	static int screenWidth()
	{
		return width;
	}

	static int screenHeight()
	{
		return height;
	}

	static void setClip(int x, int y, int w, int h)
	{
		graphics.setClip(x, y, w, h);
		// Cards slide in from past the edge; a phone draws nothing there, the emulator's drawRGB throws.
		graphics.clipRect(0, 0, width, height);
	}

	static void setDrawColor(int rgb)
	{
		graphics.setColor(rgb);
	}

	static void fillArea(int x, int y, int w, int h)
	{
		graphics.fillRect(x, y, w, h);
	}

	/** Stops the loop; the phone is closing the MIDlet. */
	static void shutdown()
	{
		running = false;
		Animator.stopSound();
	}

	/** Display state -2: the player chose to leave. */
	static void exitGame()
	{
		shutdown();
		midlet.notifyDestroyed();
	}

	/** The loading script has finished: what it released can go. */
	static void onLoadFinished()
	{
		System.gc();
	}

	// ---- Keys ----------------------------------------------------------------------------------
	// Actions: 1 up, 2 down, 3 left, 4 right, 5 fire, 6-15 digits 0-9, 16 '#' (it submits the
	// cheat-code digits in runFrame, as '#' ends a code typed on a phone), 17 '*', 18 the OK soft
	// key, 19 the back soft key, 20 clear.

	protected void keyPressed(int keyCode)
	{
		int action = toAction(keyCode);
		if (action < 0)
		{
			return;
		}
		synchronized (keyLock)
		{
			keyDown[action] = true;
			pressedKeys.addElement(new Integer(action));
		}
	}

	protected void keyReleased(int keyCode)
	{
		int action = toAction(keyCode);
		if (action >= 0)
		{
			releaseKey(action);
		}
	}

	private int toAction(int keyCode)
	{
		Integer bound = (Integer) keyBindings.get(new Integer(keyCode));
		if (bound != null)
		{
			return bound.intValue();
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			return 6 + keyCode - KEY_NUM0;
		}
		switch (keyCode)
		{
			case KEY_POUND:
				return 16;
			case KEY_STAR:
				return 17;
			case -6:
				return Settings.isTouch ? 18 : 19;
			case -7:
				return Settings.isTouch ? 19 : 18;
			case -8:
				return 20;
		}
		switch (getGameAction(keyCode))
		{
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 3;
			case RIGHT:
				return 4;
			case FIRE:
				return 5;
		}
		return -1;
	}

	/** Starts a frame's input: the next newly pressed action, taken from the queue, is the frame's key. */
	static void takeKey()
	{
		synchronized (keyLock)
		{
			frameKey = -1;
			if (!pressedKeys.isEmpty())
			{
				frameKey = ((Integer) pressedKeys.elementAt(0)).intValue();
				pressedKeys.removeElementAt(0);
			}
		}
	}

	/**
	 * The action newly pressed for this frame, or -1. Every call in a frame gives the same key: the
	 * frame reads it once for the cheat codes, then again in the screen's own handling.
	 */
	static int pollKey()
	{
		return frameKey;
	}

	static boolean isKeyDown(int action)
	{
		return keyDown[action];
	}

	static void releaseKey(int action)
	{
		keyDown[action] = false;
	}

	/** Forgets held and queued keys, so a press on the screen just left does not act on the next. */
	static void clearKeys()
	{
		synchronized (keyLock)
		{
			pressedKeys.removeAllElements();
			frameKey = -1;
			for (int i = 0; i < keyDown.length; i++)
			{
				keyDown[i] = false;
			}
		}
	}

	/**
	 * Makes the key code give the action. Every caller passes false for the first argument,
	 * whose meaning was not recovered; it is not used.
	 */
	static void bindKey(boolean unused, int keyCode, int action)
	{
		keyBindings.put(new Integer(keyCode), new Integer(action));
	}

	/** Restores the default bindings: the keys 2, 8, 4, 6 and 5 steer and fire. */
	static void resetKeyBindings()
	{
		keyBindings.clear();
		bindKey(false, KEY_NUM2, 1);
		bindKey(false, KEY_NUM8, 2);
		bindKey(false, KEY_NUM4, 3);
		bindKey(false, KEY_NUM6, 4);
		bindKey(false, KEY_NUM5, 5);
	}

	// ---- Resources -----------------------------------------------------------------------------

	/** The whole JAR resource, or null if there is none. */
	static byte[] readFile(String name)
	{
		try
		{
			InputStream in = GameCanvas.class.getResourceAsStream(name);
			if (in == null)
			{
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0)
			{
				out.write(chunk, 0, n);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The UTF-8 text file's lines; a line break at the very end opens no line. */
	private static String[] readLines(String name)
	{
		String text;
		try
		{
			text = new String(readFile(name), "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
		Vector lines = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) >= 0)
		{
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		if (start < text.length())
		{
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Opens a binary pack: a folder whose entry i is the file i. */
	static void selectResource(String pack)
	{
		packName = pack;
	}

	/** Entry i of the open pack, or null if it has none. */
	static byte[] resourceAt(int index)
	{
		return readFile(packName + "/" + index);
	}

	/** Closes the pack selectResource opened. */
	static void closeResource()
	{
		packName = null;
	}

	/** Reads the config strings: line i of the text file is string i. */
	static void openArchive(String name)
	{
		configStrings = readLines(name);
	}

	/** openArchive read the whole file, so nothing is left open; the name is not used. */
	static void closeArchive(String name)
	{
	}

	static String getConfigString(int index)
	{
		return configStrings[index];
	}

	/** The sounds are loaded: what loading them left behind can go. */
	static void finishSoundLoading()
	{
		System.gc();
	}

	/** Replaces the loaded texts with table t of the text pack (ids from 0). */
	static void loadResource(String pack, int table)
	{
		texts = readTable(pack, table);
	}

	/** Loads table first followed by table second, whose ids go on after the first's. */
	static void loadResource(String pack, int first, int second)
	{
		String[] a = readTable(pack, first);
		String[] b = readTable(pack, second);
		texts = new String[a.length + b.length];
		System.arraycopy(a, 0, texts, 0, a.length);
		System.arraycopy(b, 0, texts, a.length, b.length);
	}

	static void clearCache()
	{
		texts = null;
	}

	static String getText(int id)
	{
		return texts[id];
	}

	/** Table t is the file t.txt of the pack folder, one entry a line, "\n" written as \ and n. */
	private static String[] readTable(String pack, int table)
	{
		String[] lines = readLines(pack + "/" + table + ".txt");
		for (int i = 0; i < lines.length; i++)
		{
			StringBuffer entry = new StringBuffer(lines[i]);
			for (int j = 0; j < entry.length() - 1; j++)
			{
				if (entry.charAt(j) == '\\' && entry.charAt(j + 1) == 'n')
				{
					entry.deleteCharAt(j + 1);
					entry.setCharAt(j, '\n');
				}
			}
			lines[i] = entry.toString();
		}
		return lines;
	}

	// ---- Record store and byte helpers ---------------------------------------------------------

	/** The store's one record, or null if there is none. */
	static byte[] readRecord(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			try
			{
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				return records.hasNextElement() ? records.nextRecord() : null;
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Writes the store's one record. A store that cannot be written loses the save; the game goes on. */
	static void saveRecord(String name, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			try
			{
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				if (records.hasNextElement())
				{
					store.setRecord(records.nextRecordId(), data, 0, data.length);
				}
				else
				{
					store.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}

	static byte readByte(byte[] b, int off)
	{
		return b[off];
	}

	/** Big-endian, as writeInt writes it. */
	static int readInt(byte[] b, int off)
	{
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	static void writeByte(byte[] b, int off, byte v)
	{
		b[off] = v;
	}

	static void writeInt(byte[] b, int off, int v)
	{
		b[off]     = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	static void writeBytes(byte[] dst, int off, byte[] src)
	{
		System.arraycopy(src, 0, dst, off, src.length);
	}
}
