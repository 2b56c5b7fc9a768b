import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * At the last level the final is won at 21 points, not 12; winning it
 * shows the champion screen, adds the prize and ends the career.
 */
public class ChampionTest
{
	@Test
	public void theLastLevelIsWonAt21AndShowsTheChampion() throws Exception
	{
		Game.toFinalQuestion(3);
		int[] scores = (int[]) Game.screenField("scores");
		scores[0] = 13;
		FinalKeepOrPassTest.buzz();
		Game.typeAnswer((String) Game.screenField("finalAnswer"));
		Game.press(Game.OK);
		Game.waitForPhase(13, 2000);
		assertEquals(17, scores[0]);
		Game.waitForPhase(31, 3000);

		// Played on to the player's next chance, one question short of 21.
		long end = System.currentTimeMillis() + 25000;
		while (GameCanvas.gameState != 24 || (Integer) Game.screenField("currentPhase") != 6
				|| !(Boolean) Game.screenField("playerTurn") || !(Boolean) Game.screenField("revealRunning"))
		{
			assertTrue("the player's part", System.currentTimeMillis() < end);
			int phase = (Integer) Game.screenField("currentPhase");
			if (phase == 31 || phase == 32 || phase == 33)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(50);
		}
		scores[0] = 18;
		FinalKeepOrPassTest.buzz();
		Game.typeAnswer((String) Game.screenField("finalAnswer"));
		Game.press(Game.OK);
		Game.waitForPhase(17, 3000);
		Game.press(Game.OK);
		Game.waitForPhase(38, 10000);
		Game.press(Game.OK);
		Game.waitForPhase(20, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(41, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(21, 2000);
		Game.press(Game.OK);
		Game.waitForPhase(22, 2000);
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("prize of four levels from level 0", 2000, GameCanvas.readInt(saved, 6));
		assertEquals("all levels won", 4, saved[11]);
		assertEquals("career over", 0, saved[31]);
		Game.press(Game.OK);
		Game.waitFor(12, 10000);
	}
}
