/*
 * Seeds a saved career, opens the career menu's reset dialog and answers No, then Yes. No must
 * leave the record's name length at 3. Yes must zero the profile fields and set round 1, but keep
 * the int at offset 15 and byte 32.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Reset (14): No keeps the profile, Yes erases it and the header asks for a name again. */
public class ResetProfileTest
{
	@Test
	public void noKeepsTheProfileAndYesErasesItButKeepsTheSeedAndTutorials() throws Exception
	{
		// Byte 0 is the name's length, so 3 covers "ROB" in bytes 1 to 3.
		byte[] saved = new byte[35];
		saved[0] = 3;
		saved[1] = 'R';
		saved[2] = 'O';
		saved[3] = 'B';
		GameCanvas.writeInt(saved, 6, 1500);
		saved[11] = 2;
		saved[13] = 1;
		saved[14] = 2;
		GameCanvas.writeInt(saved, 15, 4242);
		saved[31] = 1;
		saved[32] = 1;
		Game.toMainMenuWithSave(saved);
		Game.press(Game.OK);
		Game.waitFor(11, 2000);
		// Three downs from the career menu's first entry reach reset.
		Game.press(Game.key(Canvas.DOWN), 3);
		Game.press(Game.OK);
		Game.waitFor(14, 2000);

		assertEquals("No first", 0, Game.screenField("dialogChoice"));
		Game.press(Game.OK);
		Game.waitFor(11, 2000);
		assertEquals(3, GameCanvas.readRecord("QPUC")[0]);

		Game.press(Game.OK);
		Game.waitFor(14, 2000);
		Game.press(Game.key(Canvas.DOWN));
		Game.press(Game.OK);
		Game.waitFor(9, 3000);
		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals("name", 0, record[0]);
		assertEquals("gold", 0, GameCanvas.readInt(record, 6));
		assertEquals("levels won", 0, record[11]);
		assertEquals("current level", 0, record[13]);
		assertEquals("round", 1, record[14]);
		assertEquals("playing", 0, record[31]);
		assertEquals("seed kept", 4242, GameCanvas.readInt(record, 15));
		assertEquals("tutorial kept", 1, record[32]);

		// With the name length back at 0, OK on the header asks for a name again (10).
		Game.press(Game.OK);
		Game.waitFor(10, 2000);
	}
}
