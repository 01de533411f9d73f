package unnamed;

import main.GraphicsUtil;

public final class ScreenMetrics {
    // Inset of the dialog text from the screen's sides: one glyph wide.
    public static final int textMargin = GraphicsUtil.defaultFont.charWidth('\u56fd');
}
