import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertEquals;

/**
 * The game as GloftQP1C starts it on the emulated phone, driven by key presses in real time: the
 * MIDlet's own thread runs the frames (12 a second) while a test presses keys and waits.
 */
final class Game
{
	/** The soft keys of MicroEmulator's default device: left is OK, right is back. */
	static final int OK = -6;
	static final int BACK = -7;

	private Game()
	{
	}

	/** Starts the MIDlet and waits for the sound question, the first screen that wants a key. */
	static void start() throws Exception
	{
		Emulator.start("GloftQP1C");
		waitFor(6, 20000);
	}

	/** Starts the MIDlet and answers the sound question and the title screen: the main menu. */
	static void toMainMenu() throws Exception
	{
		start();
		press(OK);
		waitFor(7, 5000);
		press(Canvas.KEY_NUM0);
		waitFor(9, 10000);
	}

	/** The key code of a game action (Canvas.UP, Canvas.FIRE...) on this device. */
	static int key(int gameAction)
	{
		return GloftQP1C.engine.getKeyCode(gameAction);
	}

	/** Presses and releases a key, then gives the frame loop time to take it. */
	static void press(int keyCode) throws InterruptedException
	{
		GloftQP1C.engine.keyPressed(keyCode);
		GloftQP1C.engine.keyReleased(keyCode);
		Thread.sleep(250);
	}

	static void press(int keyCode, int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++)
		{
			press(keyCode);
		}
	}

	/** A private static field of GameScreen (the game keeps its state there), by name. */
	static Object screenField(String name) throws Exception
	{
		java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Waits until the game shows the display state, and fails if it does not in time. */
	static void waitFor(int state, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (GameCanvas.gameState != state && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals("display state", state, GameCanvas.gameState);
	}
}
