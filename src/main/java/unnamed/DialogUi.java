/*
 * Wraps text into rows character by character and shows it a page at a time, typing each page in
 * over several frames. All state is static and shared between the methods. drawText re-wraps only
 * when it is handed a different string, sizes a page from the box height, draws the revealed part
 * and advances it. nextPage, previousPage, showAllText and setTextShown move or finish the typing
 * that the next drawText call shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.GraphicsUtil;

/**
 * Text helpers and the paged text box of the purchase dialog. The box types the current page in a
 * few characters per frame; isTextShown turns true once the page is complete.
 */
public final class DialogUi {
    /**
     * The string last wrapped; it is null until the first drawText, so that first call always
     * wraps.
     */
    private static String text;
    private static String[] lines = new String[0];
    private static int rows = 1;
    private static int page;
    private static int typed;
    private static boolean shown;

    // Breaks per character, since the text has no spaces to break at.
    public static String[] wrapText(String text, Font font, int width) {
        Vector rowsFound = new Vector();
        int start = 0;
        int rowWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int charWidth = font.charWidth(text.charAt(i));
            // A row breaks only once it holds a character, so a glyph wider than width sits alone
            // on its row; e.g. 8-pixel glyphs in width 20 give rows of two.
            if (rowWidth + charWidth > width && i > start) {
                rowsFound.addElement(text.substring(start, i));
                start = i;
                rowWidth = 0;
            }
            rowWidth += charWidth;
        }
        // Empty text gives no rows.
        if (start < text.length()) {
            rowsFound.addElement(text.substring(start));
        }
        String[] result = new String[rowsFound.size()];
        rowsFound.copyInto(result);
        return result;
    }

    public static void setTextShown(boolean value) {
        shown = value;
        if (!value) {
            page = 0;
            typed = 0;
        }
    }

    public static boolean isTextShown() {
        return shown;
    }

    public static boolean hasMorePages() {
        // E.g. 5 lines at 2 rows: pages 0 and 1 have more, page 2 does not.
        return (page + 1) * rows < lines.length;
    }

    public static void nextPage() {
        if (hasMorePages()) {
            page++;
            typed = 0;
            shown = false;
        }
    }

    public static void previousPage() {
        if (page > 0) {
            page--;
            typed = 0;
            shown = false;
        }
    }

    public static void showAllText() {
        typed = pageLength();
        shown = true;
    }

    private static int pageLength() {
        int length = 0;
        for (int i = page * rows; i < lines.length && i < (page + 1) * rows; i++) {
            length += lines[i].length();
        }
        return length;
    }

    public static void drawText(Graphics g, String value, int rgb, int x, int y, int w, int h) {
        if (!value.equals(text)) {
            text = value;
            lines = wrapText(value, GraphicsUtil.defaultFont, w);
            page = 0;
            typed = 0;
            shown = false;
        }
        // Rows are taken from each call's box, at least one, and hasMorePages uses the last value.
        rows = Math.max(1, h / GraphicsUtil.fontHeight);
        g.setFont(GraphicsUtil.defaultFont);
        g.setColor(rgb);
        int left = typed;
        for (int i = page * rows; i < lines.length && i < (page + 1) * rows && left > 0; i++) {
            String row = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
            g.drawString(row, x, y + (i - page * rows) * GraphicsUtil.fontHeight, Graphics.TOP | Graphics.LEFT);
            left -= row.length();
        }
        // Two characters per frame; e.g. a 5-character page shows 2, then 4, then all of it, as
        // showAllText caps typed at the page length.
        if (!shown) {
            typed += 2;
            if (typed >= pageLength()) {
                showAllText();
            }
        }
    }

    public static void drawSoftKeys(Graphics g, String left, String right) {
        g.setFont(GraphicsUtil.defaultFont);
        g.setColor(0xFFFFFF);
        g.drawString(left, 4, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, 236, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
