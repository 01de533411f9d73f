package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static Graphics graphics;

    static CardGame game;

    private TableLoader resources;

    private ScanState[] actors2;

    static Sprite[] animations;

    static AnimationTrack[] actors;

    static Actor[] bullets;

    private static MoveState[] events;

    private Image blankImage;

    private Image boardTopImage;

    private Image cornerImage;

    private Image bannerImage;

    private Image helpImage;

    private Image buttonStrip;

    private Image backgroundImage;

    private Image overlayImage;

    private Image shadowImage;

    private Image buttonTile;

    private Image frameImage;

    private Image frameHighlight;

    private Image pieceImage;

    private Image titleImage;

    public static Image[] digitImages;

    private Image cardBodyImage;

    private Image arcImage;

    private Image buttonImage;

    private Image frameImage2;

    private Image panelImage;

    private Image chestImage;

    private Image bossImage;

    private Image cardBackImage2;

    private Image arrowImage2;

    private Image badgeImage;

    private Image cursorImage;

    private Image iconImage;

    private Image cardBack;

    private int[] baseX;

    private int[] barOffsetX;

    private boolean hasFirstRow;

    private boolean hasSecondRow;

    private byte[] byteBufferA;

    private byte[] byteBufferB;

    private int choice;

    private int[] limits;

    private int[] flagValues;

    private int[] menuItems;

    private int[] cursorLimit;

    private boolean drawLeft = false;

    private boolean drawRight = false;

    private int clipHeight = 0;

    private Image backgroundPhoto;

    private String[] menuLabels = {"\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd"};

    private int menuIndex = 0;

    private byte optionIndex;

    private boolean introShown;

    private boolean isReady;

    private int cursorIndex;

    // last key code pressed: negative values are soft and arrow keys, 48-57 the digit keys
    static int fadeStep;

    private int keyPending;

    private boolean inputBlocked;

    private byte direction;

    public int cursorX2;

    public int cursorY2;

    public byte count;

    public int level;

    public int phase;

    public int countN;

    public int cursor;

    public byte animPhase;

    public int cursorOffsetX;

    public int cursorOffsetY;

    public int scrollOffset;

    private long frameTime;

    private long frameStart;

    private boolean hiddenFlag;

    // Main loop: handles the pending key for the current screen, then updates and repaints.
    public final void run() {
        while (cMIDlet.running) {
            frameStart = System.currentTimeMillis();
            if (PaymentManager.active) {
                if (keyPending != 0) {
                    fadeStep = 0;
                }
                keyPending = 0;
            } else if (introShown && !hiddenFlag) {
                fadeStep = 0;
                keyPending = 0;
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
                            if (game.comboLevel == 1) {
                                switch (fadeStep) {
                                case -6:
                                    CardGame.soundEnabled = true;
                                    game.loadMusic((byte) 1);
                                    CardGame.startMusic();
                                    game.comboLevel = 4;
                                    backgroundImage = null;
                                    break;

                                case -7:
                                    CardGame.soundEnabled = false;
                                    game.comboLevel = 4;
                                    backgroundImage = null;
                                    break;
                                }
                            }
                            break;

                        case 1:
                            for (int n = 0; n < events.length; n++)
                                if (events[n].spriteType == 14) {
                                    if (events[n].frameCount == 1)
                                        applyState((byte) 2);
                                    break;
                                }

                            break;

                        case 2:
                            switch (fadeStep) {
                            case -6:
                            case 53:
                            case -5:
                                game.pending = game.step;
                                switch (game.step) {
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
                                if (game.step < 4)
                                    game.step++;
                                else
                                    game.step = 0;
                                break;

                            case 52:
                            case -3:
                                if (game.step > 0)
                                    game.step--;
                                else
                                    game.step = 4;
                                break;
                            }
                            break;

                        case 3:
                            if (!inputBlocked) {
                                if (game.inputLocked) {
                                    switch (fadeStep) {
                                    case -6:
                                        applyState((byte) 8);
                                        break;

                                    case -5:
                                    case 53:
                                        boolean flag1 = false;
                                        switch (game.codes[game.cursor]) {
                                        case 0:
                                        case 1:
                                            if (cursorOffsetY + game.rowCount * GraphicsUtil.fontHeight < game.lines[game.cursor].length * GraphicsUtil.fontHeight) {
                                                cursorOffsetY += game.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (game.cursor < game.count - 1 && !game.flags[game.cursor + 1]) {
                                                game.cursor++;
                                                if (game.codes[game.cursor] == 0 || game.codes[game.cursor] == 1)
                                                    cursorOffsetY = 0;
                                                else
                                                    cursorOffsetX = 0;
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
                                            if (cursorOffsetX + game.rowCount * GraphicsUtil.fontHeight < game.lines[game.cursor].length * GraphicsUtil.fontHeight) {
                                                cursorOffsetX += game.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (game.cursor < game.count - 1 && !game.flags[game.cursor + 1]) {
                                                game.cursor++;
                                                if (game.codes[game.cursor] == 1 || game.codes[game.cursor] == 0)
                                                    cursorOffsetY = 0;
                                                else
                                                    cursorOffsetX = 0;
                                            } else {
                                                flag1 = true;
                                            }
                                            break;
                                        }
                                        if (flag1) {
                                            if (game.phase == 1 && game.turnState == 7 && game.roundEnded) {
                                                game.unpause();
                                                if (game.phase == 14 || game.phase == 15)
                                                    break;
                                                if (!game.winFlag) {
                                                    game.displayScore = 30;
                                                    for (int l = 1; l < game.actorCount; l++)
                                                        game.actors[l].index = game.tiles[game.handIndex].value;

                                                    game.setupGame((byte) 2);
                                                    switchState((byte) 4);
                                                } else {
                                                    switchState((byte) 12);
                                                    game.handIndex++;
                                                    if (game.level < 5) {
                                                        game.advanceLevel();
                                                        game.setupGame((byte) 2);
                                                    } else {
                                                        game.saveData((byte) 2);
                                                        game.pause();
                                                        switchState((byte) 15);
                                                    }
                                                }
                                                game.cursor = 0;
                                                game.roundEnded = false;
                                            } else {
                                                game.showChoice(true);
                                                game.roundEnded = true;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                                if (game.menuOpen) {
                                    boolean flag2 = false;
                                    boolean flag3 = false;
                                    switch (fadeStep) {
                                    case -7:
                                        if (!game.skillOpen) {
                                            game.stopMusicOrNothing();
                                            break;
                                        }
                                        game.closeSkill();
                                        break;

                                    case -6:
                                        if (!game.skillOpen) {
                                            flag3 = true;
                                            break;
                                        }
                                        game.confirmSkill();
                                        break;

                                    case 53:
                                    case -5:
                                        if (!game.skillOpen) {
                                            if (scrollOffset + game.lineCount * GraphicsUtil.fontHeight < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight) {
                                                scrollOffset += game.lineCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            flag3 = true;
                                            break;
                                        }
                                        game.confirmSkill();
                                        break;

                                    case -2:
                                    case 56:
                                        if (!game.skillOpen) {
                                            if (game.actorCursor < game.actors[0].header.length - 1)
                                                game.actorCursor++;
                                            else
                                                game.actorCursor = 0;
                                            flag2 = true;
                                            break;
                                        }
                                        if (game.skillCursor < game.skillCount - 1)
                                            game.skillCursor++;
                                        break;

                                    case -1:
                                    case 50:
                                        if (!game.skillOpen) {
                                            if (game.actorCursor > 0)
                                                game.actorCursor--;
                                            else
                                                game.actorCursor = (byte) (game.actors[0].header.length - 1);
                                            flag2 = true;
                                            break;
                                        }
                                        if (game.skillCursor > 0)
                                            game.skillCursor--;
                                        break;
                                    }
                                    if (flag2) {
                                        game.selectedMenu = game.actorCursor;
                                        scrollOffset = 0;
                                    }
                                    if (flag3 && game.addScore((byte) 0, game.actorCursor))
                                        if (game.actors[0].header[game.actorCursor] == 2 || game.actors[0].header[game.actorCursor] == 15)
                                            game.openSkill((byte) 7);
                                        else
                                        if (game.actors[0].header[game.actorCursor] == 5) {
                                            game.openSkill((byte) 8);
                                        } else {
                                            game.stopMusicOrNothing();
                                            game.showHint((byte) 0, game.actorCursor);
                                        }
                                    break;
                                }
                                switch (fadeStep) {
                                case -7:
                                    if (!game.skillOpen) {
                                        if (game.turnState == 7) {
                                            if (PaymentManager.purchased) {
                                                if (game.roundEnded) {
                                                    if (game.phase == 1) {
                                                        if (game.isNextStageUnlocked()) {
                                                            if (!game.winFlag)
                                                                game.finishRound();
                                                            switchState((byte) 5);
                                                            break;
                                                        }
                                                        if (game.winFlag)
                                                            game.cursor = game.winTextIndex;
                                                        else
                                                            game.cursor = game.loseTextIndex;
                                                        game.showChoice(false);
                                                        break;
                                                    }
                                                    if (!game.winFlag) {
                                                        switchState((byte) 6);
                                                        break;
                                                    }
                                                }
                                                game.changeTurnState((byte) 0);
                                            } else {
                                                PaymentManager.open(3);
                                            }
                                        } else if (game.saveEnabled && !game.menuOpen && !game.animating && game.turnState != 0
                                                && game.turnState != 1) {
                                            if (game.hudVisible)
                                                game.hideHud();
                                            game.openBattleMenu();
                                        }
                                    }
                                    break;

                                case -6:
                                    applyState((byte) 8);
                                    break;

                                case -5:
                                case 53:
                                    if (!game.skillOpen) {
                                        game.selectCurrent();
                                        break;
                                    }
                                    game.confirmSkill();
                                    break;

                                case -4:
                                case 54:
                                    switch (game.turnState) {
                                    case 3:
                                        for (int next = game.selectedIndex + 1; next < 4; next++)
                                            if (next == 0 || next > game.bonusLevel) {
                                                game.selectedIndex = next;
                                                break;
                                            }

                                        break;

                                    case 5:
                                        game.slotId = 4;
                                        adjustCursor();
                                        break;
                                    }
                                    break;

                                case -3:
                                case 52:
                                    switch (game.turnState) {
                                    case 3:
                                        for (int prev = game.selectedIndex - 1; prev >= 0; prev--)
                                            if (prev == 0 || prev > game.bonusLevel) {
                                                game.selectedIndex = prev;
                                                break;
                                            }

                                        break;

                                    case 5:
                                        game.slotId = 3;
                                        adjustCursor();
                                        break;
                                    }
                                    break;

                                case -2:
                                case 56:
                                    if (!game.skillOpen) {
                                        if (game.turnState == 5)
                                            game.selectedFlags[game.selectedIndex] = false;
                                        break;
                                    }
                                    if (game.skillCursor < game.skillCount - 1)
                                        game.skillCursor++;
                                    break;

                                case -1:
                                case 50:
                                    if (!game.skillOpen) {
                                        if (game.turnState == 5)
                                            game.selectedFlags[game.selectedIndex] = true;
                                        break;
                                    }
                                    if (game.skillCursor > 0)
                                        game.skillCursor--;
                                    break;

                                case 48:
                                    if (game.soundOn)
                                        game.stopSfx();
                                    break;

                                case 49:
                                    if (!game.hudVisible) {
                                        game.showHud();
                                        phase = 10;
                                        break;
                                    }
                                    game.hideHud();
                                    break;

                                case 55:
                                    game.openStore(null);
                                    game.selectedIndex = 0;
                                    break;

                                case 57:
                                    game.toggleSort();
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
                                if (game.skillOpen)
                                    game.confirmSkill();
                                break;
                            }
                            break;

                        case 4:
                            boolean flag4 = false;
                            boolean flag5 = false;
                            System.err.println(game.subState);
                            switch (fadeStep) {
                            case -7:
                                if (game.locked) {
                                    game.locked = false;
                                    game.clearTextPanel();
                                    game.buildTextPanel((byte) 5);
                                    flag4 = true;
                                    break;
                                }
                                if (!game.confirmOpen) {
                                    if (game.step > 0) {
                                        game.step--;
                                        flag4 = true;
                                        break;
                                    }
                                    applyState((byte) 2);
                                } else {
                                    game.confirmOpen = false;
                                    flag4 = true;
                                }
                                break;

                            case -6:
                                if (game.locked) {
                                    if (game.phase == 1) {
                                        game.saveData((byte) 2);
                                        game.pause();
                                        switchState((byte) 14);
                                    } else
                                    if (game.phase == 2) {
                                        game.saveData((byte) 3);
                                        switchState((byte) 6);
                                    }
                                    game.locked = false;
                                    break;
                                }
                                if (!game.confirmOpen) {
                                    game.confirmOpen = true;
                                    game.step = 0;
                                    flag4 = true;
                                } else {
                                    flag5 = true;
                                }
                                break;

                            case -5:
                            case 53:
                                if (scrollOffset + game.lineCount * GraphicsUtil.fontHeight < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight)
                                    scrollOffset += game.lineCount * GraphicsUtil.fontHeight;
                                else
                                if (!game.confirmOpen) {
                                    if (game.step < 1) {
                                        game.step++;
                                    } else {
                                        game.confirmOpen = true;
                                        game.step = 0;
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
                                if (!game.confirmOpen) {
                                    if (game.step == 0) {
                                        if (game.mode == 1)
                                            game.mode = 2;
                                        else
                                        if (game.mode == 2)
                                            game.mode = 1;
                                    } else
                                    if (game.step == 1)
                                        if (game.phase == 1)
                                            game.phase = 2;
                                        else
                                        if (game.phase == 2)
                                            game.phase = 1;
                                }
                                flag4 = true;
                                break;

                            case 56:
                            case -2:
                                if (game.step < 1)
                                    game.step++;
                                flag4 = true;
                                break;

                            case 50:
                            case -1:
                                if (game.step > 0)
                                    game.step--;
                                flag4 = true;
                                break;
                            }
                            if (flag4) {
                                if (!game.confirmOpen) {
                                    if (game.step == 0)
                                        game.selectedMenu = game.mode - 1;
                                    else
                                    if (game.step == 1)
                                        game.selectedMenu = game.phase + 1;
                                } else
                                if (game.step == 0)
                                    game.selectedMenu = 4;
                                else
                                if (game.step == 1)
                                    game.selectedMenu = 5;
                                scrollOffset = 0;
                            }
                            if (flag5)
                                if (game.step == 0) {
                                    if (game.phase == 1) {
                                        game.loadData((byte) 2);
                                        switchState((byte) 12);
                                        game.unpause();
                                        drawLeft = false;
                                        drawRight = false;
                                        game.cursor = 0;
                                    } else
                                    if (game.phase == 2) {
                                        game.loadData((byte) 3);
                                        switchState((byte) 6);
                                    }
                                } else
                                if (game.step == 1) {
                                    game.locked = true;
                                    game.clearTextPanel();
                                    game.buildTextPanel((byte) 9);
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
                                switch (game.subState) {
                                case 2:
                                    if (scrollOffset + game.lineCount * GraphicsUtil.fontHeight < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight) {
                                        scrollOffset += game.lineCount * GraphicsUtil.fontHeight;
                                        break;
                                    }
                                    if (game.level < 9) {
                                        game.advanceText();
                                    } else {
                                        switchState((byte) 4);
                                        game.level = 0;
                                    }
                                    scrollOffset = 0;
                                    game.closeSkill();
                                    break;

                                case 4:
                                    if (game.inputLocked) {
                                        switch (game.codes[game.cursor]) {
                                        case 0:
                                        case 1:
                                            if (cursorOffsetY + game.rowCount * GraphicsUtil.fontHeight < game.lines[game.cursor].length * GraphicsUtil.fontHeight) {
                                                cursorOffsetY += game.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (game.cursor < game.count - 1 && !game.flags[game.cursor + 1]) {
                                                game.cursor++;
                                                if (game.codes[game.cursor] == 0 || game.codes[game.cursor] == 1)
                                                    cursorOffsetY = 0;
                                                else
                                                    cursorOffsetX = 0;
                                            } else
                                            if (game.level == 4) {
                                                removeMapSprite(1);
                                                removeMapSprite(7);
                                                game.advanceLevel();
                                                game.beginBattle();
                                            } else
                                            if (game.level == 5) {
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                game.advanceLevel();
                                                game.beginBattle();
                                            } else
                                            if (game.level == 7) {
                                                game.cursor = 0;
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                game.unpause();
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
                                            if (cursorOffsetX + game.rowCount * GraphicsUtil.fontHeight < game.lines[game.cursor].length * GraphicsUtil.fontHeight) {
                                                cursorOffsetX += game.rowCount * GraphicsUtil.fontHeight;
                                                break;
                                            }
                                            if (game.cursor < game.count - 1 && !game.flags[game.cursor + 1]) {
                                                game.cursor++;
                                                if (game.codes[game.cursor] == 0 || game.codes[game.cursor] == 1)
                                                    cursorOffsetY = 0;
                                                else
                                                    cursorOffsetX = 0;
                                            } else
                                            if (game.level == 4) {
                                                removeMapSprite(1);
                                                removeMapSprite(7);
                                                game.advanceLevel();
                                                game.beginBattle();
                                            } else
                                            if (game.level == 5) {
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                game.advanceLevel();
                                                game.beginBattle();
                                            } else
                                            if (game.level == 7) {
                                                game.cursor = 0;
                                                removeMapSprite(1);
                                                removeMapSprite(8);
                                                game.unpause();
                                                switchState((byte) 12);
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                    if (game.tiles[game.handIndex].flag) {
                                        if (game.handIndex + 1 == 3) {
                                            if (!game.isNextStageUnlocked())
                                                game.pause();
                                            break;
                                        }
                                        if (game.handIndex + 1 == 7) {
                                            if (!game.isNextStageUnlocked()) {
                                                game.pause();
                                                break;
                                            }
                                            switchState((byte) 12);
                                            break;
                                        }
                                        switchState((byte) 12);
                                        break;
                                    }
                                    game.openSkill((byte) 4);
                                    break;
                                }
                                break;

                            case 54:
                            case -4:
                                if (!game.inputLocked && game.subState == 4 && game.subState == 4)
                                    if (game.handIndex > 3)
                                        game.handIndex -= 4;
                                    else if (game.handIndex == 3)
                                        game.handIndex = 4;
                                    else
                                        game.handIndex += 5;
                                break;

                            case 52:
                            case -3:
                                if (!game.inputLocked && game.subState == 4 && game.subState == 4)
                                    if (game.handIndex < 4)
                                        game.handIndex += 4;
                                    else if (game.handIndex == 4)
                                        game.handIndex = 3;
                                    else
                                        game.handIndex -= 5;
                                break;

                            case -2:
                            case 56:
                                if (!game.inputLocked && game.subState == 4 && game.subState == 4)
                                    if (game.handIndex < 4)
                                        game.handIndex++;
                                    else
                                        game.handIndex = 0;
                                break;

                            case -1:
                            case 50:
                                if (!game.inputLocked && game.subState == 4 && game.subState == 4)
                                    if (game.handIndex > 0)
                                        game.handIndex--;
                                    else
                                        game.handIndex = 4;
                                break;
                            }
                            break;

                        case 6:
                            boolean flag6 = false;
                            boolean flag7 = false;
                            switch (fadeStep) {
                            case -7:
                                if (game.step > 0) {
                                    game.step--;
                                    game.selectedMenu = game.leaderId;
                                    scrollOffset = 0;
                                } else {
                                    switchState(CardGame.lastState);
                                }
                                break;

                            case -6:
                                flag7 = true;
                                break;

                            case 53:
                            case -5:
                                if (scrollOffset + game.lineCount * GraphicsUtil.fontHeight < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight)
                                    scrollOffset += game.lineCount * GraphicsUtil.fontHeight;
                                else
                                if (game.step < 1) {
                                    game.step++;
                                    flag6 = true;
                                } else {
                                    flag7 = true;
                                }
                                break;

                            case 54:
                            case -4:
                                if (!hasFirstRow) {
                                    if (game.step == 0) {
                                        if (game.leaderId < 11)
                                            game.leaderId++;
                                        else
                                            game.leaderId = 0;
                                        flag6 = true;
                                    } else
                                    if (game.step == 1) {
                                        if (game.handIndex < 5)
                                            game.handIndex++;
                                        else
                                            game.handIndex = 0;
                                        flag6 = true;
                                    }
                                    hasFirstRow = true;
                                    choice = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (!hasSecondRow) {
                                    if (game.step == 0) {
                                        if (game.leaderId > 0)
                                            game.leaderId--;
                                        else
                                            game.leaderId = 11;
                                        flag6 = true;
                                    } else
                                    if (game.step == 1) {
                                        if (game.handIndex > 0)
                                            game.handIndex--;
                                        else
                                            game.handIndex = 5;
                                        flag6 = true;
                                    }
                                    hasSecondRow = true;
                                    choice = 0;
                                }
                                break;
                            }
                            if (flag6) {
                                if (game.step == 0)
                                    game.selectedMenu = game.leaderId;
                                else
                                if (game.step == 1)
                                    game.selectedMenu = 12 + game.handIndex;
                                scrollOffset = 0;
                            }
                            if (flag7 && !hasSecondRow && !hasFirstRow) {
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
                                game.pending = game.step;
                                switch (game.step) {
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
                                        game.loadMusic((byte) 1);
                                        CardGame.startMusic();
                                    }
                                    break;
                                }
                                break;

                            case 56:
                            case -2:
                                if (game.step < game.menuItems.length - 1)
                                    game.step++;
                                else
                                    game.step = (byte) (PaymentManager.active && PaymentManager.purchased ? 0 : 1);
                                break;

                            case 50:
                            case -1:
                                if (game.step > (byte) (PaymentManager.active && PaymentManager.purchased ? 0 : 1))
                                    game.step--;
                                else
                                    game.step = (byte) (game.menuItems.length - 1);
                                break;
                            }
                            break;

                        case 9:
                            switch (fadeStep) {
                            case -7:
                                game.setupGame((byte) 1);
                                applyState(CardGame.lastState);
                                game.step = game.pending;
                                break;

                            case 53:
                            case -5:
                            case -6:
                                switch (game.step) {
                                case 0:
                                    CardGame.soundEnabled = !CardGame.soundEnabled;
                                    if (CardGame.lastState == 2)
                                        if (CardGame.soundEnabled) {
                                            game.loadMusic((byte) 1);
                                            CardGame.startMusic();
                                        } else {
                                            CardGame.releaseMusic();
                                        }
                                    break;

                                case 1:
                                    game.audioReady = !game.audioReady;
                                    break;

                                case 2:
                                    game.soundOn = !game.soundOn;
                                    break;

                                case 3:
                                    game.saveEnabled = !game.saveEnabled;
                                    break;
                                }
                                break;

                            case 56:
                            case -2:
                                if (game.step < 3)
                                    game.step++;
                                else
                                    game.step = 0;
                                break;

                            case 50:
                            case -1:
                                if (game.step > 0)
                                    game.step--;
                                else
                                    game.step = 3;
                                break;
                            }
                            break;

                        case 10:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                game.step = game.pending;
                                break;

                            case 54:
                            case -4:
                                if (game.selectedMenu < game.textCount - 1) {
                                    game.selectedMenu++;
                                    scrollOffset = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (game.selectedMenu > 0) {
                                    game.selectedMenu--;
                                    scrollOffset = 0;
                                }
                                break;

                            case 56:
                            case -2:
                                if (scrollOffset < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight - game.textLineH)
                                    scrollOffset += game.textLineH - GraphicsUtil.fontHeight;
                                break;

                            case 50:
                            case -1:
                                if (scrollOffset > 0)
                                    scrollOffset -= game.textLineH - GraphicsUtil.fontHeight;
                                break;
                            }
                            break;

                        case 11:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                game.step = game.pending;
                                break;

                            case 54:
                            case -4:
                                if (game.selectedMenu < game.textCount - 1) {
                                    game.selectedMenu++;
                                    scrollOffset = 0;
                                }
                                break;

                            case 52:
                            case -3:
                                if (game.selectedMenu > 0) {
                                    game.selectedMenu--;
                                    scrollOffset = 0;
                                }
                                break;

                            case 56:
                            case -2:
                                if (scrollOffset < game.textBlocks[game.selectedMenu].length * GraphicsUtil.fontHeight - game.textLineH)
                                    scrollOffset += game.textLineH - GraphicsUtil.fontHeight;
                                break;

                            case 50:
                            case -1:
                                if (scrollOffset > 0)
                                    scrollOffset -= game.textLineH - GraphicsUtil.fontHeight;
                                break;
                            }
                            break;

                        case 13:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                game.step = game.pending;
                                game.clearEntry();
                                scrollOffset = 0;
                                break;

                            case 56:
                            case -2:
                                if (game.step < game.shopItems.length - 1)
                                    game.step++;
                                else
                                    game.step = 0;
                                break;

                            case 50:
                            case -1:
                                if (game.step > 0)
                                    game.step--;
                                else
                                    game.step = (byte) (game.shopItems.length - 1);
                                break;
                            }
                            break;

                        case 14:
                        case 15:
                            movePlayer();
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
                                game.step = game.pending;
                                break;

                            case -6:
                                resetLevel();
                                switchState((byte) 2);
                                if (CardGame.soundEnabled) {
                                    game.loadMusic((byte) 1);
                                    CardGame.startMusic();
                                }
                                break;
                            }
                            break;

                        case 18:
                            switch (fadeStep) {
                            case -7:
                                applyState(CardGame.lastState);
                                game.step = game.pending;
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
                                    game.step = game.pending;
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
                                    game.step = game.pending;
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
                if (keyPending != 0) {
                    if (CardGame.state == 3 && game.slotId != 0) {
                        game.slotId = 0;
                        direction = 0;
                    }
                    keyPending = 0;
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

}
