/*
 * Holds one animated sprite instance: its position, its selected animation, its current frame and
 * its flip flags. init binds the actor to an entry of GameCanvas.animations and then calls
 * setFrame. setFrame resets the step and tick counters, picks the first frame from the sprite's
 * step table and caches the animation's four offset values, negated on whichever axis is flipped.
 * fillCorners rebuilds a four-int box from the current frame's bounds and mirrors it horizontally
 * when flipFlags[0] is set. Fields without a modifier are package-visible.
 */
package main;

public final class Actor {
    Sprite spriteData;
    private Sprite animState;
    int spriteIndex;
    /**
     * Index 0 mirrors horizontally and index 1 vertically; indices 2 and 3 are only ever cleared
     * here.
     */
    boolean[] flipFlags;
    /**
     * Left, top, right and bottom of the current frame, rebuilt by fillCorners.
     */
    private int[] cornerBox;
    private int stepLimit;
    int posX;
    int posY;
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;
    int frame;
    byte ticks;
    int animIndex;
    int step;
    private boolean paused;
    boolean done;

    public Actor() {
        this.stepLimit = 40;
        this.flipFlags = new boolean[4];
        this.cornerBox = new int[4];
    }

    /**
     * Only the horizontal flag comes from the arguments; the vertical flag is always cleared.
     * spriteData is set here, and setFrame dereferences it, so init must run before any setFrame
     * call.
     */
    public final void init(final int posX, final int posY, final short spriteIndex, final short animIndex, final boolean flipped, final int mode) {
        this.animState = new Sprite();
        this.spriteIndex = spriteIndex;
        this.spriteData = GameCanvas.animations[this.spriteIndex];
        this.animIndex = animIndex;
        this.flipFlags[0] = flipped;
        this.flipFlags[1] = false;
        this.flipFlags[2] = false;
        this.flipFlags[3] = false;
        this.posX = posX;
        this.posY = posY;
        this.setFrame(this.animIndex, -1);
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * An animIndex of -1 means no animation: frame and step become -1 and the box is zeroed.
     * Otherwise playback restarts at step 0 whatever step is passed, so init's -1 has no effect.
     */
    final void setFrame(final int animIndex, final int step) {
        this.done = false;
        if ((this.animIndex = animIndex) == -1) {
            this.frame = -1;
            this.step = -1;
            this.fillCorners(true);
            return;
        }
        this.step = 0;
        this.ticks = 0;
        this.frame = this.spriteData.getStepFrame(this.animIndex, this.step);
        this.paused = false;
        // Runs after frame is updated so that the box matches the new frame.
        this.fillCorners(true);
        // offsetData holds four values per animation, so animation 3 reads entries 12 to 15.
        // Flipping negates the values but does not swap them.
        this.boundLeft = this.spriteData.offsetData[this.animIndex << 2];
        if (this.flipFlags[0]) {
            this.boundLeft = -this.boundLeft;
        }
        this.boundTop = this.spriteData.offsetData[(this.animIndex << 2) + 1];
        if (this.flipFlags[1]) {
            this.boundTop = -this.boundTop;
        }
        this.boundRight = this.spriteData.offsetData[(this.animIndex << 2) + 2];
        if (this.flipFlags[0]) {
            this.boundRight = -this.boundRight;
        }
        this.boundBottom = this.spriteData.offsetData[(this.animIndex << 2) + 3];
        if (this.flipFlags[1]) {
            this.boundBottom = -this.boundBottom;
        }
    }

    /**
     * Zeroing first means that a frame of -1 or a missing frameBounds table leaves an all-zero
     * box. Each frame owns eight shorts, and only the first four are read.
     */
    private int[] fillCorners(final boolean reset) {
        int i = 0;
        while (i < 4) {
            this.cornerBox[i] = 0;
            ++i;
        }
        final short[] frameBounds = this.spriteData.frameBounds;
        if (this.frame != -1 && frameBounds != null) {
            this.cornerBox[1] = frameBounds[(this.frame << 3) + 1];
            this.cornerBox[3] = frameBounds[(this.frame << 3) + 3];
            // When mirrored, left becomes the negated right and right becomes the negated left, so
            // the box stays ordered; bounds of -5 and 12 give -12 and 5. The byte cast in this
            // branch truncates values outside -128..127.
            if (this.flipFlags[0]) {
				this.cornerBox[0] = (byte)(-frameBounds[(this.frame << 3) + 2]);
				this.cornerBox[2] = (byte)(-frameBounds[this.frame << 3]);
            }
            else {
				this.cornerBox[0] = frameBounds[this.frame << 3];
				this.cornerBox[2] = frameBounds[(this.frame << 3) + 2];
            }
        }
        return this.cornerBox;
    }
}
