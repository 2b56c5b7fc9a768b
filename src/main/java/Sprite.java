import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

final class Sprite
{
	private static Graphics currentGraphics     = null;
	private static DirectGraphics directGraphics = null;

	static int maxLineWidth;
	static int totalHeight;

	/** GameScreen's own wrap of typewriter text: [0] = line count, then (end index, width) pairs. */
	static short[] lineBuffer = new short[100];

	/** While limitChars is set, characters at or past charLimit in a string are not drawn. */
	private static int charLimit;
	private static boolean limitChars;

	private static final int[] orientLookup = { 0, 2, 1, 3, 5, 7, 4, 6 };

	private static int rangeStart = -1;
	private static int rangeEnd   = -1;

	private int savedPalette;

	private static short[] scratchPixels = new short[ 10240];

	int             glyphCount;
	private byte[]  glyphWidths;
	private byte[]  glyphHeights;
	private byte[]  glyphRunLengths;
	private short[] glyphRunOffsets;
	private byte[]  glyphMetrics;
	byte[]          glyphIndexMap;
	byte[]          glyphOffsetX;
	private byte[]  glyphOffsetY;
	private byte[]  glyphFlags;
	private byte[]  animFrameCounts;
	private short[] animFirstFrames;
	// Animation frames, as played by Animator: frame index, duration in game frames, x and y
	// offset, flags
	private byte[]  animFrameIds;
	private byte[]  animFrameTimes;
	private byte[]  animFrameOffsetX;
	private byte[]  animFrameOffsetY;
	private byte[]  animFrameFlags;

	private boolean dirty = false;
	private int flags;

	private short[][] palettes;
	private int paletteCount;
	private int paletteSize;
	private int currentPalette;
	private boolean hasTransparency;
	private short pixelFormat;
	private int indexMask;
	private int indexShift;

	private byte[] pixelData;
	private int[]  pixelOffsets;

	byte[] charMap = null;

	int lineGap;
	int spaceWidth;
	int baseline;

	private static int createdCount = 0;

