import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The final's answer is laid out as letter cells, 12 to a line on this screen,
 * with a blank cell between words; a word that does not fit starts the next line. The debug
 * codes step to the next question, which is laid out anew.
 */
public class FinalAnswerCellsTest
{
	@Test
	public void aWrappedWordKeepsItsBlankCellAndAWordLongerThanALineStaysOnOne() throws Exception
	{
		Game.toFinalQuestion(0);
		DebugCodesTest.type("797979#");
		DebugCodesTest.type("393939#");

		assertArrayEquals("two letters, a blank, two letters", new int[] {11, 5}, layOut("ABCDEFGHIJ AB CD"));
		assertArrayEquals("one line, past the screen", new int[] {13}, layOut("ABCDEFGHIJKLM"));
	}

	/** Puts the answer on the next question, steps to it (left, in debug mode) and gives the cells of each line. */
	private static int[] layOut(String answer) throws Exception
	{
		int next = (Integer) Game.screenField("questionIndex") + 1;
		((String[]) Game.screenField("answerTexts"))[next] = answer;
		Game.press(Game.key(Canvas.LEFT));
		Game.waitForPhase(6, 2000);
		assertEquals("the next question", next, Game.screenField("questionIndex"));
		return (int[]) Game.screenField("lineCellCounts");
	}
}
