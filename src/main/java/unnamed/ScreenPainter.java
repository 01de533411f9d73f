/*
 * Static drawing helpers for a fixed 240 by 320 area; each method leaves the clip set to that
 * area, so a caller's clip does not survive a call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {

    public ScreenPainter() {
    }

    public static final void drawBackground(Graphics graphics, Image image, int width, int height) {
        graphics.setClip(0, 0, image.getWidth(), image.getHeight());
        // Anchor 20 is TOP|LEFT, so the image's top-left corner sits at the origin.
        graphics.drawImage(image, 0, 0, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    public static final void fillScreen(Graphics graphics, int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    // Draws nested rectangles, each one pixel further inside; x == -1 centers horizontally
    public static final void drawColorBars(Graphics graphics, int x, int y, int width, int height, int[] colors) {
        if (x == -1) {
            // Subtraction binds tighter than the shift, so this is (240 - width) / 2: width 100
            // gives 70.
            x = 240 - width >> 1;
        }
        graphics.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < colors.length; idx++) {
            int barColor = colors[idx];
            // Each later color is drawn over the previous one, one pixel in on every side. Bars
            // that shrink to zero or less are skipped, e.g. height 4 allows only colors 0 and 1.
            int barHeight = height - (idx << 1);
            int barWidth = width - (idx << 1);
            int barX = x + idx;
            int barY = y + idx;
            if (barWidth > 0 && barHeight > 0) {
                graphics.setColor(barColor);
                graphics.fillRect(barX, barY, barWidth, barHeight);
            }
        }
    }
}