	final void loadSprite(byte[] data, int off)
	{
		int ptr = off;

		ptr++;

		ptr++;
		ptr++;
		glyphCount = (data[off + 1] & 0xFF) + ((data[off + 2] & 0xFF) << 8);

		if (glyphCount > 0)
		{
			glyphWidths  = new byte[ glyphCount];
			glyphHeights = new byte[ glyphCount];

			System.arraycopy(data, off + 3, glyphWidths,  0, glyphCount);
			ptr = off + 3 + glyphCount;
			System.arraycopy(data, ptr, glyphHeights, 0, glyphCount);
			ptr += glyphCount;
		}

		int refCount = data[ptr++] & 0xFF;
		refCount += (data[ptr++] & 0xFF) << 8;

		if (refCount > 0)
		{
			glyphIndexMap = new byte[refCount];
			glyphOffsetX  = new byte[refCount];
			glyphOffsetY  = new byte[refCount];
			glyphFlags    = new byte[refCount];

			System.arraycopy(data, ptr, glyphIndexMap, 0, refCount);
			ptr += refCount;
			System.arraycopy(data, ptr, glyphOffsetX,  0, refCount);
			ptr += refCount;
			System.arraycopy(data, ptr, glyphOffsetY,  0, refCount);
			ptr += refCount;
			System.arraycopy(data, ptr, glyphFlags,    0, refCount);
			ptr += refCount;
		}

		int runCount = data[ptr++] & 0xFF;
		runCount += (data[ptr++] & 0xFF) << 8;

		if (runCount > 0)
		{
			glyphRunLengths = new byte[runCount];
			glyphRunOffsets = new short[runCount];

			System.arraycopy(data, ptr, glyphRunLengths, 0, runCount);
			ptr += runCount;

			short runningTotal = 0;
			for (int i = 0; i < runCount; i++)
			{
				glyphRunOffsets[i] = runningTotal;
				runningTotal = (short)(runningTotal + (glyphRunLengths[i] & 0xFF));
			}

			int mtxLen = runCount << 2;
			glyphMetrics = new byte[mtxLen];

			for (int i = 0; i < mtxLen; i++)
			{
				glyphMetrics[i] = data[ptr++];
			}
		}

		int animFrameTotal = data[ptr++] & 0xFF;
		animFrameTotal += (data[ptr++] & 0xFF) << 8;

		if (animFrameTotal > 0)
		{
			animFrameIds     = new byte[animFrameTotal];
			animFrameTimes   = new byte[animFrameTotal];
			animFrameOffsetX = new byte[animFrameTotal];
			animFrameOffsetY = new byte[animFrameTotal];
			animFrameFlags   = new byte[animFrameTotal];

			System.arraycopy(data, ptr, animFrameIds,     0, animFrameTotal);
			ptr += animFrameTotal;
			System.arraycopy(data, ptr, animFrameTimes,   0, animFrameTotal);
			ptr += animFrameTotal;
			System.arraycopy(data, ptr, animFrameOffsetX, 0, animFrameTotal);
			ptr += animFrameTotal;
			System.arraycopy(data, ptr, animFrameOffsetY, 0, animFrameTotal);
			ptr += animFrameTotal;
			System.arraycopy(data, ptr, animFrameFlags,   0, animFrameTotal);
			ptr += animFrameTotal;
		}

		int animCount = data[ptr++] & 0xFF;
		animCount += (data[ptr++] & 0xFF) << 8;

		if (animCount > 0)
		{
			animFrameCounts = new byte[animCount];
			animFirstFrames = new short[animCount];

			System.arraycopy(data, ptr, animFrameCounts, 0, animCount);
			ptr += animCount;

			short sum = 0;
			for (int i = 0; i < animCount; i++)
			{
				animFirstFrames[i] = sum;
				sum = (short)(sum + animFrameCounts[i]);
			}
		}

		ptr++;
		ptr++;

		flags = data[ptr++] & 0xFF;
		flags += (data[ptr++] & 0xFF) << 8;
		flags += (data[ptr++] & 0xFF) << 16;
		flags += (data[ptr++] & 0xFF) << 24;

		if ((flags & 0x1000000) != 0)
		{
			int palHdr = data[ptr++] & 0xFF;
			palHdr += (data[ptr++] & 0xFF) << 8;

			paletteCount = data[ptr++] & 0xFF;
			paletteSize  = data[ptr++] & 0xFF;

			palettes = new short[10][];

			for (int p = 0; p < paletteCount; p++)
			{
				palettes[p] = new short[paletteSize];

				if (palHdr == 17476)
				{
					for (int c = 0; c < paletteSize; c++)
					{
						int color = ( (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8) ) & 0x0000FFFF;

						if ((color & 0xF000) != 0xF000)
						{
							hasTransparency = true;
						}

						palettes[p][c] = (short) color;
					}
				}
				else if (palHdr == 25861)
				{
					// RGB565 entries converted to ARGB4444, 63519 marks the transparent color
					for (int c = 0; c < paletteSize; c++)
					{
						int raw = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8);
						int alpha;
						if (raw == 63519)
						{
							alpha = 0;
							hasTransparency = true;
						}
						else
						{
							alpha = -16777216;
						}
						int argb = alpha | ((raw & 63488) << 8) | ((raw & 2016) << 5) | ((raw & 31) << 3);
						palettes[p][c] = (short)((((argb >> 24) & 240) << 8) | (((argb >> 16) & 240) << 4) | ((argb >> 8) & 240) | ((argb & 240) >> 4));
					}
				}
			}

			pixelFormat = (short)((data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8));

			if (pixelFormat == 25840)
			{
				int n = paletteSize - 1;
				indexShift = 0;
				indexMask  = 1;

				while (n != 0)
				{
					n >>= 1;
					indexMask <<= 1;
					indexShift++;
				}

				indexMask--;
			}

			if (glyphCount > 0)
			{
				pixelOffsets = new int[glyphCount];

				int totalBytes = 0;
				int look = ptr;

				for (int g = 0; g < glyphCount; g++)
				{
					int len = (data[look++] & 0xFF) + ((data[look++] & 0xFF) << 8);
					pixelOffsets[g] = totalBytes;
					look += len;
					totalBytes += len;
				}

				pixelData = new byte[totalBytes];

				for (int g = 0; g < glyphCount; g++)
				{
					int len = (data[ptr++] & 0xFF) + ((data[ptr++] & 0xFF) << 8);
					System.arraycopy(data, ptr, pixelData, pixelOffsets[g], len);
					ptr += len;
				}
			}
		}

