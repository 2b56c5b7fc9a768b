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

	/**
	 * Starts the MIDlet, leaves the 35-byte QPUC record in the store as an earlier session would,
	 * and launches again from state 0 (start-up reads the record): the main menu.
	 */
	static void toMainMenuWithSave(byte[] record) throws Exception
	{
		start();
		GameCanvas.saveRecord("QPUC", record);
		GameCanvas.gameState = 0;
		waitFor(3, 10000);
		waitFor(6, 10000);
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

	/**
	 * From the start of round 1 (display state 24), qualifies the player the short way and returns
	 * when round 2 shows its first screen, with the player at the given seat (0-2) of the turn
	 * order. Round 1 is not what is under test here: the player buzzes and answers right (the
	 * marked answer), the score is set one point short of the 9 that qualify from the second
	 * question on, fire skips the opponents' race, and the three qualifiers are reordered before
	 * the host's last page.
	 */
	static void toRoundTwo(int seat) throws Exception
	{
		long end = System.currentTimeMillis() + 45000;
		boolean shortened = false;
		while (GameCanvas.gameState != 24 || (Integer) screenField("difficulty") != 2)
		{
			org.junit.Assert.assertTrue("round 1 ends", System.currentTimeMillis() < end);
			int phase = (Integer) screenField("currentPhase");
			if (GameCanvas.gameState != 24 || phase == 9 || phase == 13 || phase == 14 || phase == 17 || phase == 36)
			{
				Thread.sleep(100);
			}
			else if (phase == 10)
			{
				if ((Integer) screenField("currentIndex") == 0)
				{
					while ((Integer) screenField("selectedRow") != (Integer) screenField("correctValue"))
					{
						press(key(Canvas.DOWN));
					}
					press(key(Canvas.FIRE));
				}
				Thread.sleep(100);
			}
			else
			{
				if (phase == 6 && !shortened && (Integer) screenField("currentIndex2") > 0)
				{
					((int[]) screenField("scores"))[0] = 8;
					shortened = true;
				}
				if (phase == 29 && (Integer) screenField("cursorX") == 2)
				{
					int[] qualifiers = (int[]) screenField("bestOptions");
					int player = (Integer) screenField("activePlayer");
					for (int i = 0; i < qualifiers.length; i++)
					{
						if (qualifiers[i] == player)
						{
							qualifiers[i] = qualifiers[seat];
							qualifiers[seat] = player;
						}
					}
				}
				press(OK);
			}
		}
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
