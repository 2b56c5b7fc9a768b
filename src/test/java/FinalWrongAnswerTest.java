import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A typed answer counts only when it matches exactly. A wrong one scores nothing
 * and passes the question to the opponent.
 */
public class FinalWrongAnswerTest
{
	@Test
	public void aWrongAnswerScoresNothingAndPassesTheTurn() throws Exception
	{
		Game.toFinalQuestion(0);
		FinalKeepOrPassTest.buzz();
		String answer = (String) Game.screenField("finalAnswer");
		Game.typeAnswer(answer.charAt(0) == 'X' ? "Y" : "X");
		Game.press(Game.OK);
		Game.waitForPhase(11, 2000);
		assertEquals("no points", 0, ((int[]) Game.screenField("scores"))[0]);

		Game.waitForPhase(6, 3000);
		long end = System.currentTimeMillis() + 15000;
		while ((Boolean) Game.screenField("turnSwitching"))
		{
			assertTrue("the clock turns to the opponent", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		assertEquals("the opponent's side", false, Game.screenField("playerTurn"));
		Game.press(Game.OK);
		assertTrue("the player may not buzz again", (Integer) Game.screenField("currentPhase") != 34);
	}
}
