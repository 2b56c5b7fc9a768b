import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 2: a tie for second place that involves the player sends the two tied players to
 * the tie-break (round 3), the player first, and the host names the opponent.
 */
public class RoundTwoTieTest
{
	@Test
	public void aTieForSecondWithThePlayerGoesToTheTieBreak() throws Exception
	{
		Game.toMainMenu();
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		Game.toRoundTwo(2);
		long end = System.currentTimeMillis() + 30000;
		while (Game.phase() != 6 && System.currentTimeMillis() < end)
		{
			int step = (Integer) Game.screenField("turnIndex");
			boolean own = ((int[]) Game.screenField("activeSlots"))[step] == (Integer) Game.screenField("activePlayer");
			if (Game.phase() < 26 || Game.phase() == 27 && own && (Integer) Game.screenField("visibleRows") == 4)
			{
				Game.press(Game.OK);
			}
			Thread.sleep(200);
		}
		assertEquals("first question", 6, Game.phase());

		// The turn is not under test: the clock is moved to its end, so the turn ends on time with
		// no streak, and the opponents' scores are set to 2 and 0 (a tie with the player at 0).
		setField("hintElapsedMs", Long.valueOf(40000));
		waitForPhase(12, 2000);
		waitForPhase(28, 3000);
		int[] scores = (int[]) Game.screenField("scores");
		assertEquals("turn score", 0, scores[2]);
		scores[0] = 2;
		scores[1] = 0;
		int[] seats = (int[]) Game.screenField("activeSlots");
		int leader = seats[0];
		int tied = seats[1];
		int player = seats[2];

		Game.press(Game.OK);
		waitForPhase(37, 5000);
		assertEquals("round 3", 3, Game.screenField("currentRound"));
		assertEquals("players", 2, Game.screenField("playerTotal"));
		assertArrayEquals("the player first", new int[] {player, tied}, (int[]) Game.screenField("activeSlots"));
		assertArrayEquals("nobody has answered", new int[] {-1, -1}, (int[]) Game.screenField("answerState"));
		assertEquals("the leader goes to the final", leader, ((int[]) Game.screenField("qualifiers"))[0]);
		String names = (String) Game.screenField("hostMessage");
		String opponent = ((String[]) Game.screenField("answerLabels"))[tied];
		assertTrue(names + " names " + opponent, names.indexOf(opponent) != -1);

		// The host's second page, then the tie-break's first question.
		Game.waitFor(24, 5000);
		Game.press(Game.OK);
		assertEquals(GameCanvas.getText(145), Game.screenField("hostMessage"));
		Game.press(Game.OK);
		waitForPhase(6, 3000);
	}

	private static void setField(String name, Object value) throws Exception
	{
		java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void waitForPhase(int phase, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (Game.phase() != phase && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertEquals("phase", phase, Game.phase());
	}
}
