import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The final with two players. Each question shows its theme, then its hint; the
 * player's own questions then ask "keep or pass?", the opponent's questions do not.
 */
public class FinalKeepOrPassTest
{
	@Test
	public void themeThenHintThenKeepOrPassOnlyOnTheOwnQuestions() throws Exception
	{
		Game.toFinal(0);
		assertEquals("two players", 2, ((int[]) Game.screenField("scores")).length);
		assertEquals("first question", 0, Game.screenField("questionIndex"));
		Game.press(Game.OK);
		Game.waitForPhase(32, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(33, 2000);
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals("pass", 1, Game.screenField("selectedRow"));
		Game.press(Game.key(Canvas.LEFT));
		assertEquals("keep", 0, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitForPhase(6, 5000);
		assertEquals("kept: the player answers first", true, Game.screenField("playerTurn"));

		// The player buzzes in and answers, which brings the next question: the opponent's.
		buzz();
		Game.typeAnswer((String) Game.screenField("finalAnswer"));
		Game.press(Game.OK);
		Game.waitForPhase(13, 2000);
		Game.waitForPhase(31, 5000);
		assertEquals("second question", 1, Game.screenField("questionIndex"));
		Game.press(Game.OK);
		Game.waitForPhase(32, 2000);
		Game.press(Game.OK);
		// Straight to the question (phase 5, then 6): "keep or pass?" (33) would wait for a key.
		Game.waitForPhase(6, 3000);
		assertEquals("the opponent answers first", false, Game.screenField("playerTurn"));
	}

	/** Waits until the clock runs on the player's side, then buzzes in: the answer grid. */
	static void buzz() throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!((Boolean) Game.screenField("revealRunning") && (Boolean) Game.screenField("panelsArrived")))
		{
			org.junit.Assert.assertTrue("the clock starts", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		Game.press(Game.OK);
		Game.waitForPhase(34, 2000);
	}
}
