/*
 * Holds one sprite sheet's layout and renders its frames. load reads, from a stream of shorts,
 * rectangles on the image, frames built from parts, per-frame bounds, and animations as step lists
 * with per-animation offsets. A bind method sets the Image from GameCanvas.spriteImages. draw then
 * composes a frame by clipping the screen to each part and drawing the whole image, transformed
 * and shifted so the part's region falls inside the clip. getStepFrame and getStepTicks supply
 * each step's frame and duration to AnimationTrack and MoveState.
 */
package main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Sprite
{
	Image image;
	private int imageIndex;
	private short[] frameRects;/* 4*i*/
	short[] frameBounds;/* 8*i*/
	private short[][] frameParts;/*[i][4*j]*/
	private short[][] animSteps;/*[i][2*j]*/
	short[] stepCounts;/*[i]*/
	short[] offsetData;
	private static boolean useDirectDraw = true;
	
	public Sprite()
	{
		imageIndex = -1;
	}
	
	/**
	 * Stream layout, all shorts: an image index that is then replaced by spriteIndex, then a
	 * rectangle count with 4 values each. Next comes a frame count with, per frame, a part count,
	 * 4 values per part and 8 bounds values. Last is an animation count with, per animation, a
	 * step count, 2 values per step and 4 offset values. Two rectangles, for example, take 8
	 * shorts.
	 */
	public final void load(DataInputStream is, int spriteIndex)
		throws IOException
	{
		imageIndex = is.readShort();
		imageIndex = spriteIndex;
		
		frameRects = new short[is.readShort() << 2];
		for (int f=0; f<frameRects.length; f++)
		{
			frameRects[f] = is.readShort();
		}
		
		short framesCount = is.readShort();
		frameBounds = new short[framesCount << 3];
		frameParts = new short[framesCount][];
		for (int a=0; a<framesCount; a++)
		{
			short partCount = is.readShort();
			frameParts[a] = new short[partCount << 2];
			for (int i=0; i<frameParts[a].length; i++)
			{
				frameParts[a][i] = is.readShort();
			}
			for (int i=0; i<8; i++)
			{
				frameBounds[(a << 3) + i] = is.readShort();
			}
		}
		
		short animsCount = is.readShort();
		stepCounts = new short[animsCount];
		animSteps = new short[animsCount][];
		offsetData = new short[animsCount << 2];
		for (int p=0; p<animsCount; p++)
		{
			short stepsCount = is.readShort();
			stepCounts[p] = stepsCount;
			animSteps[p] = new short[stepsCount << 1];
			for (int i=0; i<animSteps[p].length; i++)
			{
				animSteps[p][i] = is.readShort();
			}
			for (int i=0; i<4; i++)
			{
				offsetData[(p << 2) + i] = is.readShort();
			}
		}
	}
	
	final boolean bindCurrentFrame()
	{
		// draw reads image, so one of these binds must set it before drawing.
		image = GameCanvas.spriteImages[imageIndex];
		return true;
	}
	
	final boolean bindFrame(int imageIdx)
	{
		image = GameCanvas.spriteImages[imageIdx];
		return true;
	}
	
	/**
	 * Steps are stored as frame and duration pairs, so step 2 reads entries 4 and 5; either index
	 * out of range gives -1.
	 */
	public final int getStepTicks(int animIdx, int stepIdx)
	{
		if (animIdx < 0 || animIdx >= stepCounts.length) return -1;
		if (stepIdx < 0 || stepIdx >= stepCounts[animIdx]) return -1;
		return animSteps[animIdx][(stepIdx << 1) + 1];
	}
	
	public final int getStepFrame(int animIdx, int stepIdx)
	{
		if (animIdx < 0 || animIdx >= stepCounts.length) return -1;
		if (stepIdx < 0 || stepIdx >= stepCounts[animIdx]) return -1;
		return animSteps[animIdx][stepIdx << 1];
	}
	
	public final void draw(int x, int y, boolean flipX, boolean flipY, int frameIdx)
	{
		short[] parts = frameParts[frameIdx];
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Each part is 4 shorts: rectangle index, transform bits, and x and y offsets from the
		// anchor.
		for (int i=0; i<parts.length; i+=4)
		{
			int f = parts[i];
			int transform = parts[i + 1];
			f <<= 2;
			int sx = frameRects[f];
			int sy = frameRects[f + 1];
			int sw = frameRects[f + 2];
			int sh = frameRects[f + 3];
			// Clamps the rectangle to the image: sx 90 with width 20 on a 100-pixel image draws 10
			// pixels, and parts left empty are skipped.
			if (sx+sw > imageWidth)
			{
				sw = imageWidth-sx;
			}
			if (sy+sh > imageHeight)
			{
				sh = imageHeight-sy;
			}
			if (sw <= 0 || sh <= 0)
			{
				continue;
			}
			int anchorX = x;
			int anchorY = y;
			int dx;
			int dy;
			// Flipping the whole frame mirrors each part's offset and toggles the part's own
			// mirror bits, 1 for horizontal and 2 for vertical.
			if (flipX)
			{
				dx = anchorX - parts[i + 2];
				transform ^= 1;
			}
			else
			{
				dx = anchorX + parts[i + 2];
			}
			if (flipY)
			{
				dy = anchorY - parts[i + 3];
				transform ^= 2;
			}
			else
			{
				dy = anchorY + parts[i + 3];
			}
			int dw, dh;
			// Bit 4 marks a rotation, so the drawn size swaps width and height; the shifts place
			// the part on the other side of the anchor along the affected axes.
			if ((transform & 4) != 0)
			{
				if ((transform & 1) == 0)
				{
					dx -= sh;
				}
				if ((transform & 2) != 0)
				{
					dy -= sw;
				}
				dw = sh;
				dh = sw;
			}
			else
			{
				if ((transform & 1) != 0)
				{
					dx -= sw;
				}
				if ((transform & 2) != 0)
				{
					dy -= sh;
				}
				dw = sw;
				dh = sh;
			}
			// Maps the source rectangle into the transformed image's coordinates, because the
			// whole image is drawn transformed. With transform 1 on a 100-pixel-wide image, sx 10
			// and width 20 become sx 70. Values above 7 fall back to no transform.
			switch(transform)
			{
				default:
					transform = 0;
					break;
				case 1:
					sx = imageWidth - sx - sw;
					break;
				case 2:
					sy = imageHeight - sy - sh;
					break;
				case 3:
					sx = imageWidth - sx - sw;
					sy = imageHeight - sy - sh;
					break;
				case 4:
					int t = sx;
					sx = imageHeight - sy - sh;
					sy = t;
					break;
				case 5:
					t = sx;
					sx = sy;
					sy = t;
					break;
				case 6:
					t = sx;
					sx = imageHeight - sy - sh;
					sy = imageWidth - t - sw;
					break;
				case 7:
					t = sx;
					sx = sy;
					sy = imageWidth - t - sw;
					break;
			}
			// Parts wholly above row 0 or at or below row 320 are skipped; partly visible ones get
			// a clip trimmed to the screen rows.
			if (dy + dh < 0 || dy >= 320)
			{
				continue;
			}
			if (dy < 0)
			{
				GameCanvas.graphics.setClip(dx, 1,
					dw, dh + dy);
				GameCanvas.graphics.clipRect(dx, 1,
					dw, dh + dy);
			}
			else if (dy + dh > 320)
			{
				GameCanvas.graphics.setClip(dx, dy + 1,
					dw, 320 - dy);
				GameCanvas.graphics.clipRect(dx, dy + 1,
					dw, 320 - dy);
			}
			else
			{
				GameCanvas.graphics.setClip(dx, dy + 1,
					dw, dh);
				GameCanvas.graphics.clipRect(dx, dy + 1,
					dw, dh);
			}
			if (transform == 0)
			{
				// Anchor 20 is TOP|LEFT, so offsetting by the source position lines the region up
				// with the clip; the +1 matches the clip's one-row shift.
				GameCanvas.graphics.drawImage(image,
					dx - sx, dy -sy + 1, 20);
				continue;
			}
			// Nokia DirectGraphics flags, or MIDP 2.0 Sprite transform codes otherwise
			int drawTransform = 0;
			switch (transform)
			{
			default:
			case 0:
			{
				drawTransform = 0;
				break;
			}
			
			case 1:
			{
				drawTransform = 
					useDirectDraw
								? DirectGraphics.FLIP_HORIZONTAL
								: 2;
				break;
			}
			
			case 2:
			{
				drawTransform = 
					useDirectDraw 
								? DirectGraphics.FLIP_VERTICAL
								: 1;
				break;
			}
			
			case 3:
			{
				drawTransform =
					useDirectDraw
								? DirectGraphics.ROTATE_180
								: 3;
				break;
			}
			
			case 4:
			{
				drawTransform = 
					useDirectDraw
								? DirectGraphics.ROTATE_270
								: 5;
				break;
			}
			
			case 5:
			{
				drawTransform = 
					useDirectDraw
								? DirectGraphics.FLIP_HORIZONTAL
											| DirectGraphics.ROTATE_270
								: 4;
				break;
			}
			
			case 6:
			{
				drawTransform =
					useDirectDraw
								? DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270
								: 7;
				break;
			}
			
			case 7:
			{
				drawTransform = 
					useDirectDraw
								? DirectGraphics.ROTATE_90
								: 6;
				break;
			}
			}
			
			if (useDirectDraw)
			{
				DirectUtils.getDirectGraphics(
					GameCanvas.graphics).drawImage(
						image, dx - sx, dy -sy + 1, 20, drawTransform);
			}
			else
			{
				GameCanvas.graphics.drawRegion(image,
					0, 0, image.getWidth(), image.getHeight(), drawTransform,
						dx - sx, dy -sy + 1, 20);
			}
		}
		// Restores the full 240 by 320 clip after the last part.
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}
}
