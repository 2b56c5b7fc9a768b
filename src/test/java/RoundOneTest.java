import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 1 (the buzzer round) with four players: fire buzzes, up/down and OK
 * pick an answer still open, the pick blinks and is judged. A wrong answer locks the player out
 * of the question and removes that answer; a right one scores the question's value.
 */
public class RoundOneTest
{
	@Test
	public void wrongAnswerLocksOutAndRemovesItThenARightOneScoresTheValue() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		Game.toFirstQuestion();

		Game.buzzIn(40000);
		int question = (Integer) Game.screenField("questionIndex");
		int wrong = (Integer) Game.screenField("correctValue") == 0 ? 1 : 0;
		Game.pick(wrong);
		Game.waitForPhase(11, 3000);
		assertEquals("locked out", 2, ((byte[]) Game.screenField("flags"))[0]);
		assertTrue("answer removed", ((boolean[]) Game.screenField("blocked"))[wrong]);
		assertEquals("score", 0, ((int[]) Game.screenField("scores"))[0]);

		// Still in that question, fire does not let the player answer again.
		Game.waitForPhase(6, 5000);
		if ((Integer) Game.screenField("questionIndex") == question)
		{
			Game.press(Game.key(Canvas.FIRE));
			assertNotEquals("answering", 0, Game.screenField("buzzedPlayer"));
		}

		Game.buzzIn(40000);
		assertMarkedAnswerIsTheRightOne();
		int value = (Integer) Game.screenField("questionPoints");
		int score = ((int[]) Game.screenField("scores"))[0];
		Game.pick((Integer) Game.screenField("correctValue"));
		Game.waitForPhase(13, 3000);
		assertEquals("score", score + value, ((int[]) Game.screenField("scores"))[0]);
	}

	/** The answer the loader recorded as right is the one the real text pack marks with '*'. */
	private static void assertMarkedAnswerIsTheRightOne() throws Exception
	{
		String[] labels = (String[]) Game.screenField("labels");
		int offset = (Integer) Game.screenField("cursorRow");
		String right = labels[offset + 1 + (Integer) Game.screenField("correctValue")];
		String[] pack = new String(GameCanvas.readFile("/text/2.txt"), "UTF-8").split("\n");
		int line = Arrays.asList(pack).indexOf(labels[offset]);
		assertTrue("question in the pack", line >= 0 && line % 5 == 0);
		int marked = 0;
		for (int i = line + 1; i <= line + 4; i++)
		{
			marked += pack[i].equals("*" + right) ? 1 : 0;
		}
		assertEquals("marked answer", 1, marked);
	}
}
