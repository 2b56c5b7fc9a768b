import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The end of round 1: nine points qualify, three players qualify, and once the
 * player has qualified fire skips the opponents' race; a quick game saves no round.
 */
public class RoundOneQualifyTest
{
	@Test
	public void nineQualifiesAndFireFillsTheOtherPlacesThenRoundTwo() throws Exception
	{
		Game.toMainMenu();
		Game.quickPlay();
		Game.toFirstQuestion();

		// Eight points already: any right answer qualifies.
		((int[]) Game.screenField("scores"))[0] = 8;
		Game.buzzIn(30000);
		Game.pick((Integer) Game.screenField("correctValue"));

		Game.waitForPhase(17, 8000);
		assertEquals("qualifiers", 1, Game.screenField("qualifiedCount"));
		assertEquals("first place", Game.screenField("activePlayer"), ((int[]) Game.screenField("qualifiers"))[0]);
		Game.waitForPhase(15, 4000);
		Game.press(Game.key(Canvas.FIRE));
		Game.waitForPhase(16, 2000);
		int[] places = (int[]) Game.screenField("qualifiers");
		assertTrue("three places", places[0] != places[1] && places[1] != places[2] && places[0] != places[2]);
		int[] scores = (int[]) Game.screenField("scores");
		int nines = 0;
		for (int i = 0; i < scores.length; i++)
		{
			nines += scores[i] >= 9 ? 1 : 0;
		}
		assertEquals("players on nine", 3, nines);

		Game.press(Game.OK);
		Game.waitForPhase(29, 2000);
		Game.press(Game.OK);
		Game.press(Game.OK);
		Game.waitFor(24, 15000);
		assertEquals("round", 2, Game.screenField("currentRound"));
		assertEquals("saved round", 1, GameCanvas.readRecord("QPUC")[14]);
	}
}
