import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** After a lost final, "play again?" No goes to the profile with no game in progress. */
public class FinalLostQuitTest
{
	@Test
	public void noEndsTheCareerGameAndShowsTheProfile() throws Exception
	{
		FinalLostTest.loseFinal(1);
		Game.press(Game.key(Canvas.RIGHT));
		assertEquals("no", 1, Game.screenField("selectedRow"));
		Game.press(Game.OK);
		Game.waitFor(12, 10000);
		assertEquals(false, Game.screenField("playerIsPlaying"));
		byte[] saved = GameCanvas.readRecord("QPUC");
		assertEquals("no game in progress", 0, saved[31]);
		assertEquals("round 1 next time", 1, saved[14]);
		assertEquals("level kept", 1, saved[13]);
	}
}
