import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Round 2: the end of the round in a career game. The player scores four in a row, which no
 * opponent beats, so the player and the best opponent go to the final; the career is saved at the
 * final.
 */
public class RoundTwoFinalTest
{
	@Test
	public void fourInARowGoesToTheFinalWithTheBestOpponentAndIsSaved() throws Exception
	{
		Game.startCareer();
		Game.toRoundTwo(2);
		assertEquals("saved round", 2, GameCanvas.readRecord("QPUC")[14]);
		playToOwnTurn();

		for (int i = 0; i < 4; i++)
		{
			answerRight();
		}
		// Four in a row ends the turn at once.
		waitForPhase(28, 2000);
		int[] scores = (int[]) Game.screenField("scores");
		int[] seats = ((int[]) Game.screenField("activeSlots")).clone();
		assertEquals("turn score", 4, scores[2]);
		int opponent = scores[0] > scores[1] ? seats[0] : seats[1];

		Game.press(Game.OK);
		waitForPhase(17, 3000);
		int[] finalists = (int[]) Game.screenField("qualifiers");
		int player = (Integer) Game.screenField("activePlayer");
		assertTrue("finalists " + finalists[0] + " " + finalists[1],
				finalists[0] == player && finalists[1] == opponent || finalists[0] == opponent && finalists[1] == player);

		long end = System.currentTimeMillis() + 10000;
		while ((Integer) Game.screenField("currentRound") != 4 && System.currentTimeMillis() < end)
		{
			Game.press(Game.OK);
		}
		assertEquals("the final", 4, Game.screenField("currentRound"));
		assertEquals("seats of the final", 2, ((int[]) Game.screenField("activeSlots")).length);
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("saved round", 4, saved[14]);
		assertEquals("still playing", 1, saved[31]);
	}

	/** The round's intro pages, the opponents' turns, the player's pick and pages, up to a question. */
	private static void playToOwnTurn() throws Exception
	{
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
	}

	private static void answerRight() throws Exception
	{
		waitForPhase(6, 5000);
		long end = System.currentTimeMillis() + 5000;
		while (Game.phase() == 6 && System.currentTimeMillis() < end)
		{
			Game.press(Game.key(Canvas.FIRE));
		}
		while ((Integer) Game.screenField("visibleRows") < 4)
		{
			Thread.sleep(50);
		}
		Thread.sleep(200);
		while ((Integer) Game.screenField("selectedRow") != (Integer) Game.screenField("correctValue"))
		{
			Game.press(Game.key(Canvas.DOWN));
		}
		Game.press(Game.key(Canvas.FIRE));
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
