/*
 * Acts as the game's screen and resource manager. Drawing goes into a 240x320 off-screen image,
 * and the image sets each game state needs are loaded and freed here. applyState runs a transition
 * in four passes: per-state cleanup, releasing the images of the state being left, preparing data
 * for the new state, and loading its images. Only then does it hand the new state id to gameState.
 * Map sprites live in three static lists (mapSprites, mapEffects, mapUnits) that grow one slot per add and
 * shrink by filtering on sprite id; a sprite's shared image in animations is dropped only once no
 * list refers to that id. loadAnimations must run before any transition because it allocates the
 * arrays those passes index.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScreenPainter;

/**
 * Serves both as the visible screen and as the Runnable that startGame hands to a new thread. Its
 * static fields let the removal helpers and other classes reach the drawing Graphics, the game
 * object and the sprite lists without holding a canvas reference.
 */
public final class GameCanvas
extends FullCanvas
implements Runnable {
    private Display display;
    /**
     * Off-screen 240x320 image that all drawing targets; created once in the constructor and never
     * replaced here.
     */
    private Image backBuffer;
    /**
     * Graphics of backBuffer, shared statically so that any class drawing through
     * GameCanvas.graphics paints into the off-screen image rather than onto the display.
     */
    public static Graphics graphics;
    /**
     * Set by startGame. applyState dereferences it on every path, ending with gameState.setState,
     * so it must be assigned before the first transition.
     */
    static CardGame gameState;
    /**
     * Opens and closes the .bmi packages; each group of PNG loads below sits between an open and a
     * close on the matching package.
     */
    private TableLoader resources;
    /**
     * Allocated with 11 slots in loadAnimations.
     */
    private ScanState[] actors2;
    /**
     * Fifteen Sprite objects indexed by the same sprite id (0 to 14) that the mapSprites, mapEffects and
     * mapUnits lists store; a sprite's image is set to null once no list entry uses its id.
     */
    static Sprite[] animations;
    /**
     * Animation tracks for map sprites. The array is null until the first addMapSprite, and every
     * add or remove builds a new array, so indices change whenever an entry is removed.
     */
    static AnimationTrack[] mapSprites;
    /**
     * Effect actors, grown and shrunk like mapSprites; removeMapEffects assumes this array is non-null
     * when it runs.
     */
    static Actor[] mapEffects;
    /**
     * Map units drawn and animated by updateMapUnits. Removal filters out every unit of a given
     * sprite type at once.
     */
    private static MoveState[] mapUnits;
    private Image king86Image;
    private Image logoImage;
    private Image arrowImage;
    private Image boardBottomImage;
    private Image boardTopImage;
    private Image dialogCardImage;
    private Image cloudImage;
    private Image helpImage;
    private Image coverArrowImage;
    private Image backgroundImage;
    private Image modeBoardImage;
    private Image modeWordImage;
    private Image freeArrowImage;
    private Image freeBackgroundImage;
    private Image freeMapImage;
    private Image freeRoleImage;
    /**
     * Four slots filled by loadTextName: name number n goes into slot n - 1.
     */
    private Image[] nameImages;
    private Image dialogBoardImage;
    private Image dialogButtonImage;
    private Image mapBackgroundImage;
    private Image mapDeskImage;
    /**
     * Fifteen slots indexed by sprite id. Each slot holds a mapActor image only while a unit,
     * track or effect for that id is being created, and is cleared right after.
     */
    public static Image[] spriteImages;
    private Image cardBackImage;
    private Image cardBodyImage;
    private Image cardNpcImage;
    private Image cardValueImage;
    private Image uiBoard1Image;
    private Image uiBoard2Image;
    private Image uiLordImage;
    private Image uiNumberImage;
    private Image uiSkillBanImage;
    private Image uiSkillPointImage;
    private Image uiWord1Image;
    private Image cardDealImage;
    private Image uiBoard3Image;
    private Image uiWord2Image;
    private Image skillUiBoardImage;
    private Image skillUiPointImage;
    private Image tableImage;
    private Image skillUiTableImage;
    Image skillUiTextImage;
    private Image skillLightWordImage;
    private Image skillDarkWordImage;
    /**
   * Indexed by skill ID minus one, so skill 1 is held at index 0; entries are null until
   * loadSkillIcon runs.
   */
    private Image[] skillIcons;
    private Image scoreBoardImage;
    private Image scoreWordImage;
    private Image speakTopImage;
    private Image speakBottomImage;
    private Image speakArrowImage;
    private int cursorX;
    private int cursorY;
    /**
     * For a role v, roleXs[v] and roleYs[v] give its base position, roleClipXs[v] the x of its
     * clip inside freeRoleImage and roleWidths[v] its width; stageXs, stageYs, stageClipXs and stageWidths play the same roles
     * for stage frames in freeMapImage. slotOffsetX and slotOffsetY are slot offsets indexed 0 to 10, added to the
     * base, with x subtracted for stage frames.
     */
    private int[] roleWidths;
    private int[] roleHeights;
    private int[] stageWidths;
    private int[] roleXs;
    private int[] roleYs;
    private int[] stageXs;
    private int[] stageYs;
    private int[] roleClipXs;
    private int[] stageClipXs;
    private int[] slotOffsetX;
    private int[] slotOffsetY;
    /**
     * When either flag is set, the selection screens draw a sliding step chosen by slideStep instead
     * of the resting layout; the two slides walk the same slots in opposite order.
     */
    private boolean slidingNext;
    private boolean slidingBack;
    /**
   * Five-entry window of values around gameState.leaderId, wrapped into 0..11, filled in state
   * 6 step 0.
   */
    private byte[] roleWindow;
    /**
     * Five-entry window of values around gameState.stage, wrapped into 0..5, filled in state
     * 6 step 1.
     */
    private byte[] stageWindow;
    /**
     * Slide step 1 to 3; any other value draws no sliding cards at all, even when a slide flag is
     * set.
     */
    private int slideStep;
    private int[] listWidths;
    private int[] listOffsetX;
    private int[] chestSide;
    private int[] chestSideLast;
    private int[] arrowWidths;
    private int[] arrowOffsets;
    private int[] hintSide;
    private int[] listStartY;
    private int[] arrowHeights;
    private int[] arrowFrames;
    private int[] listShiftA;
    private int[] listShiftB;
    private int[] iconWidths;
    private int[] iconHeights;
    private int[] slotsA;
    private int[] slotsB;
    private int[] gridXs;
    private int[] menuItems;
    private int[] cursorLimit;
    private int[] labelXs;
    /**
   * Keeps the left-panel speaker from the previous frame; -1 means there is no left speaker, and
   * drawTextPanel uses it to find that speaker's text group and animation track.
   */
    private int leftSpeaker = -1;
    /**
   * These flags survive between frames. They are cleared only when sectionStarts[cursor] is set, so one
   * panel can stay on screen while the other side speaks.
   */
    private boolean drawLeft = false;
    private boolean drawRight = false;
    /**
     * Frame counter for the two-image splash of state 0; it is static, is reset when the splash
     * hands over to the sound prompt, and is read only by that splash.
     */
    private static int animTick = 0;
    private int clipHeight = 0;
    private Image backgroundPhoto;
    /**
     * The two entries listed in state 16; menuIndex picks the highlighted one, so it has to stay
     * within 0..1.
     */
    private String[] menuLabels = new String[]{"\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd"};
    private int menuIndex = 0;
    /**
     * Remembered so that the second, ready half of a transition can be restarted with the same
     * option.
     */
    private byte transitionKind;
    /**
	 * transitioning gates drawTransition entirely; secondHalf picks shrinking bands when true and
	 * growing bands when false.
	 */
    private boolean transitioning;
    /**
     * False for the first half of a transition, whose end applies the pending change, and true for
     * the second half, whose end only clears the timers.
     */
    private boolean secondHalf;
    /**
     * Length of the current transition: frameCounter climbs from 0 while it is at most this value.
     */
    private int transitionLength;
    /**
	 * In drawTransition stripWidth is the vertical strip width and stripHeight the horizontal strip
	 * height; both divide the screen size, so they must be nonzero while a transition runs.
	 */
    private int stripWidth;
    private int stripHeight;
    /**
	 * bandWidthStep and bandHeightStep are the per-frame growth in pixels of vertical and horizontal bands;
	 * frameCounter is the frame number they multiply.
	 */
    private int bandWidthStep;
    private int bandHeightStep;
    private int resetFlag;
    private int frameCounter;
    /**
     * Reset to 0 while a payment step is active and a key was released.
     */
    static int fadeStep;
    /**
     * A nonzero value is discarded, and fadeStep reset, whenever PaymentManager.update() reports
     * true.
     */
    private int releasedKey;
    private boolean inputBlocked;
    /**
     * Delay counter for adjustCursor, which only runs once this has passed 4.
     */
    private byte cursorDelay;
    /**
     * Dealing progress in turnState 1: divided by 10 in mode 1, or by 20 otherwise, to get how
     * many extra cards are stacked on the deck.
     */
    public int dealLeft;
    /**
     * Seat index 0..3 that selects which way the moving dealt card is offset; any other value
     * leaves it centred on the deck.
     */
    public int dealSeat;
    /**
     * Step counter of the skill banner slide while gameState.animating is set; paint turns it
     * into the banner's x position.
     */
    public byte bannerStep;
    /**
     * Horizontal reveal of the results panel: the panel's left edge is 240 - scoreBoardSlide, so 0 keeps it
     * just past the right edge and 240 brings it fully in.
     */
    public int scoreBoardSlide;
    public int scoreBoardDelay;
    public int messageTimer;
    private int idleTimer;
    public int hurryTimer;
    /**
     * Animation step for the subState 1 image in drawStoryMap, turned into a y offset there.
     */
    public byte animPhase;
    private byte comboTimer;
    public int leftScroll;
    public int rightScroll;
    /**
     * Pixel offset of the scrolled text, compared with line counts times the font height to decide
     * whether more text lies below.
     */
    public int scrollOffset;
    static boolean bombSoundPending = true;
    private long frameStart;
    private long frameTime;
    /**
     * When true, and no payment step is active, paint shows only the pause message and skips both
     * the state screens and drawTransition.
     */
    private boolean hiddenFlag;

    /**
     * Builds the off-screen buffer and binds the shared Graphics to it with the default font, so
     * drawing can start before the first frame is shown.
     */
    public GameCanvas() {
        this.backBuffer = Image.createImage(240, 320);
        (GameCanvas.graphics = this.backBuffer.getGraphics()).setFont(GraphicsUtil.defaultFont);
        this.resources = new TableLoader();
    }

    /**
     * Reads /anim/0.anim through /anim/14.anim into animations, allocates the image arrays, and
     * enters state 0. gameState must already be set, since applyState uses it.
     */
    public final void loadAnimations() {
        try {
            animations = new Sprite[15];
            for (int i = 0; i < 15; ++i) {
                // Builds the resource path from the loop index; for example, i = 3 opens
                // "/anim/3.anim".
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/anim/").append(i).append(".anim").toString()));
                Sprite sprite = new Sprite();
                animations[i] = sprite;
                // The sprite receives its own index, which matches its position in animations and
                // the sprite ids used by the map lists.
                sprite.load(stream, i);
                stream.close();
            }
        }
        catch (Exception e) {
            System.out.println("Anim_err");
        }
        actors2 = new ScanState[11];
        spriteImages = new Image[15];
        skillIcons = new Image[15];
        nameImages = new Image[4];
        // Runs the first transition into state 0.
        applyState((byte)0);
    }

    /**
     * Order matters: gameState and display are set before the thread starts, so the thread's run
     * method sees both assigned.
     */
    public final void startGame(CardGame game, Display d) {
        GameCanvas.gameState = game;
        this.display = d;
        this.display.setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Turns a bare name into a root PNG path, so "menuback" loads "/menuback.png". An IOException
     * only prints a message and yields null, so callers can end up storing null in an image field.
     */
    private static Image loadPngImage(String string) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(string).append(".png").toString());
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("Can't load image ").append(string).toString());
        }
        return image;
    }

    /**
     * Same path rule and null-on-IOException result as loadPngImage, but reachable from other
     * classes in the package.
     */
    static Image loadImageFromPath(String string) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(string).append(".png").toString());
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("Can't load image ").append(string).toString());
        }
        return image;
    }

    /**
     * Tears down a whole level: it frees map, speech, UI and card images, disposes the map units
     * and their sprites, removes special actor 12, stops messages and audio, releases the
     * scoreboard when it was shown, then unpauses and clears level and skill data.
     */
    private void resetLevel() {
        this.unloadMapImages();
        if (gameState.actors != null) {
            for (int m = 0; m < gameState.actorCount; ++m) {
                gameState.actors[m].clearNames();
                // removeMapSprite subtracts one from its argument, so character is used as a 1-based
                // number; character 3 removes the track for sprite 2.
                GameCanvas.removeMapSprite(gameState.actors[m].character);
                // Each slot is cleared after its sprite is removed, and the array itself is
                // dropped after the loop, so a later level starts with gameState.actors null.
                gameState.actors[m] = null;
            }
            gameState.actors = null;
        }
        this.unloadSpeakImages();
        this.unloadUiImages();
        this.unloadCardImages();
        System.gc();
        System.gc();
        // Drops sprite 12's effects and, if no list still uses id 12, its shared image as well.
        GameCanvas.removeSpecialActor(12);
        System.gc();
        gameState.hideMessage();
        gameState.animating = false;
        CardGame.releaseMusic();
        CardGame.releaseSfx();
        // The scoreboard is released only when scoreBoardShown is set; otherwise releaseScoreBoard is
        // not called.
        if (gameState.scoreBoardShown) {
            this.releaseScoreBoard();
        }
        gameState.unpause();
        gameState.clearLevelData();
        gameState.closeSkill();
    }

    /**
     * Does not switch at once. It records the target in CardGame.nextState and calls startTransition with
     * GraphicsUtil.randomInt(5) + 1 and false.
     */
    private void switchState(byte stateId) {
        CardGame.nextState = stateId;
        this.startTransition(GraphicsUtil.randomInt(5) + 1, false);
    }

    /**
     * Performs a full transition from CardGame.state to stateId: cleanup keyed on both states,
     * releasing the old state's images, preparing the new state's data, loading its images, and
     * finally gameState.setState.
     */
    private void applyState(byte stateId) {
        // Most states being left only clear the text panel. States 3 and 8 choose their cleanup
        // according to the target state.
        switch (CardGame.state) {
            case 0: {
                gameState.clearTextPanel();
                break;
            }
            case 3: {
                // Going from 3 to 8 frees only the map images and special actor 12, so level data
                // and map units survive the trip.
                if (stateId == 8) {
                    this.unloadMapImages();
                    System.gc();
                    System.gc();
                    this.removeSpecialActor(12);
                    break;
                }
                // Leaving state 3 for 5, 15 or 4, or leaving 8 for 2, runs the full resetLevel
                // teardown.
                if (stateId == 5) {
                    this.resetLevel();
                    break;
                }
                if (stateId == 15) {
                    this.resetLevel();
                    break;
                }
                if (stateId != 4) break;
                this.resetLevel();
                break;
            }
            case 4: {
                gameState.clearTextPanel();
                break;
            }
            case 6: {
                gameState.clearTextPanel();
                break;
            }
            case 8: {
                if (stateId != 2) break;
                this.resetLevel();
                break;
            }
            case 10: {
                gameState.clearTextPanel();
                break;
            }
            case 11: {
                gameState.clearTextPanel();
                break;
            }
            case 12: {
                gameState.clearTextPanel();
                break;
            }
            // States 14 and 15 share this branch through the case grouping.
            case 14: 
            case 15: {
                gameState.clearTextPanel();
            }
        }
        // Release the resources of the state being left
        byte current = CardGame.state;
        switch (current) {
            // Removes only the first unit of sprite type 14 it finds; that is the unit added when
            // state 1 was entered.
            case 1: {
                for (short l = 0; l < mapUnits.length; ++l) {
                    if (mapUnits[l].spriteType != 14) continue;
                    GameCanvas.removeMapUnit((short)mapUnits[l].spriteType);
                    break;
                }
                break;
            }
            case 2: {
                coverArrowImage = null;
                backgroundImage = null;
                freeRoleImage = null;
                byte leavingState = current;
                // This inner switch always matches, because leavingState equals 2 here, so skill
                // units 1, 5, 6, 7 and 8 are removed, mirroring the addSkillUnit calls made when
                // state 2 is entered.
                switch (leavingState) {
                    case 2: 
                    case 1: {
                        removeSkillUnit((byte)1);
                        removeSkillUnit((byte)5);
                        removeSkillUnit((byte)6);
                        removeSkillUnit((byte)7);
                        removeSkillUnit((byte)8);
                    }
                }
                System.gc();
                unloadLevelTables(current);
                break;
            }
            case 3: {
                unloadLevelTables(current);
                break;
            }
            case 4: {
                backgroundImage = null;
                arrowImage = null;
                boardBottomImage = null;
                boardTopImage = null;
                cloudImage = null;
                dialogButtonImage = null;
                dialogCardImage = null;
                modeBoardImage = null;
                modeWordImage = null;
                unloadLevelTables(current);
                break;
            }
            case 5: {
                unloadTextName(1);
                unloadTextName(2);
                unloadDialogImages();
                break;
            }
            case 6: {
                dialogButtonImage = null;
                freeArrowImage = null;
                freeBackgroundImage = null;
                freeMapImage = null;
                freeRoleImage = null;
                unloadLevelTables(current);
                break;
            }
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 13: 
            case 16: {
                helpImage = null;
                break;
            }
            case 14: 
            case 15: {
                // Removes the two map sprites that loadMapActor(1) and loadMapActor(2) created
                // when state 14 or 15 was entered, together with their effects.
                GameCanvas.removeMapSprite(1);
                GameCanvas.removeMapSprite(2);
                gameState.textBlocks = null;
                gameState.lines = null;
                gameState.sectionStarts = null;
                gameState.cursor = 0;
                gameState.speakerCodes = null;
                mapBackgroundImage = null;
                mapDeskImage = null;
                // Only leaving state 14 resets gameState.level to 1; leaving 15 keeps the current
                // level.
                if (current != 14) break;
                gameState.level = 1;
                break;
            }
            case 17: 
            case 18: {
                backgroundPhoto = null;
                break;
            }
        }
        System.gc();
        // Prepares per-state data before the images are loaded: text panels, music and level
        // settings.
        switch (stateId) {
            case 0: {
                gameState.buildTextPanel((byte)8);
                break;
            }
            case 2: {
                // Music for state 2 is loaded and started only when CardGame.soundEnabled is true.
                if (!CardGame.soundEnabled) break;
                gameState.loadMusic((byte)1);
                CardGame.startMusic();
                break;
            }
            case 3: {
                // Map images are reloaded only when CardGame.state is 8. Map files are numbered
                // from 1, so stage 0 loads map_background1 and map_desk1.
                if (CardGame.state != 8) break;
                this.loadMapImages(gameState.stage + 1);
                System.gc();
                System.gc();
                break;
            }
            case 4: {
                gameState.buildTextPanel((byte)5);
                break;
            }
            case 6: {
                gameState.buildTextPanel((byte)6);
                break;
            }
            case 10: {
                gameState.buildTextPanel((byte)1);
                break;
            }
            case 11: {
                gameState.buildTextPanel((byte)2);
                break;
            }
            case 12: {
                gameState.buildTextPanel((byte)7);
                break;
            }
            case 13: {
                gameState.loadData((byte)5);
                break;
            }
            case 14: 
            case 15: {
                // State 14 sets level 0 and state 15 sets level 6, each with the matching layout.
                if (stateId == 14) {
                    gameState.level = 0;
                    gameState.prepareLevel((byte)0);
                } else {
                    gameState.level = 6;
                    gameState.prepareLevel((byte)6);
                }
                // Setting mapSprites to null makes the next addMapSprite start a fresh one-element
                // list, so map actors 1 and 2 end up at indices 0 and 1.
                GameCanvas.mapSprites = null;
                this.loadMapActor(1);
                this.loadMapActor(2);
                gameState.buildTextPanel((byte)10);
                this.loadMapImages(1);
            }
        }
        // Load the resources of the state being entered
        byte next = stateId;
        System.gc();
        switch (next) {
            case 0: {
                loadImages();
                break;
            }
            case 3: {
                loadLevelTables(next);
                break;
            }
            case 1: {
                // The image is placed in slot 14 only while addMapUnit creates the unit and binds
                // its frame, then the slot is cleared.
                spriteImages[14] = GameCanvas.loadImageFromPath("mapActor/mapActor14");
                GameCanvas.addMapUnit(120, 160, (short)14, (short)0, false, true);
                spriteImages[14] = null;
                break;
            }
            case 12: {
                // Same load, add and clear pattern as state 1, using sprite 13 for state 12.
                spriteImages[13] = GameCanvas.loadImageFromPath("mapActor/mapActor13");
                GameCanvas.addMapUnit(120, 160, (short)13, (short)0, false, true);
                spriteImages[13] = null;
                break;
            }
            case 2: {
                DataInputStream coverStream;
                String[] coverNames;
                // When res_cover.bmi cannot be opened (open returns null), fallback names from the
                // else and cg sets are used; otherwise the cover set is used. In both cases the
                // first name becomes coverArrowImage.
                coverStream = resources.open("res_cover.bmi");
                String[] namesArray = null;
                if (coverStream == null) {
                    namesArray = new String[4];
                    coverNames = namesArray;
                    namesArray[0] = "else_arrow";
                    coverNames[1] = "cg_pak";
                    coverNames[2] = "cg_back_cloud";
                    coverNames[3] = "cg_title";
                } else {
                    namesArray = new String[4];
                    coverNames = namesArray;
                    namesArray[0] = "cover_arrow";
                    coverNames[1] = "cover_clew";
                    coverNames[2] = "cover_cloud";
                    coverNames[3] = "cover_title";
                }
                coverArrowImage = GameCanvas.loadPngImage(coverNames[0]);
                backgroundImage = GameCanvas.loadPngImage("menuback");
                resources.close(coverStream);
                DataInputStream selectStream = resources.open("res_select.bmi");
                resources.close(selectStream);
                byte enteringState = next;
                System.gc();
                // This inner switch always matches, because enteringState is 2, so skill units 1,
                // 5, 6, 7 and 8 are added. Leaving state 2 removes the same ids.
                switch (enteringState) {
                    case 2: 
                    case 1: {
                        addSkillUnit((byte)1);
                        addSkillUnit((byte)5);
                        addSkillUnit((byte)6);
                        addSkillUnit((byte)7);
                        addSkillUnit((byte)8);
                    }
                }
                loadLevelTables(next);
                break;
            }
            case 4: {
                // The background is loaded outside any package; the else images and select images
                // that follow are each loaded inside their own package's open and close.
                backgroundImage = GameCanvas.loadImageFromPath("cover_background");
                DataInputStream elseStream = resources.open("res_else.bmi");
                arrowImage = GameCanvas.loadPngImage("else_arrow");
                boardBottomImage = GameCanvas.loadPngImage("else_board_bottom");
                boardTopImage = GameCanvas.loadPngImage("else_board_top");
                cloudImage = GameCanvas.loadPngImage("else_cloud");
                dialogButtonImage = GameCanvas.loadPngImage("else_dialog_button");
                dialogCardImage = GameCanvas.loadPngImage("else_dialog_card");
                resources.close(elseStream);
                DataInputStream selectStream = resources.open("res_select.bmi");
                modeBoardImage = GameCanvas.loadPngImage("select_mode_board");
                modeWordImage = GameCanvas.loadPngImage("select_mode_word");
                resources.close(selectStream);
                loadLevelTables(next);
                break;
            }
            case 5: {
                DataInputStream selectStream = resources.open("res_select.bmi");
                resources.close(selectStream);
                // Name images 1 and 2 land in nameImages slots 0 and 1, and leaving state 5 clears
                // the same two slots.
                loadTextName(1);
                loadTextName(2);
                loadDialogImages();
                break;
            }
            case 6: {
                dialogButtonImage = GameCanvas.loadImageFromPath("else_dialog_button");
                DataInputStream selectStream = resources.open("res_select.bmi");
                freeArrowImage = GameCanvas.loadPngImage("select_free_arrow");
                freeBackgroundImage = GameCanvas.loadPngImage("select_free_background");
                freeMapImage = GameCanvas.loadPngImage("select_free_map");
                freeRoleImage = GameCanvas.loadPngImage("select_free_role");
                resources.close(selectStream);
                loadLevelTables(next);
                break;
            }
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 13: 
            case 16: {
                // Every help-style state uses the same arrow and table images, and leaving any of
                // them clears helpImage.
                arrowImage = GameCanvas.loadImageFromPath("else_arrow");
                helpImage = GameCanvas.loadImageFromPath("else_table");
            }
        }
        // Called last, after both the release and load passes, so all the switches above still see
        // the state being left in CardGame.state.
        gameState.setState(stateId);
    }

    /**
     * Loads the dialog board, button and card images inside res_else.bmi. The button and card
     * fields are the same ones that states 4 and the skill screen use.
     */
    public final void loadDialogImages() {
        System.gc();
        DataInputStream stream = this.resources.open("res_else.bmi");
        this.dialogBoardImage = GameCanvas.loadPngImage("else_dialog_board");
        this.dialogButtonImage = GameCanvas.loadPngImage("else_dialog_button");
        this.dialogCardImage = GameCanvas.loadPngImage("else_dialog_card");
        this.resources.close(stream);
    }

    public final void unloadDialogImages() {
        this.dialogBoardImage = null;
        this.dialogButtonImage = null;
        this.dialogCardImage = null;
        System.gc();
    }

    /**
     * Image names take the map number directly, so mapNumber 2 loads map_background2 and
     * map_desk2.
     */
    public final void loadMapImages(int mapNumber) {
        System.gc();
        DataInputStream stream = this.resources.open("res_map.bmi");
        this.mapBackgroundImage = GameCanvas.loadPngImage(new StringBuffer().append("map_background").append(mapNumber).toString());
        this.mapDeskImage = GameCanvas.loadPngImage(new StringBuffer().append("map_desk").append(mapNumber).toString());
        this.resources.close(stream);
    }

    public final void unloadMapImages() {
        this.mapBackgroundImage = null;
        this.mapDeskImage = null;
        System.gc();
    }

    // Draws every visible map unit and advances its animation frame
    private static void updateMapUnits() {
        for (int i = 0; i <= mapUnits.length - 1; ++i) {
            MoveState state = mapUnits[i];
            if (state == null || !state.flipFlags[3]) continue;
            state.sprite.draw(state.posX, state.posY, state.flipFlags[0], state.flipFlags[1], state.currentFrame);
            // A unit with currentFrame -1 or negative ticks is drawn but its frame never
            // advances.
            if (state.currentFrame == -1 || state.ticks < 0) continue;
            state.ticks++;
            // getStepTicks gives the number of calls a step is held. With a hold of 3, ticks
            // reaches 1 and 2 on the next two calls and advances on the third.
            if (state.ticks < state.sprite.getStepTicks(state.animIndex, state.step)) continue;
            state.step++;
            // Wrapping past the last step of the animation restarts at step 0 and sets dirty,
            // marking that one full loop has finished.
            if (state.step >= state.sprite.stepCounts[state.animIndex]) {
                state.step = 0;
                state.dirty = true;
            }
            // Only the low byte of getStepFrame is used, so the frame number is always between 0 and
            // 255.
            state.currentFrame = state.sprite.getStepFrame(state.animIndex, state.step) & 255;
            state.ticks = 0;
        }
    }

    /**
     * actorNumber is 1-based. For example, actorNumber 1 loads "mapActor/mapActor0" into slot 0
     * and adds both a track and an effect for sprite 0 before clearing the slot.
     */
    public final void loadMapActor(int actorNumber) {
        System.gc();
        spriteImages[actorNumber - 1] = GameCanvas.loadImageFromPath(new StringBuffer().append("mapActor/mapActor").append(actorNumber - 1).toString());
        GameCanvas.addMapSprite(120, 160, (short)(actorNumber - 1), (short)0, false);
        GameCanvas.addMapEffect(120, 160, (short)(actorNumber - 1), (short)0, false);
        GameCanvas.animations[actorNumber - 1].bindCurrentFrame();
        spriteImages[actorNumber - 1] = null;
    }

    /**
     * Sprite 12 is fixed here. This adds only an effect actor, with no track, so
     * removeSpecialActor needs only removeMapEffects.
     */
    public final void loadSpecialActor(int actorNumber) {
        spriteImages[12] = GameCanvas.loadImageFromPath(new StringBuffer().append("mapActor/mapActor").append(12).toString());
        GameCanvas.addMapEffect(120, 160, (short)12, (short)0, false);
        GameCanvas.animations[12].bindCurrentFrame();
        spriteImages[12] = null;
    }

    /**
     * Clears slot 12 and removes all effects of sprite 12, which also drops animations[12].image
     * when no list still uses id 12.
     */
    private static void removeSpecialActor(int actorNumber) {
        spriteImages[12] = null;
        GameCanvas.removeMapEffects((short)12);
        System.gc();
    }

    /**
     * Appends one track by copying the old references into an array one longer. Each new track
     * starts at (120, 160) with z 0 and no mirror, and receives its own array index; for example,
     * with 2 tracks the new one gets index 2.
     */
    private static void addMapSprite(int x, int y, short spriteId, short z, boolean mirror) {
        if (mapSprites == null) {
            mapSprites = new AnimationTrack[1];
            GameCanvas.mapSprites[0] = new AnimationTrack();
            GameCanvas.mapSprites[0].init(120, 160, spriteId, (short)0, false, 0);
            return;
        }
        AnimationTrack[] grown = new AnimationTrack[mapSprites.length + 1];
        for (int i = 0; i < mapSprites.length; ++i) {
            grown[i] = mapSprites[i];
        }
        mapSprites = null;
        grown[grown.length - 1] = new AnimationTrack();
        mapSprites = grown;
        GameCanvas.mapSprites[mapSprites.length - 1].init(120, 160, spriteId, (short)0, false, mapSprites.length - 1);
    }

    /**
     * Same one-longer copy as addMapSprite, applied to the effect list, with the new actor's index
     * passed to init.
     */
    private static void addMapEffect(int x, int y, short spriteId, short z, boolean mirror) {
        if (mapEffects == null) {
            mapEffects = new Actor[1];
            GameCanvas.mapEffects[0] = new Actor();
            GameCanvas.mapEffects[0].init(120, 160, spriteId, (short)0, false, 0);
            return;
        }
        Actor[] grown = new Actor[mapEffects.length + 1];
        for (int i = 0; i < mapEffects.length; ++i) {
            grown[i] = mapEffects[i];
        }
        mapEffects = null;
        grown[grown.length - 1] = new Actor();
        mapEffects = grown;
        GameCanvas.mapEffects[mapEffects.length - 1].init(120, 160, spriteId, (short)0, false, mapEffects.length - 1);
    }

    // Removes all effects of a sprite type; frees its image once no list refers to it
    private static void removeMapEffects(short spriteId) {
        // First copies every non-matching effect into an array of the old size, then trims it to
        // count, so removing a sprite with no effects still rebuilds the array.
        Actor[] kept = new Actor[mapEffects.length];
        int count = 0;
        for (int i = 0; i < mapEffects.length; ++i) {
            if (mapEffects[i].spriteIndex == spriteId) continue;
            kept[count] = mapEffects[i];
            ++count;
        }
        mapEffects = null;
        Actor[] trimmed = new Actor[count];
        for (int j = 0; j < count; ++j) {
            trimmed[j] = kept[j];
        }
        mapEffects = trimmed;
        int unreferenced = 1;
        // The image is kept if any unit, track or effect still refers to this sprite id.
        if (mapUnits != null) {
            for (int k = 0; k < mapUnits.length; ++k) {
                if (mapUnits[k].spriteType != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (mapSprites != null) {
            for (int l = 0; l < mapSprites.length; ++l) {
                if (mapSprites[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (mapEffects != null) {
            for (int l = 0; l < mapEffects.length; ++l) {
                if (mapEffects[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (unreferenced != 0) {
            animations[spriteId].image = null;
        }
    }

    /**
     * index is 1-based, so removeMapSprite(2) removes the track for sprite 1. The kept array is
     * one shorter than mapSprites, so exactly one track for that sprite is expected.
     */
    private static void removeMapSprite(int index) {
        spriteImages[index - 1] = null;
        short s = (short)(index - 1);
        AnimationTrack[] kept = new AnimationTrack[mapSprites.length - 1];
        int count = 0;
        for (int i = 0; i < mapSprites.length; ++i) {
            if (mapSprites[i].spriteIndex == s) continue;
            kept[count] = mapSprites[i];
            // Surviving tracks are renumbered by their new position, keeping spriteType equal to
            // each track's index in mapSprites.
            kept[count].spriteType = count;
            ++count;
        }
        mapSprites = null;
        mapSprites = kept;
        int unreferenced = 1;
        if (mapUnits != null) {
            for (int j = 0; j < mapUnits.length; ++j) {
                if (mapUnits[j].spriteType != s) continue;
                unreferenced = 0;
            }
        }
        if (mapSprites != null) {
            for (int k = 0; k < mapSprites.length; ++k) {
                if (mapSprites[k].spriteIndex != s) continue;
                unreferenced = 0;
            }
        }
        if (mapEffects != null) {
            for (int k = 0; k < mapEffects.length; ++k) {
                if (mapEffects[k].spriteIndex != s) continue;
                unreferenced = 0;
            }
        }
        if (unreferenced != 0) {
            animations[s].image = null;
        }
        // After the track is gone, all effects of the same sprite are removed too, and that pass
        // also re-checks whether the shared image can be dropped.
        GameCanvas.removeMapEffects((short)(index - 1));
        System.gc();
    }

    /**
     * Appends one unit at (120, 160) using the same one-longer copy as the other lists, then binds
     * the sprite's current frame. Callers load spriteImages[spriteId] just before this and clear it
     * after.
     */
    private static void addMapUnit(int x, int y, short spriteId, short z, boolean mirror, boolean persistent) {
        if (mapUnits != null) {
            MoveState[] grown = new MoveState[mapUnits.length + 1];
            for (int i = 0; i < mapUnits.length; ++i) {
                grown[i] = mapUnits[i];
            }
            mapUnits = null;
            grown[grown.length - 1] = new MoveState();
            mapUnits = grown;
            GameCanvas.mapUnits[mapUnits.length - 1].init(120, 160, spriteId, (short)0, false, true, mapUnits.length - 1);
        } else {
            mapUnits = new MoveState[1];
            GameCanvas.mapUnits[0] = new MoveState();
            GameCanvas.mapUnits[0].init(120, 160, spriteId, (short)0, false, true, 0);
        }
        GameCanvas.animations[spriteId].bindCurrentFrame();
    }

    /**
     * Removes every unit of this sprite type at once and clears its image slot; mapUnits must be
     * non-null when called.
     */
    private static void removeMapUnit(short spriteId) {
        spriteImages[spriteId] = null;
        MoveState[] kept = new MoveState[mapUnits.length];
        int count = 0;
        for (int i = 0; i < mapUnits.length; ++i) {
            if (mapUnits[i].spriteType == spriteId) continue;
            kept[count] = mapUnits[i];
            ++count;
        }
        mapUnits = null;
        MoveState[] trimmed = new MoveState[count];
        for (int j = 0; j < count; ++j) {
            trimmed[j] = kept[j];
        }
        mapUnits = trimmed;
        int unreferenced = 1;
        if (mapUnits != null) {
            for (int k = 0; k < mapUnits.length; ++k) {
                if (mapUnits[k].spriteType != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (mapSprites != null) {
            for (int l = 0; l < mapSprites.length; ++l) {
                if (mapSprites[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (mapEffects != null) {
            for (int l = 0; l < mapEffects.length; ++l) {
                if (mapEffects[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (unreferenced != 0) {
            // Prints the sprite id followed by "Type" whenever that sprite's shared image is
            // released.
            System.out.println(new StringBuffer().append(String.valueOf(spriteId)).append("Type").toString());
            animations[spriteId].image = null;
        }
    }

    /**
     * nameNumber 1 loads "text_name1" into nameImages[0]. Valid numbers are 1 to 4, matching the
     * four slots.
     */
    public final void loadTextName(int nameNumber) {
        System.gc();
        this.nameImages[nameNumber - 1] = GameCanvas.loadImageFromPath(new StringBuffer().append("text_name").append(nameNumber).toString());
    }

    public final void unloadTextName(int nameNumber) {
        this.nameImages[nameNumber - 1] = null;
        System.gc();
    }

    /**
     * The ten card and UI images are loaded inside res_ui.bmi; the arrow image is loaded
     * afterwards, outside that package.
     */
    public final void loadUiImages() {
        System.gc();
        DataInputStream stream = this.resources.open("res_ui.bmi");
        this.cardBodyImage = GameCanvas.loadPngImage("card_body");
        this.cardNpcImage = GameCanvas.loadPngImage("card_npc");
        this.cardValueImage = GameCanvas.loadPngImage("card_value");
        this.uiBoard1Image = GameCanvas.loadPngImage("ui_board1");
        this.uiBoard2Image = GameCanvas.loadPngImage("ui_board2");
        this.uiLordImage = GameCanvas.loadPngImage("ui_lord");
        this.uiNumberImage = GameCanvas.loadPngImage("ui_number");
        this.uiSkillBanImage = GameCanvas.loadPngImage("ui_skill_ban");
        this.uiSkillPointImage = GameCanvas.loadPngImage("ui_skill_point");
        this.uiWord1Image = GameCanvas.loadPngImage("ui_word1");
        this.resources.close(stream);
        this.arrowImage = GameCanvas.loadImageFromPath("else_arrow");
    }

    /**
     * Also clears cardDealImage, which loadCardImages sets, so unloading the UI drops that card
     * image as well.
     */
    public final void unloadUiImages() {
        this.cardBodyImage = null;
        this.cardDealImage = null;
        this.cardNpcImage = null;
        this.cardValueImage = null;
        this.uiBoard1Image = null;
        this.uiBoard2Image = null;
        this.uiLordImage = null;
        this.uiNumberImage = null;
        this.uiSkillBanImage = null;
        this.uiSkillPointImage = null;
        this.uiWord1Image = null;
        this.arrowImage = null;
        System.gc();
    }

    public final void loadSpeakImages() {
        System.gc();
        DataInputStream stream = this.resources.open("res_ui.bmi");
        this.speakArrowImage = GameCanvas.loadPngImage("speak_arrow");
        this.speakBottomImage = GameCanvas.loadPngImage("speak_bottom");
        this.speakTopImage = GameCanvas.loadPngImage("speak_top");
        this.resources.close(stream);
    }

    public final void unloadSpeakImages() {
        this.speakArrowImage = null;
        this.speakBottomImage = null;
        this.speakTopImage = null;
        System.gc();
    }

    /**
     * Loads the card back, deal, third board and second word images inside res_ui.bmi;
     * unloadCardImages clears the same four fields.
     */
    public final void loadCardImages() {
        System.gc();
        DataInputStream stream = this.resources.open("res_ui.bmi");
        this.cardBackImage = GameCanvas.loadPngImage("card_back");
        this.cardDealImage = GameCanvas.loadPngImage("card_deal");
        this.uiBoard3Image = GameCanvas.loadPngImage("ui_board3");
        this.uiWord2Image = GameCanvas.loadPngImage("ui_word2");
        this.resources.close(stream);
    }

    public final void unloadCardImages() {
        this.cardBackImage = null;
        this.cardDealImage = null;
        this.uiBoard3Image = null;
        this.uiWord2Image = null;
        System.gc();
    }

    /**
     * Only requests a collection; it behaves the same for every mode value.
     */
    public static void collectGarbage(byte mode) {
        System.gc();
    }

    /**
     * Same as collectGarbage: a plain System.gc() for every mode value.
     */
    public static void collectGarbageQuietly(byte mode) {
        System.gc();
    }

    /**
     * Loads the skill screen images from res_skill.bmi, then the board, cloud and dialog images
     * from res_else.bmi. These share fields with state 4 and the dialog images, so loading either
     * set replaces the other's references.
     */
    public final void loadSkillImages() {
        System.gc();
        DataInputStream skillStream = this.resources.open("res_skill.bmi");
        this.skillUiBoardImage = GameCanvas.loadPngImage("skill_ui_board");
        this.skillUiPointImage = GameCanvas.loadPngImage("skill_ui_point");
        this.tableImage = GameCanvas.loadPngImage("else_table");
        this.skillUiTableImage = GameCanvas.loadPngImage("skill_ui_table");
        this.skillDarkWordImage = GameCanvas.loadPngImage("skill_ui_word_drak");
        this.skillLightWordImage = GameCanvas.loadPngImage("skill_ui_word_light");
        this.resources.close(skillStream);
        DataInputStream elseStream = this.resources.open("res_else.bmi");
        this.boardBottomImage = GameCanvas.loadPngImage("else_board_bottom");
        this.boardTopImage = GameCanvas.loadPngImage("else_board_top");
        this.cloudImage = GameCanvas.loadPngImage("else_cloud");
        this.dialogButtonImage = GameCanvas.loadPngImage("else_dialog_button");
        this.dialogCardImage = GameCanvas.loadPngImage("else_dialog_card");
        this.resources.close(elseStream);
    }

    /**
     * Clears the same eleven fields loadSkillImages set, including the shared else board and
     * dialog fields, so any other screen relying on them must reload them.
     */
    public final void unloadSkillImages() {
        this.skillUiBoardImage = null;
        this.skillUiPointImage = null;
        this.tableImage = null;
        this.skillUiTableImage = null;
        this.skillDarkWordImage = null;
        this.skillLightWordImage = null;
        this.boardBottomImage = null;
        this.boardTopImage = null;
        this.cloudImage = null;
        this.dialogButtonImage = null;
        this.dialogCardImage = null;
        System.gc();
    }

    /**
     * Opens res_skill.bmi and closes it at once, without loading any image in between.
     */
    public final void openSkillResources() {
        System.gc();
        DataInputStream stream = this.resources.open("res_skill.bmi");
        this.resources.close(stream);
    }



  /*
   * 函数名：collectGarbage
   * 作用：请求垃圾回收，释放不再使用的内存。
   */
  public static void collectGarbage() {
    // Only asks the VM to collect; how much memory is freed is up to the runtime.
    System.gc();
  }
  /*
   * 函数名：loadSkillIcon
   * 作用：根据技能ID加载对应的技能图标图片。
   * 参数：skill - 技能ID
   */
  public final void loadSkillIcon(byte skill) {
    // Collects before allocating so the new image can use memory freed by earlier releases.
    System.gc();
    // Skill IDs start at 1: skill 2 loads "skill_icon2" into skillIcons[1]. Skill 0 would index
    // -1 and throw.
    skillIcons[skill - 1] = GameCanvas.loadImageFromPath(new StringBuffer("skill_icon").append(skill).toString());
  }
  /*
   * 函数名：releaseSkillIcon
   * 作用：释放已加载的技能图标图片引用，触发垃圾回收。
   * 参数：skill - 技能ID
   */
  public final void releaseSkillIcon(byte skill) {
    System.gc();
    skillIcons[skill - 1] = null;
  }
  /*
   * 函数名：loadScoreBoard
   * 作用：加载得分板和得分文字图片到内存。
   */
  public final void loadScoreBoard() {
    System.gc();
    // The two images are loaded while this stream is open, and it is closed only after both loads,
    // so the stream stays open for the whole load.
    DataInputStream stream = resources.open("res_ui.bmi");
    scoreBoardImage = GameCanvas.loadPngImage("score_board");
    scoreWordImage = GameCanvas.loadPngImage("score_word");
    resources.close(stream);
    // Text group 3 goes with the score board; releaseScoreBoard unloads the same group.
    loadTextName(3);
  }
  /*
   * 函数名：releaseScoreBoard
   * 作用：释放得分板相关图片引用，并触发垃圾回收。
   */
  public final void releaseScoreBoard() {
    scoreBoardImage = null;
    scoreWordImage = null;
    // Mirrors loadScoreBoard: the images and text group 3 are dropped before the collection is
    // requested.
    unloadTextName(3);
    System.gc();
  }
  /*
   * 函数名：addSkillUnit
   * 作用：在指定槽位生成一个新的 ScanState 对象。
   * 参数：skill - 槽位ID
   */
  private void addSkillUnit(byte skill) {
    System.gc();
    // Slot IDs start at 1, so slot 1 lives in actors2[0]. Any earlier object in that slot is
    // replaced without clearNames being called on it.
    actors2[skill - 1] = new ScanState();
    // The slot number is passed on as the character, so each slot's ScanState knows which slot it
    // serves.
    actors2[skill - 1].setCharacter(skill);
  }
  /*
   * 函数名：removeSkillUnit
   * 作用：清理指定槽位的 ScanState 对象。
   * 参数：skill - 槽位ID
   */
  private void removeSkillUnit(byte skill) {
    // The slot must be filled, because calling clearNames on an empty entry throws
    // NullPointerException. The names are cleared before the reference is dropped.
    actors2[skill - 1].clearNames();
    actors2[skill - 1] = null;
    System.gc();
  }
  /*
   * 函数名：loadLevelTables
   * 作用：根据类型ID加载对应的坐标数据表。
   * 参数：level - 数据表类型
   */
  private void loadLevelTables(byte level) {
    // Level types 1, 2, 4 and 6 share one set of twelve, six and eleven-entry tables; type 3 uses
    // a different set; any other type allocates nothing.
    switch (level) {
      case 1:
      case 2:
      case 4:
      case 6:
        roleWidths = new int[12];
        roleWidths[0] = 34;
        roleWidths[1] = 73;
        roleWidths[2] = 64;
        roleWidths[3] = 60;
        roleWidths[4] = 68;
        roleWidths[5] = 59;
        roleWidths[6] = 57;
        roleWidths[7] = 66;
        roleWidths[8] = 69;
        roleWidths[9] = 76;
        roleWidths[10] = 96;
        roleWidths[11] = 76;
        roleHeights = new int[12];
        roleHeights[0] = 34;
        roleHeights[1] = 89;
        roleHeights[2] = 86;
        roleHeights[3] = 110;
        roleHeights[4] = 96;
        roleHeights[5] = 100;
        roleHeights[6] = 102;
        roleHeights[7] = 102;
        roleHeights[8] = 103;
        roleHeights[9] = 103;
        roleHeights[10] = 103;
        roleHeights[11] = 103;
        roleXs = new int[12];
        roleXs[0] = 0;
        roleXs[1] = -20;
        roleXs[2] = -10;
        roleXs[3] = -14;
        roleXs[4] = -14;
        roleXs[5] = -3;
        roleXs[6] = -15;
        roleXs[7] = -22;
        roleXs[8] = -6;
        roleXs[9] = -6;
        roleXs[10] = -6;
        roleXs[11] = -6;
        roleYs = new int[12];
        roleYs[0] = 31;
        roleYs[1] = 15;
        roleYs[2] = 19;
        roleYs[3] = -4;
        roleYs[4] = 10;
        roleYs[5] = 16;
        roleYs[6] = 11;
        roleYs[7] = 9;
        roleYs[8] = 5;
        roleYs[9] = 5;
        roleYs[10] = 5;
        roleYs[11] = 5;
        roleClipXs = new int[12];
        roleClipXs[0] = 0;
        roleClipXs[1] = 34;
        roleClipXs[2] = 107;
        roleClipXs[3] = 176;
        roleClipXs[4] = 242;
        roleClipXs[5] = 312;
        roleClipXs[6] = 371;
        roleClipXs[7] = 428;
        roleClipXs[8] = 493;
        roleClipXs[9] = 561;
        roleClipXs[10] = 637;
        roleClipXs[11] = 733;
        stageWidths = new int[6];
        stageWidths[0] = 34;
        stageWidths[1] = 66;
        stageWidths[2] = 101;
        stageWidths[3] = 75;
        stageWidths[4] = 77;
        stageWidths[5] = 77;
        stageXs = new int[6];
        stageXs[0] = 201;
        stageXs[1] = 182;
        stageXs[2] = 168;
        stageXs[3] = 178;
        stageXs[4] = 184;
        stageXs[5] = 175;
        stageYs = new int[6];
        stageYs[0] = 30;
        stageYs[1] = 40;
        stageYs[2] = 33;
        stageYs[3] = 36;
        stageYs[4] = 39;
        stageYs[5] = 38;
        stageClipXs = new int[6];
        stageClipXs[0] = 0;
        stageClipXs[1] = 34;
        stageClipXs[2] = 100;
        stageClipXs[3] = 196;
        stageClipXs[4] = 270;
        stageClipXs[5] = 346;
        slotOffsetX = new int[11];
        slotOffsetX[0] = -25;
        slotOffsetX[1] = -10;
        slotOffsetX[2] = 0;
        slotOffsetX[3] = 20;
        slotOffsetX[4] = 30;
        slotOffsetX[5] = 35;
        slotOffsetX[6] = 30;
        slotOffsetX[7] = 20;
        slotOffsetX[8] = 0;
        slotOffsetX[9] = -10;
        slotOffsetX[10] = -25;
        slotOffsetY = new int[11];
        slotOffsetY[0] = -8;
        slotOffsetY[1] = 0;
        slotOffsetY[2] = 0;
        slotOffsetY[3] = 20;
        slotOffsetY[4] = 40;
        slotOffsetY[5] = 62;
        slotOffsetY[6] = 82;
        slotOffsetY[7] = 102;
        slotOffsetY[8] = 122;
        slotOffsetY[9] = 122;
        slotOffsetY[10] = 130;
        roleWindow = new byte[5];
        roleWindow[0] = 2;
        roleWindow[1] = 1;
        roleWindow[2] = 0;
        roleWindow[3] = 8;
        roleWindow[4] = 7;
        // 将下标折回 0..11 的范围内
        for (int idx = 0;
                idx < roleWindow.length;
                idx = (byte) (idx + 1)) {
          if (roleWindow[idx] < 0) {
            // Moves a negative value up by one cycle of 12. The current values 2, 1, 0, 8 and 7
            // already lie in range, so this array comes out unchanged.
            roleWindow[idx] = (byte) (roleWindow[idx] + 12);
          } else if (roleWindow[idx] > 11) {
            roleWindow[idx] = (byte) (roleWindow[idx] - 12);
          }
        }
        // Same raw values as roleWindow but wrapped into six entries to match the six-entry
        // tables such as stageWidths.
        stageWindow = new byte[5];
        stageWindow[0] = 2;
        stageWindow[1] = 1;
        stageWindow[2] = 0;
        stageWindow[3] = 8;
        stageWindow[4] = 7;
        // 将下标折回 0..5 的范围内
        for (int idx = 0;
                idx < stageWindow.length;
                idx = (byte) (idx + 1)) {
          if (stageWindow[idx] < 0) {
            // With the values here, 8 becomes 2 and 7 becomes 1, so stageWindow ends as {2, 1, 0,
            // 2, 1}.
            stageWindow[idx] = (byte) (stageWindow[idx] + 6);
          } else if (stageWindow[idx] > 5) {
            stageWindow[idx] = (byte) (stageWindow[idx] - 6);
          }
        }
        // Returns so that the type-3 tables are not allocated as well.
        return;
      case 3:
        // The tables below have fifteen, five, two and four entries, and nothing else in this
        // class changes them after they are allocated.
        listWidths = new int[15];
        listWidths[0] = 0;
        listWidths[1] = 9;
        listWidths[2] = 2;
        listWidths[3] = 3;
        listWidths[4] = 16;
        listWidths[5] = 15;
        listWidths[6] = 2;
        listWidths[7] = 12;
        listWidths[8] = 15;
        listWidths[9] = 10;
        listWidths[10] = 17;
        listWidths[11] = 9;
        listWidths[12] = 24;
        listWidths[13] = 15;
        listWidths[14] = 12;
        listOffsetX = new int[15];
        listOffsetX[0] = 0;
        listOffsetX[1] = -14;
        listOffsetX[2] = 9;
        listOffsetX[3] = -9;
        listOffsetX[4] = -4;
        listOffsetX[5] = 2;
        listOffsetX[6] = 4;
        listOffsetX[7] = -8;
        listOffsetX[8] = 2;
        listOffsetX[9] = -12;
        listOffsetX[10] = -2;
        listOffsetX[11] = 9;
        listOffsetX[12] = -5;
        listOffsetX[13] = -6;
        listOffsetX[14] = 0;
        chestSide = new int[5];
        chestSide[0] = 0;
        chestSide[1] = 0;
        chestSide[2] = 79;
        chestSide[3] = 153;
        chestSide[4] = 204;
        chestSideLast = new int[5];
        chestSideLast[0] = 0;
        chestSideLast[1] = 29;
        chestSideLast[2] = 0;
        chestSideLast[3] = 0;
        chestSideLast[4] = 0;
        hintSide = new int[5];
        hintSide[0] = 61;
        hintSide[1] = 79;
        hintSide[2] = 74;
        hintSide[3] = 51;
        hintSide[4] = 47;
        listStartY = new int[5];
        listStartY[0] = 29;
        listStartY[1] = 42;
        listStartY[2] = 84;
        listStartY[3] = 94;
        listStartY[4] = 69;
        listShiftA = new int[5];
        listShiftA[0] = 0;
        listShiftA[1] = -9;
        listShiftA[2] = -7;
        listShiftA[3] = 1;
        listShiftA[4] = 2;
        listShiftB = new int[5];
        listShiftB[0] = 0;
        listShiftB[1] = -4;
        listShiftB[2] = -49;
        listShiftB[3] = -63;
        listShiftB[4] = -69;
        arrowWidths = new int[2];
        arrowWidths[0] = 62;
        arrowWidths[1] = 62;
        arrowOffsets = new int[2];
        arrowOffsets[0] = 0;
        arrowOffsets[1] = 12;
        arrowHeights = new int[2];
        arrowHeights[0] = 11;
        arrowHeights[1] = 15;
        arrowFrames = new int[2];
        arrowFrames[0] = 12;
        arrowFrames[1] = 13;
        iconWidths = new int[2];
        iconWidths[0] = 56;
        iconWidths[1] = 53;
        iconHeights = new int[2];
        iconHeights[0] = 65;
        iconHeights[1] = 62;
        slotsA = new int[4];
        slotsA[0] = 0;
        slotsA[1] = 43;
        slotsA[2] = 126;
        slotsA[3] = 205;
        slotsB = new int[4];
        slotsB[0] = 13;
        slotsB[1] = 6;
        slotsB[2] = 0;
        slotsB[3] = 0;
        gridXs = new int[4];
        gridXs[0] = 43;
        gridXs[1] = 83  ;
        gridXs[2] = 79;
        gridXs[3] = 77;
        menuItems = new int[4];
        menuItems[0] = 29;
        menuItems[1] = 46;
        menuItems[2] = 56;
        menuItems[3] = 56;
        cursorLimit = new int[4];
        cursorLimit[0] = 0;
        cursorLimit[1] = -18;
        cursorLimit[2] = -20;
        cursorLimit[3] = -18;
        labelXs = new int[4];
        labelXs[0] = 0;
        labelXs[1] = -10;
        labelXs[2] = -17;
        labelXs[3] = -21;
        return;
      default:
        return;
    }
  }
  /*
   * 函数名：unloadLevelTables
   * 作用：卸载指定类型的数据表，释放内存。
   * 参数：level - 数据表类型
   */
  private void unloadLevelTables(byte level) {
    // Must be called with the same type that was loaded; nulling a group that was never allocated
    // does nothing.
    switch (level) {
      case 1:
      case 2:
      case 4:
      case 6:
        roleWidths = null;
        roleHeights = null;
        roleXs = null;
        roleYs = null;
        roleClipXs = null;
        stageWidths = null;
        stageXs = null;
        stageYs = null;
        stageClipXs = null;
        slotOffsetX = null;
        slotOffsetY = null;
        roleWindow = null;
        stageWindow = null;
        return;
      case 3:
        listWidths = null;
        listOffsetX = null;
        chestSide = null;
        chestSideLast = null;
        hintSide = null;
        listStartY = null;
        listShiftA = null;
        listShiftB = null;
        arrowWidths = null;
        arrowOffsets = null;
        arrowHeights = null;
        arrowFrames = null;
        iconWidths = null;
        iconHeights = null;
        slotsA = null;
        slotsB = null;
        gridXs = null;
        menuItems = null;
        cursorLimit = null;
        labelXs = null;
        return;
      default:
        return;
    }
  }
  /*
   * 函数名：drawMenuButtons
   * 作用：在屏幕底部绘制菜单按钮文字（确认、返回等）。
   */
  private static void drawMenuButtons() {
    // Each state chooses the left and right soft-key labels along the bottom edge at y = 320 -
    // fontHeight - 2. Anchor 0 places a label from its left edge at x 2, and anchor 24 (RIGHT plus
    // TOP) places it from its right edge at x 238.
    switch (CardGame.state) {
      case 4:
      case 8:
        // The gradient text is drawn three times, shifted up by one, left by one and right by one
        // pixel, and a plain string goes on top, which gives an outline around the label.
        GraphicsUtil.drawGradientText(graphics, "确认", 2, 320 - GraphicsUtil.fontHeight - 2 - 1, 16777215, 16697655, 2, 0);
        GraphicsUtil.drawGradientText(graphics, "确认", 1, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 0);
        GraphicsUtil.drawGradientText(graphics, "确认", 3, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 0);
        graphics.setColor(7485477);
        graphics.drawString("确认", 2, 320 - GraphicsUtil.fontHeight - 2, 0);
        GraphicsUtil.drawGradientText(graphics, "返回", 238, 320 - GraphicsUtil.fontHeight - 2 - 1, 16777215, 16697655, 2, 24);
        GraphicsUtil.drawGradientText(graphics, "返回", 237, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 24);
        GraphicsUtil.drawGradientText(graphics, "返回", 239, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 24);
        graphics.setColor(7485477);
        graphics.drawString("返回", 238, 320 - GraphicsUtil.fontHeight - 2, 24);
        return;
      case 5:
        GraphicsUtil.drawOutlinedText(graphics, "回主菜单", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
        // "进入" appears only when subState is 4; the return label is always drawn in this state.
        if (gameState.subState == 4) {
          GraphicsUtil.drawOutlinedText(graphics, "进入", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
        }
        return;
      case 3:
        // With skillScreenOpen set, break falls to the shared "返回" label after the switch; the other two
        // branches return without it.
        if (gameState.skillScreenOpen) {
          GraphicsUtil.drawOutlinedText(graphics, "使用", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
          break;
        } else if (gameState.turnState == 7) {
          GraphicsUtil.drawOutlinedText(graphics, "菜单", 5, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 0);
          GraphicsUtil.drawOutlinedText(graphics, "继续", 235, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 24);
        } else {
          // In turn states 0 and 1 neither key is labelled. "技能" also needs skillsOn.
          if (gameState.turnState != 0 && gameState.turnState != 1) {
            GraphicsUtil.drawOutlinedText(graphics, "菜单", 5, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 0);
            if (gameState.skillsOn) {
              GraphicsUtil.drawOutlinedText(graphics, "技能", 235, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 24);
            }
          }
        }
        return;
      case 0:
        GraphicsUtil.drawOutlinedText(graphics, "开启", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
        GraphicsUtil.drawOutlinedText(graphics, "关闭", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
        return;
      case 9:
        // No break here: state 9 falls into case 13 and also draws "返回".
        GraphicsUtil.drawOutlinedText(graphics, "变更", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
      case 13:
        GraphicsUtil.drawOutlinedText(graphics, "返回", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
        return;
      case 16:
        GraphicsUtil.drawOutlinedText(graphics, "开启", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
        break;
      case 6:
        GraphicsUtil.drawOutlinedText(graphics, "开始", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
        break;
      case 10:
      case 11:
        // Shows a one-based page number, so selectedMenu 0 with textCount 5 reads "1/5".
        GraphicsUtil.drawOutlinedText(graphics, new StringBuffer(String.valueOf(String.valueOf(gameState.selectedMenu + 1))).append("/")
                .append(String.valueOf(gameState.textCount)).toString(), 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
        break;
      default:
        return;
    }
    // Reached only through break, from states 3 (map loaded), 16, 6, 10 and 11.
    GraphicsUtil.drawOutlinedText(graphics, "返回", 238, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
  }
  /*
   * 函数名：drawScrollList
   * 作用：绘制滚动列表文本内容
   * 参数：listMode - 滚动列表模式
   */
  private void drawScrollList(int listMode) {
    // Clips to the text box so that lines partly scrolled out of it are cut off.
    graphics.setClip(gameState.textPadX, gameState.textPadY, gameState.textWidth, gameState.textHeight);
    if (listMode == 1 || listMode == 2) {
      for (int item = 0; item < gameState.textBlocks[gameState.selectedMenu].length; item++) {
        int itemPosY;//....在panel上显示的位置
        if ((itemPosY = gameState.textY + GraphicsUtil.fontHeight * item - scrollOffset) >= gameState.textPadY && itemPosY <= (gameState.textPadY + gameState.textHeight - GraphicsUtil.fontHeight)) {
          GraphicsUtil.drawText(graphics, gameState.textBlocks[gameState.selectedMenu][item], gameState.textX, itemPosY, 0, 0);
        }
      }
      // 可向上/向下滚动时显示箭头
      if (scrollOffset > 0) {
        // The clip is widened first because the arrow sits at the bottom edge of the screen,
        // outside the text box.
        graphics.setClip(0, 0, 240, 320);
        GraphicsUtil.drawImageDirect(graphics, arrowImage, 120, 320 - arrowImage.getHeight(), 180);
      }
      // This arrow shows while content is left below. With 10 lines of 16 pixels and textHeight 96,
      // the limit is 160 - 96 = 64, so it shows while scrollOffset is under 64.
      if (scrollOffset < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight - gameState.textHeight) {
        graphics.setClip(0, 0, 240, 320);
        GraphicsUtil.drawImageDirect(graphics, arrowImage, 120 - arrowImage.getWidth(), 320 - arrowImage.getHeight(), 0);
      }
    } else {
      int offset;
      // The text is centered on textY by moving it up by half the height of the visible lines.
      // With lineCount 4, six lines and fontHeight 16, offset = (16 * 4) >> 1 = 32.
      if (gameState.textBlocks[gameState.selectedMenu].length > gameState.lineCount) {
        offset = (GraphicsUtil.fontHeight * gameState.lineCount) >> 1;
      } else {
        offset = (GraphicsUtil.fontHeight * gameState.textBlocks[gameState.selectedMenu].length) >> 1;
      }
      for (int item = 0; item < gameState.textBlocks[gameState.selectedMenu].length; item++) {
        int itemPosY;//....在panel上显示的位置
        if ((itemPosY = (gameState.textY + GraphicsUtil.fontHeight * item) - scrollOffset - offset) >= gameState.textPadY && itemPosY <= (gameState.textPadY + gameState.textHeight - GraphicsUtil.fontHeight)) {
          GraphicsUtil.drawOutlinedText(graphics, gameState.textBlocks[gameState.selectedMenu][item], gameState.textX, itemPosY, 15856442, 8599592, 0);
        }
      }
    }
    graphics.setClip(0, 0, 240, 320);
  }
  /*
   * 函数名：drawTextPanel
   * 作用：绘制左右对话框的文本内容及闪烁的指示图标。
   */
  private void drawTextPanel() {
    // A code of 0 or 1 marks a right-side entry and any other code a left-side speaker, and
    // leftSpeaker is set to that code minus one. When sectionStarts is set, both sides are cleared first so
    // that only the current side shows.
    if (gameState.sectionStarts[gameState.cursor]) {
      drawLeft = false;
      drawRight = false;
      if (gameState.speakerCodes[gameState.cursor] == 0 || gameState.speakerCodes[gameState.cursor] == 1) {
        drawRight = true;
        leftSpeaker = -1;
      } else {
        drawLeft = true;
        leftSpeaker = gameState.speakerCodes[gameState.cursor] - 1;
      }
    } else if (gameState.speakerCodes[gameState.cursor] == 0 || gameState.speakerCodes[gameState.cursor] == 1) {
      drawRight = true;
    } else {
      leftSpeaker = gameState.speakerCodes[gameState.cursor] - 1;
      drawLeft = true;
    }
    if (drawLeft) {
      // The left board and corner are drawn at fixed positions; only the text and the animation
      // depend on the current entry.
      GraphicsUtil.drawImageDirect(graphics, dialogBoardImage, 0, 0, 8192);
      GraphicsUtil.drawImageDirect(graphics, dialogCardImage, 170, 21, 8192);
      graphics.setClip(gameState.speakerBoxX, gameState.speakerBoxY, gameState.speakerBoxW, gameState.dialogueHeight);
      int groupIndex = 0;
      int foundFlag = 0;
      // A left-side entry is its own text group. For a right-side entry, the loop searches
      // backward for the last entry whose code matches the kept left speaker, so that speaker's
      // text stays visible.
      if (gameState.speakerCodes[gameState.cursor] != 0 && gameState.speakerCodes[gameState.cursor] != 1) {
        groupIndex = gameState.cursor;
        leftSpeaker = gameState.speakerCodes[gameState.cursor] - 1;
      } else {
        // 向前查找当前对话所属的文本组
        for (int j = gameState.cursor - 1; j > 0; j--) {
          if (gameState.speakerCodes[j] == leftSpeaker + 1) {
            groupIndex = j;
            foundFlag = 1;
            break;
          }
        }
      }
      int offset;
      if (gameState.lines[groupIndex].length > gameState.rowCount) {
        offset = (GraphicsUtil.fontHeight * gameState.rowCount) >> 1;
      } else {
        offset = (GraphicsUtil.fontHeight * gameState.lines[groupIndex].length) >> 1;
      }
      if (foundFlag != 0) {
        // On a backward match the text scrolls to its middle page: 5 lines give 5 / 2 = 2 and 4
        // lines give 4 / 2 - 1 = 1, and that count is multiplied by rowCount * fontHeight.
        leftScroll = (gameState.lines[groupIndex].length % 2 == 0 ? gameState.lines[groupIndex].length / 2 - 1 : gameState.lines[groupIndex].length / 2) * (gameState.rowCount * GraphicsUtil.fontHeight);
      }
      for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
        int rowY;//....在panel上显示的位置
        if ((rowY = (gameState.speakerTextY + GraphicsUtil.fontHeight * row - leftScroll - offset)) >= gameState.speakerBoxY && rowY <= (gameState.speakerBoxY + gameState.dialogueHeight - GraphicsUtil.fontHeight)) {
          GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.speakerTextX, rowY, 15856442, 8599592, 0);
        }
      }
      // In states 3, 14 and 15 only the first track whose spriteIndex equals leftSpeaker is updated;
      // other tracks for the same sprite are skipped.
      if ((CardGame.state == 3 || CardGame.state == 14 || CardGame.state == 15) && leftSpeaker != -1) {
        for (int row = 0; row <= mapSprites.length - 1; row++) {
          AnimationTrack track;
          if ((track = mapSprites[row]) != null) {
            if (track.spriteIndex == leftSpeaker) {
              track.update(200, 100, true);
              break;
            }
          }
        }
      }
      graphics.setClip(0, 0, 240, 320);
    }
    if (drawRight) {
      // The right board always uses the same image as the left board, drawn lower on the screen at
      // y 241.
      GraphicsUtil.drawImage(graphics, dialogBoardImage, 0, 241);
      int groupIndex = 0;
      // A left-side entry searches backward for the most recent entry with code 0 or 1, so the
      // right panel keeps showing its last text; entry 0 is never checked, so groupIndex falls
      // back to 0.
      if (gameState.speakerCodes[gameState.cursor] != 0 && gameState.speakerCodes[gameState.cursor] != 1) {
        for (int j = gameState.cursor - 1; j > 0; j--) {
          if (gameState.speakerCodes[j] == 0 || gameState.speakerCodes[j] == 1) {
            groupIndex = j;
            break;
          }
        }
      } else {
        groupIndex = gameState.cursor;
      }
      // Code 0 draws plain text in the narrator box. Code 1 adds the dialog card image, uses the
      // hero fields for placement, and drives an animation or an image cell.
      if (gameState.speakerCodes[groupIndex] == 0) {
        graphics.setClip(gameState.narratorBoxX, gameState.narratorBoxY, gameState.narratorBoxW, gameState.dialogueHeight);
        int offset;
        if (gameState.lines[groupIndex].length > gameState.rowCount) {
          offset = (GraphicsUtil.fontHeight * gameState.rowCount) >> 1;
        } else {
          offset = (GraphicsUtil.fontHeight * gameState.lines[groupIndex].length) >> 1;
        }
        for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
          int rowY;
          if ((rowY = (gameState.narratorTextY + GraphicsUtil.fontHeight * row - rightScroll - offset)) >= gameState.narratorBoxY && rowY <= (gameState.narratorBoxY + gameState.dialogueHeight - GraphicsUtil.fontHeight)) {
            GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.narratorTextX, rowY, 15856442, 8599592, 0);
          }
        }
      } else if (gameState.speakerCodes[groupIndex] == 1) {
        GraphicsUtil.drawImage(graphics, dialogCardImage, 0, 228);
        graphics.setClip(gameState.heroBoxX, gameState.heroBoxY, gameState.heroBoxW, gameState.dialogueHeight);
        int offset;
        if (gameState.lines[groupIndex].length > gameState.rowCount) {
          offset = (GraphicsUtil.fontHeight * gameState.rowCount) >> 1;
        } else {
          offset = (GraphicsUtil.fontHeight * gameState.lines[groupIndex].length) >> 1;
        }
        for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
          int rowY;
          if ((rowY = (gameState.heroTextY + GraphicsUtil.fontHeight * row - rightScroll - offset)) >= gameState.heroBoxY && rowY <= (gameState.heroBoxY + gameState.dialogueHeight - GraphicsUtil.fontHeight)) {
            GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.heroTextX, rowY, 15856442, 8599592, 0);
          }
        }
        if (CardGame.state == 3 || CardGame.state == 14 || CardGame.state == 15) {
          for (int row = 0; row <= mapSprites.length - 1; row++) {
            AnimationTrack track;
            if ((track = mapSprites[row]) != null) {
              // The right speaker is always the track with spriteIndex 0, and only the first such
              // track is updated.
              if (track.spriteIndex == 0) {
                track.update(40, 320, false);
                break;
              }
            }
          }
        } else if (CardGame.state == 5) {
          // In state 5 a fixed 73x89 region of spriteImages[0] is drawn in place of the animation.
          GraphicsUtil.drawImageClip(graphics, spriteImages[0], -8, 204, 0, 0, 73, 89);
        }
      }
    }
    graphics.setClip(0, 0, 240, 320);
    int posX;
    int posY;
    // The pointer is drawn beside whichever panel owns the current entry: at (157, 53) for the
    // left side and at (205, 272) for the right.
    if (gameState.speakerCodes[gameState.cursor] != 0 && gameState.speakerCodes[gameState.cursor] != 1) {
      posX = 157;
      posY = 53;
    } else {
      posX = 205;
      posY = 272;
    }
    // 每 5 帧切换一次指示图标的帧
    int flashFrame = 0;
    // Only ticks that divide by 5 pick the second 14x14 cell, at source x 14, so the pointer shows
    // it one tick in five.
    if (gameState.tick % 5 == 0) {
      flashFrame = 14;
    }
    GraphicsUtil.drawImageClip(graphics, dialogButtonImage, posX, posY, flashFrame, 0, 14, 14);
  }
  /*
   * 函数名：drawCard
   * 作用：绘制一张牌的牌面及其点数标记。
   * 参数：card - 牌的编码
   *       x - 绘制X坐标
   *       y - 绘制Y坐标
   */
  private void drawCard(int card, int x, int y) {
    int rank = 0;
    int parity = 0;
    int frame;
    // Card codes start at 1. Below maxCode the card is split by codeDivisor into a frame and a
    // rank, and the parity picks the value mark's row. With codeDivisor 13, card 15 gives frame 1,
    // rank 1 and parity 0.
    if (card < CardGame.maxCode) {
      frame = (card - 1) % CardGame.codeDivisor;
      rank = (card - 1) / CardGame.codeDivisor;
      parity = (card - 1) % 2;
    } else {
      // From maxCode upward the cells follow on from the last numbered column, so card maxCode
      // maps to frame codeDivisor.
      frame = card - (CardGame.maxCode - CardGame.codeDivisor);
    }
    // Mode 2 folds the frames onto a smaller sheet: numbered cards repeat every 4 cells and the
    // others use half their frame index.
    if (gameState.mode == 2) {
      if (card < CardGame.maxCode) {
        frame %= 4;
      } else {
        frame >>= 1;
      }
    }
    // Each card cell is 26x37 and laid out side by side, so frame 3 starts at x = 78.
    GraphicsUtil.drawImageClip(graphics, cardBodyImage, x, y, frame * 26, 0, 26, 37);
    if (card < CardGame.maxCode) {
      // The 8x16 value mark comes from column rank * 8 and from the upper or lower half by parity;
      // cards from maxCode upward get no mark.
      GraphicsUtil.drawImageClip(graphics, cardValueImage, x + 2, y + 2, rank << 3, parity << 4, 8, 16);
    }
  }

	/*----------------------画出对话框内容-----------------------*/
	private void drawDialog(int boxY) {
		// Draws nothing unless a dialog is open; boxY comes from the caller, while width, height
		// and x follow skillKind. Text boxes use width = text width + 16 and x = (240 - width) >>
		// 1, so an 84 px prompt gives width 100 and x 70.
		if (!gameState.skillOpen) {
			return;
		}
		int boxW = 0;
		int boxH = 0;
		int boxX = 0;

		String promptText = "";

		switch (gameState.skillKind) {
		case 1:// 是否过牌？
			promptText = "是否过牌？";
			boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
			// Title line plus one row of fontHeight + 6 per option, padded 6 above and below; with
			// fontHeight 12 and skillCount 2 the height is 6 + 12 + 36 + 6 = 60.
			boxH = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * gameState.skillCount + 6;
			boxX = (240 - boxW) >> 1;
			break;
		case 2:
			boxW = gameState.textWidth + 16;
			// One line per string in the first text block plus 12 px of padding; width comes from
			// the precomputed textWidth.
			boxH = 12 + gameState.textBlocks[0].length
					* GraphicsUtil.fontHeight;
			boxX = (240 - boxW) >> 1;
			break;
		case 3:
			boxW = 200;
			boxH = 100;
			boxX = 20;
			break;
		case 4:// 还不能进入
			promptText = "还不能进入";
			boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
			boxH = 12 + GraphicsUtil.fontHeight;
			boxX = (240 - boxW) >> 1;
			break;
		case 5:// 分数增加到30
			promptText = "分数增加到30";
			boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
			boxH = 12 + GraphicsUtil.fontHeight;
			boxX = (240 - boxW) >> 1;
			break;
		case 6:// 使用技能
			// usedSkill is 1-based, hence the - 1 when indexing skillNames.
			promptText = "使用技能" + gameState.skillNames[gameState.usedSkill - 1]
					+ "？";
			boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
			boxH = 6 + GraphicsUtil.fontHeight + (4 + GraphicsUtil.fontHeight + 2) * gameState.skillCount + 6;
			boxX = (240 - boxW) >> 1;
			break;
		case 7:
			boxW = 71;
			// Actor 0 is left out of the list, so rows are actorCount - 1 at 17 px each; 4 actors
			// give 12 + 3 * 17 = 63.
			boxH = 12 + (gameState.actorCount - 1) * 17;
			boxX = (240 - boxW) >> 1;
			break;
		case 8:
			boxW = 71;
			boxH = 12 + (gameState.actorCount - 1) * 17;
			boxX = (240 - boxW) >> 1;
			break;
		case 9:
			// Result dialogs are sized by lastAction; the three slot layouts get fixed sizes and
			// the rest are one-line text boxes.
			switch (gameState.lastAction) {
			case 2:
			case 6:
			case 7:
				boxW = 96;
				boxH = 60 + 14;
				boxX = (240 - boxW) >> 1;
				break;
			case 9:
			case 14:
				boxW = 96;
				boxH = 12 + 86 + 2 + 25;
				boxX = (240 - boxW) >> 1;
				break;
			case 10:
				if (gameState.mode == 1) {
					boxW = 96;
					boxH = 128;
					boxX = (240 - boxW) >> 1;
				} else if (gameState.mode == 2) {
					boxW = 120;
					boxH = 128;
					boxX = (240 - boxW) >> 1;
				}
				break;
			case 3:// 本局分数无效
				promptText = "本局分数无效";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 1:// 抢先叫分
				// characterNames is indexed by sprite - 1, so an actor's sprite value is taken as
				// 1-based.
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].character - 1]
						+ "抢先叫分";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 4:// 查看底牌
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].character - 1]
						+ "查看底牌";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 5:// 倍数已被改变
				promptText = "倍数已被改变";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 8:// 对手必须过牌
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].character - 1]
						+ "的对手必须过牌";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 11:// 重新开始本局
				promptText = "重新开始本局";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 12:// 重新洗牌
				promptText = "重新洗牌";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 13:// 获得桌面上的牌
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].character - 1]
						+ "获得桌面上的牌";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 15:// 必需过牌两次
				// Unlike the other named prompts, this one names the target actor rather than the
				// acting one.
				promptText = gameState.characterNames[gameState.actors[gameState.targetIndex].character - 1]
						+ "必需过牌两次";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Four nested layers, an outline, a fill, an outline 3 px in and a fill 4 px in, give the
		// bevelled border; the colour arguments are packed RGB integers.
		GraphicsUtil.drawRect(graphics, boxX, boxY, boxW, boxH, 4668981);
		GraphicsUtil.fillRect(graphics, boxX + 1, boxY + 1, boxW - 1, boxH - 1, 15650671);
		GraphicsUtil.drawRect(graphics, boxX + 3, boxY + 3, boxW - 6, boxH - 6, 11687213);
		GraphicsUtil.fillRect(graphics, boxX + 4, boxY + 4, boxW - 7, boxH - 7, 13856585);

		int x, y;
		int rectX, rectY, rectW, rectH;
		switch (gameState.skillKind) {
		case 1:
		case 6:
			GraphicsUtil.drawOutlinedText(graphics, promptText, 120,
			y = boxY + 6, 15856442, 8599592, 17);
			int optionWidth = GraphicsUtil.defaultFont.stringWidth("是");
			// The highlight is as wide as the "是" glyph plus 5 px on each side, centred on x 120.
			rectX = ((240 - optionWidth) >> 1) - 5;
			y += GraphicsUtil.fontHeight + 2;
			rectW = optionWidth + 10;
			rectH = GraphicsUtil.fontHeight + 4;
			// Row pitch fontHeight + 6 matches the height formula used when sizing the box, so
			// skillCursor 0 highlights yes and 1 highlights no.
			rectY = y + gameState.skillCursor * (2 + GraphicsUtil.fontHeight
			+ 2 + 2);

			GraphicsUtil.drawRect(graphics, rectX, rectY, rectW, rectH,
			15650671);
			GraphicsUtil.fillRect(graphics, rectX + 1, rectY + 1, rectW - 1, rectH
			- 1, 8599592);
			x = 240 >> 1;
			GraphicsUtil.drawOutlinedText(graphics, "是", x, y + 2, 16777215,
			8599592, 17);
			GraphicsUtil.drawOutlinedText(graphics, "否", x, y + 2 + GraphicsUtil.fontHeight + 2 + 2 + 2,
			16777215, 8599592, 17);
			break;
		case 2:
			x = 120;
			y = boxY + 6;
			for (int row = 0; row < gameState.textBlocks[0].length; row++) {
				GraphicsUtil.drawOutlinedText(graphics, gameState.textBlocks[0][row], x, y, 15856442,
				8599592, 17);
				y += GraphicsUtil.fontHeight;
			}
			break;
		case 3:
			// Kind 3 hands its fixed 200x100 box at x 20 to the scroll list drawer.
			drawScrollList(3);
			break;
		case 4:
		case 5:
			x = 120;
			y = boxY + 6;
			GraphicsUtil.drawOutlinedText(graphics, promptText, x, y, 15856442,
			8599592, 17);
			break;
		case 7:
			// The highlight steps 17 px per skillCursor, the same pitch as the actor rows drawn
			// below.
			rectY = boxY + 6 + gameState.skillCursor * 17;
			GraphicsUtil.drawRect(graphics, boxX + 6 + 3, rectY, 53, 17,
			15650671);
			GraphicsUtil.fillRect(graphics, boxX + 6 + 3 + 1, rectY + 1, 52, 16,
			8599592);
			for (byte i = 1; i < gameState.actorCount; i++) {
				// Seats the current skill can act on, judged from actors[0].skills at
				// actorCursor, use strip sheet nameImages[2], and the rest use nameImages[3]; clip y
				// (character - 1) * 13 picks that character's 13 px row.
				if (gameState.isSkillValid(gameState.actors[0].skills[gameState.actorCursor], i)) {
					GraphicsUtil.drawImageClip(graphics, nameImages[2], boxX + 8 + 3, boxY + 6 + 2
					+ (i - 1) * 17, 0,
					(gameState.actors[i].character - 1) * 13, 49, 13);
				} else {
					GraphicsUtil.drawImageClip(graphics, nameImages[3], boxX + 8 + 3, boxY + 6 + 2
					+ (i - 1) * 17, 0,
					(gameState.actors[i].character - 1) * 13, 49, 13);
				}
			}
			break;
		case 8:
			rectY = boxY + 6 + gameState.skillCursor * 17;
			GraphicsUtil.drawRect(graphics, boxX + 6 + 3, rectY, 53, 17,
			15650671);
			GraphicsUtil.fillRect(graphics, boxX + 6 + 3 + 1, rectY + 1, 52, 16,
			8599592);
			for (int i = 0; i < 2; i++) {
				// Kind 8 shows the first two 13 px frames of skillUiTextImage as its two choices.
				GraphicsUtil.drawImageClip(graphics, skillUiTextImage, boxX + 8 + 3, boxY + 6 + 2 + i
				* 17, 0, i * 13, 49, 13);
			}
			break;
		case 9:
			// 标题按钮
			int frameIndex;
			// Title art is a skillUiTextImage frame; frame index times 13 gives its y offset, and the
			// frame changes with whether actor 0 is the one named.
			switch (gameState.lastAction) {
			case 2:
				frameIndex = gameState.targetIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, skillUiTextImage, 95, boxY + 5, 0, frameIndex * 13,
				49, 13);
				break;
			case 6:
			case 7:
				frameIndex = gameState.actorIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, skillUiTextImage, 95, boxY + 5, 0, frameIndex * 13,
				49, 13);
				break;
			case 9:
			case 10:
			case 14:
				// Two titles, at boxY + 5 and boxY + 68, label the two slot rows drawn 63 px apart
				// below.
				int topIndex = gameState.actorIndex == 0 ? 3 : 5;
				int bottomIndex = gameState.actorIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, skillUiTextImage, 95, boxY + 5, 0, topIndex * 13,
				49, 13);
				GraphicsUtil.drawImageClip(graphics, skillUiTextImage, 95, boxY + 68, 0,
				bottomIndex * 13, 49, 13);
				break;
			default:
				break;
			}
			switch (gameState.lastAction) {
			case 1:
			case 3:
			case 4:
			case 5:
			case 8:
			case 11:
			case 12:
			case 13:
			case 15:
				x = 120;
				y = boxY + 6;
				GraphicsUtil.drawOutlinedText(graphics, promptText, x, y, 15856442,
				8599592, 17);
				break;
			case 2:
			case 6:
			case 7:
				// n slots of 26 px with 3 px gaps, so slots step 29 px; 3 codes span 84 px and
				// start at x 78.
				int rowWidth = gameState.skillCards.length * 26 + (gameState.skillCards.length - 1) * 3;
				int startX = (240 - rowWidth) >> 1;
				int startY = boxY + 12 + 16;
				for (int i = 0; i < gameState.skillCards.length; i++) {
					drawCard(gameState.skillCards[i], startX + 29
					* i, startY);
				}
				break;
			case 9:
			case 14:
				rowWidth = gameState.swappedCards.length * 26 + (gameState.swappedCards.length - 1) * 3;
				startX = (240 - rowWidth) >> 1;
				startY = boxY + 12 + 8;
				for (int i = 0; i < gameState.swappedCards.length; i++) {
					drawCard(gameState.swappedCards[i], startX + 29
					* i, startY);
					// The loop is bounded by swappedCards.length, so skillCards must hold at least as
					// many entries as swappedCards.
					drawCard(gameState.skillCards[i], startX + 29
					* i, startY + 63);
				}
				break;
			case 10:
				if (gameState.mode == 1) {
					rowWidth = gameState.bottomCards.length * 26 + (gameState.bottomCards.length - 1) * 3;
					startX = (240 - rowWidth) >> 1;
					startY = boxY + 12 + 8;
					for (int i = 0; i < gameState.bottomCards.length; i++) {
						drawCard(gameState.swappedCards[i], startX + 29
						* i, startY);
						drawCard(gameState.bottomCards[i], startX + 29
						* i, startY + 63);
					}
				} else if (gameState.mode == 2) {
					// Mode 2 overlaps slots 11 px apart over a span of 11n + 15; 10 codes span 125
					// px and start at x 57.
					startX = (240 - (11 * gameState.bottomCards.length + 15)) >> 1;
					startY = boxY + 12 + 8;
					for (int i = 0; i < gameState.bottomCards.length; i++) {
						drawCard(gameState.swappedCards[i], startX + 11
						* i, startY);
						drawCard(gameState.bottomCards[i], startX + 11
						* i, startY + 63);
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/*------------------------------控制游戏界面生命信息等---------------------------------*/
	private void drawPlayerPanel(int actorIndex, int mode) {
		// Panels show only while a move or turn end is in progress; actorIndex picks one of four
		// seats, and seats 1 and 3 mirror the status bar with 8192, the DirectGraphics
		// FLIP_HORIZONTAL value.
		if (!gameState.moving && !gameState.endingTurn) {
			return;
		}

		int drawX = 0;
		int drawY = 0;
		int iconX = 0;
		int flipMode = 0;

		switch (actorIndex) {
		case 0:
			drawX = 70;
			drawY = 230;
			iconX = 57;
			break;
		case 1:
			drawX = 122;
			drawY = 77;
			iconX = 160;
			flipMode = 8192;
			break;
		case 2:
			drawX = 70;
			drawY = 77;
			iconX = 57;
			break;
		case 3:
			drawX = 122;
			drawY = 230;
			iconX = 160;
			flipMode = 8192;
			break;
		default:
			break;
		}

		// A 48x35 frame; with 12 px corners its inner area is 24x11.
		drawFrame(drawX, drawY, 48, 35);

		// 动态标志区域
		if (mode == 0) {
			// Mode 0 shows a single 12x13 arrow; other modes show icons for currentActor, not for
			// the seat passed in.
			GraphicsUtil.drawImageClip(graphics, uiWord1Image, drawX + 18, drawY + 12, 66, 0, 12, 13);
		} else {
			// A positive spriteIndex picks 13 px frame (spriteIndex - 1) * 13 plus a fixed frame
			// at x 65, while zero shows one 26 px frame at x 39.
			if (gameState.actors[gameState.currentActor].bid > 0) {
				GraphicsUtil.drawImageClip(graphics, uiWord2Image, drawX + 10, drawY + 11,
				(gameState.actors[gameState.currentActor].bid - 1) * 13, 0, 13, 13);
				GraphicsUtil.drawImageClip(graphics, uiWord2Image, drawX + 10 + 14, drawY + 11, 65, 0,
				13, 13);
			} else {
				GraphicsUtil.drawImageClip(graphics, uiWord2Image, drawX + 11, drawY + 11, 39, 0, 26, 13);
			}
		}

		// 状态标志区域
		GraphicsUtil.drawImageDirect(graphics, speakArrowImage, iconX, drawY
		+ 35 - 6, flipMode);
	}

	/* 绘制可伸缩的边框，四角各12像素 */
	private void drawFrame(int x, int y, int width, int height) {
		// Corner images are 12x12, so the stretchable middle is the size minus 24; the right
		// corners reuse the left images flipped with 8192.
		int innerW = width - 24;
		int innerH = height - 24;

		GraphicsUtil.drawImage(graphics, speakTopImage, x, y);
		GraphicsUtil.drawImage(graphics, speakBottomImage, x, y + 12 + innerH);
		GraphicsUtil.drawImageDirect(graphics, speakTopImage, x + 12 + innerW, y,
				8192);
		GraphicsUtil.drawImageDirect(graphics, speakBottomImage, x + 12 + innerW, y + 12
				+ innerH, 8192);

		byte borderThickness = 2;

		// Each edge is two 1 px lines, dark on the outside and light just inside, running only
		// between the corners.
		GraphicsUtil.drawLine(graphics, x, y + 12, x, y + 12 + innerH - 1, 1969408);
		GraphicsUtil.drawLine(graphics, x + 1, y + 12, x + 1, y + 12 + innerH - 1,
				16634979);

		GraphicsUtil.drawLine(graphics, x + 12 + innerW + 12 - 1, y + 12,
				x + 12 + innerW + 12 - 1, y + 12 + innerH - 1,
				1969408);
		GraphicsUtil.drawLine(graphics, x + 12 + innerW + 12 - 2, y + 12,
				x + 12 + innerW + 12 - 2, y + 12 + innerH - 1,
				16634979);

		GraphicsUtil.drawLine(graphics, x + 12, y, x + 12 + innerW - 1, y,
				1969408);
		GraphicsUtil.drawLine(graphics, x + 12, y + 1, x + 12 + innerW - 1, y + 1,
				16634979);

		GraphicsUtil.drawLine(graphics, x + 12, y + 12 + innerH + 12 - 1,
				x + 12 + innerW - 1, y + 12 + innerH + 12 - 1, 1969408);
		GraphicsUtil.drawLine(graphics, x + 12, y + 12 + innerH + 12 - 2,
				x + 12 + innerW - 1, y + 12 + innerH + 12 - 2, 16634979);

		// The centre is filled first, then four 10 px strips bridge the gaps between the corners;
		// each starts 2 px in to leave the two edge lines visible.
		GraphicsUtil.fillRect(graphics, x + 12, y + 12, innerW, innerH, 16314554);
		GraphicsUtil.fillRect(graphics, x + 12, y + borderThickness, innerW, 10, 16314554);
		GraphicsUtil.fillRect(graphics, x + 12, y + 12 + innerH, innerW, 10, 16314554);
		GraphicsUtil.fillRect(graphics, x + borderThickness, y + 12, 10, innerH, 16314554);
		GraphicsUtil.fillRect(graphics, x + 12 + innerW, y + 12, 10, innerH, 16314554);
	}

	/*------------------------------控制转换动画---------------------------------*/
	private void drawTransition() {
		// transitionKind selects the effect; while secondHalf the bands shrink as frameCounter rises,
		// otherwise they grow.
		if (!transitioning) {
			return;
		}

		switch (transitionKind) {
		case 1: {// 横向条带
			int stripSize = stripHeight;
			int step = bandHeightStep;
			// Strip count is the screen height over strip size; with strip 32 and step 4, frame 3
			// of a growing wipe draws ten 12 px bands.
			int count = 320 / stripSize;
			int bandHeight;
			if (secondHalf) {
				bandHeight = stripSize - frameCounter * step;
			} else {
				bandHeight = frameCounter * step;
			}
			for (int row = 0; row < count; row++) {
				GraphicsUtil.fillRect(graphics, 0, row * stripSize, 240, bandHeight, 0);
			}
			break;
		}
		case 2: {// 竖向条带
			int stripSize = stripWidth;
			int step = bandWidthStep;
			int count = 240 / stripSize;
			int bandWidth;
			if (secondHalf) {
				bandWidth = stripSize - frameCounter * step;
			} else {
				bandWidth = frameCounter * step;
			}
			for (int col = 0; col < count; col++) {
				GraphicsUtil.fillRect(graphics, col * stripSize, 0, bandWidth, 320, 0);
			}
			break;
		}
		case 3: {// 横向条带，依次展开
			int stripSize = stripHeight;
			int step = bandHeightStep;
			int count = 320 / stripSize;
			if (secondHalf) {
				int center = stripSize / 2;
				for (int row = 0; row < count; row++) {
					// Each strip lags its predecessor by one frame through frameCounter - row, so
					// bands open or close in sequence around each strip's centre.
					int bandHeight = stripSize - (frameCounter - row) * step;
					GraphicsUtil.fillRect(graphics, 0, center + row * stripSize - bandHeight / 2, 240, bandHeight, 0);
				}
				break;
			}
			// Growing mode counts strips upward from the bottom one, centred at 320 - stripSize /
			// 2.
			int center = 320 - stripSize / 2;
			for (int row = 0; row < count; row++) {
				int bandHeight = (frameCounter - row) * step;
				GraphicsUtil.fillRect(graphics, 0, center - row * stripSize - bandHeight / 2, 240, bandHeight, 0);
			}
			break;
		}
		case 4: {// 竖向条带，依次展开
			int stripSize = stripWidth;
			int step = bandWidthStep;
			int count = 240 / stripSize;
			if (secondHalf) {
				int center = stripSize / 2;
				for (int col = 0; col < count; col++) {
					int bandWidth = stripSize - (frameCounter - col) * step;
					GraphicsUtil.fillRect(graphics, center + col * stripSize - bandWidth / 2, 0, bandWidth, 320, 0);
				}
				break;
			}
			int center = 240 - stripSize / 2;
			for (int col = 0; col < count; col++) {
				int bandWidth = (frameCounter - col) * step;
				GraphicsUtil.fillRect(graphics, center - col * stripSize - bandWidth / 2, 0, bandWidth, 320, 0);
			}
			break;
		}
		case 5: {// 交叉条带
			int colCount = 240 / stripWidth;
			int rowCount = 320 / stripHeight;
			int bandWidth;
			int bandHeight;
			if (secondHalf) {
				bandWidth = stripWidth - frameCounter * bandWidthStep;
				bandHeight = stripHeight - frameCounter * bandHeightStep;
			} else {
				bandWidth = frameCounter * bandWidthStep;
				bandHeight = frameCounter * bandHeightStep;
			}
			// One extra line in each direction covers the last partial cell; bands are centred on
			// the grid lines, shifted 1 px left or up.
			for (int col = 0; col < colCount + 1; col++) {
				GraphicsUtil.fillRect(graphics, -1 + col * stripWidth - bandWidth / 2, 0, bandWidth, 320, 0);
			}
			for (int row = 0; row < rowCount + 1; row++) {
				GraphicsUtil.fillRect(graphics, 0, -1 + row * stripHeight - bandHeight / 2, 240, bandHeight, 0);
			}
			break;
		}
		case 6:
			// Alpha steps by 255 / transitionLength per frame and is clamped to 0..255; with
			// transitionLength 10, frame 4 of a growing fade gives alpha 100 in the top byte over
			// black. transitionLength must be nonzero.
			int alpha = secondHalf ? (transitionLength - frameCounter)
					* (255 / transitionLength) : frameCounter * (255 / transitionLength);
			if (alpha < 0)
				alpha = 0;
			if (alpha > 0xff)
				alpha = 0xff;
			GraphicsUtil.fillScreen(graphics, 0, 0, 240, 320,
					(alpha << 24) | 0x000000);
			break;
		default:
			break;
		}
	}

	/*------------------------------加载游戏图片资源和动画---------------------------------*/
	private void loadImages(){
		// A failed load prints the error and skips the loads after it in the block, leaving those
		// image fields null.
		try {
			king86Image = Image.createImage("/king86.png");

			logoImage = Image.createImage("/logo.png");
			
			backgroundImage = Image.createImage("/menuback.png");
		
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("加载资源LOGO失败........");
		}
	}

    /**
     * 剧情地图
     */
    private void drawStoryMap() {
        // Picks the enabled or disabled strip and clips row stage at 13 pixels per row, so
        // index 2 reads from source y 26.
        if (gameState.stages[gameState.stage].visited)
            GraphicsUtil.drawImageClip(graphics, nameImages[0], 98, 292, 0, gameState.stage * 13, 49, 13);
        else
            GraphicsUtil.drawImageClip(graphics, nameImages[1], 98, 292, 0, gameState.stage * 13, 49, 13);
        switch (gameState.subState) {
            case 1: {
                // animPhase gives a rise, a hold and a fall: steps 0 to 4 give -79, -39, 1, 41, 81;
                // steps 5 and 17 give 81; steps 6 to 16 give 90; steps 18 to 21 give 81, 41, 1,
                // -39; anything above 21 keeps -79.
                int offsetY = -79;
                if (animPhase <= 4)
                    offsetY = -79 + 40 * animPhase;
                else if (animPhase <= 17) {
                    if (animPhase == 5 || animPhase == 17) {
                        offsetY = 81;
                    } else {
                        offsetY = 90;
                    }
                } else if (animPhase <= 21) {
                    offsetY = 81 - 40 * (animPhase - 18);
                }
                // Drawn at x 0, so only the vertical offset animates.
                GraphicsUtil.drawImage(graphics, dialogBoardImage, 0, offsetY);
                break;
            }
            case 2: {
                drawDialog(80);
                int blinkX = 0;
                // On ticks divisible by 5 the clip moves 14 pixels to the second frame of
                // dialogButtonImage: tick 10 shows x 14, tick 11 shows x 0.
                if (gameState.tick % 5 == 0)//眨眼效果
                {
                    blinkX = 14;
                }
                GraphicsUtil.drawImageClip(graphics, dialogButtonImage, 197, 162, blinkX, 0, 14, 14);
                break;
            }
            case 4:
                drawDialog(90);
                break;
        }
        // The bottom area gets either the text panel or the menu buttons, never both, depending on
        // whether input is locked.
        if (gameState.inputLocked) {
            drawTextPanel();
        } else {
            drawMenuButtons();
        }
    }

    /**
     * 角色与场景选择
     */
    private void drawCharacterSelect() {
        // d shifts the arrow pair: 0 on the character step and 124 on the stage step, placing the
        // arrows at x 6 and 92 or at 130 and 216.
        int d = 0;
        GraphicsUtil.drawImage(graphics, freeBackgroundImage, 0, 0);

        if (gameState.step == 0) {
            d = 0;

            GraphicsUtil.drawOutlinedText(graphics, "\u8bf7\u9009\u62e9\u89d2\u8272", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                    0x833828, 17);

            // Slide layout: sliding next, slideStep 1 uses slots 0, 3, 9, 6 and slideStep 2 uses 1,
            // 4, 10, 7; sliding back swaps these two steps. slideStep 3 either way lands on the
            // resting slots 2, 8, 5. The card drawn last in each group paints over the others.
            if (slidingNext || slidingBack) {
                if (slidingNext) {
                    if (slideStep == 1) {
                        int firstFold = roleWindow[0];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[0], roleYs[firstFold] + slotOffsetY[0], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[3], roleYs[firstFold] + slotOffsetY[3], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[9], roleYs[firstFold] + slotOffsetY[9], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[6], roleYs[firstFold] + slotOffsetY[6], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    } else if (slideStep == 2) {
                        int firstFold = roleWindow[0];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[1], roleYs[firstFold] + slotOffsetY[1], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[4], roleYs[firstFold] + slotOffsetY[4], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[10], roleYs[firstFold] + slotOffsetY[10], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[7], roleYs[firstFold] + slotOffsetY[7], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    } else if (slideStep == 3) {
                        int firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[2], roleYs[firstFold] + slotOffsetY[2], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[8], roleYs[firstFold] + slotOffsetY[8], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[5], roleYs[firstFold] + slotOffsetY[5], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    }
                }
                if (slidingBack) {
                    if (slideStep == 1) {
                        int firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[1], roleYs[firstFold] + slotOffsetY[1], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[4], roleYs[firstFold] + slotOffsetY[4], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[4];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[10], roleYs[firstFold] + slotOffsetY[10], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[7], roleYs[firstFold] + slotOffsetY[7], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    } else if (slideStep == 2) {
                        int firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[0], roleYs[firstFold] + slotOffsetY[0], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[3], roleYs[firstFold] + slotOffsetY[3], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[4];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[9], roleYs[firstFold] + slotOffsetY[9], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[6], roleYs[firstFold] + slotOffsetY[6], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    } else if (slideStep == 3) {
                        int firstFold = roleWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[2], roleYs[firstFold] + slotOffsetY[2], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[8], roleYs[firstFold] + slotOffsetY[8], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                        firstFold = roleWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[5], roleYs[firstFold] + slotOffsetY[5], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                    }
                }
            } else {
                // Resting layout: three cards at slots 2, 8 and 5, with the slot 5 card drawn last
                // so it overlaps its neighbours. Role 0 at slot 5 is drawn from freeMapImage 71
                // pixels high instead of freeRoleImage 110 pixels high.
                int firstFold = roleWindow[1];
                GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[2], roleYs[firstFold] + slotOffsetY[2], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                firstFold = roleWindow[3];
                GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[8], roleYs[firstFold] + slotOffsetY[8], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);

                firstFold = roleWindow[2];
                if (firstFold == 0) {
                    GraphicsUtil.drawImageClip(graphics, freeMapImage, roleXs[firstFold] + slotOffsetX[5], roleYs[firstFold] + slotOffsetY[5], roleClipXs[firstFold], 0, roleWidths[firstFold], 71);
                } else {
                    GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[firstFold] + slotOffsetX[5], roleYs[firstFold] + slotOffsetY[5], roleClipXs[firstFold], 0, roleWidths[firstFold], 110);
                }
            }

            // On the character step the stage frames stay at the resting slots. Their x offsets
            // are subtracted, so they mirror the role layout; the slot 5 frame clips from source
            // y 0 and the others from y 71.
            int firstFold = stageWindow[1];
            GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[firstFold] - slotOffsetX[2], stageYs[firstFold] + slotOffsetY[2], stageClipXs[firstFold], 71, stageWidths[firstFold], 71);
            firstFold = stageWindow[3];
            GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[firstFold] - slotOffsetX[8], stageYs[firstFold] + slotOffsetY[8], stageClipXs[firstFold], 71, stageWidths[firstFold], 71);
            firstFold = stageWindow[2];
            GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[firstFold] - slotOffsetX[5], stageYs[firstFold] + slotOffsetY[5], stageClipXs[firstFold], 0, stageWidths[firstFold], 71);

            //人物战绩
            if (gameState.leaderId != 0) {
                GraphicsUtil.drawOutlinedText(graphics, new StringBuffer(String.valueOf(gameState.characterNames[gameState.leaderId - 1])).append("  ").append(gameState.winCounts[gameState.leaderId - 1]).append("\u80dc  ").append(gameState.lossCounts[gameState.leaderId - 1]).append("\u8d1f  ").append(gameState.bestScores[gameState.leaderId - 1]).append("\u5206").toString(), 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A,
                        0x833828, 17);
            }

        } else if (gameState.step == 1) {
            // The stage step swaps roles: the stage frames slide through the same slot scheme and
            // the role cards stay at rest.
            d = 124;

            GraphicsUtil.drawOutlinedText(graphics, "\u8bf7\u9009\u62e9\u573a\u666f", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                    0x833828, 17);

            // Same slot order as the character step, using entries 0 to 3 sliding next and 1
            // to 4 sliding back; every sliding frame clips from source y 71.
            if (slidingNext || slidingBack) {
                if (slidingNext) {
                    if (slideStep == 1) {
                        int ii = stageWindow[0];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[0], stageYs[ii] + slotOffsetY[0], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[3], stageYs[ii] + slotOffsetY[3], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[9], stageYs[ii] + slotOffsetY[9], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[6], stageYs[ii] + slotOffsetY[6], stageClipXs[ii], 71, stageWidths[ii], 71);
                    } else if (slideStep == 2) {
                        int ii = stageWindow[0];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[1], stageYs[ii] + slotOffsetY[1], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[4], stageYs[ii] + slotOffsetY[4], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[10], stageYs[ii] + slotOffsetY[10], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[7], stageYs[ii] + slotOffsetY[7], stageClipXs[ii], 71, stageWidths[ii], 71);
                    } else if (slideStep == 3) {
                        int ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[2], stageYs[ii] + slotOffsetY[2], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[8], stageYs[ii] + slotOffsetY[8], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[5], stageYs[ii] + slotOffsetY[5], stageClipXs[ii], 71, stageWidths[ii], 71);
                    }
                }
                if (slidingBack) {
                    if (slideStep == 1) {
                        int ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[1], stageYs[ii] + slotOffsetY[1], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[4], stageYs[ii] + slotOffsetY[4], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[4];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[10], stageYs[ii] + slotOffsetY[10], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[7], stageYs[ii] + slotOffsetY[7], stageClipXs[ii], 71, stageWidths[ii], 71);
                    } else if (slideStep == 2) {
                        int ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[0], stageYs[ii] + slotOffsetY[0], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[3], stageYs[ii] + slotOffsetY[3], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[4];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[9], stageYs[ii] + slotOffsetY[9], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[6], stageYs[ii] + slotOffsetY[6], stageClipXs[ii], 71, stageWidths[ii], 71);
                    } else if (slideStep == 3) {
                        int ii = stageWindow[1];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[2], stageYs[ii] + slotOffsetY[2], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[3];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[8], stageYs[ii] + slotOffsetY[8], stageClipXs[ii], 71, stageWidths[ii], 71);

                        ii = stageWindow[2];
                        GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[5], stageYs[ii] + slotOffsetY[5], stageClipXs[ii], 71, stageWidths[ii], 71);
                    }
                }
            } else {
                // At rest, only the slot 5 stage frame clips from source y 0, the same as on the
                // character step.
                int ii = stageWindow[1];
                GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[2], stageYs[ii] + slotOffsetY[2], stageClipXs[ii], 71, stageWidths[ii], 71);

                ii = stageWindow[3];
                GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[8], stageYs[ii] + slotOffsetY[8], stageClipXs[ii], 71, stageWidths[ii], 71);

                ii = stageWindow[2];
                GraphicsUtil.drawImageClip(graphics, freeMapImage, stageXs[ii] - slotOffsetX[5], stageYs[ii] + slotOffsetY[5], stageClipXs[ii], 0, stageWidths[ii], 71);
            }

            // Role cards stay at the resting slots here, with the same freeMapImage fallback for
            // role 0 at slot 5.
            int ii = roleWindow[1];
            GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[ii] + slotOffsetX[2], roleYs[ii] + slotOffsetY[2], roleClipXs[ii], 0, roleWidths[ii], 110);
            ii = roleWindow[3];
            GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[ii] + slotOffsetX[8], roleYs[ii] + slotOffsetY[8], roleClipXs[ii], 0, roleWidths[ii], 110);
            ii = roleWindow[2];
            if (ii == 0) {
                GraphicsUtil.drawImageClip(graphics, freeMapImage, roleXs[ii] + slotOffsetX[5], roleYs[ii] + slotOffsetY[5], roleClipXs[ii], 0, roleWidths[ii], 71);
            } else {
                GraphicsUtil.drawImageClip(graphics, freeRoleImage, roleXs[ii] + slotOffsetX[5], roleYs[ii] + slotOffsetY[5], roleClipXs[ii], 0, roleWidths[ii], 110);
            }

            //地图下标
            if (gameState.stage != 0) {
                GraphicsUtil.drawOutlinedText(graphics, gameState.stageNames[gameState.stage - 1], 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A,
                        0x833828, 17);
            }
        }

        //绘制左右箭头
        int shift = 0;
        // On ticks divisible by 5, both arrows move 2 pixels outward, the left one leftward and
        // the right one rightward.
        if (gameState.tick % 5 == 0) {
            shift = 2;
        }
        // Both arrows come from one image; only the left goes through drawImageDirect with 8192,
        // the value of the Nokia DirectGraphics horizontal-flip constant.
        GraphicsUtil.drawImageDirect(graphics, freeArrowImage, d + 6 - shift, 122, 8192);
        GraphicsUtil.drawImage(graphics, freeArrowImage, d + 92 + shift, 122);

        // 文本未显示完时显示向下箭头
        if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
            int blinkX = 0;
            if (gameState.tick % 5 == 0)//眨眼效果
            {
                blinkX = 14;
            }
            GraphicsUtil.drawImageClip(graphics, dialogButtonImage, 120 + 87, 285 - 11, blinkX, 0, 14, 14);
        }

        // The list and buttons are drawn after the frames and arrows, so they paint over them.
        drawScrollList(6);
        drawMenuButtons();
    }

    /**
     * 主菜单
     */
    private void drawMainMenu() {
        GraphicsUtil.drawImage(graphics, helpImage, 0, 0);

        drawMenuButtons();

        GraphicsUtil.drawOutlinedText(graphics, "\u4e3b\u83dc\u5355", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        // Centres the visible items vertically; minus binds tighter than >>, so the shift halves
        // 320 minus the list height. Item 0 is hidden unless payment is both active and purchased.
        // With a 16-pixel font and 4 of 5 items shown, aY = (320 - 26*4 >> 1) + 13 = 121.
        int aY = (320 - (GraphicsUtil.fontHeight + 10) * (gameState.menuItems.length - (PaymentManager.active && PaymentManager.purchased ? 0 : 1)) >> 1) + 13;
        int iii = 0;
        int jjj = 0;

        // Without active payment, step is raised to at least 1 so the highlight cannot rest on the
        // hidden item 0.
        if (!PaymentManager.active)
            if (gameState.step < 1)
                gameState.step = 1;
        // The loop starts at the first visible item and each row's y subtracts that same start, so
        // the first drawn row always sits at aY.
        for (int i = (PaymentManager.active && PaymentManager.purchased ? 0 : 1); i < gameState.menuItems.length; i++) {
            iii = 0xFFFFFF;
            jjj = 0x0;

            // Only the row matching step keeps the white fill with black outline; every other row
            // uses the yellow fill with brown outline.
            if (gameState.step != i) {
                iii = 0xF1F33A;
                jjj = 0x833828;
            }
            GraphicsUtil.drawOutlinedText(graphics, gameState.menuItems[i], 120, aY + (i - (PaymentManager.active && PaymentManager.purchased ? 0 : 1)) * (GraphicsUtil.fontHeight + 10), iii, jjj, 17);
        }
    }

    /**
     * 设置界面菜单
     */
    private void drawSettingsMenu() {
        GraphicsUtil.drawImage(graphics, helpImage, 0, 0);

        drawMenuButtons();

        GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u8bbe\u7f6e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        String[] sM = {"\u58f0\u97f3", "\u53d1\u8a00", "\u63d0\u793a", "\u6280\u80fd"};
        // All four values start as the same default string, and each is replaced by the other
        // string when its flag is set. The first flag is the static CardGame.soundEnabled; the
        // rest are gameState fields.
        String[] state = {"\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed"};

        // Same centring as the main menu for four rows: with a 16-pixel font, (320 - 104 >> 1) +
        // 13 = 121.
        int aY = (320 - (GraphicsUtil.fontHeight + 10) * sM.length >> 1) + 13;
        int textColor = 0;
        int outlineColor = 0;

        if (CardGame.soundEnabled) {
            state[0] = "\u5f00\u542f";
        }
        if (gameState.chatterOn) {
            state[1] = "\u5f00\u542f";
        }
        if (gameState.hintsOn) {
            state[2] = "\u5f00\u542f";
        }
        if (gameState.skillsOn) {
            state[3] = "\u5f00\u542f";
        }
        for (int i = 0; i < 4; i++) {
            textColor = 0xFFFFFF;
            outlineColor = 0x0;

            if (gameState.step != i) {
                textColor = 0xF1F33A;
                outlineColor = 0x833828;
            }
            // Labels end at x 100 with anchor 24, which is TOP|RIGHT among the MIDP Graphics
            // constants, while values are written from x 140 with anchor 0. This leaves a 40-pixel
            // gap between the two columns.
            GraphicsUtil.drawOutlinedText(graphics, sM[i], 100, aY + i * (GraphicsUtil.fontHeight + 10), textColor, outlineColor, 24);
            GraphicsUtil.drawOutlinedText(graphics, state[i], 140, aY + i * (GraphicsUtil.fontHeight + 10), textColor, outlineColor, 0);
        }
    }

    /**
     * 加载界面
     */
    private void drawLoading() {
        // The loading suffix cycles through three strings by tick modulo 3, so it changes on every
        // tick.
        String s = "";
        switch (gameState.tick % 3) {
            case 0:
                s = "\u8f7d\u5165\u4e2d.";
                break;
            case 1:
                s = "\u8f7d\u5165\u4e2d... .";
                break;
            case 2:
                s = "\u8f7d\u5165\u4e2d... ...";
                break;
        }
        // tick doubles as a stage counter. On tick 1 map units are updated; if mapUnits[0] is
        // then dirty, tick becomes 2, map unit 13 is removed and nothing is drawn. Ticks 2 to 19
        // draw the dialog and loading text, and tick 20 does the same. Any other tick draws
        // nothing.
        switch (gameState.tick) {
            case 1:
                updateMapUnits();
                if (mapUnits[0].dirty) {
                    gameState.tick = 2;
                    removeMapUnit((short) 13);
                    return;
                }
                break;
            case 2:
            case 6:
            case 8:
            case 10:
            case 14:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 3:
            case 7:
            case 11:
            case 12:
            case 15:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 4:
            case 5:
            case 9:
            case 13:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 16:
            case 17:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 18:
            case 19:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 20:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(graphics, s, 150, 260, 0xF1F33A, 0x833828, 0);
                // While transitioning is set, tick 20 keeps drawing the loading frame and never switches
                // to state 3.
                if (!transitioning) {
                    switchState((byte) 3);
                }
                break;
        }
    }

    /**
     * 排行榜界面
     */
    private void drawRanking() {
        GraphicsUtil.drawImage(graphics, helpImage, 0, 0);

        GraphicsUtil.drawOutlinedText(graphics, "\u79ef\u5206\u6392\u884c", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        drawMenuButtons();

        // Four lines around y 160, two above the middle and two below with an extra half-line gap;
        // with a 16-pixel font they sit at 136, 152, 176 and 192. All use fill 0xFF, which is pure
        // blue, with a white outline.
        GraphicsUtil.drawOutlinedText(graphics, "\u5267\u60c5\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 - (GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
        GraphicsUtil.drawOutlinedText(graphics, String.valueOf(gameState.bestWinScore), 120, 160 - (GraphicsUtil.fontHeight >> 1), 0xFF, 0xFFFFFF,
                17);

        GraphicsUtil.drawOutlinedText(graphics, "\u81ea\u7531\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 + GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
        GraphicsUtil.drawOutlinedText(graphics, String.valueOf(gameState.bestStageScore), 120, 160 + 2 * GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
    }

    /**
     * 剧情对话
     */
    private void drawStoryDialogue() {
        GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
        // Centres mapDeskImage horizontally on the 240-pixel width, since the shift applies to 240
        // minus the width: a 200-pixel image lands at x 20.
        GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);

        drawTextPanel();
    }

    // Starts a timed transition; the option selects its duration and step sizes.
    public final void startTransition(int newKind, boolean secondHalf) {
        transitionKind = (byte) newKind;
        this.secondHalf = secondHalf;
        transitioning = true;
        frameCounter = 0;
        switch (newKind) {
            case 1:
                transitionLength = 8;
                stripHeight = 16;
                bandHeightStep = 2;
                resetFlag = 0;
                return;
            case 2:
                transitionLength = 8;
                stripWidth = 16;
                bandWidthStep = 2;
                resetFlag = 0;
                return;
            case 3:
                transitionLength = 13;
                stripHeight = 32;
                bandHeightStep = 8;
                resetFlag = 0;
                return;
            case 4:
                transitionLength = 12;
                stripWidth = 30;
                bandWidthStep = 6;
                resetFlag = 0;
                return;
            case 5:
                transitionLength = 10;
                stripWidth = 24;
                bandWidthStep = 3;
                stripHeight = 32;
                bandHeightStep = 4;
                resetFlag = 0;
                return;
            case 6:
                transitionLength = 15;
                resetFlag = 0;
                break;
            default:
                break;
        }
    }

    /**
     * While the flag is set, the table (state 3) takes no keys.
     */
    public final void setPaused(boolean paused) {
        this.inputBlocked = paused;
    }

    /**
     * Compares with the last key code stored by keyPressed. The value stays until another key is
     * pressed, so this reports the most recent press rather than a key that is physically down.
     */
    public static boolean isKeyHeld(int key) {
        if (fadeStep == key) {
            return true;
        }
        return false;
    }

    // Scrolls the current text page on fire, moving to the next page or leaving when done.
    private void pageDialogue() {
        switch (fadeStep) {
            case -5:
            case 53: {
                int blocked = 0;
                // Any other code falls through without action, so blocked stays 0 and fire does
                // nothing.
                switch (gameState.speakerCodes[gameState.cursor]) {
                    case 0:
                    case 1:
                        if (rightScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                            rightScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                            break;
                        }
                        if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                            gameState.cursor++;
                            // Resets whichever offset the new entry uses, so it starts at its
                            // first page.
                            if (gameState.speakerCodes[gameState.cursor] != 0 && gameState.speakerCodes[gameState.cursor] != 1) {
                                leftScroll = 0;
                                break;
                            }
                            rightScroll = 0;
                            break;
                        }
                        blocked = 1;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        if (leftScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                            leftScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                            break;
                        }
                        if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                            gameState.cursor++;
                            if (gameState.speakerCodes[gameState.cursor] != 1 && gameState.speakerCodes[gameState.cursor] != 0) {
                                leftScroll = 0;
                                break;
                            }
                            rightScroll = 0;
                            break;
                        }
                        blocked = 1;
                        break;
                }
                if (blocked != 0) {
                    if (CardGame.state == 14) {
                        gameState.setupGame((byte) 2);
                        gameState.chooseStage();
                        switchState((byte) 12);
                    } else {
                        switchState((byte) 2);
                    }
                    gameState.pause();
                }
            }
        }
    }

    /**
     * Stored in the static field so that isKeyHeld and the state handlers can poll the last key
     * pressed.
     */
    protected final void keyPressed(int keyCode) {
        GameCanvas.fadeStep = keyCode;
    }

    protected final void keyReleased(int releasedKey) {
        this.releasedKey = releasedKey;
    }

    // Moves the card cursor through seat 0's hand with wrap-around, the way cursorMove points.
    private static void adjustCursor() {
        if (gameState.turnState == 5) {
            switch (gameState.cursorMove) {
                case 3:
                    if (gameState.selectedIndex > 0) {
                        gameState.selectedIndex--;
                        return;
                    }
                    gameState.selectedIndex = gameState.actors[0].cardCount - 1;
                    return;
                case 4:
                    if (gameState.selectedIndex < gameState.actors[0].cardCount - 1) {
                        gameState.selectedIndex++;
                        return;
                    }
                    gameState.selectedIndex = 0;
                    return;
            }
        }
    }

    /**
     * One game step. The very first call only sets CardGame.stateChanged and returns, so logic
     * starts on the next call. Nothing runs while PaymentManager is active or after hideNotify has
     * set hiddenFlag. While a transition is running, the state handlers are skipped and only the
     * transition timer advances.
     */
    private final void updateGame() {
        if (CardGame.stateChanged) {
            if (PaymentManager.active) {
                return;
            }
            if (!hiddenFlag) {
                if (!transitioning) {
                    switch (CardGame.state) {
                        case 0:
                            // step rises by one every 10 ticks and stops at 3, so it reaches 3
                            // after 30 ticks.
                            if (gameState.step < 3) {
                                gameState.tick++;
                                if (gameState.tick == 10) {
                                    gameState.step++;
                                    gameState.tick = 0;
                                }
                            }
                            break;
                        case 1:
                            for (int idx = 0; idx < mapUnits.length; idx++) {
                                // Only the first event with this sprite type is examined; the loop
                                // stops there whether or not it was dirty.
                                if (mapUnits[idx].spriteType == 14) {
                                    if (mapUnits[idx].dirty) {
                                        mapUnits[idx].setAnimation(1, -1);
                                    }
                                    break;
                                }
                            }
                            break;
                        case 2: {
                            gameState.tick++;
                            actors2[5].tick();
                            actors2[0].tick();
                            break;
                        }
                        case 3: {
                            // While input is locked or the skill screen is open, only the tick counter
                            // advances and none of the turn logic runs.
                            if (!gameState.inputLocked && !gameState.skillScreenOpen) {
                                for (int k = 0; k < gameState.actorCount; k++) {
                                    gameState.actors[k].tick();
                                }
                                gameState.updateCardPlay();
                                switch (gameState.turnState) {
                                    // The game leaves turn state 0 only when no transition is
                                    // running and no skill panel is open.
                                    case 0:
                                        if (!transitioning && !gameState.skillOpen) {
                                            gameState.changeTurnState((byte) 1);
                                        }
                                        break;
                                    case 1:
                                        // dealLeft counts the remaining refill steps. Each tick
                                        // takes one step, moves dealSeat on with advanceTurnOf, and
                                        // adds one to that actor's count if it is still below
                                        // cardCount. When the counter reaches 0, the turn moves to
                                        // state 2.
                                        if (dealLeft > 0) {
                                            dealLeft--;
                                            dealSeat = gameState.advanceTurnOf(dealSeat);
                                            if (gameState.actors[dealSeat].count < gameState.actors[dealSeat].cardCount) {
                                                gameState.actors[dealSeat].count++;
                                                break;
                                            }
                                        } else {
                                            gameState.changeTurnState((byte) 2);
                                            break;
                                        }
                                        break;
                                    case 2:
                                    case 4:
                                    case 6:
                                        // Calls advanceActor once per tick. turnCount runs
                                        // 0..actorCount-1, so with 4 actors there are four calls
                                        // before the state moves from 2, 4 or 6 to the following
                                        // odd state and turnCount returns to 0.
                                        if (!gameState.skillOpen && !gameState.animating) {
                                            gameState.advanceActor();
                                            if (gameState.turnCount < gameState.actorCount - 1) {
                                                gameState.turnCount++;
                                                break;
                                            }
                                            if (gameState.turnState == 2) {
                                                gameState.changeTurnState((byte) 3);
                                            } else if (gameState.turnState == 4) {
                                                gameState.changeTurnState((byte) 5);
                                            } else if (gameState.turnState == 6) {
                                                gameState.changeTurnState((byte) 7);
                                            }
                                            gameState.turnCount = 0;
                                            break;
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                    case 7:
                                        // The odd states resolve the turn step by step: first the
                                        // pending selection is applied, then the move is updated,
                                        // then the end-of-game check runs.
                                        if (!gameState.skillOpen && !gameState.animating) {
                                            gameState.updateMoving();
                                            gameState.updateSkillUse();
                                            gameState.updateEnding();
                                            break;
                                        }
                                        break;
                                }
                                if (gameState.cursorMove != 0) {
                                    // Selection changes wait for cursorDelay to count past 4; after
                                    // that, every tick with a nonzero cursorMove steps the selection
                                    // once.
                                    if (cursorDelay > 4) {
                                        adjustCursor();
                                    } else {
                                        cursorDelay++;
                                    }
                                }
                                // While the player is choosing a target with nothing selected, two
                                // idle counters run. When the current actor is 0, hurryTimer wraps
                                // after passing 100 and shows a kind 3 chatter line for a random actor
                                // offset by one. idleTimer wraps after passing 50 and shows a kind
                                // 4 chatter line when randomInt(10) returns below 5.
                                if (gameState.turnState == 5 && gameState.selectedActor == -1) {
                                    if (gameState.currentActor == 0) {
                                        if (hurryTimer <= 100) {
                                            hurryTimer++;
                                        } else {
                                            gameState.showChatter((byte) (GraphicsUtil.randomInt(gameState.actorCount - 1) + 1), 3);
                                            hurryTimer = 0;
                                        }
                                    }
                                    if (idleTimer <= 50) {
                                        idleTimer++;
                                    } else {
                                        if (GraphicsUtil.randomInt(10) < 5) {
                                            gameState.showChatter((byte) GraphicsUtil.randomInt(gameState.actorCount), 4);
                                        }
                                        idleTimer = 0;
                                    }
                                }
                                if (gameState.busy) {
                                    // A message stays on screen until messageTimer passes 20, which
                                    // takes 21 increments, and then it is hidden.
                                    if (messageTimer <= 20) {
                                        messageTimer++;
                                    } else {
                                        gameState.hideMessage();
                                        messageTimer = 0;
                                    }
                                }
                                // Clearing bombSoundPending makes the bomb or rocket sound play
                                // only once, until it is set true again.
                                if (gameState.bombEffect && GameCanvas.bombSoundPending) {
                                    switch (gameState.bombEffectKind) {
                                        case 1:
                                            CardGame.playSfx();
                                            break;
                                        case 2:
                                            CardGame.playSfx();
                                            break;
                                        default:
                                            break;
                                    }
                                    GameCanvas.bombSoundPending = false;
                                }
                                if (gameState.energyShown) {
                                    if (gameState.energyTimer < 10) {
                                        gameState.energyTimer++;
                                    } else {
                                        gameState.energyShown = false;
                                    }
                                }
                                // bannerStep follows the animation frames and stops at animFrames.
                                if (gameState.animating && bannerStep < gameState.animFrames) {
                                    bannerStep++;
                                }
                                if (gameState.scoreBoardShown) {
                                    // Once the score board is shown, scoreBoardDelay waits 10 ticks. scoreBoardSlide then
                                    // rises by 24 per tick, for example 0, 24, ..., 216, and is
                                    // then pinned at 240.
                                    if (scoreBoardDelay < 10) {
                                        scoreBoardDelay++;
                                        break;
                                    } else if (scoreBoardSlide < 240) {
                                        scoreBoardSlide += 24;
                                        break;
                                    } else {
                                        scoreBoardSlide = 240;
                                        break;
                                    }
                                }
                                break;
                            }
                            gameState.tick++;
                            break;
                        }
                        case 4:
                            gameState.tick++;
                            break;
                        case 5: {
                            gameState.tick++;
                            // cursorX moves one step every tick and cursorY one step every second
                            // tick. Each wraps back to a negative start once it passes 240.
                            cursorX++;
                            if (gameState.tick % 2 == 0) {
                                cursorY++;
                            }
                            if (cursorX > 240) {
                                cursorX = -100;
                            }
                            if (cursorY > 240) {
                                cursorY = -50;
                            }
                            switch (gameState.subState) {
                                case 0:
                                    if (gameState.tick > 10) {
                                        gameState.setSubState((byte) 1);
                                        break;
                                    }
                                    break;
                                case 1:
                                    // Input is handled once every timer + 1 ticks, because
                                    // animPhase counts up to timer and is then reset.
                                    if (animPhase < gameState.timer) {
                                        animPhase++;
                                        break;
                                    } else {
                                        gameState.handleInput();
                                        animPhase = 0;
                                        break;
                                    }
                                case 4:
                                    if (gameState.skillOpen && (gameState.skillKind == 4 || gameState.skillKind == 5)) {
                                        // The skill is closed automatically after comboTimer has
                                        // counted past 10.
                                        if (comboTimer <= 10) {
                                            comboTimer++;
                                            break;
                                        } else {
                                            comboTimer = (byte) 0;
                                            gameState.closeSkill();
                                            break;
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                        case 6: {
                            gameState.tick++;
                            // Step 0 builds a window of leaderId + 2 down to leaderId - 2, wrapped
                            // modulo 12. For example, leaderId 0 gives 2, 1, 0, 11, 10. A single
                            // add or subtract of 12 is enough because the offsets are at most 2,
                            // provided leaderId is within 0..11. Nothing happens until one of the
                            // slide flags is set.
                            if (gameState.step == 0) {
                                if (!slidingNext && !slidingBack) {
                                    break;
                                } else if (slideStep < 3) {
                                    slideStep++;
                                    if (slideStep == 3) {
                                        roleWindow[0] = (byte) (gameState.leaderId + 2);
                                        roleWindow[1] = (byte) (gameState.leaderId + 1);
                                        roleWindow[2] = gameState.leaderId;
                                        roleWindow[3] = (byte) (gameState.leaderId - 1);
                                        roleWindow[4] = (byte) (gameState.leaderId - 2);
                                        for (int k = 0; k < roleWindow.length; k++) {
                                            if (roleWindow[k] < 0) {
                                                roleWindow[k] = (byte) (roleWindow[k] + 12);
                                            } else if (roleWindow[k] > 11) {
                                                roleWindow[k] = (byte) (roleWindow[k] - 12);
                                            }
                                        }
                                        break;
                                    }
                                } else {
                                    slidingNext = false;
                                    slidingBack = false;
                                    slideStep = 0;
                                    break;
                                }
                            }
                            // Step 1 does the same for stage modulo 6. For example,
                            // stage 5 gives 1, 0, 5, 4, 3.
                            if (gameState.step == 1 && (slidingNext || slidingBack)) {
                                if (slideStep < 3) {
                                    slideStep++;
                                    if (slideStep == 3) {
                                        stageWindow[0] = (byte) (gameState.stage + 2);
                                        stageWindow[1] = (byte) (gameState.stage + 1);
                                        stageWindow[2] = gameState.stage;
                                        stageWindow[3] = (byte) (gameState.stage - 1);
                                        stageWindow[4] = (byte) (gameState.stage - 2);
                                        for (int k = 0; k < stageWindow.length; k++) {
                                            if (stageWindow[k] < 0) {
                                                stageWindow[k] = (byte) (stageWindow[k] + 6);
                                            } else if (stageWindow[k] > 5) {
                                                stageWindow[k] = (byte) (stageWindow[k] - 6);
                                            }
                                        }
                                        break;
                                    }
                                } else {
                                    slidingNext = false;
                                    slidingBack = false;
                                    slideStep = 0;
                                }
                            }
                            break;
                        }
                        case 12: {
                            // Staged loading keyed on tick: tick 2 sets up the stage, tick 6
                            // loads the UI and speech images, runs garbage collection and opens the
                            // skill resources, tick 10 loads the map images, and tick 14 loads the
                            // music and sound actors. Each step runs once as the counter passes
                            // its value.
                            switch (gameState.tick) {
                                case 2:
                                    gameState.setupStage(gameState.playStyle);
                                    break;
                                case 6: {
                                    loadUiImages();
                                    loadSpeakImages();
                                    System.gc();
                                    System.gc();
                                    openSkillResources();
                                    break;
                                }
                                case 10:
                                    loadMapImages(gameState.stage + 1);
                                    break;
                                case 14:
                                    gameState.loadMusic((byte) 2);
                                    gameState.loadSfx();
                                    break;
                            }
                            // A tick of 1 is held in place; any other value keeps advancing.
                            if (gameState.tick != 1) {
                                gameState.tick++;
                            }
                            break;
                        }
                    }
                }
                if (transitioning) {
                    // The transition lasts transitionLength + 2 calls: frameCounter climbs through
                    // 0..transitionLength + 1, and completion happens on the call after that.
                    if (frameCounter <= transitionLength) {
                        frameCounter++;
                        return;
                    }
                    // At the end of the second half, every transition field is cleared, which lets
                    // the state handlers run again.
                    if (secondHalf) {
                        transitioning = false;
                        frameCounter = 0;
                        transitionLength = 0;
                        stripWidth = 0;
                        stripHeight = 0;
                        bandWidthStep = 0;
                        bandHeightStep = 0;
                        resetFlag = 0;
                        return;
                    }
                    // At the end of the first half, the pending state is applied if there is one;
                    // otherwise the game is resumed or paused according to unpauseAfter or pauseAfter. The
                    // same option is then restarted as the ready half, so the effect plays again
                    // before the handlers resume.
                    if (CardGame.nextState != -1) {
                        applyState(CardGame.nextState);
                    } else if (gameState.unpauseAfter) {
                        gameState.unpause();
                    } else if (gameState.pauseAfter) {
                        gameState.pause();
                    }
                    startTransition(transitionKind, true);
                    return;
                }
                return;
            }
            // Reached only after hideNotify has set hiddenFlag, and it has no effect either way.
            if (CardGame.state == 13) {
                return;
            }
        } else {
            CardGame.stateChanged = true;
            return;
        }
    }


    /**
     * Called when the canvas is hidden. It stops the music and sets hiddenFlag, after which
     * updateGame does nothing while a payment is not active.
     */
    protected final void hideNotify() {
        System.gc();
        CardGame.stopMusic();
        hiddenFlag = true;
    }

    // Main loop: handles the pending key for the current screen, then updates and repaints.
    public final void run() {
        while (cMIDlet.running) {
            frameStart = System.currentTimeMillis();
            if (PaymentManager.active) {
                if (releasedKey != 0) {
                    fadeStep = 0;
                }
                releasedKey = 0;
            } else if (transitioning && !hiddenFlag) {
                fadeStep = 0;
                releasedKey = 0;
            } else {
                if (fadeStep != 0) {
                    if (hiddenFlag) {
                        switch (fadeStep) {
                        case 53:
                        case -5:
                        case -6:
                            if (CardGame.soundEnabled && CardGame.soundId == 1) {
                                CardGame.startMusic();
                            }
                            hiddenFlag = false;
                            break;
                        }
                        fadeStep = 0;
                    } else {
                        firstSwitch: switch (CardGame.state) {
                        case 0:
                            if (gameState.splashStep == 1) {
                                switch (fadeStep) {
                                case -6:
                                    CardGame.soundEnabled = true;
                                    gameState.loadMusic((byte) 1);
                                    CardGame.startMusic();
                                    gameState.splashStep = 4;
                                    backgroundImage = null;
                                    break;

                                case -7:
                                    CardGame.soundEnabled = false;
                                    gameState.splashStep = 4;
                                    backgroundImage = null;
                                    break;
                                }
                            }
                            break;

                        case 1:
                            for (int n = 0; n < mapUnits.length; n++)
                                if (mapUnits[n].spriteType == 14) {
                                    if (mapUnits[n].animIndex == 1)
                                        applyState((byte) 2);
                                    break;
                                }

                            break;

                        case 2:
                            switch (fadeStep) {
                            case -6:
                            case 53:
                            case -5:
                                gameState.pending = gameState.step;
                                switch (gameState.step) {
                                case 0:
                                    applyState((byte) 4);
                                    break;

                                case 1:
                                    applyState((byte) 9);
                                    break;

                                case 2:
                                    applyState((byte) 10);
                                    break;

                                case 3:
                                    applyState((byte) 11);
                                    break;

                                case 4:
                                    cMIDlet.instance.exit();
                                    break;
                                }
                                break;

                            case 54:
                            case -4:
                                if (gameState.step < 4)
                                    gameState.step++;
                                else
                                    gameState.step = 0;
                                break;

                            case 52:
                            case -3:
                                if (gameState.step > 0)
                                    gameState.step--;
                                else
                                    gameState.step = 4;
                                break;
                            }
                            break;

                        case 3:
                            if (!inputBlocked) {
                                if (gameState.inputLocked) {
                                    switch (fadeStep) {
                                    case -6:
                                        applyState((byte) 8);
                                        break;

                                    case -5:
                                    case 53:
                                        boolean flag1 = false;
                                        switch (gameState.speakerCodes[gameState.cursor]) {
                                        case 0:
                                        case 1:
                                            if (rightScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                                                rightScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                                                gameState.cursor++;
                                                if (gameState.speakerCodes[gameState.cursor] == 0 || gameState.speakerCodes[gameState.cursor] == 1)
                                                    rightScroll = 0;
                                                else
                                                    leftScroll = 0;
                                            } else {
                                                flag1 = true;
                                            }
                                            break;

                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                            if (leftScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                                                leftScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                                                gameState.cursor++;
                                                if (gameState.speakerCodes[gameState.cursor] == 1 || gameState.speakerCodes[gameState.cursor] == 0)
                                                    rightScroll = 0;
                                                else
                                                    leftScroll = 0;
                                            } else {
                                                flag1 = true;
                                            }
                                            break;
                                        }
                                        if (flag1) {
                                            if (gameState.playStyle == 1 && gameState.turnState == 7 && gameState.roundEnded) {
                                                gameState.unpause();
                                                if (gameState.playStyle == 14 || gameState.playStyle == 15)
                                                    break;
                                                if (!gameState.winFlag) {
                                                    gameState.displayScore = 30;
                                                    for (int l = 1; l < gameState.actorCount; l++)
                                                        gameState.actors[l].score = gameState.stages[gameState.stage].rivalScore;

                                                    gameState.setupGame((byte) 2);
                                                    switchState((byte) 4);
                                                } else {
                                                    switchState((byte) 12);
                                                    gameState.stage++;
                                                    if (gameState.level < 5) {
                                                        gameState.advanceLevel();
                                                        gameState.saveData((byte) 2);
                                                    } else {
                                                        gameState.saveData((byte) 2);
                                                        gameState.pause();
                                                        switchState((byte) 15);
                                                    }
                                                }
                                                gameState.cursor = 0;
                                                gameState.roundEnded = false;
                                            } else {
                                                gameState.setOutcome(true);
                                                gameState.roundEnded = true;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                                if (gameState.skillScreenOpen) {
                                    boolean flag2 = false;
                                    boolean flag3 = false;
                                    switch (fadeStep) {
                                    case -7:
                                        if (!gameState.skillOpen) {
                                            gameState.closeSkillScreen();
                                            break;
                                        }
                                        gameState.closeSkill();
                                        break;

                                    case -6:
                                        if (!gameState.skillOpen) {
                                            flag3 = true;
                                            break;
                                        }
                                        gameState.confirmSkill();
                                        break;

                                    case 53:
                                    case -5:
                                        if (!gameState.skillOpen) {
                                            if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                                                scrollOffset += gameState.lineCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            flag3 = true;
                                            break;
                                        }
                                        gameState.confirmSkill();
                                        break;

                                    case -2:
                                    case 56:
                                        if (!gameState.skillOpen) {
                                            if (gameState.actorCursor < gameState.actors[0].skills.length - 1)
                                                gameState.actorCursor++;
                                            else
                                                gameState.actorCursor = 0;
                                            flag2 = true;
                                            break;
                                        }
                                        if (gameState.skillCursor < gameState.skillCount - 1)
                                            gameState.skillCursor++;
                                        break;

                                    case -1:
                                    case 50:
                                        if (!gameState.skillOpen) {
                                            if (gameState.actorCursor > 0)
                                                gameState.actorCursor--;
                                            else
                                                gameState.actorCursor = (byte) (gameState.actors[0].skills.length - 1);
                                            flag2 = true;
                                            break;
                                        }
                                        if (gameState.skillCursor > 0)
                                            gameState.skillCursor--;
                                        break;
                                    }
                                    if (flag2) {
                                        gameState.selectedMenu = gameState.actorCursor;
                                        scrollOffset = 0;
                                    }
                                    if (flag3 && gameState.canUseSkill((byte) 0, gameState.actorCursor))
                                        if (gameState.actors[0].skills[gameState.actorCursor] == 2 || gameState.actors[0].skills[gameState.actorCursor] == 15)
                                            gameState.openSkill((byte) 7);
                                        else
                                        if (gameState.actors[0].skills[gameState.actorCursor] == 5) {
                                            gameState.openSkill((byte) 8);
                                        } else {
                                            gameState.closeSkillScreen();
                                            gameState.useSkill((byte) 0, gameState.actorCursor);
                                        }
                                    break;
                                }
                                switch (fadeStep) {
                                case -7:
                                    if (!gameState.skillOpen) {
                                        if (gameState.turnState == 7) {
                                            if (PaymentManager.purchased) {
                                                if (gameState.roundEnded) {
                                                    if (gameState.playStyle == 1) {
                                                        if (gameState.isNextStageUnlocked()) {
                                                            if (!gameState.winFlag)
                                                                gameState.resetPlay();
                                                            switchState((byte) 5);
                                                            break;
                                                        }
                                                        if (gameState.winFlag)
                                                            gameState.cursor = gameState.winEntry;
                                                        else
                                                            gameState.cursor = gameState.loseEntry;
                                                        gameState.setOutcome(false);
                                                        break;
                                                    }
                                                    if (!gameState.winFlag) {
                                                        switchState((byte) 6);
                                                        break;
                                                    }
                                                }
                                                gameState.changeTurnState((byte) 0);
                                            } else {
                                                PaymentManager.open(3);
                                            }
                                        } else if (gameState.skillsOn && !gameState.skillScreenOpen && !gameState.animating && gameState.turnState != 0
                                                && gameState.turnState != 1) {
                                            if (gameState.scoreBoardShown)
                                                gameState.hideScoreBoard();
                                            gameState.openSkillScreen();
                                        }
                                    }
                                    break;

                                case -6:
                                    applyState((byte) 8);
                                    break;

                                case -5:
                                case 53:
                                    if (!gameState.skillOpen) {
                                        gameState.updateTurn();
                                        break;
                                    }
                                    gameState.confirmSkill();
                                    break;

                                case -4:
                                case 54:
                                    switch (gameState.turnState) {
                                    case 3:
                                        for (int next = gameState.selectedIndex + 1; next < 4; next++)
                                            if (next == 0 || next > gameState.highestBid) {
                                                gameState.selectedIndex = next;
                                                break;
                                            }

                                        break;

                                    case 5:
                                        gameState.cursorMove = 4;
                                        adjustCursor();
                                        break;
                                    }
                                    break;

                                case -3:
                                case 52:
                                    switch (gameState.turnState) {
                                    case 3:
                                        for (int prev = gameState.selectedIndex - 1; prev >= 0; prev--)
                                            if (prev == 0 || prev > gameState.highestBid) {
                                                gameState.selectedIndex = prev;
                                                break;
                                            }

                                        break;

                                    case 5:
                                        gameState.cursorMove = 3;
                                        adjustCursor();
                                        break;
                                    }
                                    break;

                                case -2:
                                case 56:
                                    if (!gameState.skillOpen) {
                                        if (gameState.turnState == 5)
                                            gameState.selectedFlags[gameState.selectedIndex] = false;
                                        break;
                                    }
                                    if (gameState.skillCursor < gameState.skillCount - 1)
                                        gameState.skillCursor++;
                                    break;

                                case -1:
                                case 50:
                                    if (!gameState.skillOpen) {
                                        if (gameState.turnState == 5)
                                            gameState.selectedFlags[gameState.selectedIndex] = true;
                                        break;
                                    }
                                    if (gameState.skillCursor > 0)
                                        gameState.skillCursor--;
                                    break;

                                case 48:
                                    if (gameState.hintsOn)
                                        gameState.pickSelection();
                                    break;

                                case 49:
                                    if (!gameState.scoreBoardShown) {
                                        gameState.showScoreBoard();
                                        scoreBoardDelay = 10;
                                        break;
                                    }
                                    gameState.hideScoreBoard();
                                    break;

                                case 55:
                                    gameState.markSelected(null);
                                    gameState.selectedIndex = 0;
                                    break;

                                case 57:
                                    gameState.toggleSortOrder();
                                    break;
                                }
                                break;
                            }
                            switch (fadeStep) {
                            case -6:
                                applyState((byte) 8);
                                break;

                            case -5:
                            case 53:
                                if (gameState.skillOpen)
                                    gameState.confirmSkill();
                                break;
                            }
                            break;

                        case 4:
                            boolean flag4 = false;
                            boolean flag5 = false;
                            System.err.println(gameState.subState);
                            switch (fadeStep) {
                            case -7:
                                if (gameState.locked) {
                                    gameState.locked = false;
                                    gameState.clearTextPanel();
                                    gameState.buildTextPanel((byte) 5);
                                    flag4 = true;
                                    break;
                                }
                                if (!gameState.menuOpen) {
                                    if (gameState.step > 0) {
                                        gameState.step--;
                                        flag4 = true;
                                        break;
                                    }
                                    applyState((byte) 2);
                                } else {
                                    gameState.menuOpen = false;
                                    flag4 = true;
                                }
                                break;

                            case -6:
                                if (gameState.locked) {
                                    if (gameState.playStyle == 1) {
                                        gameState.saveData((byte) 2);
                                        gameState.pause();
                                        switchState((byte) 14);
                                    } else
                                    if (gameState.playStyle == 2) {
                                        gameState.saveData((byte) 3);
                                        switchState((byte) 6);
                                    }
                                    gameState.locked = false;
                                    break;
                                }
                                if (!gameState.menuOpen) {
                                    gameState.menuOpen = true;
                                    gameState.step = 0;
                                    flag4 = true;
                                } else {
                                    flag5 = true;
                                }
                                break;

                            case -5:
                            case 53:
                                if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight)
                                    scrollOffset += gameState.lineCount * GraphicsUtil.fontHeight;
                                else
                                if (!gameState.menuOpen) {
                                    if (gameState.step < 1) {
                                        gameState.step++;
                                    } else {
                                        gameState.menuOpen = true;
                                        gameState.step = 0;
                                    }
                                    flag4 = true;
                                } else {
                                    flag5 = true;
                                }
                                break;

                            case 54:
                            case -4:
                            case -3:
                            case 52:
                                if (!gameState.menuOpen) {
                                    if (gameState.step == 0) {
                                        if (gameState.mode == 1)
                                            gameState.mode = 2;
                                        else
                                        if (gameState.mode == 2)
                                            gameState.mode = 1;
                                    } else
                                    if (gameState.step == 1)
                                        if (gameState.playStyle == 1)
                                            gameState.playStyle = 2;
                                        else
                                        if (gameState.playStyle == 2)
                                            gameState.playStyle = 1;
                                }
                                flag4 = true;
                                break;

                            case 56:
                            case -2:
                                if (gameState.step < 1)
                                    gameState.step++;
                                flag4 = true;
                                break;

                            case 50:
                            case -1:
                                if (gameState.step > 0)
                                    gameState.step--;
                                flag4 = true;
                                break;
                            }
                            if (flag4) {
                                if (!gameState.menuOpen) {
                                    if (gameState.step == 0)
                                        gameState.selectedMenu = gameState.mode - 1;
                                    else
                                    if (gameState.step == 1)
                                        gameState.selectedMenu = gameState.playStyle + 1;
                                } else
                                if (gameState.step == 0)
                                    gameState.selectedMenu = 4;
                                else
                                if (gameState.step == 1)
                                    gameState.selectedMenu = 5;
                                scrollOffset = 0;
                            }
                            if (flag5)
                                if (gameState.step == 0) {
                                    if (gameState.playStyle == 1) {
                                        gameState.loadData((byte) 2);
                                        switchState((byte) 12);
                                        gameState.unpause();
                                        drawLeft = false;
                                        drawRight = false;
                                        gameState.cursor = 0;
                                    } else
                                    if (gameState.playStyle == 2) {
                                        gameState.loadData((byte) 3);
                                        switchState((byte) 6);
                                    }
                                } else
                                if (gameState.step == 1) {
                                    gameState.locked = true;
                                    gameState.clearTextPanel();
                                    gameState.buildTextPanel((byte) 9);
                                }
                            break;

                        case 5:
                            switch (fadeStep) {
                            case -7:
                                switchState((byte) 2);
                                break;

                            case -6:
                            case -5:
                            case 53:
                                switch (gameState.subState) {
                                case 2:
                                    if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                                        scrollOffset += gameState.lineCount * GraphicsUtil.fontHeight;
                                        break;
                                    }
                                    if (gameState.level < 9) {
                                        gameState.handleInput();
                                    } else {
                                        switchState((byte) 4);
                                        gameState.level = 0;
                                    }
                                    scrollOffset = 0;
                                    gameState.closeSkill();
                                    break;

                                case 4:
                                    if (gameState.inputLocked) {
                                        switch (gameState.speakerCodes[gameState.cursor]) {
                                        case 0:
                                        case 1:
                                            if (rightScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                                                rightScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                                                gameState.cursor++;
                                                if (gameState.speakerCodes[gameState.cursor] == 0 || gameState.speakerCodes[gameState.cursor] == 1)
                                                    rightScroll = 0;
                                                else
                                                    leftScroll = 0;
                                            } else
                                            if (gameState.level == 4) {
                                                removeMapSprite(1);
                                                removeMapSprite(7);
                                                gameState.advanceLevel();
                                                gameState.chooseStage();
                                            } else
                                            if (gameState.level == 5) {
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                gameState.advanceLevel();
                                                gameState.chooseStage();
                                            } else
                                            if (gameState.level == 7) {
                                                gameState.cursor = 0;
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                gameState.unpause();
                                                switchState((byte) 12);
                                            }
                                            break;

                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                            if (leftScroll + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                                                leftScroll += gameState.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (gameState.cursor < gameState.count - 1 && !gameState.sectionStarts[gameState.cursor + 1]) {
                                                gameState.cursor++;
                                                if (gameState.speakerCodes[gameState.cursor] == 0 || gameState.speakerCodes[gameState.cursor] == 1)
                                                    rightScroll = 0;
                                                else
                                                    leftScroll = 0;
                                            } else
                                            if (gameState.level == 4) {
                                                removeMapSprite(1);
                                                removeMapSprite(7);
                                                gameState.advanceLevel();
                                                gameState.chooseStage();
                                            } else
                                            if (gameState.level == 5) {
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                gameState.advanceLevel();
                                                gameState.chooseStage();
                                            } else
                                            if (gameState.level == 7) {
                                                gameState.cursor = 0;
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                gameState.unpause();
                                                switchState((byte) 12);
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                    if (gameState.stages[gameState.stage].visited) {
                                        if (gameState.stage + 1 == 3) {
                                            if (!gameState.isNextStageUnlocked())
                                                gameState.pause();
                                            break;
                                        }
                                        if (gameState.stage + 1 == 7) {
                                            if (!gameState.isNextStageUnlocked()) {
                                                gameState.pause();
                                                break;
                                            }
                                            switchState((byte) 12);
                                            break;
                                        }
                                        switchState((byte) 12);
                                        break;
                                    }
                                    gameState.openSkill((byte) 4);
                                    break;
                                }
                                break;

                            case 54:
                            case -4:
                                if (!gameState.inputLocked && gameState.subState == 4 && gameState.subState == 4)
                                    if (gameState.stage > 3)
                                        gameState.stage -= 4;
                                    else if (gameState.stage == 3)
                                        gameState.stage = 4;
                                    else
                                        gameState.stage += 5;
                                break;

                            case 52:
                            case -3:
                                if (!gameState.inputLocked && gameState.subState == 4 && gameState.subState == 4)
                                    if (gameState.stage < 4)
                                        gameState.stage += 4;
                                    else if (gameState.stage == 4)
                                        gameState.stage = 3;
                                    else
                                        gameState.stage -= 5;
                                break;

                            case -2:
                            case 56:
                                if (!gameState.inputLocked && gameState.subState == 4 && gameState.subState == 4)
                                    if (gameState.stage < 4)
                                        gameState.stage++;
                                    else
                                        gameState.stage = 0;
                                break;

                            case -1:
                            case 50:
                                if (!gameState.inputLocked && gameState.subState == 4 && gameState.subState == 4)
                                    if (gameState.stage > 0)
                                        gameState.stage--;
                                    else
                                        gameState.stage = 4;
                                break;
                            }
                            break;

                        case 6:
                            boolean choiceChanged = false;
                            boolean chosen = false;
                            switch (fadeStep) {
                            case -7:
                                if (gameState.step > 0) {
                                    gameState.step--;
                                    gameState.selectedMenu = gameState.leaderId;
                                    scrollOffset = 0;
                                } else {
                                    switchState(CardGame.lastState);
                                }
                                break;

                            case -6:
                                chosen = true;
                                break;

                            case 53:
                            case -5:
                                if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight)
                                    scrollOffset += gameState.lineCount * GraphicsUtil.fontHeight;
                                else
                                if (gameState.step < 1) {
                                    gameState.step++;
                                    choiceChanged = true;
                                } else {
                                    chosen = true;
                                }
                                break;

                            case 54:
                            case -4:
                                if (!slidingNext) {
                                    if (gameState.step == 0) {
                                        if (gameState.leaderId < 11)
                                            gameState.leaderId++;
                                        else
                                            gameState.leaderId = 0;
                                        choiceChanged = true;
                                    } else
                                    if (gameState.step == 1) {
                                        if (gameState.stage < 5)
                                            gameState.stage++;
                                        else
                                            gameState.stage = 0;
                                        choiceChanged = true;
                                    }
                                    slidingNext = true;
                                    slideStep = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (!slidingBack) {
                                    if (gameState.step == 0) {
                                        if (gameState.leaderId > 0)
                                            gameState.leaderId--;
                                        else
                                            gameState.leaderId = 11;
                                        choiceChanged = true;
                                    } else
                                    if (gameState.step == 1) {
                                        if (gameState.stage > 0)
                                            gameState.stage--;
                                        else
                                            gameState.stage = 5;
                                        choiceChanged = true;
                                    }
                                    slidingBack = true;
                                    slideStep = 0;
                                }
                                break;
                            }
                            if (choiceChanged) {
                                if (gameState.step == 0)
                                    gameState.selectedMenu = gameState.leaderId;
                                else
                                if (gameState.step == 1)
                                    gameState.selectedMenu = 12 + gameState.stage;
                                scrollOffset = 0;
                            }
                            if (chosen && !slidingBack && !slidingNext) {
                                switchState((byte) 12);
                            }
                            break;

                        case 8:
                            switch (fadeStep) {
                            case -7:
                                applyState((byte) 3);
                                break;

                            case 53:
                            case -5:
                            case -6:
                                gameState.pending = gameState.step;
                                switch (gameState.step) {
                                case 0:
                                    applyState((byte) 16);
                                    break;

                                case 1:
                                    applyState((byte) 3);
                                    break;

                                case 2:
                                    applyState((byte) 9);
                                    break;

                                case 3:
                                    applyState((byte) 10);
                                    break;

                                case 4:
                                    resetLevel();
                                    switchState((byte) 2);
                                    if (CardGame.soundEnabled) {
                                        gameState.loadMusic((byte) 1);
                                        CardGame.startMusic();
                                    }
                                    break;
                                }
                                break;

                            case 56:
                            case -2:
                                if (gameState.step < gameState.menuItems.length - 1)
                                    gameState.step++;
                                else
                                    gameState.step = (byte) (PaymentManager.active && PaymentManager.purchased ? 0 : 1);
                                break;

                            case 50:
                            case -1:
                                if (gameState.step > (byte) (PaymentManager.active && PaymentManager.purchased ? 0 : 1))
                                    gameState.step--;
                                else
                                    gameState.step = (byte) (gameState.menuItems.length - 1);
                                break;
                            }
                            break;

                        case 9:
                            switch (fadeStep) {
                            case -7:
                                gameState.saveData((byte) 1);
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                break;

                            case 53:
                            case -5:
                            case -6:
                                switch (gameState.step) {
                                case 0:
                                    CardGame.soundEnabled = !CardGame.soundEnabled;
                                    if (CardGame.lastState == 2)
                                        if (CardGame.soundEnabled) {
                                            gameState.loadMusic((byte) 1);
                                            CardGame.startMusic();
                                        } else {
                                            CardGame.releaseMusic();
                                        }
                                    break;

                                case 1:
                                    gameState.chatterOn = !gameState.chatterOn;
                                    break;

                                case 2:
                                    gameState.hintsOn = !gameState.hintsOn;
                                    break;

                                case 3:
                                    gameState.skillsOn = !gameState.skillsOn;
                                    break;
                                }
                                break;

                            case 56:
                            case -2:
                                if (gameState.step < 3)
                                    gameState.step++;
                                else
                                    gameState.step = 0;
                                break;

                            case 50:
                            case -1:
                                if (gameState.step > 0)
                                    gameState.step--;
                                else
                                    gameState.step = 3;
                                break;
                            }
                            break;

                        case 10:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                break;

                            case 54:
                            case -4:
                                if (gameState.selectedMenu < gameState.textCount - 1) {
                                    gameState.selectedMenu++;
                                    scrollOffset = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (gameState.selectedMenu > 0) {
                                    gameState.selectedMenu--;
                                    scrollOffset = 0;
                                }
                                break;

                            case 56:
                            case -2:
                                if (scrollOffset < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight - gameState.textHeight)
                                    scrollOffset += gameState.textHeight - GraphicsUtil.fontHeight;
                                break;

                            case 50:
                            case -1:
                                if (scrollOffset > 0)
                                    scrollOffset -= gameState.textHeight - GraphicsUtil.fontHeight;
                                break;
                            }
                            break;

                        case 11:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                break;

                            case 54:
                            case -4:
                                if (gameState.selectedMenu < gameState.textCount - 1) {
                                    gameState.selectedMenu++;
                                    scrollOffset = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (gameState.selectedMenu > 0) {
                                    gameState.selectedMenu--;
                                    scrollOffset = 0;
                                }
                                break;

                            case 56:
                            case -2:
                                if (scrollOffset < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight - gameState.textHeight)
                                    scrollOffset += gameState.textHeight - GraphicsUtil.fontHeight;
                                break;

                            case 50:
                            case -1:
                                if (scrollOffset > 0)
                                    scrollOffset -= gameState.textHeight - GraphicsUtil.fontHeight;
                                break;
                            }
                            break;

                        case 13:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                gameState.clearEntry();
                                scrollOffset = 0;
                                break;

                            case 56:
                            case -2:
                                if (gameState.step < gameState.shopItems.length - 1)
                                    gameState.step++;
                                else
                                    gameState.step = 0;
                                break;

                            case 50:
                            case -1:
                                if (gameState.step > 0)
                                    gameState.step--;
                                else
                                    gameState.step = (byte) (gameState.shopItems.length - 1);
                                break;
                            }
                            break;

                        case 14:
                        case 15:
                            pageDialogue();
                            break;

                        case 16:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                menuIndex = 0;
                                break;

                            case -6:
                            case 53:
                            case -5:
                                switch (menuIndex) {
                                default:
                                    break firstSwitch;
                                }

                            case 56:
                            case -2:
                                if (menuIndex < menuLabels.length - 1) {
                                    menuIndex++;
                                    break;
                                }
                                menuIndex = 0;
                                break;

                            case 50:
                            case -1:
                                if (menuIndex > 0) {
                                    menuIndex--;
                                    break;
                                }
                                menuIndex = menuLabels.length - 1;
                                break;
                            }
                            break;

                        case 17:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                break;

                            case -6:
                                resetLevel();
                                switchState((byte) 2);
                                if (CardGame.soundEnabled) {
                                    gameState.loadMusic((byte) 1);
                                    CardGame.startMusic();
                                }
                                break;
                            }
                            break;

                        case 18:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                gameState.step = gameState.pending;
                                break;

                            case -6:
                                cMIDlet.instance.exit();
                                break;
                            }
                            break;

                        case 86:
                            switch (clipHeight) {
                            case 0:
                                switch (fadeStep) {
                                case -7:
                                    applyState((byte) 2);
                                    gameState.step = gameState.pending;
                                    System.gc();
                                    break;

                                case -6:
                                    clipHeight = 1;
                                    break;
                                }
                                break;

                            case 1:
                                switch (fadeStep) {
                                case -7:
                                    cMIDlet.instance.exit();
                                    break;

                                case -6:
                                    cMIDlet.instance.exit();
                                    break;
                                }
                                break;

                            case 2:
                                switch (fadeStep) {
                                case -7:
                                    applyState((byte) 2);
                                    gameState.step = gameState.pending;
                                    System.gc();
                                    break;

                                case -6:
                                    cMIDlet.instance.exit();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        fadeStep = 0;
                    }
                }
                if (releasedKey != 0) {
                    if (CardGame.state == 3 && gameState.cursorMove != 0) {
                        gameState.cursorMove = 0;
                        cursorDelay = 0;
                    }
                    releasedKey = 0;
                }
            }
            updateGame();
            repaint(0, 0, 240, 320);
            // keep each frame at least 80 ms long
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < 80L)
                try {
                    Thread.sleep(80L - frameTime);
                } catch (Exception exception) { }
        }

    }

    /**
     * Rebuilds the whole frame on every call; the order of the blocks below is the paint order, so
     * later calls draw over earlier ones.
     */
    public final void paint(Graphics g) {
        // The real screen is cleared and then given backBuffer's current contents before anything
        // new is drawn; anchor 0 means top-left, so the image sits at the origin.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(backBuffer, 0, 0, 0);

        // Every draw from here on goes through the static graphics field, starting from a black
        // 240×320 field.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);

        // A true result takes over the whole frame: no state screen and no drawTransition are drawn,
        // and any released key is dropped, with fadeStep reset only if one was actually released.
        if (PaymentManager.update()) {
            if (releasedKey != 0) {
                fadeStep = 0;
            }
            releasedKey = 0;
        } else if (hiddenFlag) {
            // Pause view: the frame is blanked and only the message is drawn, so no game state is
            // shown or advanced while hiddenFlag is set.
            GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0x000000);
            // The shift binds after the subtraction, so (320 - fontHeight) >> 1 centres one line
            // vertically; with a 16-pixel font the text sits at y 152.
            GraphicsUtil.drawTwoToneText(graphics, "暂停中，5键继续", 120, 320 - GraphicsUtil.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
        } else {
            // One screen per CardGame.state; state 7 and any value above 18 draw nothing here but
            // still get drawTransition.
            switch (CardGame.state) {
                case 0:
                    // State 0 runs its own small sub-state machine in gameState.splashStep over a
                    // white background.
                    GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0x00FFFFFF);
                    switch (gameState.splashStep) {
                        case 0:
                            // Sub-state 0 is a timed splash: ticks 0 to 9 show logoImage and
                            // ticks 10 to 19 show king86Image, each centred and raised 20
                            // pixels; a null image just leaves the white frame.
                            if (animTick < 10) {
                                if (logoImage != null) {
                                    GraphicsUtil.drawImage(graphics, logoImage, 240 - logoImage.getWidth() >> 1, (320 - logoImage.getHeight() >> 1) - 20);
                                }
                            } else if (animTick < 20) {
                                if (king86Image != null) {
                                    GraphicsUtil.drawImage(graphics, king86Image, 240 - king86Image.getWidth() >> 1, (320 - king86Image.getHeight() >> 1) - 20);
                                }
                            } else if (animTick >= 20) {
                                // At tick 20 both splash images are dropped and the collector is
                                // asked to run so their memory can be reclaimed; animTick is then
                                // incremented below, so it leaves this branch at 1, not 0.
                                gameState.splashStep = 1;
                                animTick = 0;
                                logoImage = null;
                                king86Image = null;
                                System.gc();
                            }
                            animTick++;
                            break;
                        case 1:
                            if (backgroundImage != null) {
                                ScreenPainter.drawBackground(graphics, backgroundImage, 0, 0);
                            }

                            // A black bar 22 pixels high at y 272 carries the sound prompt; the
                            // main menu in state 2 draws its label in the same bar.
                            GraphicsUtil.fillRect(graphics, 0, 272, 240, 22, 0x00000000);
                            GraphicsUtil.drawOutlinedText(graphics, "是否开启声音？", 120, 276, 15856442, 8599592, 17);

                            // Buttons go after the prompt so they paint over the background and
                            // the bar.
                            drawMenuButtons();
                            break;
                        // Sub-state 4 acts once: splashStep goes back to 0, applyState(2) and
                        // startTransition(6, true) are called, and the music is loaded and started.
                        // Sub-states 2 and 3 draw only the white fill.
                        case 4:
                            gameState.splashStep = 0;
                            applyState((byte) 2);
                            startTransition(6, true);
                            gameState.loadMusic((byte) 1);
                            CardGame.startMusic();
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    {
                        updateMapUnits();
                        int idx = 0;

                        // Stops at the first event with spriteType 14 whether or not it shows the
                        // prompt; if no event has that type nothing is drawn. The prompt appears
                        // only while that event's animIndex is 1.
                        while (true) {
                            if (idx >= mapUnits.length) {
                                break;
                            }
                            if (mapUnits[idx].spriteType == 14) {
                                if (mapUnits[idx].animIndex == 1) {
                                    // The clip is widened to the full screen so the prompt is not
                                    // cut by any clip left from earlier drawing.
                                    graphics.setClip(0, 0, 240, 320);
                                    // Drawn twice at the same spot: the shadow pass first, then
                                    // the gradient pass over it.
                                    GraphicsUtil.drawShadowText(graphics, "按任意键进入游戏", 120, 275, 16776959, 2, 17);
                                    GraphicsUtil.drawGradientText(graphics, "按任意键进入游戏", 120, 275, 15292160, 16567134, 4, 17);
                                }
                                break;
                            }
                            idx++;
                        }
                    }
                    break;
                case 2:
                    {
                        GraphicsUtil.drawImage(graphics, backgroundImage, 0, 0);
                        // On every fifth frame (tick divisible by 5) both arrows step 2
                        // pixels outward, the left one to x 63 and the right one to x 158, which
                        // makes them pulse.
                        int xOffset = 0;
                        if (gameState.tick % 5 == 0) {
                            xOffset = 2;
                        }

                        GraphicsUtil.fillRect(graphics, 0, 272, 240, 22, 0);
                        GraphicsUtil.drawImageDirect(graphics, coverArrowImage, 65 - xOffset, 275, 90);
                        GraphicsUtil.drawImageDirect(graphics, coverArrowImage, xOffset + 156, 275, 270);

                        // step indexes this five-entry list directly, so it has to stay
                        // within 0..4.
                        String[] menuOptions = {"开始游戏", "设置游戏", "游戏帮助", "游戏关于", "退出游戏"};
                        // Centres the label in the 22-pixel bar: with a 16-pixel font, 272 + ((22
                        // - 16) >> 1) = 275.
                        GraphicsUtil.drawShadowText(graphics, menuOptions[gameState.step], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16776959, 2, 17);
                        GraphicsUtil.drawGradientText(graphics, menuOptions[gameState.step], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 12806667, 7946760, 4, 17);
                    }
                    break;
                // Table state with three views, checked in order: the text panel, then the skill
                // selection screen when skillScreenOpen is set, and otherwise the card table. The
                // full-screen skill animation loop and drawMenuButtons follow the last two.
                case 3:
                    if (gameState.inputLocked) {
                        GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
                        GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);
                        drawTextPanel();
                        // Leaving the case here skips the full-screen skill animations and
                        // drawMenuButtons, so the text panel is drawn alone.
                        break;
                    } else if (gameState.skillScreenOpen) {
                        // Skill selection screen: the tableImage picture fills from the top, and
                        // boardBottomImage starts at y 225.
                        GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 346151);
                        GraphicsUtil.drawImage(graphics, tableImage, 0, 0);
                        GraphicsUtil.drawImage(graphics, boardBottomImage, 0, 225);
                        GraphicsUtil.drawOutlinedText(graphics, "请选择技能", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // A level of 1 selects skillIcons[0], so every stored level has to be at
                        // least 1 for this index to be valid.
                        int unlockedMaxLvl = gameState.actors[0].skills[gameState.actorCursor] - 1;
                        GraphicsUtil.drawImage(graphics, skillUiTableImage, 5, 47);
                        GraphicsUtil.drawImage(graphics, skillIcons[unlockedMaxLvl], 9, 55);
                        // The power bar scales power by 76/10 with integer division: power 10
                        // fills 76 pixels, 5 fills 38, and 3 gives 22.
                        GraphicsUtil.fillRect(graphics, 13, 169, gameState.actors[0].energyPoints * 76 / 10, 9, 11397375);
                        // One icon per energy, 16 pixels apart (i << 4), starting at x 49.
                        for (int i = 0; i < gameState.actors[0].energy; i++) {
                            GraphicsUtil.drawImage(graphics, skillUiPointImage, 49 + (i << 4), 182);
                        }
                        // The cursor moves 22 pixels per row, the same pitch as the skill rows
                        // drawn below.
                        GraphicsUtil.drawImage(graphics, skillUiBoardImage, 113, 63 + gameState.actorCursor * 22);
                        for (byte i = 0; i < gameState.actors[0].skills.length; i = (byte) (i + 1)) {
                            // canUseSkill chooses between the two strip images; in either, the
                            // 13-pixel band at (level - 1) * 13 is drawn, so level 2 reads source
                            // y 13.
                            if (gameState.canUseSkill((byte) 0, i)) {
                                GraphicsUtil.drawImageClip(graphics, skillLightWordImage, 120, 69 + i * 22, 0, (gameState.actors[0].skills[i] - 1) * 13, 54, 13);
                            } else {
                                GraphicsUtil.drawImageClip(graphics, skillDarkWordImage, 120, 69 + i * 22, 0, (gameState.actors[0].skills[i] - 1) * 13, 54, 13);
                            }
                            // Each row's number comes from actors[0].skillCosts and sits at x 215, level
                            // with the row's label.
                            GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[0].skillCosts[i], 215, 71 + i * 22, 7, 9, 0, false, 2);
                        }
                        // Without an unlocked skill under the cursor only a notice is
                        // drawn at gameState.textX/textY; otherwise scroll list 4 is drawn with
                        // its hint.
                        if (!gameState.skillUnlocked[gameState.actorCursor]) {
                            GraphicsUtil.drawOutlinedText(graphics, "尚未获得此技能", gameState.textX, gameState.textY - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 0);
                        } else {
                            // The hint shows while rows remain below the visible window: with 10
                            // rows, a 16-pixel font and lineCount 6, the list is 160 pixels tall
                            // and the window 96, so the hint blinks until scrollOffset reaches 64.
                            if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                                int blinkX = 0;
                                // Source x flips between 0 and 14, so the 14×14 hint alternates
                                // between two frames of dialogButtonImage.
                                if (gameState.tick % 5 == 0) {
                                    blinkX = 14;
                                }
                                GraphicsUtil.drawImageClip(graphics, dialogButtonImage, 209, 276, blinkX, 0, 14, 14);
                            }
                            drawScrollList(4);
                        }
                        // 0x96 is 150, the same value the card table passes to drawDialog outside
                        // skillKind 9.
                        drawDialog(0x96);
                    } else {
                        // Card table: the HUD strip, the opponents' fanned cards, the animated
                        // figures, the player's hand, seat markers, the last played combo, speech
                        // bubbles and the results panel, in that paint order.
                        GraphicsUtil.drawImage(graphics, mapBackgroundImage, 0, 0);
                        int hudX;
                        int spacing;
                        // Mode 1 moves the HUD 20 pixels right and spaces the hand-code cards 25
                        // apart instead of 11; every other mode uses the tighter layout.
                        if (gameState.mode == 1) {
                            hudX = 26;
                            spacing = 25;
                        } else {
                            hudX = 6;
                            spacing = 11;
                        }
                        GraphicsUtil.drawImage(graphics, uiBoard1Image, hudX, 0);
                        GraphicsUtil.drawImageClip(graphics, uiWord1Image, hudX + 25, 7, 0, 0, 26, 13);
                        GraphicsUtil.drawImageClip(graphics, uiWord1Image, hudX + 75, 7, 26, 0, 26, 13);
                        // highestBid and multiplier sit right of their two label clips, 50 pixels
                        // apart like the labels.
                        GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.highestBid, hudX + 53, 9, 7, 9, 1, false, 0);
                        GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.multiplier, hudX + 103, 9, 7, 9, 1, false, 0);

                        // turnStates 1 to 3 show the hand codes face down unless haste is set,
                        // turnStates 4 to 7 always show them face up, and other states show
                        // nothing here.
                        switch (gameState.turnState) {
                            case 1:
                            case 2:
                            case 3:
                                if (!gameState.haste) {
                                    for (int i = 0; i < gameState.bottomCards.length; i++) {
                                        int cardSpacing = spacing;
                                        GraphicsUtil.drawImage(graphics, cardBackImage, hudX + 125 + i * cardSpacing, 0);
                                    }
                                    break;
                                }
                                for (int i = 0; i < gameState.bottomCards.length; i++) {
                                    int cardSpacing = spacing;
                                    drawCard(gameState.bottomCards[i], hudX + 125 + i * cardSpacing, 0);
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                for (int i = 0; i < gameState.bottomCards.length; i++) {
                                    int cardSpacing = spacing;
                                    drawCard(gameState.bottomCards[i], hudX + 125 + i * cardSpacing, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        // Card counts for seats 0..3: turnState 1 shows count and every
                        // other state cardCount. Seat 3 is read only in mode 2, so games with
                        // three seats never touch actors[3].
                        int[] statusList;
                        if (gameState.turnState == 1) {
                            statusList = new int[]{gameState.actors[0].count, gameState.actors[1].count, gameState.actors[2].count,
                                    gameState.mode == 2 ? gameState.actors[3].count : 0};
                        } else {
                            statusList = new int[]{gameState.actors[0].cardCount, gameState.actors[1].cardCount, gameState.actors[2].cardCount,
                                    gameState.mode == 2 ? gameState.actors[3].cardCount : 0};
                        }

                        GraphicsUtil.drawImage(graphics, mapDeskImage, 240 - mapDeskImage.getWidth() >> 1, 138);
                        // Opponent counts are capped at 20 because the fan below covers at most
                        // two copies of cardNpcImage.
                        if (statusList[1] > 20) {
                            statusList[1] = 20;
                        }
                        if (statusList[2] > 20) {
                            statusList[2] = 20;
                        }
                        // fanned card backs of the right-hand opponent
                        if (statusList[1] > 0) {
                            if (statusList[1] > 20) {
                                statusList[1] = 20;
                            }
                            // For n cards from 1 to 10 only part of cardNpcImage is shown: clip width
                            // 24 + 2(n - 1), clip height 7 + 2(n - 1), from source offset 2(10 -
                            // n). With n = 4 that is a 30×13 clip from offset 12, placed at x 164
                            // and y 240 - 6 - 46 = 188.
                            int arcHeight = 5 + (statusList[1] << 1);
                            int clipWidth = 24 + (statusList[1] - 1 << 1);
                            int clipHeight = 7 + (statusList[1] - 1 << 1);
                            if (statusList[1] < 11) {
                                GraphicsUtil.drawImageDirectClip(graphics, cardNpcImage, 168 - statusList[1], (240 - (arcHeight >> 1)) - 46, 10 - statusList[1] << 1, 10 - statusList[1] << 1, clipWidth, clipHeight, 8192);
                            } else if (statusList[1] < 21) {
                                GraphicsUtil.drawImageDirect(graphics, cardNpcImage, 168 - (statusList[1] - 10 << 1) - (20 - statusList[1]), (240 - (arcHeight >> 1)) - 46, 8192);
                                GraphicsUtil.drawImageDirect(graphics, cardNpcImage, 168 - (20 - statusList[1]), (240 - ((5 + (20 - statusList[1] << 1)) >> 1)) - 46, 8192);
                            }
                        }
                        // fanned card backs of the left-hand opponent
                        if (statusList[2] > 0) {
                            if (statusList[2] > 20) {
                                statusList[2] = 20;
                            }
                            // Mirror of the right-hand fan: the clip starts at source x 0 and the
                            // fan is drawn unflipped from x 30 + (20 - n), so n = 4 places it at x
                            // 46.
                            int arcHeight = 5 + (statusList[2] << 1);
                            int clipWidth = 24 + (statusList[2] - 1 << 1);
                            int clipHeight = 7 + (statusList[2] - 1 << 1);
                            if (statusList[2] < 11) {
                                GraphicsUtil.drawImageClip(graphics, cardNpcImage, 30 + (20 - statusList[2]), (240 - (arcHeight >> 1)) - 46, 0, 10 - statusList[2] << 1, clipWidth, clipHeight);
                            } else if (statusList[2] < 21) {
                                GraphicsUtil.drawImage(graphics, cardNpcImage, 30 + (statusList[2] - 10 << 1) + (20 - statusList[2]), (240 - (arcHeight >> 1)) - 46);
                                GraphicsUtil.drawImage(graphics, cardNpcImage, 30 + (20 - statusList[2]), (240 - ((5 + (20 - statusList[2] << 1)) >> 1)) - 46);
                            }
                        }

                        // Each non-null track is drawn and advanced, then switched to the
                        // animation that matches its seat's currentState.
                        AnimationTrack box = null;
                        for (int trackIndex = 0; trackIndex <= mapSprites.length - 1; trackIndex++) {
                            if ((box = mapSprites[trackIndex]) == null) {
                                continue;
                            }
                            int trackX = box.posX;
                            int trackY = box.posY;
                            // The frame is drawn before nextFrame runs, so the frame shown is
                            // always the one from before the advance.
                            box.sprite.draw(trackX, trackY, box.flipFlags[0], box.flipFlags[1], box.currentFrame);
                            box.nextFrame(false);
                            int wantedAnim = 0;
                            switch (gameState.actors[box.spriteType].currentState) {
                                case 0:
                                    wantedAnim = 1;
                                    break;
                                case 1:
                                    wantedAnim = 2;
                                    break;
                                case 2:
                                    // currentState 2 re-rolls on every frame, so while it lasts the
                                    // track switches between animations 3 and 4 whenever the roll
                                    // differs from the one playing.
                                    if (GraphicsUtil.randomInt(1) == 0) {
                                        wantedAnim = 3;
                                    } else {
                                        wantedAnim = 4;
                                    }
                                    break;
                                case 3:
                                    wantedAnim = 0;
                                    break;
                                default:
                                    break;
                            }
                            // setAnimation is called only on a change, so a running animation is
                            // not restarted on every frame.
                            if (box.animIndex != wantedAnim) {
                                box.setAnimation(wantedAnim, 1);
                            }

                        }

                        // The right-hand opponent's panel sits at x 203, with its capped count and
                        // a small clip of uiWord1Image inside; the left-hand panel repeats the
                        // layout at x 0.
                        GraphicsUtil.drawImageDirect(graphics, uiBoard2Image, 203, 26, 8192);
                        GraphicsUtil.drawNumber(graphics, uiNumberImage, statusList[1], 220, 34, 7, 9, 1, false, 1);
                        GraphicsUtil.drawImageClip(graphics, uiWord1Image, 228, 34, 53, 2, 10, 9);
                        GraphicsUtil.drawImage(graphics, uiBoard2Image, 0, 26);
                        GraphicsUtil.drawNumber(graphics, uiNumberImage, statusList[2], 9, 34, 7, 9, 1, false, 1);
                        GraphicsUtil.drawImageClip(graphics, uiWord1Image, 17, 34, 53, 2, 10, 9);
                        // A fourth seat panel appears only in mode 2, right-aligned at y 160 and
                        // drawn with the same last argument as the right-hand panel.
                        if (gameState.mode == 2) {
                            int panelX = 240 - uiBoard2Image.getWidth();
                            GraphicsUtil.drawImageDirect(graphics, uiBoard2Image, panelX, 160, 8192);
                            GraphicsUtil.drawNumber(graphics, uiNumberImage, statusList[3], panelX + 19, 168, 7, 9, 1, false, 1);
                            GraphicsUtil.drawImageClip(graphics, uiWord1Image, panelX + 27, 168, 53, 2, 10, 9);
                            if (gameState.skillsOn) {
                                for (int i = 0; i < gameState.actors[3].cardCount; i++) {
                                    GraphicsUtil.drawImage(graphics, uiSkillPointImage, panelX + 11 + i * 9, 185);
                                }
                            }
                        }
                        // With skillsOn each opponent's cardCount is shown as small backs 9
                        // pixels apart: the right seat's row grows leftward from the right edge,
                        // the left seat's rightward from x 1.
                        if (gameState.skillsOn) {
                            for (int i = 0; i < gameState.actors[1].cardCount; i++) {
                                int iconX = 239 - uiSkillPointImage.getWidth() - i * 9;
                                int iconY = 51;
                                GraphicsUtil.drawImage(graphics, uiSkillPointImage, iconX, iconY);
                            }

                            for (int i = 0; i < gameState.actors[2].cardCount; i++) {
                                int iconX = 1 + i * 9;
                                int iconY = 51;
                                GraphicsUtil.drawImage(graphics, uiSkillPointImage, iconX, iconY);
                            }
                        }

                        switch (gameState.turnState) {
                            case 1:
                                {
                                    // The deck stack grows by one card for every 10 units of
                                    // dealLeft in mode 1, or every 20 otherwise: dealLeft = 35 in
                                    // mode 1 gives time 3 and four cards at y 192, 190, 188 and
                                    // 186.
                                    int time;
                                    if (gameState.mode == 1) {
                                        time = dealLeft / 10;

                                    } else {
                                        time = dealLeft / 20;
                                    }
                                    int offsetX = 0;
                                    int offsetY = 0;
                                    // dealSeat 0 shifts the moving card 10 left and 30 down, 1
                                    // shifts it 45 right, 2 shifts it 45 left, and 3 shifts it 45
                                    // right and 30 down; other values leave it centred at y 192.
                                    switch (dealSeat) {
                                        case 0:
                                            offsetY = 30;
                                            offsetX = -10;
                                            break;
                                        case 1:
                                            offsetX = 45;
                                            break;
                                        case 2:
                                            offsetX = -45;
                                            break;
                                        case 3:
                                            offsetX = 45;
                                            offsetY = 30;
                                            break;
                                        default:
                                            break;
                                    }
                                    GraphicsUtil.drawImage(graphics, cardDealImage, 120 - (cardDealImage.getWidth() / 2) + offsetX, offsetY + 192);
                                    for (int i = 0; i < time + 1; i++) {
                                        GraphicsUtil.drawImage(graphics, cardDealImage, 120 - (cardDealImage.getWidth() / 2), 192 - (i << 1));
                                    }
                                }
                                break;
                            // Bid choice for the human seat: option 0 is always offered, plus
                            // every option above the current highestBid.
                            case 3:
                                if (!gameState.animating) {
                                    if (!gameState.pendingTurn && gameState.currentActor == 0) {
                                        // rowWidth works out to 37 * waitFrames + 1; with
                                        // waitFrames 3 it is 112, so the boxes start at 100 - 56 =
                                        // 44 and step 37 to 81 and 118.
                                        int rowWidth = -(gameState.waitFrames - 1) + gameState.waitFrames * 38;
                                        int shown = 0;
                                        for (int option = 0; option < 4; option++) {
                                            if (option == 0 || option > gameState.highestBid) {
                                                int optionX = 100 - (rowWidth >> 1) + shown * 37;
                                                GraphicsUtil.drawImage(graphics, uiBoard3Image, optionX, 168);
                                                // Options 1 to 3 show a 13-pixel glyph from source x
                                                // (option - 1) * 13 plus the glyph at source x 65;
                                                // option 0 uses a single 26-pixel-wide glyph from
                                                // source x 39.
                                                if (option > 0) {
                                                    GraphicsUtil.drawImageClip(graphics, uiWord2Image, optionX + 6, 174, (option - 1) * 13, 0, 13, 13);
                                                    GraphicsUtil.drawImageClip(graphics, uiWord2Image, optionX + 20, 174, 65, 0, 13, 13);
                                                } else {
                                                    GraphicsUtil.drawImageClip(graphics, uiWord2Image, optionX + 6, 174, 39, 0, 26, 13);
                                                }

                                                if (gameState.selectedIndex == option) {
                                                    GraphicsUtil.drawImage(graphics, arrowImage, optionX + 10, 152);
                                                }

                                                shown++;
                                            }
                                        }
                                        // Breaks out of the turnState switch, so the actor panel
                                        // is not drawn while the human is choosing.
                                        break;
                                    }
                                    if (gameState.pendingTurn) {
                                        drawPlayerPanel(gameState.currentActor, 1);
                                    }
                                }
                                break;
                            case 5:
                                // A selectedActor of -1 means no panel is drawn.
                                if (gameState.selectedActor != -1) {
                                    drawPlayerPanel(gameState.selectedActor, 0);
                                }
                                break;
                            default:
                                break;
                        }

                        // the player's own hand, in two rows when it holds more than 20 cards
                        if (statusList[0] > 20) {
                            // Above 20 cards, cards 20 and up form a second row 18 pixels higher
                            // and right-aligned near x 237: 25 cards give rowWidth 70, placing
                            // cards 20 to 24 at x 167 through 211.
                            int rowWidth = (statusList[0] - 20) * 11 + 15;
                            for (int k5 = 20; k5 < statusList[0]; k5++) {
                                int cardY;
                                // A selected card rises 5 pixels (y 260 instead of 265); a null
                                // selectedFlags counts as nothing selected.
                                if (gameState.selectedFlags != null && gameState.selectedFlags[k5]) {
                                    cardY = 260;
                                } else {
                                    cardY = 265;
                                }
                                drawCard(gameState.actors[0].cards[k5], 237 - rowWidth + (k5 - 20) * 11, cardY - 18);
                            }

                            for (int k5 = 0; k5 < 20; k5++) {
                                int cardY;
                                if (gameState.selectedFlags != null && gameState.selectedFlags[k5]) {
                                    cardY = 260;
                                } else {
                                    cardY = 265;
                                }
                                drawCard(gameState.actors[0].cards[k5], 2 + k5 * 11, cardY);
                            }
                            // lift gives the arrow the same 5-pixel rise so it stays above a
                            // raised card.
                            int lift = 0;
                            if (gameState.selectedFlags != null && gameState.selectedFlags[gameState.selectedIndex]) {
                                lift = -5;
                            }
                            // The arrow appears only on the human's own turn in turnState 5, while
                            // no turn is ending and the score board is hidden.
                            if (!gameState.endingTurn && gameState.currentActor == 0 && gameState.turnState == 5 && !gameState.scoreBoardShown) {
                                // Indexes 20 and up point into the upper row, so the arrow sits 33
                                // pixels above the base instead of 15.
                                if (gameState.selectedIndex > 19) {
                                    GraphicsUtil.drawImage(graphics, arrowImage, 237 - rowWidth + (gameState.selectedIndex - 20) * 11 - 2, lift + 265 - 33);
                                } else {
                                    GraphicsUtil.drawImage(graphics, arrowImage, 2 + gameState.selectedIndex * 11 - 2, lift + 265 - 15);
                                }
                            }
                        } else {
                            // A single row is centred on the screen: 10 cards give rowWidth 125
                            // and a start of (240 - 125) >> 1 = 57, so the cards span x 57 to 156.
                            int rowWidth = statusList[0] * 11 + 15;
                            for (int k9 = 0; k9 < statusList[0]; k9++) {
                                int cardY;
                                if (gameState.selectedFlags != null && gameState.selectedFlags[k9]) {
                                    cardY = 260;
                                } else {
                                    cardY = 265;
                                }
                                drawCard(gameState.actors[0].cards[k9], (240 - rowWidth >> 1) + k9 * 11, cardY);
                            }

                            int lift = 0;
                            if (gameState.selectedFlags != null && gameState.selectedFlags[gameState.selectedIndex]) {
                                lift = -5;
                            }
                            if (!gameState.endingTurn && gameState.currentActor == 0 && gameState.turnState == 5 && !gameState.scoreBoardShown) {
                                GraphicsUtil.drawImage(graphics, arrowImage, (240 - rowWidth >> 1) + gameState.selectedIndex * 11 - 2, lift + 265 - 15);
                            }
                        }

                        // uiLordImage marks the seat held in landlord: 0 at the bottom, 1 on the
                        // right, 2 on the left, 3 at the top; other values draw no marker.
                        switch (gameState.landlord) {
                            case 0:
                                GraphicsUtil.drawImage(graphics, uiLordImage, 110, 303);
                                break;
                            case 1:
                                GraphicsUtil.drawImage(graphics, uiLordImage, 221, 53);
                                break;
                            case 2:
                                GraphicsUtil.drawImage(graphics, uiLordImage, 0, 53);
                                break;
                            case 3:
                                GraphicsUtil.drawImage(graphics, uiLordImage, 106, 32);
                                break;
                            default:
                                break;
                        }
                        // A seat gets uiSkillBanImage when it has passed, or when guarding is on and
                        // it is not the guardIndex seat; seat 3 is checked only in mode 2.
                        if (gameState.skillsOn) {
                            if (gameState.actors[0].frozen || (gameState.guarding && gameState.guardIndex != 0)) {
                                GraphicsUtil.drawImage(graphics, uiSkillBanImage, 112, 220);
                            }
                            if (gameState.actors[1].frozen || (gameState.guarding && gameState.guardIndex != 1)) {
                                GraphicsUtil.drawImage(graphics, uiSkillBanImage, 195, 150);
                            }
                            if (gameState.actors[2].frozen || (gameState.guarding && gameState.guardIndex != 2)) {
                                GraphicsUtil.drawImage(graphics, uiSkillBanImage, 30, 150);
                            }
                            if (gameState.mode == 2 && (gameState.actors[3].frozen || (gameState.guarding && gameState.guardIndex != 3))) {
                                GraphicsUtil.drawImage(graphics, uiSkillBanImage, 112, 130);
                            }
                        }

                        if (gameState.comboOwner != -1 && gameState.lastCombo != null) {
                            // Played cards sit 11 pixels apart like the hand; for seats 1 and 3
                            // the row starts at 210 - comboWidth, so its last card always begins
                            // at x 184 whatever the length.
                            int comboWidth = gameState.lastCombo.length * 11 + 15;
                            int comboX = 0;
                            int comboY = 0;
                            switch (gameState.comboOwner) {
                                case 0:
                                    comboX = 240 - comboWidth >> 1;
                                    comboY = 185;
                                    break;
                                case 1:
                                    comboX = 210 - comboWidth;
                                    comboY = 150;
                                    break;
                                case 2:
                                    comboX = 30;
                                    comboY = 150;
                                    break;
                                case 3:
                                    comboX = 210 - comboWidth;
                                    comboY = 185;
                                    break;
                                default:
                                    break;
                            }
                            for (int i7 = 0; i7 < gameState.lastCombo.length; i7++) {
                                drawCard(gameState.lastCombo[i7], comboX + i7 * 11, comboY);
                            }

                            // The energy number climbs one pixel for every two ticks of energyTimer; its
                            // x position and last argument are chosen per seat.
                            if (gameState.energyShown) {
                                int align = 0;
                                switch (gameState.comboOwner) {
                                    case 0:
                                        comboX = 120;
                                        align = 1;
                                        break;
                                    case 1:
                                        comboX = 210;
                                        align = 2;
                                        break;
                                    case 2:
                                        comboX = 30;
                                        align = 0;
                                        break;
                                    case 3:
                                        comboX = 120;
                                        align = 1;
                                        break;
                                    default:
                                        break;
                                }
                                GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.energyGain, comboX, comboY - (gameState.energyTimer >> 1), 7, 9, 0, true, align);
                            }
                        }

                        if (gameState.busy && gameState.chatterOn) {
                            String[] lines = gameState.messageLines;
                            byte code = gameState.pendingActor;
                            if (gameState.busy && gameState.chatterOn) {
                                int offsetY = 0;
                                int xOffset = 0;
                                // The box height includes a 20-pixel margin around the text lines;
                                // seat 0 with two 16-pixel lines gives 52.
                                int boxHeight = lines.length * GraphicsUtil.fontHeight + 20;
                                int arrowX = 0;
                                int flip = 0;
                                // pendingActor picks the bubble's left edge, base y and tail x;
                                // seats 1 and 3 also pass a nonzero flag for the tail image, and
                                // other codes leave every value at 0.
                                switch (code) {
                                    case 0:
                                        xOffset = 70;
                                        offsetY = 230;
                                        arrowX = 57;
                                        break;
                                    case 1:
                                        xOffset = 78;
                                        offsetY = 77;
                                        arrowX = 160;
                                        flip = 8192;
                                        break;
                                    case 2:
                                        xOffset = 70;
                                        offsetY = 77;
                                        arrowX = 57;
                                        break;
                                    case 3:
                                        xOffset = 78;
                                        offsetY = 230;
                                        arrowX = 160;
                                        flip = 8192;
                                        break;
                                    default:
                                        break;
                                }
                                offsetY -= (boxHeight - 35);
                                drawFrame(xOffset, offsetY, 92, boxHeight);
                                for (int i = 0; i < lines.length; i++) {
                                    GraphicsUtil.drawText(graphics, lines[i], xOffset + 10, offsetY + 10 + i * GraphicsUtil.fontHeight, 0, 0);
                                }
                                GraphicsUtil.drawImageDirect(graphics, speakArrowImage, arrowX, offsetY + boxHeight - 6, flip);
                            }
                        }

                        if (gameState.skillKind == 9) {
                            drawDialog(100);
                        } else {
                            drawDialog(150);
                        }
                        // For skills of kind 1 or 2, the first spriteIndex 12 actor that has
                        // finished is reset, finishBombEffect is called and the special actor is
                        // removed; the loop stops there, so this happens at most once per frame.
                        if (gameState.skillOpen) {
                            switch (gameState.skillKind) {
                                case 1:
                                case 2:
                                    for (int k20 = 0; k20 < mapEffects.length; k20++) {
                                        if (mapEffects[k20].spriteIndex == 12 && mapEffects[k20].isDone()) {
                                            mapEffects[k20].setFrame(0, -1);
                                            gameState.finishBombEffect();
                                            removeSpecialActor(12);
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // bannerStep 1 to 7 slides the banner left from x 213 to 69 in 24-pixel steps,
                        // 8 to 14 hold it at 45, and from 15 it moves off left 50 pixels per step
                        // (15 gives -10). It is drawn only while bannerStep is below 11, and actionKind
                        // has to be at least 1.
                        if (gameState.animating) {
                            int bannerX;
                            if (bannerStep <= 7) {
                                bannerX = 213 - (bannerStep - 1) * 24;
                            } else if (bannerStep == 8) {
                                bannerX = 45;
                            } else if (bannerStep == 9) {
                                bannerX = 45;
                            } else if (bannerStep <= 14) {
                                bannerX = 45;
                            } else {
                                bannerX = 40 - (bannerStep - 14) * 50;
                            }
                            if (bannerStep < 11) {
                                GraphicsUtil.drawImage(graphics, skillIcons[gameState.actionKind - 1], bannerX + 32 + listWidths[gameState.actionKind - 1], 125 + listOffsetX[gameState.actionKind - 1]);
                            }
                        }

                        // The results panel enters from the right: its left edge is 240 - scoreBoardSlide,
                        // so scoreBoardSlide 240 shows it at x 0.
                        int boardX = 240 - scoreBoardSlide;
                        if (gameState.scoreBoardShown) {
                            GraphicsUtil.drawImage(graphics, scoreBoardImage, boardX, 80);
                            // In turnState 7 one of two 32-pixel bands of scoreWordImage is shown:
                            // the top band when seat 0 won, or another seat than the landlord
                            // won while seat 0 is not the landlord, and the bottom band otherwise.
                            if (gameState.turnState == 7) {
                                if (gameState.winner == 0 || (gameState.winner != gameState.landlord && gameState.landlord != 0)) {
                                    GraphicsUtil.drawImageClip(graphics, scoreWordImage, boardX + 75, 68, 0, 0, 91, 32);
                                } else {
                                    GraphicsUtil.drawImageClip(graphics, scoreWordImage, boardX + 75, 68, 0, 32, 91, 32);
                                }
                            }
                            // One 23-pixel row per seat up to actorCount: a name label from
                            // nameImages[2] at band (character - 1) * 13, then bombs, totalScore and
                            // score; the boolean passed is true for a nonzero totalScore and for a
                            // negative score.
                            for (int i = 0; i < gameState.actorCount; i++) {
                                GraphicsUtil.drawImageClip(graphics, nameImages[2], boardX + 16, 125 + i * 23, 0, (gameState.actors[i].character - 1) * 13, 49, 13);
                                GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[i].bombs, boardX + 92, 128 + i * 23, 7, 9, 0, false, 1);
                                if (gameState.actors[i].totalScore != 0) {
                                    GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[i].totalScore, boardX + 144, 128 + i * 23, 7, 9, 0, true, 1);
                                } else {
                                    GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[i].totalScore, boardX + 144, 128 + i * 23, 7, 9, 0, false, 1);
                                }
                                if (gameState.actors[i].score < 0) {
                                    GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[i].score, boardX + 195, 128 + i * 23, 7, 9, 0, true, 1);
                                } else {
                                    GraphicsUtil.drawNumber(graphics, uiNumberImage, gameState.actors[i].score, boardX + 195, 128 + i * 23, 7, 9, 0, false, 1);
                                }
                            }
                        }
                    }

                    // full-screen skill animations on a black background
                    for (int j = 0; j <= (mapEffects.length - 1); j++) {
                        Actor actor;
                        if ((actor = mapEffects[j]) == null) {
                            continue;
                        }
                        // Only actors with flipFlags[3] set are shown, and each clears the whole
                        // screen to black first, so when several are active only the last one
                        // drawn stays visible.
                        if (!actor.flipFlags[3]) {
                            continue;
                        }
                        int actorX = actor.posX;
                        int actorY = actor.posY;

                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 240, 320);

                        // Frame data is bound the first time an actor is drawn without an image.
                        if (actor.spriteData.image == null) {
                            actor.spriteData.bindFrame(actor.spriteIndex);
                        }

                        actor.spriteData.draw(actorX, actorY, actor.flipFlags[0], actor.flipFlags[1], actor.frame);

                        // A frame of -1 or negative ticks freezes the actor. Otherwise
                        // ticks counts up to getStepTicks(animIndex, step), then step moves on
                        // and the new frame is the low byte of getStepFrame; after the last of
                        // stepCounts[animIndex] steps it wraps to 0 and sets done.
                        int frame = 0;
                        if (actor.frame == -1 || actor.ticks < 0) {
                            frame = actor.frame;
                        } else {
                            actor.ticks++;
                            if (actor.ticks < actor.spriteData.getStepTicks(actor.animIndex, actor.step)) {
                                frame = actor.frame;
                            } else {
                                actor.step++;
                                if (actor.step >= actor.spriteData.stepCounts[actor.animIndex]) {
                                    actor.step = 0;
                                    actor.done = true;
                                }
                                actor.frame = actor.spriteData.getStepFrame(actor.animIndex, actor.step) & 255;
                                actor.ticks = 0;
                                frame = actor.frame;
                            }
                        }
                        // A finished animation is hidden, and applySkill runs unless the sprite is
                        // 11 or 12; sprite 12 is the one the skillOpen check above looks for.
                        if (actor.isDone()) {
                            actor.flipFlags[3] = false;
                            if (actor.spriteIndex != 12 && actor.spriteIndex != 11) {
                                gameState.applySkill();

                            }
                        }
                    }

                    // Drawn last in the table state, so the buttons sit above the board and any
                    // skill animation.
                    drawMenuButtons();
                    break;


                case 4:
                    {
                        // While locked, only the textBlocks[0] lines and the menu buttons
                        // are drawn, ending one line plus 10 pixels above the centred line; with
                        // three 16-pixel lines the rows sit at y 78, 94 and 110.
                        if (gameState.locked) {
                            for (int h2 = 0; h2 < gameState.textBlocks[0].length; h2++) {
                                GraphicsUtil.drawText(graphics,
                                        gameState.textBlocks[0][h2],
                                        240 >> 1,
                                        (320 - GraphicsUtil.fontHeight >> 1) - 10 - GraphicsUtil.fontHeight - gameState.textBlocks[0].length * GraphicsUtil.fontHeight + h2 * GraphicsUtil.fontHeight,
                                        12698378,
                                        17);
                            }
                            drawMenuButtons();
                            break;
                        }
                        GraphicsUtil.drawImage(graphics, backgroundImage, 0, 0);

                        // The MIDP anchor TOP|HCENTER centres modeBoardImage on x 120, 5 pixels
                        // below boardTopImage; the bottom piece is then placed so its lower edge
                        // lines up with the middle piece's.
                        graphics.drawImage(modeBoardImage, 120, boardTopImage.getHeight() + 5, 0x10 | 0x1);

                        GraphicsUtil.drawImage(graphics, boardTopImage, 0, 0);
                        GraphicsUtil.drawImage(graphics, boardBottomImage, 0, boardTopImage.getHeight() + 5 + modeBoardImage.getHeight() - boardBottomImage.getHeight());
                        // The banner goes in both bottom corners; the right-hand copy is drawn
                        // through drawImageDirect with 8192 as its last argument.
                        GraphicsUtil.drawImage(graphics, cloudImage, 0, 320 - cloudImage.getHeight());
                        GraphicsUtil.drawImageDirect(graphics, cloudImage, 240 - cloudImage.getWidth(), 320 - cloudImage.getHeight(), 8192);

                        // The title is drawn first in black, 2 pixels right and 3 pixels lower,
                        // and then the outlined copy goes on top, giving a drop shadow.
                        GraphicsUtil.drawText(graphics, "选择模式", 122, boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1), 0, 0x10 | 0x1);
                        GraphicsUtil.drawOutlinedText(graphics, "选择模式", 120, boardTopImage.getHeight() / 2 - (GraphicsUtil.fontHeight >> 1) - 3, 16766571, 3943168, 0x10 | 0x1);

                        int menuX1 = 0;
                        int menuY1 = 0;
                        int menuX2 = 0;
                        int menuY2 = 0;
                        int arrowS1 = 0;
                        int arrowS2 = 0;

                        // Without a save the first button is right-aligned inside the board and
                        // the second left-aligned; with a save the sides swap, and so do the arrow
                        // arguments 270 and 90. Rows sit at one and three fifths of (middle -
                        // bottom) using integer division: 150 gives 30 and 90.
                        if (!gameState.menuOpen) {
                            menuX1 = 240 - (240 - modeBoardImage.getWidth()) / 2 - modeWordImage.getWidth();
                            menuY1 = boardTopImage.getHeight() + 5 + (modeBoardImage.getHeight() - boardBottomImage.getHeight()) / 5;

                            menuX2 = (240 - modeBoardImage.getWidth()) / 2;
                            menuY2 = boardTopImage.getHeight() + 5 + (modeBoardImage.getHeight() - boardBottomImage.getHeight()) / 5 * 3;

                            arrowS1 = 270;
                            arrowS2 = 90;

                        } else {
                            menuX1 = (240 - modeBoardImage.getWidth()) / 2;
                            menuY1 = boardTopImage.getHeight() + 5 + (modeBoardImage.getHeight() - boardBottomImage.getHeight()) / 5;

                            menuX2 = 240 - (240 - modeBoardImage.getWidth()) / 2 - modeWordImage.getWidth();
                            menuY2 = boardTopImage.getHeight() + 5 + (modeBoardImage.getHeight() - boardBottomImage.getHeight()) / 5 * 3;

                            arrowS1 = 90;
                            arrowS2 = 270;
                        }

                        // Indexes 0 and 1 follow mode (1 or 2), indexes 2 and 3 follow playStyle
                        // (1 or 2) through playStyle + 1, and 4 and 5 replace both when a saved
                        // game exists.
                        String[] cnstr = { "单幅模式", "双幅模式", "剧情模式", "自由模式", "继续游戏", "重新开始"};

                        GraphicsUtil.drawImage(graphics, modeWordImage, menuX1, menuY1);
                        graphics.setFont(GraphicsUtil.defaultFont);
                        if (!gameState.menuOpen) {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[gameState.mode - 1], menuX1 + 30, menuY1 + modeWordImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        } else {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[4], menuX1 + 30, menuY1 + modeWordImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        }

                        GraphicsUtil.drawImageDirect(graphics, modeWordImage, menuX2, menuY2, 8192);

                        if (!gameState.menuOpen) {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[gameState.playStyle - 1 + 2], menuX2 + 30, menuY2 + modeWordImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        } else {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[5], menuX2 + 30, menuY2 + modeWordImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        }

                        int menuBlink1 = 0;
                        int menuItemXOff = 0;
                        int menuItemYOff = 0;

                        // step 0 or 1 picks which button the arrows frame; any other
                        // value leaves them at the origin.
                        if (gameState.step == 0) {
                            menuItemXOff = menuX1;
                            menuItemYOff = menuY1;
                        } else if (gameState.step == 1) {
                            menuItemXOff = menuX2;
                            menuItemYOff = menuY2;
                        }

                        // On frames divisible by 5 the left arrow moves 2 pixels further left and
                        // the right arrow 2 pixels further right.
                        if (gameState.tick % 5 == 0) {
                            menuBlink1 = 2;
                        }

                        if (gameState.step == 0) {
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 - menuBlink1 - 10, menuItemYOff + modeWordImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS1);
                            // The right arrow's x adds the label's character count times the width
                            // of one full-width glyph, so the spacing fits labels made only of
                            // such characters.
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 + menuBlink1 - 10 + cnstr[!gameState.menuOpen ? gameState.playStyle - 1 + 2 : 5].length() * GraphicsUtil.defaultFont.stringWidth("王") + arrowImage.getWidth(), menuItemYOff + modeWordImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS2);
                        } else {
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 - menuBlink1 - 10, menuItemYOff + modeWordImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS1);
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 + menuBlink1 - 10 + cnstr[!gameState.menuOpen ? gameState.playStyle - 1 + 2 : 5].length() * GraphicsUtil.defaultFont.stringWidth("王") + arrowImage.getWidth(), menuItemYOff + modeWordImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS2);
                        }

                        if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                            int index = 0;
                            if (gameState.tick % 5 == 0) {
                                index = 14;
                            }
                            GraphicsUtil.drawImageClip(graphics, dialogButtonImage, 207, 244, index, 0, 14, 14);
                        }
                        drawScrollList(5);
                        drawMenuButtons();
                    }
                    break;

                // States 5, 6, 8, 9 and 12 to 15 are drawn entirely by helper methods; 14 and 15
                // share drawStoryDialogue.
                case 5:
                    drawStoryMap();
                    break;
                case 6:
                    drawCharacterSelect();

                    break;
                case 8:
                    drawMainMenu();
                    break;

                case 9:
                    drawSettingsMenu();
                    break;


                // Help (10) and about (11) share one layout and differ only in the title and the
                // scroll list id, 1 or 2.
                case 10:
                    GraphicsUtil.drawImage(graphics, helpImage, 0, 0);
                    drawMenuButtons();
                    GraphicsUtil.drawOutlinedText(graphics, "游戏帮助", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                    drawScrollList(1);
                    break;


                case 11:
                    GraphicsUtil.drawImage(graphics, helpImage, 0, 0);
                    drawMenuButtons();
                    GraphicsUtil.drawOutlinedText(graphics, "游戏关于", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                    drawScrollList(2);
                    break;

                case 12:
                    drawLoading();
                    break;
                case 13:
                    drawRanking();
                    break;
                case 14:
                    drawStoryDialogue();
                    break;
                case 15:
                    drawStoryDialogue();
                    break;

                case 16:
                    {
                        GraphicsUtil.drawImage(graphics, helpImage, 0, 0);
                        drawMenuButtons();
                        GraphicsUtil.drawOutlinedText(graphics, "开启宝盒", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // Centres the label block: each row takes fontHeight + 10, so two labels
                        // with a 16-pixel font give (320 - 52) >> 1 = 134, plus 13 makes 147, with
                        // rows at 147 and 173.
                        int yOffset = (320 - (GraphicsUtil.fontHeight + 10) * menuLabels.length >> 1) + 13;
                        for (int i = 0; i < menuLabels.length; i++) {
                            int fgFront, fgShadow;
                            // The highlighted entry is drawn white on black; the others use the
                            // same two colours as the title.
                            if (menuIndex == i) {
                                fgFront = 0xFFFFFF;
                                fgShadow = 0;
                            } else {
                                fgFront = 15856442;
                                fgShadow = 8599592;
                            }
                            GraphicsUtil.drawOutlinedText(graphics, menuLabels[i], 120, yOffset + i * (GraphicsUtil.fontHeight + 10), fgFront, fgShadow, 17);
                        }
                    }
                    break;
                case 17:
                    {
                        // Loaded on first use and then kept in the field, so states 17 and 18
                        // share one copy.
                        if (backgroundPhoto == null) {
                            backgroundPhoto = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, backgroundPhoto, 0, 0);
                        drawMenuButtons();
                        // 160 - fontHeight puts the question one line above the middle of the
                        // screen.
                        int yOffset = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawOutlinedText(graphics, "确认返回主菜单?", 120, yOffset, 15856442, 8599592, 17);
                        // Soft-key labels go in the bottom corners, 2 pixels in from the side
                        // edges and from the bottom.
                        GraphicsUtil.drawOutlinedText(graphics, "确定", 0 + 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawOutlinedText(graphics, "取消", 240 - 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                    }
                    break;
                case 18:
                    {
                        if (backgroundPhoto == null) {
                            backgroundPhoto = GraphicsUtil.loadImage("wlb_Beck");
                        }
                        GraphicsUtil.drawImage(graphics, backgroundPhoto, 0, 0);
                        drawMenuButtons();
                        int yOffset = 160 - GraphicsUtil.fontHeight;
                        GraphicsUtil.drawOutlinedText(graphics, "确认退出游戏?", 120, yOffset, 15856442, 8599592, 17);
                        GraphicsUtil.drawOutlinedText(graphics, "确定", 0 + 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
                        GraphicsUtil.drawOutlinedText(graphics, "取消", 240 - 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 24);
                    }
                    break;
                default:
                    break;
            }

            // Runs after every state screen, so it paints over whatever the state drew; only the
            // payment and pause branches skip it.
            drawTransition();
        }
        g.setColor(0xFF0000);
    }}
