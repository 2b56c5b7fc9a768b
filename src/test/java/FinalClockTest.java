import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The question types out against a four-part clock; as a part passes the value
 * drops (4, 3, 2, 1) and the side that may answer changes. The player buzzes and types the answer
 * by multi-tap; it counts the value of the part when it matches.
 */
public class FinalClockTest
{
	@Test
	public void afterAPassTheSecondPartIsThePlayersAndATypedAnswerEarnsItsValue() throws Exception
	{
		Game.toFinal(0);
		Game.press(Game.OK);
		Game.waitForPhase(32, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(33, 2000);
		Game.press(Game.key(Canvas.RIGHT));
		Game.press(Game.OK);
		Game.waitForPhase(6, 5000);
		assertEquals("passed: the opponent answers first", false, Game.screenField("playerTurn"));
		assertEquals("first part", 4, Game.screenField("finalPoints"));
		Game.press(Game.OK);
		assertTrue("not the player's part: no buzz", (Integer) Game.screenField("currentPhase") != 34);

		// Should the opponent answer the question first, the next one (its own) goes the same way.
		long end = System.currentTimeMillis() + 20000;
		while (GameCanvas.gameState != 24 || (Integer) Game.screenField("currentPhase") != 6
				|| (Integer) Game.screenField("finalPoints") != 3)
		{
			assertTrue("the second part", System.currentTimeMillis() < end);
			int phase = (Integer) Game.screenField("currentPhase");
			if (phase == 31 || phase == 32)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals("second part: the player's side", true, Game.screenField("playerTurn"));

		Game.press(Game.OK);
		Game.waitForPhase(34, 2000);
		String answer = (String) Game.screenField("finalAnswer");
		Game.typeAnswer(answer);
		assertEquals("typed by multi-tap", answer, Game.screenField("guessText"));
		Game.press(Game.OK);
		Game.waitForPhase(13, 2000);
		assertEquals("the second part's value", 3, ((int[]) Game.screenField("scores"))[0]);
	}
}
