import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		while (GameCanvas.gameState != 24 || (Integer) screenField("currentRound") != 2)
		{
			org.junit.Assert.assertTrue("round 1 ends", System.currentTimeMillis() < end);
			int phase = (Integer) screenField("currentPhase");
			if (GameCanvas.gameState != 24 || phase == 9 || phase == 13 || phase == 14 || phase == 17 || phase == 36)
			{
				Thread.sleep(100);
			}
			else if (phase == 10)
			{
				if ((Integer) screenField("buzzedPlayer") == 0)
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
				if (phase == 6 && !shortened && (Integer) screenField("questionIndex") > 0)
				{
					((int[]) screenField("scores"))[0] = 8;
					shortened = true;
				}
				if (phase == 29 && (Integer) screenField("hostPage") == 2)
				{
					int[] qualifiers = (int[]) screenField("qualifiers");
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

	/** From the main menu: the play entry, just below the header, starts a quick game (round 1). */
	static void quickPlay() throws Exception
	{
		press(key(Canvas.DOWN));
		press(OK);
		waitFor(24, 15000);
	}

	/** From a round's level card, OK through the host's pages (and a first tutorial) to phase 6. */
	static void toFirstQuestion() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (GameCanvas.gameState != 24 || (Integer) screenField("currentPhase") < 6)
		{
			org.junit.Assert.assertTrue("the first question", System.currentTimeMillis() < end);
			if (GameCanvas.gameState == 24)
			{
				press(OK);
			}
			else
			{
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Launches with a career saved at the final of the level (name "AB", first avatar, started at
	 * level 0), continues it from the career menu and OKs through the host's pages to the first
	 * question's theme (phase 31). The player's own questions are the even ones.
	 */
	static void toFinal(int level) throws Exception
	{
		byte[] saved = new byte[35];
		saved[0] = 2;
		saved[1] = 'A';
		saved[2] = 'B';
		saved[11] = (byte) level;
		saved[13] = (byte) level;
		saved[14] = 4;
		GameCanvas.writeInt(saved, 15, 777);
		saved[31] = 1;
		toMainMenuWithSave(saved);
		press(OK);
		waitFor(11, 2000);
		press(OK);
		waitFor(12, 2000);
		press(OK);
		waitFor(16, 2000);
		press(OK);
		long end = System.currentTimeMillis() + 20000;
		while (GameCanvas.gameState != 24 || (Integer) screenField("currentPhase") != 31)
		{
			org.junit.Assert.assertTrue("the final's first theme", System.currentTimeMillis() < end);
			if (GameCanvas.gameState == 24 && (Integer) screenField("currentRound") == 4)
			{
				press(OK);
			}
			else
			{
				Thread.sleep(100);
			}
		}
	}

	/** toFinal, then OK through the theme, the hint and "keep": the player's first question (phase 6). */
	static void toFinalQuestion(int level) throws Exception
	{
		toFinal(level);
		press(OK);
		waitForPhase(32, 2000);
		press(OK);
		waitForPhase(33, 2000);
		press(OK);
		waitForPhase(6, 5000);
	}

	/** In the final's answer grid (phase 34), types the capitals by multi-tap on the digit keys. */
	static void typeAnswer(String word) throws Exception
	{
		String[] letters = {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
		int last = -1;
		for (int i = 0; i < word.length(); i++)
		{
			int digit = 2;
			while (letters[digit].indexOf(word.charAt(i)) < 0)
			{
				digit++;
			}
			// The same key again would cycle the letter just typed: the right key moves on first.
			if (digit == last)
			{
				press(key(Canvas.RIGHT));
			}
			press(Canvas.KEY_NUM0 + digit, letters[digit].indexOf(word.charAt(i)) + 1);
			last = digit;
		}
	}


	/** The gameplay phase (GameScreen.currentPhase). */
	static int phase() throws Exception
	{
		return (Integer) screenField("currentPhase");
	}

	/** A new profile (name "AD", first avatar) starting level 0 of a career. */
	static void startCareer() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.OK);
		Game.waitFor(10, 3000);
		Game.press(Canvas.KEY_NUM2);
		Game.press(Canvas.KEY_NUM3);
		Thread.sleep(1200);
		Game.press(Game.OK);
		Game.press(Game.OK);
		Game.waitFor(15, 3000);
		Game.press(Game.OK);
		Game.waitFor(16, 5000);
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
	}


	/**
	 * Buzzes at the first chance the player has (a new question, not locked out), paging through
	 * the tie-break's intro and time-outs: phase 10 with the player answering.
	 */
	static void buzzIn(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (phase() != 10 || (Integer) screenField("buzzedPlayer") != 0)
		{
			assertTrue("the player buzzes", System.currentTimeMillis() < end);
			int phase = phase();
			if (phase == 6 && ((byte[]) screenField("flags"))[0] == 0)
			{
				press(key(Canvas.FIRE));
			}
			else if (phase == 37 || phase == 12 || phase == 35)
			{
				press(OK);
			}
			else
			{
				Thread.sleep(50);
			}
		}
	}

	/** Moves down over the open answers to the given one and picks it. */
	static void pick(int answer) throws Exception
	{
		while ((Integer) screenField("selectedRow") != answer)
		{
			press(key(Canvas.DOWN));
		}
		press(OK);
	}

	/** Waits until play (display state 24) is at the phase, and fails if it is not in time. */
	static void waitForPhase(int phase, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while ((GameCanvas.gameState != 24 || (Integer) screenField("currentPhase") != phase)
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals("phase", phase, screenField("currentPhase"));
		assertEquals("display state", 24, GameCanvas.gameState);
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
