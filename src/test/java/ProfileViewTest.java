import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The profile view (12): shown alone OK does nothing; reached by play with a game in progress OK continues. */
public class ProfileViewTest
{
	@Test
	public void okContinuesOnlyAGameInProgressAtItsLevel() throws Exception
	{
		// A career in progress at level 2.
		byte[] saved = new byte[35];
		saved[0] = 2;
		saved[1] = 'J';
		saved[2] = 'O';
		GameCanvas.writeInt(saved, 6, 1500);
		saved[11] = 2;
		saved[13] = 2;
		saved[14] = 1;
		saved[31] = 1;
		Game.toMainMenuWithSave(saved);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);

		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(12, 2000);
		Game.press(Game.OK);
		assertEquals("the profile alone offers no continue", 12, GameCanvas.gameState);
		Game.press(Game.BACK);
		Game.waitFor(11, 2000);

		Game.press(Game.key(Canvas.UP));
		Game.press(Game.OK);
		Game.waitFor(12, 2000);
		Game.press(Game.OK);
		Game.waitFor(16, 2000);
		assertEquals("the saved level", 2, Game.screenField("blinkCount"));
		Game.press(Game.key(Canvas.UP));
		assertEquals("no other level while continuing", 2, Game.screenField("blinkCount"));

		// Back returns to the profile, and back again drops the continue.
		Game.press(Game.BACK);
		Game.waitFor(12, 2000);
		Game.press(Game.BACK);
		Game.waitFor(11, 2000);
		assertEquals(Boolean.FALSE, Game.screenField("canContinue"));
	}
}
