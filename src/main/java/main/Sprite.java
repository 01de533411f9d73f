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
	short[] animData;/* 8*i*/
	private short[][] animParts;/*[i][4*j]*/
	private short[][] pointPairs;/*[i][2*j]*/
	short[] pairCounts;/*[i]*/
	short[] offsetData;
	private static boolean useDirectDraw = true;
	
	public Sprite()
	{
		imageIndex = -1;
	}
	
	public final void load(DataInputStream is, int imagesCount)
		throws IOException
	{
		imageIndex = is.readShort();
		imageIndex = imagesCount;
		
		frameRects = new short[is.readShort() << 2];
		for (int f=0; f<frameRects.length; f++)
		{
			frameRects[f] = is.readShort();
		}
		
		short animsCount = is.readShort();
		animData = new short[animsCount << 3];
		animParts = new short[animsCount][];
		for (int a=0; a<animsCount; a++)
		{
			short partCount = is.readShort();
			animParts[a] = new short[partCount << 2];
			for (int i=0; i<animParts[a].length; i++)
			{
				animParts[a][i] = is.readShort();
			}
			for (int i=0; i<8; i++)
			{
				animData[(a << 3) + i] = is.readShort();
			}
		}
		
		short pointsCount = is.readShort();
		pairCounts = new short[pointsCount];
		pointPairs = new short[pointsCount][];
		offsetData = new short[pointsCount << 2];
		for (int p=0; p<pointsCount; p++)
		{
			short pairsCount = is.readShort();
			pairCounts[p] = pairsCount;
			pointPairs[p] = new short[pairsCount << 1];
			for (int i=0; i<pointPairs[p].length; i++)
			{
				pointPairs[p][i] = is.readShort();
			}
			for (int i=0; i<4; i++)
			{
				offsetData[(p << 2) + i] = is.readShort();
			}
		}
	}
	
	final boolean bindCurrentFrame()
	{
		image = GameCanvas.spriteImages[imageIndex];
		return true;
	}
	
	final boolean bindFrame(int imageIdx)
	{
		image = GameCanvas.spriteImages[imageIdx];
		return true;
	}
	
	public final int getPointY(int animIdx, int pointIdx)
	{
		if (animIdx < 0 || animIdx >= pairCounts.length) return -1;
		if (pointIdx < 0 || pointIdx >= pairCounts[animIdx]) return -1;
		return pointPairs[animIdx][(pointIdx << 1) + 1];
	}
	
	public final int getPointX(int animIdx, int pointIdx)
	{
		if (animIdx < 0 || animIdx >= pairCounts.length) return -1;
		if (pointIdx < 0 || pointIdx >= pairCounts[animIdx]) return -1;
		return pointPairs[animIdx][pointIdx << 1];
	}
	
	public final void draw(int x, int y, boolean flipX, boolean flipY, int animIdx)
	{
		short[] anim = animParts[animIdx];
		int bindexW = image.getWidth();
		int bindexH = image.getHeight();
		for (int i=0; i<anim.length; i+=4)
		{
			int f = anim[i];
			int transform = anim[i + 1];
			f <<= 2;
			int sx = frameRects[f];
			int sy = frameRects[f + 1];
			int sw = frameRects[f + 2];
			int sh = frameRects[f + 3];
			if (sx+sw > bindexW)
			{
				sw = bindexW-sx;
			}
			if (sy+sh > bindexH)
			{
				sh = bindexH-sy;
			}
			if (sw <= 0 || sh <= 0)
			{
				continue;
			}
			int anchorX = x;
			int anchorY = y;
			int dx;
			int dy;
			if (flipX)
			{
				dx = anchorX - anim[i + 2];
				transform ^= 1;
			}
			else
			{
				dx = anchorX + anim[i + 2];
			}
			if (flipY)
			{
				dy = anchorY - anim[i + 3];
				transform ^= 2;
			}
			else
			{
				dy = anchorY + anim[i + 3];
			}
			int dw, dh;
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
			switch(transform)
			{
				default:
					transform = 0;
					break;
				case 1:
					sx = bindexW - sx - sw;
					break;
				case 2:
					sy = bindexH - sy - sh;
					break;
				case 3:
					sx = bindexW - sx - sw;
					sy = bindexH - sy - sh;
					break;
				case 4:
					int t = sx;
					sx = bindexH - sy - sh;
					sy = t;
					break;
				case 5:
					t = sx;
					sx = sy;
					sy = t;
					break;
				case 6:
					t = sx;
					sx = bindexH - sy - sh;
					sy = bindexW - t - sw;
					break;
				case 7:
					t = sx;
					sx = sy;
					sy = bindexW - t - sw;
					break;
			}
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
				GameCanvas.graphics.drawImage(image,
					dx - sx, dy -sy + 1, 20);
				continue;
			}
			// Nokia DirectGraphics flags, or MIDP 2.0 Sprite transform codes otherwise
			int mySWTtransform = 0;
			switch (transform)
			{
			default:
			case 0:
			{
				mySWTtransform = 0;
				break;
			}
			
			case 1:
			{
				mySWTtransform = 
					useDirectDraw
								? DirectGraphics.FLIP_HORIZONTAL
								: 2;
				break;
			}
			
			case 2:
			{
				mySWTtransform = 
					useDirectDraw 
								? DirectGraphics.FLIP_VERTICAL
								: 1;
				break;
			}
			
			case 3:
			{
				mySWTtransform =
					useDirectDraw
								? DirectGraphics.ROTATE_180
								: 3;
				break;
			}
			
			case 4:
			{
				mySWTtransform = 
					useDirectDraw
								? DirectGraphics.ROTATE_270
								: 5;
				break;
			}
			
			case 5:
			{
				mySWTtransform = 
					useDirectDraw
								? DirectGraphics.FLIP_HORIZONTAL
											| DirectGraphics.ROTATE_270
								: 4;
				break;
			}
			
			case 6:
			{
				mySWTtransform =
					useDirectDraw
								? DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270
								: 7;
				break;
			}
			
			case 7:
			{
				mySWTtransform = 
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
						image, dx - sx, dy -sy + 1, 20, mySWTtransform);
			}
			else
			{
				GameCanvas.graphics.drawRegion(image,
					0, 0, image.getWidth(), image.getHeight(), mySWTtransform,
						dx - sx, dy -sy + 1, 20);
			}
		}
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}
}
