/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a DirectGraphics over
 * a MIDP 2.0 Graphics, drawing with Graphics.drawRegion and the matching Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils
{
	private DirectUtils() {}

	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation),
						x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}

	// The image is turned counter-clockwise, then flipped; a vertical flip is a mirror turned 180.
	static int transform(int manipulation)
	{
		boolean flipH = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
		boolean flipV = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
		int clockwise = (360 - (manipulation & 8191) % 360 + (flipV ? 180 : 0)) % 360;
		if (flipH != flipV)
		{
			clockwise = (360 - clockwise) % 360;
			return clockwise == 0 ? Sprite.TRANS_MIRROR : clockwise == 90 ? Sprite.TRANS_MIRROR_ROT90
					: clockwise == 180 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_MIRROR_ROT270;
		}
		return clockwise == 0 ? Sprite.TRANS_NONE : clockwise == 90 ? Sprite.TRANS_ROT90
				: clockwise == 180 ? Sprite.TRANS_ROT180 : Sprite.TRANS_ROT270;
	}
}
