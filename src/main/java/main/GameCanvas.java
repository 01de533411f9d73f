/*
 * Acts as the game's screen and resource manager. Drawing goes into a 240x320 off-screen image,
 * and the image sets each game state needs are loaded and freed here. applyState runs a transition
 * in four passes: per-state cleanup, releasing the images of the state being left, preparing data
 * for the new state, and loading its images. Only then does it hand the new state id to gameState.
 * Map sprites live in three static lists (actors, bullets, events) that grow one slot per add and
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
     * Fifteen Sprite objects indexed by the same sprite id (0 to 14) that the actors, bullets and
     * events lists store; a sprite's image is set to null once no list entry uses its id.
     */
    static Sprite[] animations;
    /**
     * Animation tracks for map sprites. The array is null until the first addMapSprite, and every
     * add or remove builds a new array, so indices change whenever an entry is removed.
     */
    static AnimationTrack[] actors;
    /**
     * Effect actors, grown and shrunk like actors; removeMapEffects assumes this array is non-null
     * when it runs.
     */
    static Actor[] bullets;
    /**
     * Map units drawn and animated by updateMapUnits. Removal filters out every unit of a given
     * sprite type at once.
     */
    private static MoveState[] events;
    private Image backgroundImage2;
    private Image blankImage;
    private Image arrowImage;
    private Image boardBottomImage;
    private Image boardTopImage;
    private Image cornerImage;
    private Image bannerImage;
    private Image helpImage;
    private Image buttonStrip;
    private Image backgroundImage;
    private Image modeBoardImage;
    private Image modeWordImage;
    private Image buttonTile;
    private Image freeBackgroundImage;
    private Image frameImage;
    private Image frameHighlight;
    /**
     * Four slots filled by loadTextName: name number n goes into slot n - 1.
     */
    private Image[] cardFaces;
    private Image dialogBoardImage;
    private Image dialogButtonImage;
    private Image mapBackgroundImage;
    private Image titleImage;
    /**
     * Fifteen slots indexed by sprite id. Each slot holds a mapActor image only while a unit,
     * track or effect for that id is being created, and is cleared right after.
     */
    public static Image[] digitImages;
    private Image cardBackImage;
    private Image cardBodyImage;
    private Image arcImage;
    private Image buttonImage;
    private Image frameImage2;
    private Image uiBoard2Image;
    private Image chestImage;
    private Image bossImage;
    private Image buttonImage2;
    private Image cardBackImage2;
    private Image arrowImage2;
    private Image cardDealImage;
    private Image uiBoard3Image;
    private Image bonusImage;
    private Image cursorImage;
    private Image iconImage;
    private Image cardBack;
    private Image bombImage;
    Image buttonSheet;
    private Image skillLightWordImage;
    private Image highlightImage;
    private Image[] comboImages;
    private Image extraImage1;
    private Image extraImage2;
    private Image cornerTop;
    private Image cornerBottom;
    private Image bottomBarImage;
    private int cursorX;
    private int cursorY;
    private int[] cardXs;
    private int[] cardYs;
    private int[] cardWidths;
    private int[] cardHeights;
    private int[] colorTable;
    private int[] baseX;
    private int[] baseY;
    private int[] frameX;
    private int[] frameY;
    private int[] barOffsetX;
    private int[] barOffsetY;
    private boolean hasFirstRow;
    private boolean hasSecondRow;
    private byte[] byteBufferA;
    private byte[] byteBufferB;
    private int choice;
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
    private int[] limits;
    private int[] iconWidths;
    private int[] valueTable;
    private int[] slotsA;
    private int[] slotsB;
    private int[] gridXs;
    private int[] menuItems;
    private int[] cursorLimit;
    private int[] labelXs;
    private int lastIndex = -1;
    private boolean drawLeft = false;
    private boolean drawRight = false;
    private static int animTick = 0;
    private int clipHeight = 0;
    private Image backgroundPhoto;
    private String[] menuLabels = new String[]{"\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd"};
    private int menuIndex = 0;
    private byte optionIndex;
    private boolean introShown;
    private boolean isReady;
    private int cursorIndex;
    private int cursorRow;
    private int cursorCol;
    private int flashTime;
    private int shakeTime;
    private int resetFlag;
    private int frameCounter;
    static int fadeStep;
    private int keyPending;
    private boolean toggleFlag;
    private byte direction;
    public int cursorX2;
    public int cursorY2;
    public byte count;
    public int level;
    public int phase;
    public int countN;
    private int idleTimer;
    public int cursor;
    public byte animPhase;
    private byte comboTimer;
    public int cursorOffsetX;
    public int cursorOffsetY;
    public int scrollOffset;
    static boolean running = true;
    private long frameStart;
    private long frameTime;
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
        GameCanvas canvas = this;
        try {
            animations = new Sprite[15];
            for (int i = 0; i < 15; ++i) {
                // Builds the resource path from the loop index; for example, i = 3 opens
                // "/anim/3.anim".
                DataInputStream stream = new DataInputStream(canvas.getClass().getResourceAsStream(new StringBuffer().append("/anim/").append(i).append(".anim").toString()));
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
        canvas.actors2 = new ScanState[11];
        digitImages = new Image[15];
        canvas.comboImages = new Image[15];
        canvas.cardFaces = new Image[4];
        // Runs the first transition into state 0, which eventually calls prepareInitialState.
        canvas.applyState((byte)0);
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
     * scoreboard when the HUD was shown, then unpauses and clears level and skill data.
     */
    private void resetLevel() {
        this.unloadMapImages();
        if (gameState.mapUnits != null) {
            for (int m = 0; m < gameState.mapUnitCount; ++m) {
                gameState.mapUnits[m].dispose();
                // removeMapSprite subtracts one from its argument, so actorId is used as a 1-based
                // number; actorId 3 removes the track for sprite 2.
                GameCanvas.removeMapSprite((int) gameState.mapUnits[m].actorId);
                // Each slot is cleared after its sprite is removed, and the array itself is
                // dropped after the loop, so a later level starts with mapUnits null.
                gameState.mapUnits[m] = null;
            }
            gameState.mapUnits = null;
        }
        this.unloadSpeakImages();
        this.unloadUiImages();
        this.unloadCardImages();
        int firstPass = 1;
        System.gc();
        int secondPass = 2;
        System.gc();
        // Drops sprite 12's effects and, if no list still uses id 12, its shared image as well.
        GameCanvas.removeSpecialActor(12);
        System.gc();
        gameState.hideMessage();
        gameState.animating = false;
        CardGame.releaseMusic();
        CardGame.stopSfx();
        // The scoreboard is released only when the HUD flag is set; otherwise releaseScoreBoard is
        // not called.
        if (gameState.hudVisible) {
            this.releaseScoreBoard();
        }
        gameState.unpause();
        gameState.clearLevelData();
        gameState.closeSkill();
    }

    /**
     * Does not switch at once. It records the target in CardGame.nextState and calls setState with
     * GraphicsUtil.randomInt(5) + 1 and false.
     */
    private void switchState(byte stateId) {
        CardGame.nextState = stateId;
        this.setState(GraphicsUtil.randomInt(5) + 1, false);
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
                    int nState = 1;
                    System.gc();
                    int eState = 2;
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
        GameCanvas self = this;
        switch (current) {
            // Removes only the first unit of sprite type 14 it finds; that is the unit added when
            // state 1 was entered.
            case 1: {
                for (short l = 0; l < events.length; ++l) {
                    if (events[l].spriteType != 14) continue;
                    GameCanvas.removeMapUnit((short)events[l].spriteType);
                    break;
                }
                break;
            }
            case 2: {
                self.buttonStrip = null;
                self.backgroundImage = null;
                self.frameHighlight = null;
                byte leavingState = current;
                GameCanvas target = self;
                // This inner switch always matches, because leavingState equals 2 here, so skill
                // units 1, 5, 6, 7 and 8 are removed, mirroring the addSkillUnit calls made when
                // state 2 is entered.
                switch (leavingState) {
                    case 2: 
                    case 1: {
                        target.removeSkillUnit((byte)1);
                        target.removeSkillUnit((byte)5);
                        target.removeSkillUnit((byte)6);
                        target.removeSkillUnit((byte)7);
                        target.removeSkillUnit((byte)8);
                    }
                }
                System.gc();
                self.unloadLevelTables(current);
                break;
            }
            case 3: {
                self.unloadLevelTables(current);
                break;
            }
            case 4: {
                self.backgroundImage = null;
                self.arrowImage = null;
                self.boardBottomImage = null;
                self.boardTopImage = null;
                self.bannerImage = null;
                self.dialogButtonImage = null;
                self.cornerImage = null;
                self.modeBoardImage = null;
                self.modeWordImage = null;
                self.unloadLevelTables(current);
                break;
            }
            case 5: {
                self.unloadTextName(1);
                self.unloadTextName(2);
                self.unloadDialogImages();
                break;
            }
            case 6: {
                self.dialogButtonImage = null;
                self.buttonTile = null;
                self.freeBackgroundImage = null;
                self.frameImage = null;
                self.frameHighlight = null;
                self.unloadLevelTables(current);
                break;
            }
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 13: 
            case 16: {
                self.helpImage = null;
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
                gameState.flags = null;
                gameState.cursor = 0;
                gameState.codes = null;
                self.mapBackgroundImage = null;
                self.titleImage = null;
                // Only leaving state 14 resets gameState.level to 1; leaving 15 keeps the current
                // level.
                if (current != 14) break;
                gameState.level = 1;
                break;
            }
            case 17: 
            case 18: {
                self.backgroundPhoto = null;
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
                // from 1, so mapIndex 0 loads map_background1 and map_desk1.
                if (CardGame.state != 8) break;
                this.loadMapImages(gameState.mapIndex + 1);
                int firstPass = 1;
                System.gc();
                int secondPass = 2;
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
                    gameState.refreshLayout((byte)0);
                } else {
                    gameState.level = 6;
                    gameState.refreshLayout((byte)6);
                }
                // Setting actors to null makes the next addMapSprite start a fresh one-element
                // list, so map actors 1 and 2 end up at indices 0 and 1.
                GameCanvas.actors = null;
                this.loadMapActor(1);
                this.loadMapActor(2);
                gameState.buildTextPanel((byte)10);
                this.loadMapImages(1);
            }
        }
        // Load the resources of the state being entered
        byte next = stateId;
        GameCanvas canvas = this;
        System.gc();
        switch (next) {
            case 0: {
                canvas.prepareInitialState();
                break;
            }
            case 3: {
                canvas.loadLevelTables(next);
                break;
            }
            case 1: {
                // The image is placed in slot 14 only while addMapUnit creates the unit and binds
                // its frame, then the slot is cleared.
                digitImages[14] = GameCanvas.loadImageFromPath("mapActor/mapActor14");
                GameCanvas.addMapUnit(120, 160, (short)14, (short)0, false, true);
                digitImages[14] = null;
                break;
            }
            case 12: {
                // Same load, add and clear pattern as state 1, using sprite 13 for state 12.
                digitImages[13] = GameCanvas.loadImageFromPath("mapActor/mapActor13");
                GameCanvas.addMapUnit(120, 160, (short)13, (short)0, false, true);
                digitImages[13] = null;
                break;
            }
            case 2: {
                DataInputStream coverStream;
                String[] coverNames;
                // When res_cover.bmi cannot be opened (open returns null), fallback names from the
                // else and cg sets are used; otherwise the cover set is used. In both cases the
                // first name becomes buttonStrip.
                coverStream = canvas.resources.open("res_cover.bmi");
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
                canvas.buttonStrip = GameCanvas.loadPngImage(coverNames[0]);
                canvas.backgroundImage = GameCanvas.loadPngImage("menuback");
                canvas.resources.close(coverStream);
                DataInputStream selectStream = canvas.resources.open("res_select.bmi");
                canvas.resources.close(selectStream);
                byte enteringState = next;
                GameCanvas loader = canvas;
                System.gc();
                // This inner switch always matches, because enteringState is 2, so skill units 1,
                // 5, 6, 7 and 8 are added. Leaving state 2 removes the same ids.
                switch (enteringState) {
                    case 2: 
                    case 1: {
                        loader.addSkillUnit((byte)1);
                        loader.addSkillUnit((byte)5);
                        loader.addSkillUnit((byte)6);
                        loader.addSkillUnit((byte)7);
                        loader.addSkillUnit((byte)8);
                    }
                }
                canvas.loadLevelTables(next);
                break;
            }
            case 4: {
                // The background is loaded outside any package; the else images and select images
                // that follow are each loaded inside their own package's open and close.
                canvas.backgroundImage = GameCanvas.loadImageFromPath("cover_background");
                DataInputStream elseStream = canvas.resources.open("res_else.bmi");
                canvas.arrowImage = GameCanvas.loadPngImage("else_arrow");
                canvas.boardBottomImage = GameCanvas.loadPngImage("else_board_bottom");
                canvas.boardTopImage = GameCanvas.loadPngImage("else_board_top");
                canvas.bannerImage = GameCanvas.loadPngImage("else_cloud");
                canvas.dialogButtonImage = GameCanvas.loadPngImage("else_dialog_button");
                canvas.cornerImage = GameCanvas.loadPngImage("else_dialog_card");
                canvas.resources.close(elseStream);
                DataInputStream selectStream = canvas.resources.open("res_select.bmi");
                canvas.modeBoardImage = GameCanvas.loadPngImage("select_mode_board");
                canvas.modeWordImage = GameCanvas.loadPngImage("select_mode_word");
                canvas.resources.close(selectStream);
                canvas.loadLevelTables(next);
                break;
            }
            case 5: {
                DataInputStream selectStream = canvas.resources.open("res_select.bmi");
                canvas.resources.close(selectStream);
                // Name images 1 and 2 land in cardFaces slots 0 and 1, and leaving state 5 clears
                // the same two slots.
                canvas.loadTextName(1);
                canvas.loadTextName(2);
                canvas.loadDialogImages();
                break;
            }
            case 6: {
                canvas.dialogButtonImage = GameCanvas.loadImageFromPath("else_dialog_button");
                DataInputStream selectStream = canvas.resources.open("res_select.bmi");
                canvas.buttonTile = GameCanvas.loadPngImage("select_free_arrow");
                canvas.freeBackgroundImage = GameCanvas.loadPngImage("select_free_background");
                canvas.frameImage = GameCanvas.loadPngImage("select_free_map");
                canvas.frameHighlight = GameCanvas.loadPngImage("select_free_role");
                canvas.resources.close(selectStream);
                canvas.loadLevelTables(next);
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
                canvas.arrowImage = GameCanvas.loadImageFromPath("else_arrow");
                canvas.helpImage = GameCanvas.loadImageFromPath("else_table");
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
        this.cornerImage = GameCanvas.loadPngImage("else_dialog_card");
        this.resources.close(stream);
    }

    public final void unloadDialogImages() {
        this.dialogBoardImage = null;
        this.dialogButtonImage = null;
        this.cornerImage = null;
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
        this.titleImage = GameCanvas.loadPngImage(new StringBuffer().append("map_desk").append(mapNumber).toString());
        this.resources.close(stream);
    }

    public final void unloadMapImages() {
        this.mapBackgroundImage = null;
        this.titleImage = null;
        System.gc();
    }

    // Draws every visible map unit and advances its animation frame
    private static void updateMapUnits() {
        for (int i = 0; i <= events.length - 1; ++i) {
            MoveState unit;
            if ((unit = events[i]) == null || !unit.flipFlags[3]) continue;
            MoveState drawn = unit;
            int x = unit.posX;
            int y = drawn.posY;
            drawn.sprite.draw(x, y, drawn.flipFlags[0], drawn.flipFlags[1], drawn.currentFrame);
            int drawFlag = 0;
            MoveState state = drawn;
            // A unit with currentFrame -1 or a negative stepIndex is drawn but its frame never
            // advances.
            if (drawn.currentFrame == -1 || state.stepIndex < 0) continue;
            state.stepIndex++;
            // getPointY gives the number of calls a step is held. With a hold of 3, stepIndex
            // reaches 1 and 2 on the next two calls and advances on the third.
            if (state.stepIndex < state.sprite.getPointY(state.animIndex, state.subIndex)) continue;
            state.subIndex++;
            // Wrapping past the last step of the animation restarts at step 0 and sets dirty,
            // marking that one full loop has finished.
            if (state.subIndex >= state.sprite.pairCounts[state.animIndex]) {
                state.subIndex = 0;
                state.dirty = true;
            }
            // Only the low byte of getPointX is used, so the frame number is always between 0 and
            // 255.
            state.currentFrame = state.sprite.getPointX(state.animIndex, state.subIndex) & 255;
            state.stepIndex = 0;
        }
    }

    /**
     * actorNumber is 1-based. For example, actorNumber 1 loads "mapActor/mapActor0" into slot 0
     * and adds both a track and an effect for sprite 0 before clearing the slot.
     */
    public final void loadMapActor(int actorNumber) {
        System.gc();
        digitImages[actorNumber - 1] = GameCanvas.loadImageFromPath(new StringBuffer().append("mapActor/mapActor").append(actorNumber - 1).toString());
        GameCanvas.addMapSprite(120, 160, (short)(actorNumber - 1), (short)0, false);
        GameCanvas.addMapEffect(120, 160, (short)(actorNumber - 1), (short)0, false);
        GameCanvas.animations[actorNumber - 1].bindCurrentFrame();
        digitImages[actorNumber - 1] = null;
    }

    /**
     * Sprite 12 is fixed here. This adds only an effect actor, with no track, so
     * removeSpecialActor needs only removeMapEffects.
     */
    public final void loadSpecialActor(int actorNumber) {
        digitImages[12] = GameCanvas.loadImageFromPath(new StringBuffer().append("mapActor/mapActor").append(12).toString());
        GameCanvas.addMapEffect(120, 160, (short)12, (short)0, false);
        GameCanvas.animations[12].bindCurrentFrame();
        digitImages[12] = null;
    }

    /**
     * Clears slot 12 and removes all effects of sprite 12, which also drops animations[12].image
     * when no list still uses id 12.
     */
    private static void removeSpecialActor(int actorNumber) {
        digitImages[12] = null;
        GameCanvas.removeMapEffects((short)12);
        System.gc();
    }

    /**
     * Appends one track by copying the old references into an array one longer. Each new track
     * starts at (120, 160) with z 0 and no mirror, and receives its own array index; for example,
     * with 2 tracks the new one gets index 2.
     */
    private static void addMapSprite(int x, int y, short spriteId, short z, boolean mirror) {
        if (actors == null) {
            actors = new AnimationTrack[1];
            GameCanvas.actors[0] = new AnimationTrack();
            GameCanvas.actors[0].init(120, 160, spriteId, (short)0, false, 0);
            return;
        }
        AnimationTrack[] grown = new AnimationTrack[actors.length + 1];
        for (int i = 0; i < actors.length; ++i) {
            grown[i] = actors[i];
        }
        actors = null;
        grown[grown.length - 1] = new AnimationTrack();
        actors = grown;
        GameCanvas.actors[actors.length - 1].init(120, 160, spriteId, (short)0, false, actors.length - 1);
    }

    /**
     * Same one-longer copy as addMapSprite, applied to the effect list, with the new actor's index
     * passed to init.
     */
    private static void addMapEffect(int x, int y, short spriteId, short z, boolean mirror) {
        if (bullets == null) {
            bullets = new Actor[1];
            GameCanvas.bullets[0] = new Actor();
            GameCanvas.bullets[0].init(120, 160, spriteId, (short)0, false, 0);
            return;
        }
        Actor[] grown = new Actor[bullets.length + 1];
        for (int i = 0; i < bullets.length; ++i) {
            grown[i] = bullets[i];
        }
        bullets = null;
        grown[grown.length - 1] = new Actor();
        bullets = grown;
        GameCanvas.bullets[bullets.length - 1].init(120, 160, spriteId, (short)0, false, bullets.length - 1);
    }

    // Removes all effects of a sprite type; frees its image once no list refers to it
    private static void removeMapEffects(short spriteId) {
        // First copies every non-matching effect into an array of the old size, then trims it to
        // count, so removing a sprite with no effects still rebuilds the array.
        Actor[] kept = new Actor[bullets.length];
        int count = 0;
        for (int i = 0; i < bullets.length; ++i) {
            if (bullets[i].spriteIndex == spriteId) continue;
            kept[count] = bullets[i];
            ++count;
        }
        bullets = null;
        Actor[] trimmed = new Actor[count];
        for (int j = 0; j < count; ++j) {
            trimmed[j] = kept[j];
        }
        bullets = trimmed;
        int unreferenced = 1;
        // The image is kept if any unit, track or effect still refers to this sprite id.
        if (events != null) {
            for (int k = 0; k < events.length; ++k) {
                if (events[k].spriteType != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (actors != null) {
            for (int l = 0; l < actors.length; ++l) {
                if (actors[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (bullets != null) {
            for (int l = 0; l < bullets.length; ++l) {
                if (bullets[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (unreferenced != 0) {
            animations[spriteId].image = null;
        }
    }

    /**
     * index is 1-based, so removeMapSprite(2) removes the track for sprite 1. The kept array is
     * one shorter than actors, so exactly one track for that sprite is expected.
     */
    private static void removeMapSprite(int index) {
        digitImages[index - 1] = null;
        short s = (short)(index - 1);
        AnimationTrack[] kept = new AnimationTrack[actors.length - 1];
        int count = 0;
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].spriteIndex == s) continue;
            kept[count] = actors[i];
            // Surviving tracks are renumbered by their new position, keeping spriteType equal to
            // each track's index in actors.
            kept[count].spriteType = count;
            ++count;
        }
        actors = null;
        actors = kept;
        int unreferenced = 1;
        if (events != null) {
            for (int j = 0; j < events.length; ++j) {
                if (events[j].spriteType != s) continue;
                unreferenced = 0;
            }
        }
        if (actors != null) {
            for (int k = 0; k < actors.length; ++k) {
                if (actors[k].spriteIndex != s) continue;
                unreferenced = 0;
            }
        }
        if (bullets != null) {
            for (int k = 0; k < bullets.length; ++k) {
                if (bullets[k].spriteIndex != s) continue;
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
     * the sprite's current frame. Callers load digitImages[spriteId] just before this and clear it
     * after.
     */
    private static void addMapUnit(int x, int y, short spriteId, short z, boolean mirror, boolean persistent) {
        if (events != null) {
            MoveState[] grown = new MoveState[events.length + 1];
            for (int i = 0; i < events.length; ++i) {
                grown[i] = events[i];
            }
            events = null;
            grown[grown.length - 1] = new MoveState();
            events = grown;
            GameCanvas.events[events.length - 1].init(120, 160, spriteId, (short)0, false, true, events.length - 1);
        } else {
            events = new MoveState[1];
            GameCanvas.events[0] = new MoveState();
            GameCanvas.events[0].init(120, 160, spriteId, (short)0, false, true, 0);
        }
        GameCanvas.animations[spriteId].bindCurrentFrame();
    }

    /**
     * Removes every unit of this sprite type at once and clears its image slot; events must be
     * non-null when called.
     */
    private static void removeMapUnit(short spriteId) {
        digitImages[spriteId] = null;
        MoveState[] kept = new MoveState[events.length];
        int count = 0;
        for (int i = 0; i < events.length; ++i) {
            if (events[i].spriteType == spriteId) continue;
            kept[count] = events[i];
            ++count;
        }
        events = null;
        MoveState[] trimmed = new MoveState[count];
        for (int j = 0; j < count; ++j) {
            trimmed[j] = kept[j];
        }
        events = trimmed;
        int unreferenced = 1;
        if (events != null) {
            for (int k = 0; k < events.length; ++k) {
                if (events[k].spriteType != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (actors != null) {
            for (int l = 0; l < actors.length; ++l) {
                if (actors[l].spriteIndex != spriteId) continue;
                unreferenced = 0;
            }
        }
        if (bullets != null) {
            for (int l = 0; l < bullets.length; ++l) {
                if (bullets[l].spriteIndex != spriteId) continue;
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
     * nameNumber 1 loads "text_name1" into cardFaces[0]. Valid numbers are 1 to 4, matching the
     * four slots.
     */
    public final void loadTextName(int nameNumber) {
        System.gc();
        this.cardFaces[nameNumber - 1] = GameCanvas.loadImageFromPath(new StringBuffer().append("text_name").append(nameNumber).toString());
    }

    public final void unloadTextName(int nameNumber) {
        this.cardFaces[nameNumber - 1] = null;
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
        this.arcImage = GameCanvas.loadPngImage("card_npc");
        this.buttonImage = GameCanvas.loadPngImage("card_value");
        this.frameImage2 = GameCanvas.loadPngImage("ui_board1");
        this.uiBoard2Image = GameCanvas.loadPngImage("ui_board2");
        this.chestImage = GameCanvas.loadPngImage("ui_lord");
        this.bossImage = GameCanvas.loadPngImage("ui_number");
        this.buttonImage2 = GameCanvas.loadPngImage("ui_skill_ban");
        this.cardBackImage2 = GameCanvas.loadPngImage("ui_skill_point");
        this.arrowImage2 = GameCanvas.loadPngImage("ui_word1");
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
        this.arcImage = null;
        this.buttonImage = null;
        this.frameImage2 = null;
        this.uiBoard2Image = null;
        this.chestImage = null;
        this.bossImage = null;
        this.buttonImage2 = null;
        this.cardBackImage2 = null;
        this.arrowImage2 = null;
        this.arrowImage = null;
        System.gc();
    }

    public final void loadSpeakImages() {
        System.gc();
        DataInputStream stream = this.resources.open("res_ui.bmi");
        this.bottomBarImage = GameCanvas.loadPngImage("speak_arrow");
        this.cornerBottom = GameCanvas.loadPngImage("speak_bottom");
        this.cornerTop = GameCanvas.loadPngImage("speak_top");
        this.resources.close(stream);
    }

    public final void unloadSpeakImages() {
        this.bottomBarImage = null;
        this.cornerBottom = null;
        this.cornerTop = null;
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
        this.bonusImage = GameCanvas.loadPngImage("ui_word2");
        this.resources.close(stream);
    }

    public final void unloadCardImages() {
        this.cardBackImage = null;
        this.cardDealImage = null;
        this.uiBoard3Image = null;
        this.bonusImage = null;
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
        this.cursorImage = GameCanvas.loadPngImage("skill_ui_board");
        this.iconImage = GameCanvas.loadPngImage("skill_ui_point");
        this.cardBack = GameCanvas.loadPngImage("else_table");
        this.bombImage = GameCanvas.loadPngImage("skill_ui_table");
        this.highlightImage = GameCanvas.loadPngImage("skill_ui_word_drak");
        this.skillLightWordImage = GameCanvas.loadPngImage("skill_ui_word_light");
        this.resources.close(skillStream);
        DataInputStream elseStream = this.resources.open("res_else.bmi");
        this.boardBottomImage = GameCanvas.loadPngImage("else_board_bottom");
        this.boardTopImage = GameCanvas.loadPngImage("else_board_top");
        this.bannerImage = GameCanvas.loadPngImage("else_cloud");
        this.dialogButtonImage = GameCanvas.loadPngImage("else_dialog_button");
        this.cornerImage = GameCanvas.loadPngImage("else_dialog_card");
        this.resources.close(elseStream);
    }

    /**
     * Clears the same eleven fields loadSkillImages set, including the shared else board and
     * dialog fields, so any other screen relying on them must reload them.
     */
    public final void unloadSkillImages() {
        this.cursorImage = null;
        this.iconImage = null;
        this.cardBack = null;
        this.bombImage = null;
        this.highlightImage = null;
        this.skillLightWordImage = null;
        this.boardBottomImage = null;
        this.boardTopImage = null;
        this.bannerImage = null;
        this.dialogButtonImage = null;
        this.cornerImage = null;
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

}
