/*
 * Starts the MIDlet in the emulator and times the boot states: each logo and the notice must stay
 * at least 1.5 s. It then checks the fresh 35-byte QPUC record written when there was no save. A
 * second test writes a saved profile, reboots by setting gameState to 0 and reads the profile back
 * through screen fields. It then shows that a 10-byte record is replaced by a fresh profile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1, start-up: splash and load (2), two logos and the notice (3, 4, 5), the sound question (6). */
public class BootSequenceTest
{
	@Test
	public void bootShowsTheSplashTwoLogosAndTheNoticeThenAsksForSound() throws Exception
	{
		Emulator.start("GloftQP1C");
		Game.waitFor(2, 5000);
		Game.waitFor(3, 10000);
		long firstLogo = System.currentTimeMillis();
		Game.waitFor(4, 4000);
		long secondLogo = System.currentTimeMillis();
		Game.waitFor(5, 4000);
		long notice = System.currentTimeMillis();
		Game.waitFor(6, 4000);
		long question = System.currentTimeMillis();
		assertTrue("first logo shown about 2 s", secondLogo - firstLogo >= 1500);
		assertTrue("second logo shown about 2 s", notice - secondLogo >= 1500);
		assertTrue("notice shown about 2 s", question - notice >= 1500);

		// No save yet: a fresh profile is made and saved, and the contestant names are loaded.
		byte[] record = GameCanvas.readRecord("QPUC");
		// Byte 0 holds the name length and byte 14 the round; bytes 15 to 18 hold the seed as a
		// big-endian int.
		assertEquals(35, record.length);
		assertEquals("no name", 0, record[0]);
		assertEquals("round", 1, record[14]);
		assertEquals("seed", Game.screenField("playerSeed"), new Integer(GameCanvas.readInt(record, 15)));
		assertEquals("Tom", ((String[]) Game.screenField("avatarLabels"))[0]);
	}

	@Test
	public void bootLoadsTheSavedProfileAndTakesARecordOfTheWrongLengthForNone() throws Exception
	{
		// Run alone, this test must start the game itself; after the first test, gameState is
		// already 0 or more.
		if (GameCanvas.gameState < 0)
		{
			Game.start();
		}
		Game.waitFor(6, 20000);

		// Name length 3 with the letters at 1 to 3, avatar at 5, max level at 11, round at 14,
		// seed at 15, playing flag at 31.
		byte[] saved = new byte[35];
		saved[0] = 3;
		saved[1] = 'A';
		saved[2] = 'N';
		saved[3] = 'A';
		saved[5] = 2;
		saved[11] = 2;
		saved[14] = 2;
		GameCanvas.writeInt(saved, 15, 4242);
		saved[31] = 1;
		GameCanvas.saveRecord("QPUC", saved);
		boot();
		assertEquals("ANA", Game.screenField("playerName"));
		assertEquals(Boolean.TRUE, Game.screenField("hasName"));
		assertEquals(2, Game.screenField("selectedAvatar"));
		assertEquals(2, Game.screenField("playerMaxLevel"));
		assertEquals(2, Game.screenField("playerCurRound"));
		assertEquals(4242, Game.screenField("playerSeed"));
		assertEquals(Boolean.TRUE, Game.screenField("playerIsPlaying"));

		// A record of the wrong length counts as no save: a fresh profile with a new seed replaces
		// it.
		GameCanvas.saveRecord("QPUC", new byte[10]);
		boot();
		byte[] record = GameCanvas.readRecord("QPUC");
		assertEquals(35, record.length);
		assertEquals("no name", 0, record[0]);
		assertEquals("max level", 0, record[11]);
		assertFalse(4242 == GameCanvas.readInt(record, 15));
		assertEquals(Boolean.FALSE, Game.screenField("hasName"));
	}

	/** The next launch: the record store keeps what it holds and the game runs its start-up again from state 0. */
	private static void boot() throws Exception
	{
		GameCanvas.gameState = 0;
		Game.waitFor(3, 10000);
		Game.waitFor(6, 10000);
	}
}
