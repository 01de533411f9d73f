/*
 * Static helpers for a fixed 240x320 screen: image loading, small insertion sorts, random
 * integers, searches for marker tokens such as "2[i]" inside strings, and wrappers that set a
 * colour or clip and then draw. The clipped drawing helpers finish by resetting the clip to the
 * full 240x320 screen rather than restoring the caller's clip, so a caller's own clip does not
 * survive them. drawNumber depends on a strip layout of 7x9 glyph cells, and fillScreen on the
 * screen size. All random values come from one Random created when the class loads.
 */
package main;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    private static Random random;
    public static Font defaultFont;

    /**
     * Height of defaultFont, the MIDP system face, plain style, small size.
     */
    public static final int fontHeight;

    static {
        random = new Random();
        defaultFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
        fontHeight = GraphicsUtil.defaultFont.getHeight();
    }

    /**
     * Given "title", the method loads "/title.png". It returns null on IOException, and the
     * drawImage helpers skip null images.
     */
    public static Image loadImage(final String name) {
        Image image = null;
        try {
            image = Image.createImage("/" + name + ".png");
        } catch (IOException ex) {
            System.out.println("Can't load image " + name);
        }
		return image;
    }

    /**
     * In-place insertion sort, largest first; {3, 7, 5} becomes {7, 5, 3}. Swaps happen only on
     * strictly smaller neighbours, so equal values keep their order.
     */
    public static void sortDescending(final int[] array) {
        int tmp = 0;
        for (int i = 0; i < array.length; ++i) {
            for (int j = i; j > 0 && array[j - 1] < array[j]; --j) {
				tmp = array[j];
				array[j] = array[j - 1];
				array[j - 1] = tmp;
            }
        }
    }

    /**
     * Same sort limited to the range from inclusive to to exclusive; elements outside the range
     * are untouched.
     */
    public static void sortBytesDescending(final byte[] array, final int from, final int to) {
        int tmp = 0;
        for (int i = from; i < to; ++i) {
            for (int j = i; j > from && array[j - 1] < array[j]; --j) {
				tmp = array[j];
				array[j] = array[j - 1];
				array[j - 1] = (byte)tmp;
            }
        }
    }

    public static int randomInt(final int bound) {
        // Masking the sign bit makes the value non-negative, so the result lies in 0..bound-1. A
        // bound of 0 throws ArithmeticException.
        return (GraphicsUtil.random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    // Draws again and restarts the scan whenever the value is one of the excluded ones.
    public static int randomIntAvoiding(final int bound, final int[] excluded) {
        int value = (GraphicsUtil.random.nextInt() & Integer.MAX_VALUE) % bound;
        for (int i = 0; i < excluded.length; ++i) {
            if (value == excluded[i]) {
                value = (GraphicsUtil.random.nextInt() & Integer.MAX_VALUE) % bound;
                // Setting i to -1 makes the loop's ++i restart the scan at 0, so each redraw is
                // checked against every exclusion. The method does not return if every value below
                // bound is excluded.
                i = -1;
            }
        }
        return value;
    }

    /**
     * Returns the smallest index below count whose "2[i]" token appears, otherwise the result of
     * findMarker1. For "1[0]2[3]" with count 5 it returns 3.
     */
    public static byte findMarker2(final String text, final byte count) {
        for (byte index = 0; index < count; ++index) {
            if (text.indexOf("2[" + index + "]") != -1) {
                return index;
            }
        }
        return findMarker1(text, count);
    }

    /**
     * Returns count when no "1[i]" token exists, so callers can test the result against count.
     */
    public static byte findMarker1(final String text, final byte count) {
        for (byte index = 0; index < count; ++index) {
            if (text.indexOf("1[" + index + "]") != -1) {
                return index;
            }
        }
        return count;
    }

    /**
     * True if the index appears with any of the prefixes 0, 1 or 2.
     */
    public static boolean hasMarker(final String text, final byte index) {
        for (byte level = 0; level < 3; ++level) {
            if (text.indexOf("" + level + "[" + index + "]") != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position in suffixes of the first suffix found directly after "[index]", or -1
     * if none follows.
     */
    public static byte findMarkerWithSuffix(final String text, final String[] suffixes, final byte index) {
        for (byte i = 0; i < suffixes.length; ++i) {
            if (text.indexOf("[" + index + "]" + suffixes[i]) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts consecutive tokens from "[0]" upward and stops at the first gap: "[0][1][3]" gives 2.
     */
    public static byte countMarkers(final String text) {
        byte count;
        for (count = 0; text.indexOf("[" + count + "]") != -1; ++count) {
        }
        return count;
    }

    /**
     * An empty start means the beginning of text, and an empty end means its end; end is searched
     * only after start. cut drops that many characters before end, and the result is trimmed. For
     * "a<b>c" with "<", ">" and 0, from is 1 and to is 3, giving "b". If either delimiter is
     * missing the result is "".
     */
    public static String substringBetween(final String text, final String start, final String end, final int cut) {
        String result = "";
        int from = 0;
        int to = text.length();
        if (!start.equals("")) {
            from = text.indexOf(start);
        }
        if (!end.equals("")) {
            to = text.indexOf(end, from + start.length());
        }
        if (from != -1 && to != -1) {
			result = text.substring(from + start.length(), to - cut);
        }
        return result.trim();
    }

    public static void drawLine(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int color) {
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
    }

    public static void drawText(final Graphics graphics, final String text, final int x, final int y, final int color, final int anchor) {
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
    }

    /**
     * Both passes use the same coordinates, with color drawn last.
     */
    public static void drawTwoToneText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int color, final int shadowColor, final int anchor) {
        graphics.setColor(shadowColor);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Four one-pixel offsets in outlineColor form the outline, and the text in color is drawn on
     * top.
     */
    public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int color, final int outlineColor, final int anchor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
    }

    // Draws the text in horizontal slices, blending from colorFrom to colorTo.
    public static void drawGradientText(final Graphics graphics, final String text, final int x, final int y, final int colorFrom, final int colorTo, final int steps, final int anchor) {
        final Font font;
        final int stringWidth = (font = Font.getFont(0, 0, 8)).stringWidth(text);
        final int height = font.getHeight();
        int offsetX = 0;
        // 17 is HCENTER|TOP and 24 is RIGHT|TOP in MIDP anchors. The clip's left edge is moved to
        // where drawString puts the text; any other anchor is treated as left-aligned.
        switch (anchor) {
            default: {
                offsetX = 0;
                break;
            }
            case 17: {
                offsetX = -stringWidth / 2;
                break;
            }
            case 24: {
                offsetX = -stringWidth;
                break;
            }
        }
        for (byte i = 0; i < steps; ++i) {
            // Each band i gets from + (to - from) / steps * i per channel, with integer division.
            // Red going from 0 to 255 over 4 steps gives 0, 63, 126 and 189.
            final int red = colorFrom >> 16;
            final int green = (colorFrom >> 8) % 256;
            final int blue = colorFrom % 256;
            final int redDelta = (colorTo >> 16) - red;
            final int greenStep = ((colorTo >> 8) % 256 - green) / steps;
            graphics.setColor(red + redDelta / steps * i, green + greenStep * i, blue + (colorTo % 256 - blue) / steps * i);
            // Band i starts at row y + i*height/steps and is one row taller than height/steps, so
            // neighbouring bands overlap by a row.
            graphics.setClip(x + offsetX, y + i * height / steps, stringWidth, height / steps + (height - height / steps) / height + 1);
            graphics.drawString(text, x, y, anchor);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws copies along the four edges of a diamond of radius spread around (x, y), all in one
     * colour; with spread 0 all four copies land on (x, y).
     */
    public static void drawShadowText(final Graphics graphics, final String text, final int x, final int y, final int color, final int spread, final int anchor) {
        graphics.setColor(color);
		for (byte i = 0; i <= spread; ++i) {
            graphics.drawString(text, x + spread - i, y + i, anchor);
            graphics.drawString(text, x - spread + i, y - i, anchor);
            graphics.drawString(text, x - i, y + spread - i, anchor);
            graphics.drawString(text, x + i, y - spread + i, anchor);
        }
    }

    public static void drawImage(final Graphics graphics, final Image image, final int x, final int y) {
		if (image != null) {
            graphics.drawImage(image, x, y, 0);
        }
    }

    /**
     * Shows the width x height region at (srcX, srcY) of the image at (x, y) by clipping to the
     * destination and shifting the image origin up and left.
     */
    public static void drawImageClip(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
        if (image != null && width > 0 && height > 0) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - srcX, y - srcY, 0);
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * manipulation is passed straight to DirectGraphics as its flip and rotate flags; anchor 0 is
     * top-left.
     */
    public static void drawImageDirect(final Graphics graphics, final Image image, final int x, final int y, final int manipulation) {
        if (image != null) {
            DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, 0, manipulation);
        }
    }

    public static void drawImageDirectClip(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int manipulation) {
        if (image != null && width > 0 && height > 0) {
            final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            graphics.setClip(x, y, width, height);
            directGraphics.drawImage(image, x - srcX, y - srcY, 0, manipulation);
            graphics.setClip(0, 0, 240, 320);
        }
    }

    // Digits are 7x9 cells in the image; the sign glyphs follow the ten digits.
    public static void drawNumber(final Graphics graphics, final Image image, final int value, int x, final int y, final int digitWidth, final int digitHeight, final int spacing, final boolean showSign, final int align) {
        final String digits = Integer.toString(Math.abs(value));
        int length = digits.length();
        if (showSign) {
            ++length;
        }
        // Align 1 centres and align 2 right-aligns, using a total width of length*(spacing + 7).
        // With three digits and spacing 1 the width is 24, so centring moves x left by 12.
        if (align != 0) {
            if (align == 1) {
                x -= length * (spacing + 7) >> 1;
            } else if (align == 2) {
                x -= length * (spacing + 7);
            }
        }
        // The minus glyph sits at srcX 77 and the plus glyph at 70. A zero value draws no sign but
        // still advances one cell.
        if (showSign) {
            if (value < 0) {
                drawImageClip(graphics, image, x, y, 77, 0, 7, 9);
            } else if (value > 0) {
                drawImageClip(graphics, image, x, y, 70, 0, 7, 9);
            }
            x += spacing + 7;
        }
        for (int i = 0; i < digits.length(); ++i) {
            // Digit d is taken from srcX d*7, so '4' reads from 28.
            drawImageClip(graphics, image, x, y, (digits.charAt(i) - '0') * 7, 0, 7, 9);
            x += spacing + 7;
        }
    }

    public static void fillRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
    }

    // Opaque colours fill directly, translucent ones are blended via drawRGB, fully transparent ones draw nothing.
    public static void fillScreen(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        if ((color & 0xFF000000) == 0xFF000000) {
            fillRect(graphics, 0, 0, 240, 320, color);
        } else if ((color & 0xFF000000) != 0x0) {
			final int[] pixels;
			// 76800 is 240*320, one int per screen pixel. With processAlpha true, drawRGB blends
			// the colour over what is already drawn.
			int i = (pixels = new int[76800]).length;
			while (--i >= 0) {
                pixels[i] = color;
            }
            graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
        }
    }
}
