import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A round's opening: the level card, the host's pages (OK pages through them)
 * and, the first time only, the round's tutorial, remembered in the saved profile.
 */
public class RoundOpeningTest
{
	@Test
	public void okPagesToTheTutorialWhichIsSavedAndNotShownTheSecondTime() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		assertEquals("the level card", 0, Game.phase());
		assertFalse((Boolean) Game.screenField("round1TutorialDisplayed"));

		List<Integer> seen = new ArrayList<Integer>();
		while (Game.phase() < 5)
		{
			Game.press(Game.OK);
			if (!seen.contains(Game.phase()))
			{
				seen.add(Game.phase());
			}
		}
		// Host intro, contestants, rules, "let's play"; then the round's title loads.
		assertEquals("[1, 2, 3, 4, 5]", seen.toString());
		Game.waitFor(24, 10000);
		Thread.sleep(1500);
		assertEquals("the tutorial waits for OK", 5, Game.phase());

		Game.press(Game.OK);
		Game.waitForPhase(6, 3000);
		assertTrue((Boolean) Game.screenField("round1TutorialDisplayed"));
		assertEquals("saved tutorial flag", 1, GameCanvas.readRecord("QPUC")[32]);

		// Quit to the main menu and play again: the title goes on to the question by itself.
		Game.press(Game.BACK);
		Game.waitFor(26, 2000);
		Game.press(Game.key(Canvas.DOWN), 3);
		Game.press(Game.OK);
		Game.waitFor(28, 2000);
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(9, 15000);
		Game.quickPlay();
		while (Game.phase() < 5)
		{
			Game.press(Game.OK);
		}
		Game.waitForPhase(6, 15000);
	}
}
