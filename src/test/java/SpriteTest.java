/*
 * Checks Sprite and Animator against blobs in the /pack resource. The helper load selects the
 * pack, reads an entry's frames at offset 0, also passes entry 0 to load when the entry is 1, then
 * closes the pack. Tests cover frame sizes, a nonzero read offset, wrapping and animation timing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On the blobs in src/test/resources/pack, made with shared/tools/mkres.py. */
public class SpriteTest
{
	private static Sprite load(int entry)
	{
		Sprite sprite = new Sprite();
		// The pack is selected before any resourceAt read, and closeResource follows the reads.
		GameCanvas.selectResource("/pack");
		sprite.loadSprite(GameCanvas.resourceAt(entry), 0);
		if (entry == 1)
		{
			sprite.load(GameCanvas.resourceAt(0));
		}
		GameCanvas.closeResource();
		return sprite;
	}

	@Test
	public void framesHaveTheirSizes()
	{
		Sprite sprite = load(2);
		assertEquals(30, sprite.getFrameWidth(1));
		assertEquals(40, sprite.getFrameHeight(1));
	}

	@Test
	public void framesReadFromBehindAnotherBlobInOneBufferHaveTheirSizes()
	{
		GameCanvas.selectResource("/pack");
		byte[] font = GameCanvas.resourceAt(1);
		byte[] frames = GameCanvas.resourceAt(2);
		byte[] both = new byte[font.length + frames.length];
		System.arraycopy(font, 0, both, 0, font.length);
		System.arraycopy(frames, 0, both, font.length, frames.length);
		Sprite sprite = new Sprite();
		// Offset font.length makes loadSprite skip the copied first blob, so the frames are read
		// from the middle of one buffer.
		sprite.loadSprite(both, font.length);
		GameCanvas.closeResource();
		assertEquals(30, sprite.getFrameWidth(1));
		assertEquals(40, sprite.getFrameHeight(1));
	}

	@Test
	public void fontWrapsAtSpaces()
	{
		// 6 px glyphs advance 7 (+1 spacing), a space 6: "ab cd" is 34 wide, past 30
		short[] lines = load(1).wrapText("ab cd ef", 30);
		assertEquals(3, lines[0]);
		assertEquals(3, lines[1]);
		assertEquals(14, lines[2]);
		assertEquals(8, lines[5]);
	}

	@Test
	public void animatorPlaysEachFrameForItsDurationOnce()
	{
		Animator animator = new Animator();
		animator.setSprite(load(2));
		animator.setAnimation(0, 1);
		animator.play(1);
		assertEquals(1, animator.getFrame());
		animator.play(1);
		assertFalse(animator.isFinished());
		// The third play finishes the animation while the frame stays at 1.
		animator.play(1);
		assertTrue(animator.isFinished());
		assertEquals(1, animator.getFrame());
	}
}
