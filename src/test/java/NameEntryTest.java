/*
 * Drives name entry by multi-tap. Repeated presses of one key cycle its letters, another key keeps
 * the pending letter, and a pause of over a second commits it. Erasing works by clear or left, and
 * right then OK confirms the name without saving a profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Name entry (10) by multi-tap, at most 4 letters, erase, the confirm button, back. */
public class NameEntryTest
{
	@Test
	public void multiTapTypesAtMostFourLettersErasesAndAcceptsOnTheConfirmButton() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.OK);
		Game.waitFor(10, 2000);

		// Back drops the letters and gives the keys 2 and 8 back to steering the main menu.
		Game.press(Canvas.KEY_NUM3);
		Game.press(Game.BACK);
		Game.waitFor(9, 2000);
		// With the bindings undone, key 8 moves from the header (-1) down to entry 0, and key 2
		// moves back up.
		Game.press(Canvas.KEY_NUM8);
		assertEquals("key 8 moves down", 0, Game.screenField("highlightedItem"));
		Game.press(Canvas.KEY_NUM2);
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
		assertEquals("", name());

		// With no letter OK does nothing.
		Game.press(Game.OK);
		assertEquals(Boolean.FALSE, Game.screenField("inputActive"));

		// Two presses of key 2 give its second letter, B.
		Game.press(Canvas.KEY_NUM2, 2);
		assertEquals("B", name());
		Game.press(Canvas.KEY_NUM6);
		assertEquals("another key keeps the letter", "BM", name());
		Game.press(Canvas.KEY_NUM7, 4);
		assertEquals("BMS", name());
		// After 1.3 seconds with no key the pending letter joins confirmedText, so key 7 then
		// starts a new letter.
		Thread.sleep(1300);
		assertEquals("kept after a second", "BMS", Game.screenField("confirmedText"));
		Game.press(Canvas.KEY_NUM7);
		assertEquals("the same key starts a new letter", "BMSP", name());
		Game.press(Canvas.KEY_NUM9);
		assertEquals("no fifth letter", "BMSP", name());

		// The test treats code -8 as the clear key.
		Game.press(-8);
		assertEquals("clear erases", "BMS", name());
		Game.press(Game.key(Canvas.LEFT));
		assertEquals("left erases", "BM", name());

		// Right highlights the confirm button (inputActive) and leaves the display in name entry
		// until OK.
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals(Boolean.TRUE, Game.screenField("inputActive"));
		assertEquals(10, GameCanvas.gameState);
		Game.press(Game.OK);
		Game.waitFor(15, 2000);
		assertEquals("BM", name());
		assertFalse("nothing saved before a game starts", Boolean.TRUE.equals(Game.screenField("hasName")));
	}

	private static String name() throws Exception
	{
		return (String) Game.screenField("playerName");
	}
}
