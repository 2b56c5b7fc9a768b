import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Losing the final shows the statistics, then "play again?": Yes starts round 1
 * again at the same level.
 */
public class FinalLostTest
{
	@Test
	public void afterTheStatisticsYesPlaysRoundOneOfTheSameLevel() throws Exception
	{
		loseFinal(1);
		assertEquals("yes", 0, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitForPhase(0, 10000);
		assertEquals("round 1", 1, Game.screenField("currentRound"));
		assertEquals("same level", 1, Game.screenField("matchLevel"));
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("saved at round 1", 1, saved[14]);
		assertEquals("same level", 1, saved[13]);
		assertEquals("still playing", 1, saved[31]);
	}

	/**
	 * Continues a career at the final of the level, where the opponent has reached 12 points by the
	 * time the player answers the first question: the opponent wins. OKs through the host's line
	 * and the statistics to "play again?" (phase 40).
	 */
	static void loseFinal(int level) throws Exception
	{
		Game.toFinalQuestion(level);
		((int[]) Game.screenField("scores"))[1] = 12;
		FinalKeepOrPassTest.buzz();
		Game.typeAnswer((String) Game.screenField("finalAnswer"));
		Game.press(Game.OK);
		Game.waitForPhase(17, 3000);
		Game.press(Game.OK);
		Game.waitForPhase(19, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(38, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(40, 2000);
	}
}