		System.gc();
	}

	/** Sets the char map (entry 0 of the font pack "/1") and takes the text metrics from the glyphs. */
	final void load(byte[] map)
	{
		charMap    = map;
		baseline   = getGlyphHeight(0);
		spaceWidth = getGlyphWidth(glyphIndexMap[charMap[' '] & 0xFF] & 0xFF);
	}

	/** Pixels are decoded at draw time, so there are no frame images to build. */
	final void setRegion(int palette, int firstFrame, int lastFrame, int unused)
	{
	}

	/** Nothing is left to finish once loadSprite has run; see setRegion. */
	final void prepare()
	{
	}

	/** No decoded frames are kept, so there is no cache to reset. */
	static void resetCache(int unused)
	{
	}

	static void setCharLimit(int limit)
	{
		charLimit = limit;
	}

	static void setClipped(boolean on)
	{
		limitChars = on;
	}

	/** The pixels between text lines, added to baseline. */
	final void setLineSpacing(int gap)
	{
		lineGap = gap;
	}

	final int getPalette()
	{
		return currentPalette;
	}

	/** Byte index (0 x, 1 y) of the frame's rectangle, signed. */
	final int getBoundsOffset(int index, int frame)
	{
		return glyphMetrics[(frame << 2) + index];
	}

	/** The number of module references in the frame. */
	final int getFrameGlyphCount(int frame)
	{
		return glyphRunLengths[frame] & 0xFF;
	}

	final int getAnimFrameCount(int anim)
	{
		return animFrameCounts[anim];
	}

	/** The sprite frame shown by animation frame index of animation anim. */
	final int getAnimFrame(int anim, int index)
	{
		return animFrameIds[animFirstFrames[anim] + index] & 0xFF;
	}

	final int getAnimFrameTime(int anim, int index)
	{
		return animFrameTimes[animFirstFrames[anim] + index] & 0xFF;
	}

	final void drawAnimFrame(Graphics g, int anim, int index, int x, int y, int flags)
	{
		int a = animFirstFrames[anim] + index;

		drawRun(g, animFrameIds[a] & 0xFF, x + animFrameOffsetX[a], y + animFrameOffsetY[a], flags ^ (animFrameFlags[a] & 7));
	}

	final int getGlyphWidth(int i)
	{
		return glyphWidths[i] & 0xFF;
	}

	final int getGlyphHeight(int i)
	{
		return glyphHeights[i] & 0xFF;
	}

	final int getFrameWidth(int i)
	{
		return glyphMetrics[(i << 2) + 2] & 0xFF;
	}

	final int getFrameHeight(int i)
	{
		return glyphMetrics[(i << 2) + 3] & 0xFF;
	}

	final void drawRun(Graphics g, int run, int x, int y, int flags)
	{
		currentGraphics = g;
		directGraphics  = DirectUtils.getDirectGraphics(g);

		drawGlyphRun(run, x, y, flags);
	}

	final void drawGlyphRun(int run, int x, int y, int flags)
	{
		int count = glyphRunLengths[run] & 0xFF;

		for (int g = 0; g < count; g++)
		{
			drawGlyph(run, g, x, y, flags);
		}
	}

	private void drawGlyph(int run, int idx, int x, int y, int flags)
	{
		int slot = glyphRunOffsets[run] + idx;
		int gf   = glyphFlags[slot] & 0xFF;
		int im   = glyphIndexMap[slot] & 0xFF;

		im |= (gf & 192) << 2;

		int posY;
		int posX;

		if ((flags & 4) != 0)
		{
			if ((gf & 16) != 0)
			{
				if ((flags & 1) != 0)
				{
					posY = y - glyphOffsetX[slot];
				}
				else
				{
					posY = y + glyphOffsetX[slot];
				}

				if ((flags & 2) != 0)
				{
					posX = x - glyphOffsetY[slot];
				}
				else
				{
					posX = x + glyphOffsetY[slot];
				}
			}
			else
			{
				if ((flags & 1) != 0)
				{
					posY = y - (glyphOffsetX[slot] + (glyphWidths[im] & 0xFF));
				}
				else
				{
					posY = y + glyphOffsetX[slot];
				}

				if ((flags & 2) != 0)
				{
					posX = x - (glyphOffsetY[slot] + (glyphHeights[im] & 0xFF));
				}
				else
				{
					posX = x + glyphOffsetY[slot];
				}
			}
		}
		else if ((gf & 16) != 0)
		{
			if ((flags & 1) != 0)
			{
				posX = x - glyphOffsetX[slot];
			}
			else
			{
				posX = x + glyphOffsetX[slot];
			}

			if ((flags & 2) != 0)
			{
				posY = y - glyphOffsetY[slot];
			}
			else
			{
				posY = y + glyphOffsetY[slot];
			}
		}
		else
		{
			if ((flags & 1) != 0)
			{
				posX = x - (glyphOffsetX[slot] + (glyphWidths[im] & 0xFF));
			}
			else
			{
				posX = x + glyphOffsetX[slot];
			}

			if ((flags & 2) != 0)
			{
				posY = y - (glyphOffsetY[slot] + (glyphHeights[im] & 0xFF));
			}
			else
			{
				posY = y + glyphOffsetY[slot];
			}
		}

		if ((gf & 16) != 0)
		{
			drawGlyphRun(im, posX, posY, flags ^ (gf & 15));
			return;
		}

		int finalFlags = flags ^ (gf & 15);

		int dw = glyphWidths[im] & 0xFF;
		int dh = glyphHeights[im] & 0xFF;

		if (dw <= 0 || dh <= 0)
		{
			return;
		}

		int clipX = currentGraphics.getClipX();
		int clipY = currentGraphics.getClipY();
		int clipW = currentGraphics.getClipWidth();
		int clipH = currentGraphics.getClipHeight();

		boolean inClip = (posX + dw >= clipX &&
			posY + dh >= clipY &&
			posX < clipX + clipW &&
			posY < clipY + clipH);

		if (!inClip)
		{
			return;
		}

		int trans = 0;
		trans += ((finalFlags & 1) != 0) ? DirectGraphics.FLIP_HORIZONTAL : 0;
		trans += ((finalFlags & 2) != 0) ? DirectGraphics.FLIP_VERTICAL : 0;
		trans += ((finalFlags & 4) != 0) ? DirectGraphics.ROTATE_90 : 0;

		short[] lineData;

		if (pixelData != null && pixelOffsets != null)
		{
			int pixelPos = pixelOffsets[im];

			short[] work = scratchPixels;

			short[] pal = palettes[currentPalette];
			if (pal == null)
			{
				lineData = null;
			}
			else
			{
				if (pixelFormat == 25840)
				{
					// each byte holds a palette index in the low bits and a repeat count in the high bits
					int total = dw * dh;
					int pp    = 0;

					while (pp < total)
					{
						int v = pixelData[pixelPos++] & 0xFF;

						short col = pal[v & indexMask];

						int r = v >> indexShift;
						while (true) { int c = r--; if (c < 0) break; work[pp++] = col; }
					}
				}
				else if (pixelFormat == 22258)
				{
					// run-length coded: values above 127 start a literal run, others repeat one index
					int total = dw * dh;
					int pp    = 0;

					while (pp < total)
					{
						int cmd = pixelData[pixelPos++] & 0xFF;

						if (cmd > 127)
						{
							cmd -= 128;
							int r = cmd;
							while (true) { int c = r--; if (c <= 0) break; work[pp++] = pal[pixelData[pixelPos++] & 0xFF]; }
						}
						else
						{
							short col = pal[pixelData[pixelPos++] & 0xFF];

							int r = cmd;
							while (true) { int c = r--; if (c <= 0) break; work[pp++] = col; }
						}
					}
				}
				else if (pixelFormat == 1024)
				{
					// four 2-bit palette indices per byte
					int total = dw * dh;
					int pp    = 0;

					while (pp < total)
					{
						work[pp++] = pal[(pixelData[pixelPos] >> 6) & 0x3];
						work[pp++] = pal[(pixelData[pixelPos] >> 4) & 0x3];
						work[pp++] = pal[(pixelData[pixelPos] >> 2) & 0x3];
						work[pp++] = pal[pixelData[pixelPos] & 0x3];
						pixelPos++;
					}
				}

				lineData = work;
			}
		}
		else
		{
			lineData = null;
		}

		directGraphics.drawPixels(lineData, hasTransparency, 0, dw, posX, posY, dw, dh, trans, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	final int getFirstGlyphHeight()
	{
		return glyphHeights[0] & 0xFF;
	}

	final int getSpacingAdjust()
	{
		return (this == GameScreen.dialogRenderer || this == GameScreen.bigFont) ? -1 : 1;
	}

	final short[] wrapText(String str, int maxW)
	{
		short[] breaks = new short[100];

		short count   = 1;
		short lineW   = 0;
		short segW    = 0;
		short lastSpc = 0;
		boolean wrapped = false;

		int len = str.length();

		for (int i = 0; i < len; i++)
		{
			char ch = str.charAt(i);

			if (ch == ' ')
			{
				lineW += spaceWidth;
				lastSpc = (short) i;
				segW = 0;
				wrapped = true;

				if (lineW > maxW)
				{
					wrapped = false;
					int k = lastSpc;
					while (k >= 0 && str.charAt(k) == ' ')
					{
						lineW -= spaceWidth;
						k--;
					}

					int next = lastSpc;
					for (; next < len; next++)
					{
						if (str.charAt(next) != ' ') break;
					}

					i = next - 1;
					breaks[count++] = (short)(next);
					breaks[count++] = lineW;
					lineW = 0;
				}
			}
			else if (ch == '\n')
			{
				breaks[count++] = (short)i;
				breaks[count++] = lineW;
				lineW = 0;
				segW  = 0;
			}
			else
			{
				int idx;

				if (ch < ' ')
				{
					if (ch == '\u0001')
					{
						i++;
						continue;
					}
					if (ch != '\u0002')
					{
						continue;
					}
					i++;
					idx = str.charAt(i);
				}
				else
				{
					idx = charMap[ch] & 0xFF;
				}

				if (idx >= (glyphRunLengths[0] & 0xFF))
				{
					idx = 0;
				}

				int gi = glyphIndexMap[idx] & 0xFF;
				if (gi >= glyphCount)
				{
					gi = 0;
				}

				int w = getGlyphWidth(gi) + getSpacingAdjust();
				segW  += w;
				lineW += w;

				if (lineW > maxW && wrapped)
				{
					wrapped = false;
					int k2 = lastSpc;
					while (k2 >= 0 && str.charAt(k2) == ' ')
					{
						lineW -= spaceWidth;
						k2--;
					}

					breaks[count++] = (short)(lastSpc + 1);
					breaks[count++] = (short)(lineW - segW);

					lineW = 0;
					i = lastSpc;
				}
			}
		}

		if (lineW != 0)
		{
			breaks[count++] = (short) len;
			breaks[count++] = lineW;
		}

		breaks[0] = (short)(count / 2);
		return breaks;
	}

	final void drawWrapped(Graphics g, String str, short[] breaks, int x, int y, int startLine, int lines, int flags)
	{
		int totalLines = breaks[0];

		int lineH = baseline + lineGap;

		if (lines == -1)
		{
			lines = totalLines;
		}

		if (startLine + lines > totalLines)
		{
			lines = totalLines - startLine;
		}

		int ofs = 0;

		if ((flags & 32) != 0)
		{
			y -= lineH * (lines - 1);
		}
		else if ((flags & 2) != 0)
		{
			y -= lineH * (lines - 1) >> 1;
		}

		savedPalette = currentPalette;

		for (int line = startLine; line < totalLines && ofs <= lines - 1; line++, ofs++)
		{
			rangeStart = (line > 0) ? breaks[(line - 1 << 1) + 1] : 0;

			rangeEnd = breaks[(line << 1) + 1];

			if (rangeStart < str.length())
			{
				if (str.charAt(rangeStart) == '\n')
				{
					rangeStart++;
				}
			}

			int drawX = x;
			int drawY = y + ofs * lineH;

			if ((flags & 43) != 0)
			{
				if ((flags & 8) != 0)
				{
					drawX -= breaks[line + 1 << 1];
				}
				else if ((flags & 1) != 0)
				{
					drawX -= breaks[line + 1 << 1] >> 1;
				}

				if ((flags & 32) != 0)
				{
					drawY -= getGlyphHeight(1);
				}
				else if ((flags & 2) != 0)
				{
					drawY -= getGlyphHeight(1) >> 1;
				}
			}

			drawStringAligned(g, str, drawX, drawY, 0, false);
		}

		rangeEnd   = -1;
		rangeStart = -1;

		currentPalette = savedPalette;
	}

	final void measureText(String str)
	{
		int maxW  = 0;
		totalHeight = baseline;

		maxLineWidth = 0;
		int lineW = 0;

		int start = (rangeStart >= 0) ? rangeStart : 0;
		int end   = (rangeEnd   >= 0) ? rangeEnd   : str.length();

		for (int i = start; i < end; i++)
		{
			char ch = str.charAt(i);
			int idx;

			if (ch > ' ')
			{
				idx = charMap[ch] & 0xFF;
			}
			else if (ch == ' ')
			{
				lineW += spaceWidth;
				continue;
			}
			else if (ch == '\n')
			{
				if (lineW > maxW)
				{
					maxW = lineW;
				}

				lineW = 0;
				totalHeight += lineGap + baseline;
				continue;
			}
			else if (ch == '\u0001')
			{
				i++;
				continue;
			}
			else if (ch == '\u0002')
			{
				i++;
				idx = str.charAt(i);
			}
			else
			{
				continue;
			}

			int gi = glyphIndexMap[idx] & 0xFF;
			lineW += getGlyphWidth(gi) + getSpacingAdjust();
		}

		if (lineW > maxW)
		{
			maxW = lineW;
		}

		if (maxW > 0)
		{
			maxW -= getSpacingAdjust();
		}

		maxLineWidth = maxW;
	}

	final void drawString(Graphics g, String str, int x, int y, int flags)
	{
		drawStringAligned(g, str, x, y, flags, true);
	}

	final void drawStringAligned(Graphics g, String str, int x, int y, int flags, boolean updatePalette)
	{
		currentGraphics = g;
		directGraphics  = DirectUtils.getDirectGraphics(g);

		int dispX = x;
		int dispY = y - glyphOffsetY[0];

		if ((flags & 43) != 0)
		{
			measureText(str);
			if ((flags & 8) != 0)
			{
				dispX -= maxLineWidth;
			}
			else if ((flags & 1) != 0)
			{
				dispX -= maxLineWidth >> 1;
			}

			if ((flags & 32) != 0)
			{
				dispY -= totalHeight;
			}
			else if ((flags & 2) != 0)
			{
				dispY -= totalHeight >> 1;
			}
		}

		int penX = dispX;
		int penY = dispY;

		if (updatePalette)
		{
			savedPalette = currentPalette;
		}

		int start = (rangeStart >= 0) ? rangeStart : 0;
		int end   = (rangeEnd   >= 0) ? rangeEnd   : str.length();

		for (int pos = start; pos < end; pos++)
		{
			if (limitChars && pos >= charLimit)
			{
				break;
			}

			char ch = str.charAt(pos);
			int idx;

			if (ch > ' ')
			{
				idx = charMap[ch] & 0xFF;
			}
			else if (ch == ' ')
			{
				penX += spaceWidth;
				continue;
			}
			else if (ch == '\n')
			{
				penX = dispX;
				penY += lineGap + baseline;
				continue;
			}
			else if (ch == '\u0001')
			{
				pos++;
				if (str.charAt(pos) < paletteCount)
				{
					currentPalette = str.charAt(pos);
				}

				if (str.charAt(pos) == '\u00FF')
				{
					currentPalette = savedPalette;
				}
				continue;
			}
			else if (ch == '\u0002')
			{
				pos++;
				idx = str.charAt(pos);
			}
			else
			{
				continue;
			}

			int gi = glyphIndexMap[idx] & 0xFF;
			drawGlyph(0, idx, penX, penY, 0);
			penX += getGlyphWidth(gi) + getSpacingAdjust();
		}

		if (updatePalette)
		{
			currentPalette = savedPalette;
		}
	}

	final void setPalette(int p)
	{
		if (p < paletteCount)
		{
			currentPalette = p;
		}
	}
}
