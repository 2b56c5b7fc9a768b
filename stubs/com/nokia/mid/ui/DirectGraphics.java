// Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
// only drawPixels for ARGB 4444 short pixels, drawn through MIDP's Graphics.drawRGB with the
// flips and the 90-degree turn that Sprite.java asks for.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int ROTATE_90 = 90;
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	// The turn is counter-clockwise, as in the Nokia API; the flips apply to the source first.
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format)
	{
		if (pixels == null || format != TYPE_USHORT_4444_ARGB)
		{
			return;
		}
		boolean flipX = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean flipY = (manipulation & FLIP_VERTICAL) != 0;
		boolean turn = (manipulation & 0x1FFF) == ROTATE_90;
		int outW = turn ? height : width;
		int outH = turn ? width : height;
		int[] argb = new int[outW * outH];
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				int p = pixels[offset + row * scanlength + col] & 0xFFFF;
				int a = transparency ? (p >> 12) & 0xF : 0xF;
				int c = (a * 0x11) << 24 | ((p >> 8) & 0xF) * 0x11 << 16
						| ((p >> 4) & 0xF) * 0x11 << 8 | (p & 0xF) * 0x11;
				int sx = flipX ? width - 1 - col : col;
				int sy = flipY ? height - 1 - row : row;
				// Counter-clockwise: the source's right column becomes the top row.
				int dx = turn ? sy : sx;
				int dy = turn ? width - 1 - sx : sy;
				argb[dy * outW + dx] = c;
			}
		}
		// A phone clips to the clip rectangle; MIDP's drawRGB here throws outside the image.
		int left = Math.max(x, graphics.getClipX());
		int top = Math.max(y, graphics.getClipY());
		int right = Math.min(x + outW, graphics.getClipX() + graphics.getClipWidth());
		int bottom = Math.min(y + outH, graphics.getClipY() + graphics.getClipHeight());
		if (left < right && top < bottom)
		{
			graphics.drawRGB(argb, (top - y) * outW + left - x, outW, left, top, right - left,
					bottom - top, transparency);
		}
	}
}
