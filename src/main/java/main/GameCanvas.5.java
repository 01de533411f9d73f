/*
 * Drives the card game's per-tick logic on a Nokia full-screen canvas and records key presses for
 * the rest of the game to poll. updateGame is the central step: it first runs the handler for the
 * current CardGame.state, then advances any running screen transition. setState starts a
 * transition whose first half ends by applying the pending state or resuming or pausing, and which
 * then restarts itself as a ready half that clears its timers. movePlayer pages through text
 * entries held in gameState and leaves the screen when no page remains, while adjustCursor steps a
 * target selection with wrap-around. The shared static gameState must be assigned before any
 * update runs.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Updates read and write the static gameState, entities and events, so a single CardGame instance
 * is shared by every piece of code that uses this canvas.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private Display display;
    private Image backBuffer;
    public static Graphics graphics;
    /**
     * Shared game model that updateGame, movePlayer and adjustCursor all work on; it must be set
     * before the first update.
     */
    static CardGame gameState;

    /**
     * Only entries 0 and 5 are ticked, in state 2, so the array needs at least six entries.
     */
    private ScanState[] actors2;
    static Entity[] entities;
    static Effect[] effects;
    static Layer[] layers;

    /**
     * Scanned in state 1 for the first entry whose spriteType is 14.
     */
    private static MoveState[] events;

    private Image backgroundImage2;
    private Image arrowImage;
    private Image boardBottomImage;
    private Image boardTopImage;
    private Image cornerImage;
    private Image bannerImage;
    private Image[] cardFaces;
    private Image dialogBoardImage;
    private Image panelImage;
    public static Image[] sharedImages;

    private Image cardBodyImage;

    private Image buttonImage;
    private Image bossImage;
    private Image buttonImage2;
    private Image cursorImage;
    private Image cardBack;
    private Image bombImage;
    private Image overlayImage;
    private int cursorX, cursorY;
    private int[] arrowWidths;
    private int[] columnPositions;
    private int[] rowPositions;
    private int[] slotX;
    private int[] slotY;
    private int[] slotWidths;

    private boolean hasFirstRow;
    private boolean hasSecondRow;
    /**
     * Five-entry window of values around gameState.leaderId, wrapped into 0..11, filled in state 6
     * step 0.
     */
    private byte[] byteBufferA;
    /**
     * Five-entry window of values around gameState.anchorCode, wrapped into 0..5, filled in state
     * 6 step 1.
     */
    private byte[] byteBufferB;
    /**
     * Counts 1..3 while a state 6 row is active; the window is built on reaching 3 and everything
     * is cleared on the next tick.
     */
    private int choice;
    private int[] rowOffsets;
    private int[] columnOffsets;
    private int[] frameTimes;
    private int[] fadeLevels;
    /**
     * Remembered so that the second, ready half of a transition can be restarted with the same
     * option.
     */
    private byte optionIndex;
    /**
     * True while a transition is running; it also stops the per-state handlers in updateGame from
     * running.
     */
    private boolean introShown;
    /**
     * False for the first half of a transition, whose end applies the pending change, and true for
     * the second half, whose end only clears the timers.
     */
    private boolean isReady;
    /**
     * Length of the current transition: frameCounter climbs from 0 while it is at most this value.
     */
    private int cursorIndex;
    private int cursorRow;
    private int cursorCol;
    private int flashTime;
    private int shakeTime;
    private int resetFlag;
    private int frameCounter;
    static int keyCode;
    private int keyPending;
    private boolean paused;
    /**
     * Delay counter for adjustCursor, which only runs once this has passed 4.
     */
    private byte direction;
    public int cursorX2, cursorY2;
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
    private boolean hiddenFlag;

    // Starts a timed transition; the option selects its duration and step sizes.
    public final void setState(int optionIdx, boolean isReady) {
        optionIndex = (byte) optionIdx;
        this.isReady = isReady;
        introShown = true;
        frameCounter = 0;
        switch (optionIdx) {
            case 1:
                cursorIndex = 8;
                cursorCol = 16;
                shakeTime = 2;
                resetFlag = 0;
                return;
            case 2:
                cursorIndex = 8;
                cursorRow = 16;
                flashTime = 2;
                resetFlag = 0;
                return;
            case 3:
                cursorIndex = 13;
                cursorCol = 32;
                shakeTime = 8;
                resetFlag = 0;
                return;
            case 4:
                cursorIndex = 12;
                cursorRow = 30;
                flashTime = 6;
                resetFlag = 0;
                return;
            case 5:
                cursorIndex = 10;
                cursorRow = 24;
                flashTime = 3;
                cursorCol = 32;
                shakeTime = 4;
                resetFlag = 0;
                return;
            case 6:
                cursorIndex = 15;
                resetFlag = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the flag; none of the update code reads it.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Compares with the last key code stored by keyPressed. The value stays until another key is
     * pressed, so this reports the most recent press rather than a key that is physically down.
     */
    public static boolean isKeyHeld(int key) {
        if (keyCode == key) {
            return true;
        }
        return false;
    }

    // Scrolls the current text page on fire, moving to the next page or leaving when done.
    private void movePlayer() {
        switch (keyCode) {
            case -5:
            case 53: {
                int blocked = 0;
                // Any other code falls through without action, so blocked stays 0 and fire does
                // nothing.
                switch (gameState.codes[gameState.cursor]) {
                    case 0:
                    case 1:
                        if (cursorOffsetY + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                            cursorOffsetY += gameState.rowCount * GraphicsUtil.fontHeight;
                            break;
                        }
                        if (gameState.cursor < gameState.count - 1 && !gameState.flags[gameState.cursor + 1]) {
                            gameState.cursor++;
                            // Resets whichever offset the new entry uses, so it starts at its
                            // first page.
                            if (gameState.codes[gameState.cursor] != 0 && gameState.codes[gameState.cursor] != 1) {
                                cursorOffsetX = 0;
                                break;
                            }
                            cursorOffsetY = 0;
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
                        if (cursorOffsetX + gameState.rowCount * GraphicsUtil.fontHeight < gameState.lines[gameState.cursor].length * GraphicsUtil.fontHeight) {
                            cursorOffsetX += gameState.rowCount * GraphicsUtil.fontHeight;
                            break;
                        }
                        if (gameState.cursor < gameState.count - 1 && !gameState.flags[gameState.cursor + 1]) {
                            gameState.cursor++;
                            if (gameState.codes[gameState.cursor] != 1 && gameState.codes[gameState.cursor] != 0) {
                                cursorOffsetX = 0;
                                break;
                            }
                            cursorOffsetY = 0;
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
        GameCanvas.keyCode = keyCode;
    }

    protected final void keyReleased(int keyPending) {
        this.keyPending = keyPending;
    }

    // Cycles the selected index with wrap-around while choosing a target.
    private static void adjustCursor() {
        if (gameState.turnState == 5) {
            switch (gameState.slotId) {
                case 3:
                    if (gameState.selectedIndex > 0) {
                        gameState.selectedIndex--;
                        return;
                    }
                    gameState.selectedIndex = gameState.actors[0].maxCount - 1;
                    return;
                case 4:
                    if (gameState.selectedIndex < gameState.actors[0].maxCount - 1) {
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
                if (!introShown) {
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
                            for (int idx = 0; idx < events.length; idx++) {
                                // Only the first event with this sprite type is examined; the loop
                                // stops there whether or not it was dirty.
                                if (events[idx].spriteType == 14) {
                                    MoveState ev;
                                    if ((ev = events[idx]).dirty) {
                                        events[idx].setAnimation(1, -1);
                                    }
                                    break;
                                }
                            }
                            break;
                        case 2: {
                            GameCanvas self = this;
                            gameState.tick++;
                            self.actors2[5].tick();
                            self.actors2[0].tick();
                            break;
                        }
                        case 3: {
                            GameCanvas self = this;
                            // While input is locked or a map is loaded, only the tick counter
                            // advances and none of the turn logic runs.
                            if (!gameState.inputLocked && !gameState.mapLoaded) {
                                for (int k = 0; k < gameState.actorCount; k++) {
                                    gameState.actors[k].tick();
                                }
                                gameState.updateCardPlay();
                                switch (gameState.turnState) {
                                    // The game leaves turn state 0 only when no transition is
                                    // running and no skill panel is open.
                                    case 0:
                                        if (!self.introShown && !gameState.skillOpen) {
                                            gameState.changeTurnState((byte) 1);
                                        }
                                        break;
                                    case 1:
                                        // cursorX2 counts the remaining refill steps. Each tick
                                        // takes one step, maps cursorY2 through toTier, and adds
                                        // one to that actor's currentCount if it is still below
                                        // maxCount. When the counter reaches 0, the turn moves to
                                        // state 2.
                                        if (self.cursorX2 > 0) {
                                            self.cursorX2--;
                                            self.cursorY2 = gameState.toTier(self.cursorY2);
                                            if (gameState.actors[self.cursorY2].currentCount < gameState.actors[self.cursorY2].maxCount) {
                                                gameState.actors[self.cursorY2].currentCount++;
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
                                            gameState.applyPendingSelect();
                                            gameState.updateMove();
                                            gameState.updateEnding();
                                            break;
                                        }
                                        break;
                                }
                                if (gameState.slotId != 0) {
                                    // Selection changes wait for direction to count past 4; after
                                    // that, every tick with a nonzero slotId steps the selection
                                    // once.
                                    if (self.direction > 4) {
                                        adjustCursor();
                                    } else {
                                        self.direction++;
                                    }
                                }
                                // While the player is choosing a target with nothing selected, two
                                // idle counters run. When the current actor is 0, cursor wraps
                                // after passing 100 and shows a kind 3 hint for a random actor
                                // offset by one. idleTimer wraps after passing 50 and shows a kind
                                // 4 hint when randomInt(10) returns below 5.
                                if (gameState.turnState == 5 && gameState.selectedActor == -1) {
                                    if (gameState.currentActor == 0) {
                                        if (self.cursor <= 100) {
                                            self.cursor++;
                                        } else {
                                            gameState.showHint((byte) (GraphicsUtil.randomInt(gameState.actorCount - 1) + 1), 3);
                                            self.cursor = 0;
                                        }
                                    }
                                    if (self.idleTimer <= 50) {
                                        self.idleTimer++;
                                    } else {
                                        int roll;
                                        if ((roll = GraphicsUtil.randomInt(10)) < 5) {
                                            gameState.showHint((byte) GraphicsUtil.randomInt(gameState.actorCount), 4);
                                        }
                                        self.idleTimer = 0;
                                    }
                                }
                                if (gameState.busy) {
                                    // A message stays on screen until countN passes 20, which
                                    // takes 21 increments, and then it is hidden.
                                    if (self.countN <= 20) {
                                        self.countN++;
                                    } else {
                                        gameState.hideMessage();
                                        self.countN = 0;
                                    }
                                }
                                // Clearing running makes the critical-hit sound play only once,
                                // until running is set true again.
                                if (gameState.crit && GameCanvas.running) {
                                    switch (gameState.hitKind) {
                                        case 1:
                                            CardGame.playSfx();
                                            break;
                                        case 2:
                                            CardGame.playSfx();
                                            break;
                                        default:
                                            break;
                                    }
                                    GameCanvas.running = false;
                                }
                                if (gameState.hasHit) {
                                    if (gameState.hitTimer < 10) {
                                        gameState.hitTimer++;
                                    } else {
                                        gameState.hasHit = false;
                                    }
                                }
                                // count follows the animation frames and stops at animFrames.
                                if (gameState.animating && self.count < gameState.animFrames) {
                                    self.count++;
                                }
                                if (gameState.hudVisible) {
                                    // Once the HUD is shown, phase waits 10 ticks. level then
                                    // rises by 24 per tick, for example 0, 24, ..., 216, and is
                                    // then pinned at 240.
                                    if (self.phase < 10) {
                                        self.phase++;
                                        break;
                                    } else if (self.level < 240) {
                                        self.level += 24;
                                        break;
                                    } else {
                                        self.level = 240;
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
                            GameCanvas self = this;
                            gameState.tick++;
                            int roll = gameState.tick;
                            // cursorX moves one step every tick and cursorY one step every second
                            // tick. Each wraps back to a negative start once it passes 240.
                            if (0 == 0) {
                                self.cursorX++;
                            }
                            if (gameState.tick % 2 == 0) {
                                self.cursorY++;
                            }
                            if (self.cursorX > 240) {
                                self.cursorX = -100;
                            }
                            if (self.cursorY > 240) {
                                self.cursorY = -50;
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
                                    if (self.animPhase < gameState.timer) {
                                        self.animPhase++;
                                        break;
                                    } else {
                                        gameState.handleInput();
                                        self.animPhase = 0;
                                        break;
                                    }
                                case 4:
                                    if (gameState.skillOpen && gameState.skillKind == 4 || gameState.skillKind == 5) {
                                        // The skill is closed automatically after comboTimer has
                                        // counted past 10.
                                        if (self.comboTimer <= 10) {
                                            self.comboTimer++;
                                            break;
                                        } else {
                                            self.comboTimer = (byte) 0;
                                            gameState.closeSkill();
                                            break;
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                        case 6: {
                            GameCanvas self = this;
                            gameState.tick++;
                            // Step 0 builds a window of leaderId + 2 down to leaderId - 2, wrapped
                            // modulo 12. For example, leaderId 0 gives 2, 1, 0, 11, 10. A single
                            // add or subtract of 12 is enough because the offsets are at most 2,
                            // provided leaderId is within 0..11. Nothing happens until one of the
                            // row flags is set.
                            if (gameState.step == 0) {
                                if (!self.hasFirstRow && !self.hasSecondRow) {
                                    break;
                                } else if (self.choice < 3) {
                                    self.choice++;
                                    if (self.choice == 3) {
                                        self.byteBufferA[0] = (byte) (gameState.leaderId + 2);
                                        self.byteBufferA[1] = (byte) (gameState.leaderId + 1);
                                        self.byteBufferA[2] = gameState.leaderId;
                                        self.byteBufferA[3] = (byte) (gameState.leaderId - 1);
                                        self.byteBufferA[4] = (byte) (gameState.leaderId - 2);
                                        for (int k = 0; k < self.byteBufferA.length; k++) {
                                            if (self.byteBufferA[k] < 0) {
                                                self.byteBufferA[k] = (byte) (self.byteBufferA[k] + 12);
                                            } else if (self.byteBufferA[k] > 11) {
                                                self.byteBufferA[k] = (byte) (self.byteBufferA[k] - 12);
                                            }
                                        }
                                        break;
                                    }
                                } else {
                                    self.hasFirstRow = false;
                                    self.hasSecondRow = false;
                                    self.choice = 0;
                                    break;
                                }
                            }
                            // Step 1 does the same for anchorCode modulo 6. For example,
                            // anchorCode 5 gives 1, 0, 5, 4, 3.
                            if (gameState.step == 1 && (self.hasFirstRow || self.hasSecondRow)) {
                                if (self.choice < 3) {
                                    self.choice++;
                                    if (self.choice == 3) {
                                        self.byteBufferB[0] = (byte) (gameState.anchorCode + 2);
                                        self.byteBufferB[1] = (byte) (gameState.anchorCode + 1);
                                        self.byteBufferB[2] = gameState.anchorCode;
                                        self.byteBufferB[3] = (byte) (gameState.anchorCode - 1);
                                        self.byteBufferB[4] = (byte) (gameState.anchorCode - 2);
                                        for (int k = 0; k < self.byteBufferB.length; k++) {
                                            if (self.byteBufferB[k] < 0) {
                                                self.byteBufferB[k] = (byte) (self.byteBufferB[k] + 6);
                                            } else if (self.byteBufferB[k] > 5) {
                                                self.byteBufferB[k] = (byte) (self.byteBufferB[k] - 6);
                                            }
                                        }
                                        break;
                                    }
                                } else {
                                    self.hasFirstRow = false;
                                    self.hasSecondRow = false;
                                    self.choice = 0;
                                }
                            }
                            break;
                        }
                        case 12: {
                            GameCanvas self = this;
                            // Staged loading keyed on tick: tick 2 applies the card rank, tick 6
                            // unloads UI and card images, runs garbage collection and opens the
                            // skill resources, tick 10 loads the map images, and tick 14 loads the
                            // music and sound effects. Each step runs once as the counter passes
                            // its value.
                            switch (gameState.tick) {
                                case 2:
                                    gameState.cardRank(gameState.phase);
                                    break;
                                case 6: {
                                    self.unloadUiImages();
                                    self.unloadCardImages();
                                    int one = 1;
                                    System.gc();
                                    int two = 2;
                                    System.gc();
                                    self.openSkillResources();
                                    break;
                                }
                                case 10:
                                    self.loadMapImages(gameState.anchorCode + 1);
                                    break;
                                case 14:
                                    gameState.loadMusic((byte) 2);
                                    gameState.prepareSfx();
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
                GameCanvas self = this;
                if (self.introShown) {
                    // The transition lasts cursorIndex + 2 calls: frameCounter climbs through
                    // 0..cursorIndex + 1, and completion happens on the call after that.
                    if (self.frameCounter <= self.cursorIndex) {
                        self.frameCounter++;
                        return;
                    }
                    // At the end of the second half, every transition field is cleared, which lets
                    // the state handlers run again.
                    if (self.isReady) {
                        GameCanvas target = self;
                        self.introShown = false;
                        target.frameCounter = 0;
                        target.cursorIndex = 0;
                        target.cursorRow = 0;
                        target.cursorCol = 0;
                        target.flashTime = 0;
                        target.shakeTime = 0;
                        target.resetFlag = 0;
                        return;
                    }
                    // At the end of the first half, the pending state is applied if there is one;
                    // otherwise the game is resumed or paused according to showA or showB. The
                    // same option is then restarted as the ready half, so the effect plays again
                    // before the handlers resume.
                    if (CardGame.nextState != -1) {
                        self.applyState(CardGame.nextState);
                    } else if (gameState.showA) {
                        gameState.resume();
                    } else if (gameState.showB) {
                        gameState.pause();
                    }
                    self.setState(self.optionIndex, true);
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

}
