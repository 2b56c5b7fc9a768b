import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Elimination in round 1: once three opponents have qualified the player is out;
 * fire shows the statistics, then "play again?", where left/right choose and yes plays round 1
 * again.
 */
public class RoundOneEliminationTest
{
	@Test
	public void threeOpponentsQualifyThenStatisticsThenPlayAgain() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		Game.toFirstQuestion();

		// Two opponents have qualified already (six questions asked so far), the third is one
		// point short of nine, and the player sits each question out.
		int[] seats = (int[]) Game.screenField("activeSlots");
		int[] places = (int[]) Game.screenField("qualifiers");
		int[] scores = (int[]) Game.screenField("scores");
		int[] qualified = (int[]) Game.screenField("answerState");
		for (int i = 1; i <= 2; i++)
		{
			scores[i] = 9;
			qualified[i] = 1;
			places[i - 1] = seats[i];
		}
		scores[3] = 8;
		setInt("qualifiedCount", 2);
		setInt("debugLevel", 6);
		long end = System.currentTimeMillis() + 40000;
		while ((Integer) Game.screenField("currentPhase") != 19)
		{
			assertTrue("eliminated", System.currentTimeMillis() < end);
			int phase = (Integer) Game.screenField("currentPhase");
			byte[] flags = (byte[]) Game.screenField("flags");
			if (phase == 6 && flags[0] == 0)
			{
				flags[0] = 2;
			}
			if (phase == 12 || phase == 35)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(50);
		}
		assertEquals("qualifiers", 3, Game.screenField("qualifiedCount"));

		Game.press(Game.OK);
		Game.waitForPhase(38, 2000);
		assertTrue("statistics", ((String) Game.screenField("currentHint")).indexOf('%') > 0);
		Game.press(Game.OK);
		Game.waitForPhase(40, 2000);
		assertEquals("yes", 0, Game.screenField("selectedRow"));
		Game.press(Game.key(javax.microedition.lcdui.Canvas.RIGHT));
		assertEquals("no", 1, Game.screenField("selectedRow"));
		Game.press(Game.key(javax.microedition.lcdui.Canvas.LEFT));
		Game.press(Game.OK);
		Game.waitForPhase(0, 15000);
		assertEquals("round", 1, Game.screenField("currentRound"));
		assertEquals("score", 0, ((int[]) Game.screenField("scores"))[0]);
	}

	private static void setInt(String name, int value) throws Exception
	{
		java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(null, value);
	}
}
