/**
 * The game's fixed switches and the screen size, read by GameScreen.
 */
final class Settings
{
	/**
	 * The OK soft key is the left one: it gives action 18 and carries the confirm label, the
	 * right one gives 19 (back). False swaps keys and labels.
	 */
	static boolean isTouch = true;

	/** Skips the per-frame sound bookkeeping. */
	static boolean suspended = false;

	/** The canvas size, set by GameCanvas.run (see GameCanvas.width). */
	static int screenWidth;
	static int screenHeight;

	/**
	 * Texts may carry backslash colour codes. Sprite draws no such codes (it switches colours
	 * with character 1), so they stay off.
	 */
	static boolean colorTags = false;
}
