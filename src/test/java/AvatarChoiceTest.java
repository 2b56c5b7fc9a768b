/*
 * Reaches the avatar screen (15) through state 10, a 5 key, then right and OK. It checks that the
 * choice stops at 0 on the left and stays frozen while OK's blink runs. It then checks that the
 * level choice (16) seats the chosen avatar first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The avatar (15): left/right choose among four, OK blinks the choice, then the level choice. */
public class AvatarChoiceTest
{
	@Test
	public void leftAndRightChooseOkBlinksAndOpensTheLevelChoice() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
		Game.press(Canvas.KEY_NUM5);
		Game.press(Game.key(Canvas.RIGHT));
		Game.press(Game.OK);
		Game.waitFor(15, 2000);

		assertEquals(0, Game.screenField("selectedAvatar"));
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(0, Game.screenField("selectedAvatar"));
		// Four presses from 0 stop at 3, so the choice is clamped at the right end as well.
		Game.press(Game.key(Canvas.RIGHT), 4);
		assertEquals(3, Game.screenField("selectedAvatar"));
		Game.press(Game.key(Canvas.LEFT));
		assertEquals(2, Game.screenField("selectedAvatar"));

		Game.press(Game.OK);
		assertEquals("the choice blinks first", 15, GameCanvas.gameState);
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals("no change while it blinks", 2, Game.screenField("selectedAvatar"));
		Game.waitFor(16, 3000);

		// Four seats, the player's avatar first, and a woman's name for avatar 2.
		int[] seats = (int[]) Game.screenField("activeSlots");
		assertEquals(4, seats.length);
		assertEquals(2, seats[0]);
		String[] names = (String[]) Game.screenField("avatarLabels");
		String name = ((String[]) Game.screenField("answerLabels"))[2];
		// Entry 2 of answerLabels must fall within avatarLabels entries 8 to 15, the range the
		// test takes for women's names.
		assertTrue(name, Arrays.asList(names).subList(8, 16).contains(name));
	}
}
