/*
 * Checks that booting through logos and sound question reaches game state 9.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void bootsThroughLogosAndSoundQuestionToTheMainMenu() throws Exception
	{
		Game.toMainMenu();
		assertEquals(9, GameCanvas.gameState);
	}
}
