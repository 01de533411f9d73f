/*
 * Keeps a lazily loaded image cache and a fixed ring of 200 draw commands, held as parallel arrays
 * with one array per attribute and one slot index shared by all of them. Each add method fills the
 * fields its kind needs at slot count. It then calls advance, which records that slot in
 * historyBuffers and moves count on, wrapping to 0 after slot 199. drawItem later replays one slot
 * onto a Graphics, switching on the kind byte to a MIDP primitive, drawString or drawImageRegion.
 * Image ids are positions in names, so reordering that array changes which picture every id draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawQueue {
    /**
     * Capacity of every per-slot buffer; after 200 adds count wraps, so the next add overwrites
     * slot 0.
     */
    private static final int DRAW_QUEUE_SIZE = 200;

    /**
     * Kind codes stored in kindBuffers; drawItem switches on them, and a slot whose kind matches
     * none of them draws nothing.
     */
    public static final byte GRAPHICS_ROUND_RECT = 0;

    public static final byte GRAPHICS_RECT = 1;

    public static final byte GRAPHICS_ARC = 2;

    public static final byte GRAPHICS_LINE = 3;

    public static final byte GRAPHICS_STRING_BORDER = 4;

    public static final byte TOUCH_GRAPHICS_IMAGE = 5;

    /**
     * Image file base names indexed by image id; for example, id 5 loads bomb and id 56 loads
     * missile, which are among the ids releaseGameImages clears.
     */
    private static String[] names = {"active", "askFrame", "bg0", "bg1", "bg2", "bomb", "button", "call", "callNum",
            "card", "cardBg0", "cardBg1", "cardBg2", "cardJoker", "cover", "king86", "cursor", "desk0", "desk1", "desk2",
            "down", "ef0", "ef1", "ef2", "ef3", "ef4", "film", "flag", "fog", "frame", "frame2", "h0", "h1", "h2", "h3",
            "h4", "h5", "h6", "h7", "h8", "h9", "headFrame", "holdBox", "iconFrame", "icons", "itemFrame", "items",
            "load0", "load2", "load3", "lord", "menu", "menu_shadow", "menubg", "menuSelect", "midmenu", "missile",
            "box1", "name", "num", "numBox", "pass", "power", "property", "r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7",
            "r8", "r9", "result", "select", "select1", "select2", "selectBg", "selectFrame", "skillFrame", "logo",
            "time", "menu0", "box", "bk", "continue", "exit", "kuang", "item_press"};

    /**
     * Cache parallel to names; a null entry means not loaded yet or released, and getImage loads
     * it again on its next call.
     */
    private static Image[] images = new Image[names.length];

    /**
     * Returns the cached image, loading it on first use; if loading fails the entry stays null,
     * null is returned, and the load is tried again on the next call.
     */
    public static Image getImage(int imageId) {
        if (images[imageId] == null) {
            images[imageId] = loadImage(names[imageId]);
        }
        return images[imageId];
    }

    /**
     * Appends .png to the folder chosen as the existing note describes; any exception from image
     * creation is printed and turned into a null result.
     */
    private static Image loadImage(String name) {

        try {
            // king86 和 logo 位于根目录，其余图片位于 /images/ 下
            if (name == "king86"){
                Image originalImage = Image.createImage("/" + name +".png");

                return originalImage;

            }
            if (name == "logo"){
                Image originalImage = Image.createImage("/" + name +".png");

                return originalImage;
            }
            Image originalImage = Image.createImage("/images/" + name +".png");

            return originalImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dropping the reference lets the image be garbage-collected; getImage reloads it from the jar
     * if the id is used again.
     */
    public static void clearImage(int imageId) {
        images[imageId] = null;
    }

    /**
     * Empties the whole cache; queued commands hold only ids, so their images are reloaded through
     * getImage when they are drawn.
     */
    public static void clearAll() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Releases only the game-play images at ids 56, 5 and 21 to 25; every other cached image stays
     * loaded.
     */
    public static void releaseGameImages() {
        images[56] = null;// missile
        images[5] = null;// bomb 游戏中炸弹图片

        images[21] = null;// ef0

        images[22] = null;// ef1
        images[23] = null;// ef2
        images[24] = null;// ef3
        images[25] = null;// ef4
    }

    /**
     * Queues a text command; the kind is set to GRAPHICS_STRING_BORDER whatever graphicsType
     * holds, and x, y and zOrder are narrowed to short, so values outside -32768..32767 wrap.
     */
    public static void addText(byte graphicsType, String text, int x, int y,
                               int anchor, int color, int zOrder) {

        stringBuffers[count] = text;
        kindBuffers[count] = GRAPHICS_STRING_BORDER;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        anchorBuffers[count] = anchor;
        colorBuffers[count] = color;
        zOrderBuffers[count] = (short) zOrder;
        advance();

    }

    /**
     * Slot numbers written by advance in the order commands were added; historyIndex is the next
     * position and is only ever incremented in this class.
     */
    public static int[] historyBuffers = new int[DRAW_QUEUE_SIZE];

    public static short historyIndex = 0;

    private static short[] sourceXBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] sourceYBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] sourceWidthBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] sourceHeightBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] xBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] yBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] widthBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] heightBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] arcWidthBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] arcHeightBuffers = new short[DRAW_QUEUE_SIZE];

    /**
     * Per-slot z value, package-visible unlike the other buffers; nothing in this class reads it
     * back.
     */
    static short[] zOrderBuffers = new short[DRAW_QUEUE_SIZE];

    private static short[] imageIdBuffers = new short[DRAW_QUEUE_SIZE];

    private static int[] anchorBuffers = new int[DRAW_QUEUE_SIZE];

    private static byte[] transformBuffers = new byte[DRAW_QUEUE_SIZE];

    private static boolean[] filledBuffers = new boolean[DRAW_QUEUE_SIZE];

    /**
     * Next slot to be written; every add method writes at this index before advance moves it.
     */
    private static int count = 0;

    private static int[] colorBuffers = new int[DRAW_QUEUE_SIZE];

    /**
     * Text per slot, used only by string commands; drawItem sets the entry to null after drawing
     * it.
     */
    private static String[] stringBuffers = new String[DRAW_QUEUE_SIZE];

    private static byte[] kindBuffers = new byte[DRAW_QUEUE_SIZE];

    /**
     * Queues a rounded rectangle. The anchor is stored as 20 (TOP | LEFT) whatever is passed, so
     * drawItem uses y as the top edge; arcWidth and arcHeight become the corner arc sizes.
     */
    public static void addRoundRect(byte graphicsType, int x, int y, int width,
                                    int height, int arcWidth, int arcHeight, boolean isFill, int anchor,
                                    int color, int zOrder) {
        kindBuffers[count] = GRAPHICS_ROUND_RECT;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        widthBuffers[count] = (short) width;
        heightBuffers[count] = (short) height;
        arcWidthBuffers[count] = (short) arcWidth;
        arcHeightBuffers[count] = (short) arcHeight;
        filledBuffers[count] = isFill;
        anchorBuffers[count] = 20;
        colorBuffers[count] = color;
        zOrderBuffers[count] = (short) zOrder;
        advance();

    }

    /**
     * Queues a plain rectangle and keeps the given anchor: with anchor 20, y is the top edge, and
     * with any other value drawItem treats y as the bottom edge.
     */
    public static void addRect(byte graphicsType, int x, int y, int width,
                               int height, boolean isFill, int anchor, int color, int zOrder) {
        kindBuffers[count] = GRAPHICS_RECT;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        widthBuffers[count] = (short) width;
        heightBuffers[count] = (short) height;
        anchorBuffers[count] = anchor;
        filledBuffers[count] = isFill;
        colorBuffers[count] = color;
        zOrderBuffers[count] = (short) zOrder;
        advance();
    }

    /**
     * Queues a whole image by setting the source region to 0, 0 and the image's full size; the
     * image is loaded here if needed, because its size is read when the command is queued.
     */
    public static void addImage(int imageId, int x, int y, int anchor,
                                byte transform, int z) {
        int width = getImage(imageId).getWidth();
        int height = getImage(imageId).getHeight();
        imageIdBuffers[count] = (short) imageId;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        sourceXBuffers[count] = (short) 0;
        sourceYBuffers[count] = (short) 0;
        sourceWidthBuffers[count] = (short) getImage(imageId).getWidth();
        sourceHeightBuffers[count] = (short) getImage(imageId).getHeight();
        anchorBuffers[count] = anchor;
        transformBuffers[count] = (byte) transform;
        zOrderBuffers[count] = (short) z;
        kindBuffers[count] = TOUCH_GRAPHICS_IMAGE;
        advance();
    }

    /**
     * Queues part of an image given by a source rectangle; the transform is stored as 0 whatever
     * is passed, so the part is drawn without mirroring or rotation.
     */
    public static void addImageRegion(int imageId, int x, int y,
                                      int sourceX, int sourceY, int sourceWidth, int sourceHeight,
                                      int anchor, byte transform, int z) {
        imageIdBuffers[count] = (short) imageId;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        sourceXBuffers[count] = (short) sourceX;
        sourceYBuffers[count] = (short) sourceY;
        sourceWidthBuffers[count] = (short) sourceWidth;
        sourceHeightBuffers[count] = (short) sourceHeight;
        anchorBuffers[count] = anchor;
        transformBuffers[count] = 0;
        zOrderBuffers[count] = (short) z;
        kindBuffers[count] = TOUCH_GRAPHICS_IMAGE;
        advance();
    }

    /**
     * Takes the source rectangle from regionBytes[0..3] as x, y, width and height. Java bytes are
     * signed, so each value lies in -128..127, and a negative origin or size makes drawImageRegion
     * skip the draw; the transform is stored as 0.
     */
    public static void addImageBytes(int imageId, int x, int y,
                                     byte[] regionBytes, int anchor, byte transform, int z) {
        imageIdBuffers[count] = (short) imageId;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        sourceXBuffers[count] = (short) regionBytes[0];
        sourceYBuffers[count] = (short) regionBytes[1];
        sourceWidthBuffers[count] = (short) regionBytes[2];
        sourceHeightBuffers[count] = (short) regionBytes[3];
        anchorBuffers[count] = anchor;
        transformBuffers[count] = (byte) 0;
        zOrderBuffers[count] = (short) z;
        kindBuffers[count] = TOUCH_GRAPHICS_IMAGE;
        advance();
    }


    /**
     * Same layout as addImageBytes but with short values; the anchor is always stored as BOTTOM |
     * LEFT, so y is the bottom edge, and the given transform is kept.
     */
    public static void addImageShorts(int imageId, int x, int y,
                                      short[] regionBytes, int anchor, byte transform, int z) {
        imageIdBuffers[count] = (short) imageId;
        xBuffers[count] = (short) x;
        yBuffers[count] = (short) y;
        sourceXBuffers[count] = (short) regionBytes[0];
        sourceYBuffers[count] = (short) regionBytes[1];
        sourceWidthBuffers[count] = (short) regionBytes[2];
        sourceHeightBuffers[count] = (short) regionBytes[3];
        anchorBuffers[count] = Graphics.BOTTOM | Graphics.LEFT;
        transformBuffers[count] = (byte) transform;
        zOrderBuffers[count] = (short) z;
        kindBuffers[count] = TOUCH_GRAPHICS_IMAGE;
        advance();
    }

    /**
     * Maps the queue's transform codes 1, 2 and 3 to Sprite transforms and clamps the region to
     * the image size before calling drawRegion, which throws for a region reaching outside the
     * source image.
     */
    public static void drawImageRegion(Graphics g, int imageID, int x, int y,
                                       int regionX, int regionY, int regionWidth, int regionHeight,
                                       int anchor, int transform) {
        final Image ActImg = getImage(imageID);
        switch (transform) {
            case 1:
                transform = Sprite.TRANS_MIRROR;
                // 水平翻转
                break;
            case 2:
                transform = Sprite.TRANS_MIRROR_ROT180;
                // 垂直翻转
                break;
            case 3:
                transform = Sprite.TRANS_ROT180;
                // 旋转180度
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        // Example: for a 100-pixel-wide image, regionX 80 plus regionWidth 30 reaches 110, so the
        // width is cut to 20.
        if (regionX + regionWidth >= ActImg.getWidth()) {
            regionWidth = ActImg.getWidth() - regionX;
        }
        if (regionY + regionHeight >= ActImg.getHeight()) {
            regionHeight = ActImg.getHeight() - regionY;
        }
        // A region that starts outside the image, or is empty after clamping, is not drawn at all.
        if (regionWidth <= 0 || regionHeight <= 0 || regionX < 0 || regionY < 0) {
            return;
        }
        g.drawRegion(ActImg, regionX, regionY, regionWidth, regionHeight,
                transform, x, y, anchor);

    }

    /**
     * Color 0xFFFF00 is a marker for two-tone text rather than a color that gets drawn. The string
     * is drawn in 0xFFb415, then redrawn in 0xd98000 with a clip starting 8 pixels lower, so glyph
     * rows from y + 8 downward come out darker.
     */
    public static void drawString(Graphics graphics, String string, int x,
                                  int y, int anchor, int color) {
        if (color == 0xFFFF00) {
            graphics.setClip(0, y, 208, 20);
            graphics.setColor(0xFFb415);
            graphics.drawString(string, x, y, anchor);
            graphics.setClip(0, y + 8, 208, 20);
            graphics.setColor(0xd98000);
            graphics.drawString(string, x, y, anchor);
            // Resets the clip to a fixed 208 by 208 area at the origin, not to whatever clip was
            // set before the call.
            graphics.setClip(0, 0, 208, 208);
        } else {
            graphics.setColor(color);
            graphics.drawString(string, x, y, anchor);
        }

    }

    /**
     * Logs the slot just filled, then moves count on; for example, after slot 199 count becomes 0
     * and the next add reuses slot 0.
     */
    private static void advance() {
        historyBuffers[historyIndex++] = count;
        if (++count == DRAW_QUEUE_SIZE) {
            count = 0;
        }
    }

    /**
     * Draws one queued slot without clearing it or changing count, so shapes and images can be
     * redrawn until an add overwrites the slot.
     */
    public static void drawItem(Graphics graphics, int index) {
        int y;
        switch (kindBuffers[index]) {
            case GRAPHICS_ROUND_RECT:
                y = yBuffers[index];
                // With anchor 20, y is the top edge; any other anchor is taken as bottom-aligned,
                // so y 150 with height 30 draws from 120.
                if (anchorBuffers[index] != 20) {
                    y = yBuffers[index] - heightBuffers[index];
                }
                graphics.setColor(colorBuffers[index]);
                if (filledBuffers[index]) {
                    graphics.fillRoundRect(xBuffers[index], y,
                            widthBuffers[index], heightBuffers[index],
                            arcWidthBuffers[index], arcHeightBuffers[index]);
                } else {
                    graphics.drawRoundRect(xBuffers[index], y,
                            widthBuffers[index], heightBuffers[index],
                            arcWidthBuffers[index], arcHeightBuffers[index]);
                }
                break;
            case GRAPHICS_RECT:
                y = yBuffers[index];
                if (anchorBuffers[index] != 20) {
                    y = yBuffers[index] - heightBuffers[index];
                }
                graphics.setColor(colorBuffers[index]);
                if (filledBuffers[index]) {
                    graphics.fillRect(xBuffers[index], y, widthBuffers[index],
                            heightBuffers[index]);
                } else {
                    graphics.drawRect(xBuffers[index], y, widthBuffers[index],
                            heightBuffers[index]);
                }
                break;
            // Arcs reuse arcWidth and arcHeight as the start angle and arc angle, in degrees, that
            // fillArc and drawArc take.
            case GRAPHICS_ARC:
                y = yBuffers[index];
                if (anchorBuffers[index] != 20) {
                    y = yBuffers[index] - heightBuffers[index];
                }

                graphics.setColor(colorBuffers[index]);
                if (filledBuffers[index]) {
                    graphics.fillArc(xBuffers[index], y, widthBuffers[index],
                            heightBuffers[index], arcWidthBuffers[index],
                            arcHeightBuffers[index]);
                } else {
                    graphics.drawArc(xBuffers[index], y, widthBuffers[index],
                            heightBuffers[index], arcWidthBuffers[index],
                            arcHeightBuffers[index]);
                }
                break;
            // A line uses width and height as the x and y of its end point.
            case GRAPHICS_LINE:
                graphics.setColor(colorBuffers[index]);
                graphics.drawLine(xBuffers[index], yBuffers[index],
                        widthBuffers[index], heightBuffers[index]);
                break;
            case GRAPHICS_STRING_BORDER:
                drawString(graphics, stringBuffers[index], xBuffers[index],
                        yBuffers[index], anchorBuffers[index],
                        colorBuffers[index]);
                // The string reference is dropped once drawn, so the text is available only to the
                // first draw of this slot.
                stringBuffers[index] = null;
                break;
            case TOUCH_GRAPHICS_IMAGE:

                drawImageRegion(graphics, imageIdBuffers[index],
                        (int) xBuffers[index], (int) yBuffers[index],
                        sourceXBuffers[index], sourceYBuffers[index],
                        sourceWidthBuffers[index], sourceHeightBuffers[index],
                        anchorBuffers[index], transformBuffers[index]);
                break;
            default:
                break;
        }

    }


}
