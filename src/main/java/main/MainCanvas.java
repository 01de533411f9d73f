/*
 * Renders every screen of a 240×320 card game on a Nokia FullCanvas, choosing what to draw from
 * the static CardGame.state and the shared gameState fields. paint first copies backBuffer to the
 * real screen, then clears and redraws through the static graphics field. An active payment step
 * or the pause flag replaces the whole frame; otherwise the state switch draws one screen and
 * drawOverlay runs last. The table view reads gameState's seats, hands and turn flags and advances
 * AnimationTrack and Actor frames as it draws them. It also calls back into gameState (applySkill,
 * finishIntro) when an animation ends, so painting moves the game forward as well as showing it.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas implements Runnable {

    private Display display;
    private Image backBuffer;
    /**
     * Static so other classes can draw through it; paint clears it to black on every frame, and
     * all screen drawing below goes through it rather than through the Graphics handed to paint.
     */
    public static Graphics graphics;

    /**
     * Shared game model read by every screen; paint also writes to it (comboLevel in state 0, and
     * through applyState, finishIntro and applySkill), so drawing is not free of side effects.
     */
    static CardGame gameState;

    private TableLoader resources;
    private ScanState[] actors2;
    static Sprite[] animations;

    /**
     * Animated figures drawn on the card table; null slots are skipped, and each track's
     * spriteType indexes gameState.actors to pick which animation it should be playing.
     */
    static AnimationTrack[] actors;

    /**
     * Full-screen skill animations: an entry is drawn only while its flipFlags[3] is set, and
     * paint clears that flag once the animation reports done.
     */
    static Actor[] bullets;

    /**
     * Scanned in state 1 for the first entry whose spriteType is 14; that entry's animIndex
     * decides whether the press-any-key prompt is drawn.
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
    private Image menuButtonImage;
    private Image boardMiddleImage;
    private Image[] cardFaces;
    private Image hintImage;
    private Image mapBackgroundImage;
    private Image titleImage;
    public static Image[] digitImages;
    private Image cardBackImage;
    private Image cardBodyImage;
    private Image arcImage;
    private Image frameImage2;
    private Image playerPanelImage;
    private Image chestImage;
    private Image bossImage;
    private Image buttonImage2;
    private Image cardBackImage2;
    private Image arrowImage2;
    private Image cardDealImage;
    private Image optionBoxImage;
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
    private Image bottomBarImage;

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

    private byte[] byteBuffer;
    private int choice;
    private int[] listWidths;
    private int[] listOffsetX;
    private int[] chestSide;
    private int[] chestSideLast;
    private int[] arrowOffsets;
    private int[] hintSide;

    private int[] listStartY;

    private int[] arrowFrames;
    private int[] listShiftA;
    private int[] limitX;
    private int[] iconWidths;
    private int[] flagValues;
    private int[] gridXs;

    private int[] menuItems;
    private int[] labelXs;
    private int lastIndex = -1;

    /**
     * Frame counter for the two-image splash of state 0; it is static, is reset when the splash
     * hands over to the sound prompt, and is read only by that splash.
     */
    private static int animTick = 0;
    private Image backgroundPhoto;
    /**
     * The two entries listed in state 16; menuIndex picks the highlighted one, so it has to stay
     * within 0..1.
     */
    private String[] menuLabels = {"开启技能", "技能充能"};
    private int menuIndex = 0;
    /**
     * Reset to 0 while a payment step is active and a key was pending.
     */
    static int fadeStep;
    /**
     * A nonzero value is discarded, and fadeStep reset, whenever PaymentManager.update() reports
     * true.
     */
    private int keyPending;
    /**
     * Dealing progress in turnState 1: divided by 10 in mode 1, or by 20 otherwise, to get how
     * many extra cards are stacked on the deck.
     */
    public int cursorX2;
    /**
     * Seat index 0..3 that selects which way the moving dealt card is offset; any other value
     * leaves it centred on the deck.
     */
    public int cursorY2;
    /**
     * Step counter of the combo banner slide while gameState.comboAnimating is set; paint turns it
     * into the banner's x position.
     */
    public byte count;
    /**
     * Horizontal reveal of the results panel: the panel's left edge is 240 - level, so 0 keeps it
     * just past the right edge and 240 brings it fully in.
     */
    public int level;
    public int counter;
    public int cursor;
    public byte animPhase;
    public int cursorOffsetY;
    /**
     * Pixels already scrolled in the current scroll list; compared against the list's full height
     * to decide whether the blinking more-below hint is drawn.
     */
    public int scrollOffset;
    static boolean running = true;
    /**
     * When true, and no payment step is active, paint shows only the pause message and skips both
     * the state screens and drawOverlay.
     */
    private boolean hiddenFlag;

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

        // A true result takes over the whole frame: no state screen and no drawOverlay are drawn,
        // and any pending key is dropped, with fadeStep reset only if one was actually pending.
        if (PaymentManager.update()) {
            if (keyPending != 0) {
                fadeStep = 0;
            }
            keyPending = 0;
        } else if (hiddenFlag) {
            // Pause view: the frame is blanked and only the message is drawn, so no game state is
            // shown or advanced while hiddenFlag is set.
            GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 0x000000);
            // The shift binds after the subtraction, so (320 - fontHeight) >> 1 centres one line
            // vertically; with a 16-pixel font the text sits at y 152.
            GraphicsUtil.drawTwoToneText(graphics, "暂停中，5键继续", 120, 320 - GraphicsUtil.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
        } else {
            // One screen per CardGame.state; state 7 and any value above 18 draw nothing here but
            // still get drawOverlay.
            switch (CardGame.state) {
                case 0:
                    // State 0 runs its own small sub-state machine in gameState.comboLevel over a
                    // white background.
                    GraphicsUtil.fillRect(MainCanvas.graphics, 0, 0, 240, 320, 0x00FFFFFF);
                    switch (gameState.comboLevel) {
                        case 0:
                            // Sub-state 0 is a timed splash: ticks 0 to 9 show blankImage and
                            // ticks 10 to 19 show backgroundImage2, each centred and raised 20
                            // pixels; a null image just leaves the white frame.
                            if (animTick < 10) {
                                if (blankImage != null) {
                                    GraphicsUtil.drawImage2(MainCanvas.graphics, blankImage, 240 - blankImage.getWidth() >> 1, (320 - blankImage.getHeight() >> 1) - 20);
                                }
                            } else if (animTick < 20) {
                                if (backgroundImage2 != null) {
                                    GraphicsUtil.drawImage2(MainCanvas.graphics, backgroundImage2, 240 - backgroundImage2.getWidth() >> 1, (320 - backgroundImage2.getHeight() >> 1) - 20);
                                }
                            } else if (animTick >= 20) {
                                // At tick 20 both splash images are dropped and the collector is
                                // asked to run so their memory can be reclaimed; animTick is then
                                // incremented below, so it leaves this branch at 1, not 0.
                                gameState.comboLevel = 1;
                                animTick = 0;
                                blankImage = null;
                                backgroundImage2 = null;
                                System.gc();
                            }
                            animTick++;
                            break;
                        case 1:
                            if (backgroundImage != null) {
                                ScreenPainter.drawBackground(MainCanvas.graphics, backgroundImage, 0, 0);
                            }

                            // A black bar 22 pixels high at y 272 carries the sound prompt; the
                            // main menu in state 2 draws its label in the same bar.
                            GraphicsUtil.fillRect(MainCanvas.graphics, 0, 272, 240, 22, 0x00000000);
                            GraphicsUtil.drawOutlinedText(MainCanvas.graphics, "是否开启声音？", 120, 276, 15856442, 8599592, 17);

                            // Buttons go after the prompt so they paint over the background and
                            // the bar.
                            drawMenuButtons();
                            break;
                        // Sub-state 4 acts once: comboLevel goes back to 0, applyState(2) and
                        // setState(6, true) are called, and the music is loaded and started.
                        // Sub-states 2 and 3 draw only the white fill.
                        case 4:
                            gameState.comboLevel = 0;
                            applyState((byte) 2);
                            setState(6, true);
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
                            if (idx >= events.length) {
                                break;
                            }
                            if (events[idx].spriteType == 14) {
                                if (events[idx].animIndex == 1) {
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
                        GraphicsUtil.drawImage2(graphics, backgroundImage, 0, 0);
                        // On every fifth frame (frameTick divisible by 5) both arrows step 2
                        // pixels outward, the left one to x 63 and the right one to x 158, which
                        // makes them pulse.
                        int xOffset = 0;
                        if (gameState.frameTick % 5 == 0) {
                            xOffset = 2;
                        }

                        GraphicsUtil.fillRect(graphics, 0, 272, 240, 22, 0);
                        GraphicsUtil.drawImageDirect(graphics, buttonStrip, 65 - xOffset, 275, 90);
                        GraphicsUtil.drawImageDirect(graphics, buttonStrip, xOffset + 156, 275, 270);

                        // menuSelection indexes this five-entry list directly, so it has to stay
                        // within 0..4.
                        String[] menuOptions = {"开始游戏", "设置游戏", "游戏帮助", "游戏关于", "退出游戏"};
                        // Centres the label in the 22-pixel bar: with a 16-pixel font, 272 + ((22
                        // - 16) >> 1) = 275.
                        GraphicsUtil.drawShadowText(graphics, menuOptions[gameState.menuSelection], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 16776959, 2, 17);
                        GraphicsUtil.drawGradientText(graphics, menuOptions[gameState.menuSelection], 120, 272 + (22 - GraphicsUtil.fontHeight >> 1), 12806667, 7946760, 4, 17);
                        graphics.setClip(0, 0, 240, 320);
                    }
                    break;
                // Table state with three views, checked in order: the text panel, then the skill
                // selection screen when mapLoaded is set, and otherwise the card table. The
                // full-screen skill animation loop and drawMenuButtons follow the last two.
                case 3:
                    if (gameState.showingTextPanel) {
                        GraphicsUtil.drawImage2(graphics, mapBackgroundImage, 0, 0);
                        GraphicsUtil.drawImage2(graphics, titleImage, 240 - titleImage.getWidth() >> 1, 138);
                        drawTextPanel();
                        // Leaving the case here skips the full-screen skill animations and
                        // drawMenuButtons, so the text panel is drawn alone.
                        break;
                    } else if (gameState.mapLoaded) {
                        // Skill selection screen: the cardBack picture fills from the top, and
                        // boardBottomImage starts at y 225.
                        GraphicsUtil.fillRect(graphics, 0, 0, 240, 320, 346151);
                        GraphicsUtil.drawImage2(graphics, cardBack, 0, 0);
                        GraphicsUtil.drawImage2(graphics, boardBottomImage, 0, 225);
                        GraphicsUtil.drawOutlinedText(graphics, "请选择技能", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                        // A level of 1 selects comboImages[0], so every stored level has to be at
                        // least 1 for this index to be valid.
                        int unlockedMaxLvl = gameState.actors[0].levels[gameState.actorCursor] - 1;
                        GraphicsUtil.drawImage2(graphics, bombImage, 5, 47);
                        GraphicsUtil.drawImage2(graphics, comboImages[unlockedMaxLvl], 9, 55);
                        // The power bar scales power by 76/10 with integer division: power 10
                        // fills 76 pixels, 5 fills 38, and 3 gives 22.
                        GraphicsUtil.fillRect(graphics, 13, 169, gameState.actors[0].power * 76 / 10, 9, 11397375);
                        // One icon per card, 16 pixels apart (i << 4), starting at x 49.
                        for (int i = 0; i < gameState.actors[0].cardCount; i++) {
                            GraphicsUtil.drawImage2(graphics, iconImage, 49 + (i << 4), 182);
                        }
                        // The cursor moves 22 pixels per row, the same pitch as the skill rows
                        // drawn below.
                        GraphicsUtil.drawImage2(graphics, cursorImage, 113, 63 + gameState.actorCursor * 22);
                        for (byte i = 0; i < gameState.actors[0].levels.length; i = (byte) (i + 1)) {
                            // canPlayCard chooses between the two strip images; in either, the
                            // 13-pixel band at (level - 1) * 13 is drawn, so level 2 reads source
                            // y 13.
                            if (gameState.canPlayCard((byte) 0, i)) {
                                GraphicsUtil.drawImageClip(graphics, skillLightWordImage, 120, 69 + i * 22, 0, (gameState.actors[0].levels[i] - 1) * 13, 54, 13);
                            } else {
                                GraphicsUtil.drawImageClip(graphics, highlightImage, 120, 69 + i * 22, 0, (gameState.actors[0].levels[i] - 1) * 13, 54, 13);
                            }
                            // Each row's number comes from actors[0].xs and sits at x 215, level
                            // with the row's label.
                            GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[0].xs[i], 215, 71 + i * 22, 7, 9, 0, false, 2);
                        }
                        // Without a cleared stage for the skill under the cursor only a notice is
                        // drawn at gameState.textX/textY; otherwise scroll list 4 is drawn with
                        // its hint.
                        if (!gameState.stageCleared[gameState.actorCursor]) {
                            GraphicsUtil.drawOutlinedText(graphics, "尚未获得此技能", gameState.textX, gameState.textY - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 0);
                        } else {
                            // The hint shows while rows remain below the visible window: with 10
                            // rows, a 16-pixel font and lineCount 6, the list is 160 pixels tall
                            // and the window 96, so the hint blinks until scrollOffset reaches 64.
                            if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.menuItems[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                                int index4 = 0;
                                // Source x flips between 0 and 14, so the 14×14 hint alternates
                                // between two frames of hintImage.
                                if (gameState.frameTick % 5 == 0) {
                                    index4 = 14;
                                }
                                GraphicsUtil.drawImageClip(graphics, hintImage, 209, 276, index4, 0, 14, 14);
                            }
                            drawScrollList(4);
                        }
                        // 0x96 is 150, the same value the card table passes to drawDialog outside
                        // gamePhase 9.
                        drawDialog(0x96);
                    } else {
                        // Card table: the HUD strip, the opponents' fanned cards, the animated
                        // figures, the player's hand, seat markers, the last played combo, speech
                        // bubbles and the results panel, in that paint order.
                        GraphicsUtil.drawImage2(graphics, mapBackgroundImage, 0, 0);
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
                        GraphicsUtil.drawImage2(graphics, frameImage2, hudX, 0);
                        GraphicsUtil.drawImageClip(graphics, arrowImage2, hudX + 25, 7, 0, 0, 26, 13);
                        GraphicsUtil.drawImageClip(graphics, arrowImage2, hudX + 75, 7, 26, 0, 26, 13);
                        // bonusPoints and multiplier sit right of their two label clips, 50 pixels
                        // apart like the labels.
                        GraphicsUtil.drawNumber(graphics, bossImage, gameState.bonusPoints, hudX + 53, 9, 7, 9, 1, false, 0);
                        GraphicsUtil.drawNumber(graphics, bossImage, gameState.multiplier, hudX + 103, 9, 7, 9, 1, false, 0);

                        // turnStates 1 to 3 show the hand codes face down unless haste is set,
                        // turnStates 4 to 7 always show them face up, and other states show
                        // nothing here.
                        switch (gameState.turnState) {
                            case 1:
                            case 2:
                            case 3:
                                if (!gameState.haste) {
                                    for (int i = 0; i < gameState.handCodes.length; i++) {
                                        int cardSpacing = spacing;
                                        GraphicsUtil.drawImage2(graphics, cardBackImage, hudX + 125 + i * cardSpacing, 0);
                                    }
                                    break;
                                }
                                for (int i = 0; i < gameState.handCodes.length; i++) {
                                    int cardSpacing = spacing;
                                    drawSkillSlot(gameState.handCodes[i], hudX + 125 + i * cardSpacing, 0);
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                for (int i = 0; i < gameState.handCodes.length; i++) {
                                    int cardSpacing = spacing;
                                    drawSkillSlot(gameState.handCodes[i], hudX + 125 + i * cardSpacing, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        // Card counts for seats 0..3: turnState 1 shows roundPoints and every
                        // other state totalPoints. Seat 3 is read only in mode 2, so games with
                        // three seats never touch actors[3].
                        int[] statusList;
                        if (gameState.turnState == 1) {
                            statusList = new int[]{gameState.actors[0].roundPoints, gameState.actors[1].roundPoints, gameState.actors[2].roundPoints,
                                    gameState.mode == 2 ? gameState.actors[3].roundPoints : 0};
                        } else {
                            statusList = new int[]{gameState.actors[0].totalPoints, gameState.actors[1].totalPoints, gameState.actors[2].totalPoints,
                                    gameState.mode == 2 ? gameState.actors[3].totalPoints : 0};
                        }

                        GraphicsUtil.drawImage2(graphics, titleImage, 240 - titleImage.getWidth() >> 1, 138);
                        // Opponent counts are capped at 20 because the fan below covers at most
                        // two copies of arcImage.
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
                            // For n cards from 1 to 10 only part of arcImage is shown: clip width
                            // 24 + 2(n - 1), clip height 7 + 2(n - 1), from source offset 2(10 -
                            // n). With n = 4 that is a 30×13 clip from offset 12, placed at x 164
                            // and y 240 - 6 - 46 = 188.
                            int arcHeight = 5 + (statusList[1] << 1);
                            int clipWidth = 24 + (statusList[1] - 1 << 1);
                            int clipHeight = 7 + (statusList[1] - 1 << 1);
                            if (statusList[1] < 11) {
                                GraphicsUtil.drawImageDirectClip(graphics, arcImage, 168 - statusList[1], (240 - (arcHeight >> 1)) - 46, 10 - statusList[1] << 1, 10 - statusList[1] << 1, clipWidth, clipHeight, 8192);
                            } else if (statusList[1] < 21) {
                                GraphicsUtil.drawImageDirect(graphics, arcImage, 168 - (statusList[1] - 10 << 1) - (20 - statusList[1]), (240 - (arcHeight >> 1)) - 46, 8192);
                                GraphicsUtil.drawImageDirect(graphics, arcImage, 168 - (20 - statusList[1]), (240 - ((5 + (20 - statusList[1] << 1)) >> 1)) - 46, 8192);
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
                                GraphicsUtil.drawImageClip(graphics, arcImage, 30 + (20 - statusList[2]), (240 - (arcHeight >> 1)) - 46, 0, 10 - statusList[2] << 1, clipWidth, clipHeight);
                            } else if (statusList[2] < 21) {
                                GraphicsUtil.drawImage2(graphics, arcImage, 30 + (statusList[2] - 10 << 1) + (20 - statusList[2]), (240 - (arcHeight >> 1)) - 46);
                                GraphicsUtil.drawImage2(graphics, arcImage, 30 + (20 - statusList[2]), (240 - ((5 + (20 - statusList[2] << 1)) >> 1)) - 46);
                            }
                        }

                        // Each non-null track is drawn and advanced, then switched to the
                        // animation that matches its seat's aiState.
                        AnimationTrack box = null;
                        for (int trackIndex = 0; trackIndex <= actors.length - 1; trackIndex++) {
                            if ((box = actors[trackIndex]) == null) {
                                continue;
                            }
                            int trackX = box.posX;
                            int trackY = box.posY;
                            // The frame is drawn before nextFrame runs, so the frame shown is
                            // always the one from before the advance.
                            box.sprite.draw(trackX, trackY, box.flipFlags[0], box.flipFlags[1], box.currentFrame);
                            box.nextFrame(false);
                            int wantedAnim = 0;
                            switch (gameState.actors[box.spriteType].aiState) {
                                case 0:
                                    wantedAnim = 1;
                                    break;
                                case 1:
                                    wantedAnim = 2;
                                    break;
                                case 2:
                                    // aiState 2 re-rolls on every frame, so while it lasts the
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
                        // a small clip of arrowImage2 inside; the left-hand panel repeats the
                        // layout at x 0.
                        GraphicsUtil.drawImageDirect(graphics, playerPanelImage, 203, 26, 8192);
                        GraphicsUtil.drawNumber(graphics, bossImage, statusList[1], 220, 34, 7, 9, 1, false, 1);
                        GraphicsUtil.drawImageClip(graphics, arrowImage2, 228, 34, 53, 2, 10, 9);
                        GraphicsUtil.drawImage2(graphics, playerPanelImage, 0, 26);
                        GraphicsUtil.drawNumber(graphics, bossImage, statusList[2], 9, 34, 7, 9, 1, false, 1);
                        GraphicsUtil.drawImageClip(graphics, arrowImage2, 17, 34, 53, 2, 10, 9);
                        // A fourth seat panel appears only in mode 2, right-aligned at y 160 and
                        // drawn with the same last argument as the right-hand panel.
                        if (gameState.mode == 2) {
                            int panelX = 240 - playerPanelImage.getWidth();
                            GraphicsUtil.drawImageDirect(graphics, playerPanelImage, panelX, 160, 8192);
                            GraphicsUtil.drawNumber(graphics, bossImage, statusList[3], panelX + 19, 168, 7, 9, 1, false, 1);
                            GraphicsUtil.drawImageClip(graphics, arrowImage2, panelX + 27, 168, 53, 2, 10, 9);
                            if (gameState.saveEnabled) {
                                for (int i = 0; i < gameState.actors[3].cardCount; i++) {
                                    GraphicsUtil.drawImage2(graphics, cardBackImage2, panelX + 11 + i * 9, 185);
                                }
                            }
                        }
                        // With saveEnabled each opponent's cardCount is shown as small backs 9
                        // pixels apart: the right seat's row grows leftward from the right edge,
                        // the left seat's rightward from x 1.
                        if (gameState.saveEnabled) {
                            for (int i = 0; i < gameState.actors[1].cardCount; i++) {
                                int iconX = 239 - cardBackImage2.getWidth() - i * 9;
                                int iconY = 51;
                                GraphicsUtil.drawImage2(graphics, cardBackImage2, iconX, iconY);
                            }

                            for (int i = 0; i < gameState.actors[2].cardCount; i++) {
                                int iconX = 1 + i * 9;
                                int iconY = 51;
                                GraphicsUtil.drawImage2(graphics, cardBackImage2, iconX, iconY);
                            }
                        }

                        switch (gameState.turnState) {
                            case 1:
                                {
                                    // The deck stack grows by one card for every 10 units of
                                    // cursorX2 in mode 1, or every 20 otherwise: cursorX2 = 35 in
                                    // mode 1 gives time 3 and four cards at y 192, 190, 188 and
                                    // 186.
                                    int time;
                                    if (gameState.mode == 1) {
                                        time = cursorX2 / 10;

                                    } else {
                                        time = cursorX2 / 20;
                                    }
                                    int index0 = 0;
                                    int offsetY = 0;
                                    // cursorY2 0 shifts the moving card 10 left and 30 down, 1
                                    // shifts it 45 right, 2 shifts it 45 left, and 3 shifts it 45
                                    // right and 30 down; other values leave it centred at y 192.
                                    switch (cursorY2) {
                                        case 0:
                                            offsetY = 30;
                                            index0 = -10;
                                            break;
                                        case 1:
                                            index0 = 45;
                                            break;
                                        case 2:
                                            index0 = -45;
                                            break;
                                        case 3:
                                            index0 = 45;
                                            offsetY = 30;
                                            break;
                                        default:
                                            break;
                                    }
                                    GraphicsUtil.drawImage2(graphics, cardDealImage, 120 - (cardDealImage.getWidth() / 2) + index0, offsetY + 192);
                                    for (int i = 0; i < time + 1; i++) {
                                        GraphicsUtil.drawImage2(graphics, cardDealImage, 120 - (cardDealImage.getWidth() / 2), 192 - (i << 1));
                                    }
                                }
                                break;
                            // Bid choice for the human seat: option 0 is always offered, plus
                            // every option above the current multiplier.
                            case 3:
                                if (!gameState.comboAnimating) {
                                    if (!gameState.choiceMade && gameState.currentActor == 0) {
                                        // rowWidth works out to 37 * waitFrames + 1; with
                                        // waitFrames 3 it is 112, so the boxes start at 100 - 56 =
                                        // 44 and step 37 to 81 and 118.
                                        int rowWidth = -(gameState.waitFrames - 1) + gameState.waitFrames * 38;
                                        int shown = 0;
                                        for (int option = 0; option < 4; option++) {
                                            if (option == 0 || option > gameState.multiplier) {
                                                int optionX = 100 - (rowWidth >> 1) + shown * 37;
                                                GraphicsUtil.drawImage2(graphics, optionBoxImage, optionX, 168);
                                                // Options 1 to 3 show a 13-pixel glyph from source x
                                                // (option - 1) * 13 plus the glyph at source x 65;
                                                // option 0 uses a single 26-pixel-wide glyph from
                                                // source x 39.
                                                if (option > 0) {
                                                    GraphicsUtil.drawImageClip(graphics, bonusImage, optionX + 6, 174, (option - 1) * 13, 0, 13, 13);
                                                    GraphicsUtil.drawImageClip(graphics, bonusImage, optionX + 20, 174, 65, 0, 13, 13);
                                                } else {
                                                    GraphicsUtil.drawImageClip(graphics, bonusImage, optionX + 6, 174, 39, 0, 26, 13);
                                                }

                                                if (gameState.selectedIndex == option) {
                                                    GraphicsUtil.drawImage2(graphics, arrowImage, optionX + 10, 152);
                                                }

                                                shown++;
                                            }
                                        }
                                        // Breaks out of the turnState switch, so the actor panel
                                        // is not drawn while the human is choosing.
                                        break;
                                    }
                                    if (gameState.showActorPanel) {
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
                                drawSkillSlot(gameState.actors[0].cards[k5], 237 - rowWidth + (k5 - 20) * 11, cardY - 18);
                            }

                            for (int k5 = 0; k5 < 20; k5++) {
                                int cardY;
                                if (gameState.selectedFlags != null && gameState.selectedFlags[k5]) {
                                    cardY = 260;
                                } else {
                                    cardY = 265;
                                }
                                drawSkillSlot(gameState.actors[0].cards[k5], 2 + k5 * 11, cardY);
                            }
                            // lift gives the arrow the same 5-pixel rise so it stays above a
                            // raised card.
                            int lift = 0;
                            if (gameState.selectedFlags != null && gameState.selectedFlags[gameState.selectedIndex]) {
                                lift = -5;
                            }
                            // The arrow appears only on the human's own turn in turnState 5, while
                            // no turn is ending and the results HUD is hidden.
                            if (!gameState.endingTurn && gameState.currentActor == 0 && gameState.turnState == 5 && !gameState.hudVisible) {
                                // Indexes 20 and up point into the upper row, so the arrow sits 33
                                // pixels above the base instead of 15.
                                if (gameState.selectedIndex > 19) {
                                    GraphicsUtil.drawImage2(graphics, arrowImage, 237 - rowWidth + (gameState.selectedIndex - 20) * 11 - 2, lift + 265 - 33);
                                } else {
                                    GraphicsUtil.drawImage2(graphics, arrowImage, 2 + gameState.selectedIndex * 11 - 2, lift + 265 - 15);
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
                                drawSkillSlot(gameState.actors[0].cards[k9], (240 - rowWidth >> 1) + k9 * 11, cardY);
                            }

                            int lift = 0;
                            if (gameState.selectedFlags != null && gameState.selectedFlags[gameState.selectedIndex]) {
                                lift = -5;
                            }
                            if (!gameState.endingTurn && gameState.currentActor == 0 && gameState.turnState == 5 && !gameState.hudVisible) {
                                GraphicsUtil.drawImage2(graphics, arrowImage, (240 - rowWidth >> 1) + gameState.selectedIndex * 11 - 2, lift + 265 - 15);
                            }
                        }

                        // chestImage marks the seat held in playerActor: 0 at the bottom, 1 on the
                        // right, 2 on the left, 3 at the top; other values draw no marker.
                        switch (gameState.playerActor) {
                            case 0:
                                GraphicsUtil.drawImage2(graphics, chestImage, 110, 303);
                                break;
                            case 1:
                                GraphicsUtil.drawImage2(graphics, chestImage, 221, 53);
                                break;
                            case 2:
                                GraphicsUtil.drawImage2(graphics, chestImage, 0, 53);
                                break;
                            case 3:
                                GraphicsUtil.drawImage2(graphics, chestImage, 106, 32);
                                break;
                            default:
                                break;
                        }
                        // A seat gets buttonImage2 when it has passed, or when guarding is on and
                        // it is not the guardIndex seat; seat 3 is checked only in mode 2.
                        if (gameState.saveEnabled) {
                            if (gameState.actors[0].passed || (gameState.guarding && gameState.guardIndex != 0)) {
                                GraphicsUtil.drawImage2(graphics, buttonImage2, 112, 220);
                            }
                            if (gameState.actors[1].passed || (gameState.guarding && gameState.guardIndex != 1)) {
                                GraphicsUtil.drawImage2(graphics, buttonImage2, 195, 150);
                            }
                            if (gameState.actors[2].passed || (gameState.guarding && gameState.guardIndex != 2)) {
                                GraphicsUtil.drawImage2(graphics, buttonImage2, 30, 150);
                            }
                            if (gameState.mode == 2 && (gameState.actors[3].passed || (gameState.guarding && gameState.guardIndex != 3))) {
                                GraphicsUtil.drawImage2(graphics, buttonImage2, 112, 130);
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
                                    comboX = 240 - comboWidth >> -29;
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
                                drawSkillSlot(gameState.lastCombo[i7], comboX + i7 * 11, comboY);
                            }

                            // The hit number climbs one pixel for every two ticks of hitTimer; its
                            // x position and last argument are chosen per seat.
                            if (gameState.hasHit) {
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
                                GraphicsUtil.drawNumber(graphics, bossImage, gameState.hitAmount, comboX, comboY - (gameState.hitTimer >> 1), 7, 9, 0, true, align);
                            }
                        }

                        if (gameState.busy && gameState.audioReady) {
                            String[] lines = gameState.messageLines;
                            byte code = gameState.pendingActor;
                            if (gameState.busy && gameState.audioReady) {
                                int index1 = 0;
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
                                        index1 = 230;
                                        arrowX = 57;
                                        break;
                                    case 1:
                                        xOffset = 78;
                                        index1 = 77;
                                        arrowX = 160;
                                        flip = 8192;
                                        break;
                                    case 2:
                                        xOffset = 70;
                                        index1 = 77;
                                        arrowX = 57;
                                        break;
                                    case 3:
                                        xOffset = 78;
                                        index1 = 230;
                                        arrowX = 160;
                                        flip = 8192;
                                        break;
                                    default:
                                        break;
                                }
                                index1 -= (boxHeight - 35);
                                drawDialogBox(xOffset, index1, 92, boxHeight);
                                for (int i = 0; i < lines.length; i++) {
                                    GraphicsUtil.drawText(graphics, lines[i], xOffset + 10, index1 + 10 + i * GraphicsUtil.fontHeight, 0, 0);
                                }
                                GraphicsUtil.drawImageDirect(graphics, bottomBarImage, arrowX, index1 + boxHeight - 6, flip);
                            }
                        }

                        if (gameState.gamePhase == 9) {
                            drawDialog(100);
                        } else {
                            drawDialog(150);
                        }
                        // For skills of kind 1 or 2, the first spriteIndex 12 actor that has
                        // finished is reset, finishIntro is called and the special actor is
                        // removed; the loop stops there, so this happens at most once per frame.
                        if (gameState.skillOpen) {
                            switch (gameState.skillKind) {
                                case 1:
                                case 2:
                                    for (int k20 = 0; k20 < bullets.length; k20++) {
                                        if (bullets[k20].spriteIndex == 12 && bullets[k20].isDone()) {
                                            bullets[k20].setFrame(0, -1);
                                            gameState.finishIntro();
                                            removeSpecialActor(12);
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // count 1 to 7 slides the banner left from x 213 to 69 in 24-pixel steps,
                        // 8 to 14 hold it at 45, and from 15 it moves off left 50 pixels per step
                        // (15 gives -10). It is drawn only while count is below 11, and actionKind
                        // has to be at least 1.
                        if (gameState.comboAnimating) {
                            int index5;
                            if (count <= 7) {
                                index5 = 213 - (count - 1) * 24;
                            } else if (count == 8) {
                                index5 = 45;
                            } else if (count == 9) {
                                index5 = 45;
                            } else if (count <= 14) {
                                index5 = 45;
                            } else {
                                index5 = 40 - (count - 14) * 50;
                            }
                            if (count < 11) {
                                GraphicsUtil.drawImage2(graphics, comboImages[gameState.actionKind - 1], index5 + 32 + listWidths[gameState.actionKind - 1], 125 + listOffsetX[gameState.actionKind - 1]);
                            }
                        }

                        // The results panel enters from the right: its left edge is 240 - level,
                        // so level 240 shows it at x 0.
                        int index6 = 240 - level;
                        int index8 = index6;
                        if (gameState.hudVisible) {
                            GraphicsUtil.drawImage2(graphics, extraImage1, index8, 80);
                            // In turnState 7 one of two 32-pixel bands of extraImage2 is shown:
                            // the top band when playerActorLast is 0 or playerActor has changed to
                            // a nonzero seat, and the bottom band otherwise.
                            if (gameState.turnState == 7) {
                                if (gameState.playerActorLast == 0 || (gameState.playerActorLast != gameState.playerActor && gameState.playerActor != 0)) {
                                    GraphicsUtil.drawImageClip(graphics, extraImage2, index8 + 75, 68, 0, 0, 91, 32);
                                } else {
                                    GraphicsUtil.drawImageClip(graphics, extraImage2, index8 + 75, 68, 0, 32, 91, 32);
                                }
                            }
                            // One 23-pixel row per seat up to actorCount: a rank label from
                            // cardFaces[2] at band (rankRow - 1) * 13, then wins, delta and
                            // tempDelta; the boolean passed is true for a nonzero delta and for a
                            // negative tempDelta.
                            for (int i = 0; i < gameState.actorCount; i++) {
                                GraphicsUtil.drawImageClip(graphics, cardFaces[2], index8 + 16, 125 + i * 23, 0, (gameState.actors[i].rankRow - 1) * 13, 49, 13);
                                GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[i].wins, index8 + 92, 128 + i * 23, 7, 9, 0, false, 1);
                                if (gameState.actors[i].delta != 0) {
                                    GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[i].delta, index8 + 144, 128 + i * 23, 7, 9, 0, true, 1);
                                } else {
                                    GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[i].delta, index8 + 144, 128 + i * 23, 7, 9, 0, false, 1);
                                }
                                if (gameState.actors[i].tempDelta < 0) {
                                    GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[i].tempDelta, index8 + 195, 128 + i * 23, 7, 9, 0, true, 1);
                                } else {
                                    GraphicsUtil.drawNumber(graphics, bossImage, gameState.actors[i].tempDelta, index8 + 195, 128 + i * 23, 7, 9, 0, false, 1);
                                }
                            }
                        }
                    }

                    // full-screen skill animations on a black background
                    for (int j = 0; j <= (bullets.length - 1); j++) {
                        Actor actor;
                        if ((actor = bullets[j]) == null) {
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

                        // A frame of -1 or a negative subFrame freezes the actor. Otherwise
                        // subFrame counts ticks up to getPointY(index, phase), then phase moves on
                        // and the new frame is the low byte of getPointX; after the last of
                        // pairCounts[index] phases it wraps to 0 and sets done.
                        int frame = 0;
                        if (actor.frame == -1 || actor.subFrame < 0) {
                            frame = actor.frame;
                        } else {
                            actor.subFrame++;
                            if (actor.subFrame < actor.spriteData.getPointY(actor.index, actor.phase)) {
                                frame = actor.frame;
                            } else {
                                actor.phase++;
                                if (actor.phase >= actor.spriteData.pairCounts[actor.index]) {
                                    actor.phase = 0;
                                    actor.done = true;
                                }
                                actor.frame = actor.spriteData.getPointX(actor.index, actor.phase) & 255;
                                actor.subFrame = 0;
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
                        // While showingNotice, only the menuItems[0] lines and the menu buttons
                        // are drawn, ending one line plus 10 pixels above the centred line; with
                        // three 16-pixel lines the rows sit at y 78, 94 and 110.
                        if (gameState.showingNotice) {
                            for (int h2 = 0; h2 < gameState.menuItems[0].length; h2++) {
                                GraphicsUtil.drawText(graphics,
                                        gameState.menuItems[0][h2],
                                        240 >> 1,
                                        (320 - GraphicsUtil.fontHeight >> 1) - 10 - GraphicsUtil.fontHeight - gameState.menuItems[0].length * GraphicsUtil.fontHeight + h2 * GraphicsUtil.fontHeight,
                                        12698378,
                                        17);
                            }
                            drawMenuButtons();
                            break;
                        }
                        GraphicsUtil.drawImage2(graphics, backgroundImage, 0, 0);

                        // The MIDP anchor TOP|HCENTER centres boardMiddleImage on x 120, 5 pixels
                        // below boardTopImage; the bottom piece is then placed so its lower edge
                        // lines up with the middle piece's.
                        graphics.drawImage(boardMiddleImage, 120, boardTopImage.getHeight() + 5, 0x10 | 0x1);

                        GraphicsUtil.drawImage2(graphics, boardTopImage, 0, 0);
                        GraphicsUtil.drawImage2(graphics, boardBottomImage, 0, boardTopImage.getHeight() + 5 + boardMiddleImage.getHeight() - boardBottomImage.getHeight());
                        // The banner goes in both bottom corners; the right-hand copy is drawn
                        // through drawImageDirect with 8192 as its last argument.
                        GraphicsUtil.drawImage2(graphics, bannerImage, 0, 320 - bannerImage.getHeight());
                        GraphicsUtil.drawImageDirect(graphics, bannerImage, 240 - bannerImage.getWidth(), 320 - bannerImage.getHeight(), 8192);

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
                        if (!gameState.hasSavedGame) {
                            menuX1 = 240 - (240 - boardMiddleImage.getWidth()) / 2 - menuButtonImage.getWidth();
                            menuY1 = boardTopImage.getHeight() + 5 + (boardMiddleImage.getHeight() - boardBottomImage.getHeight()) / 5;

                            menuX2 = (240 - boardMiddleImage.getWidth()) / 2;
                            menuY2 = boardTopImage.getHeight() + 5 + (boardMiddleImage.getHeight() - boardBottomImage.getHeight()) / 5 * 3;

                            arrowS1 = 270;
                            arrowS2 = 90;

                        } else {
                            menuX1 = (240 - boardMiddleImage.getWidth()) / 2;
                            menuY1 = boardTopImage.getHeight() + 5 + (boardMiddleImage.getHeight() - boardBottomImage.getHeight()) / 5;

                            menuX2 = 240 - (240 - boardMiddleImage.getWidth()) / 2 - menuButtonImage.getWidth();
                            menuY2 = boardTopImage.getHeight() + 5 + (boardMiddleImage.getHeight() - boardBottomImage.getHeight()) / 5 * 3;

                            arrowS1 = 90;
                            arrowS2 = 270;
                        }

                        // Indexes 0 and 1 follow mode (1 or 2), indexes 2 and 3 follow playStyle
                        // (1 or 2) through playStyle + 1, and 4 and 5 replace both when a saved
                        // game exists.
                        String[] cnstr = { "单幅模式", "双幅模式", "剧情模式", "自由模式", "继续游戏", "重新开始"};

                        GraphicsUtil.drawImage2(graphics, menuButtonImage, menuX1, menuY1);
                        graphics.setFont(GraphicsUtil.defaultFont);
                        if (!gameState.hasSavedGame) {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[gameState.mode - 1], menuX1 + 30, menuY1 + menuButtonImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        } else {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[4], menuX1 + 30, menuY1 + menuButtonImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        }

                        GraphicsUtil.drawImageDirect(graphics, menuButtonImage, menuX2, menuY2, 8192);

                        if (!gameState.hasSavedGame) {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[gameState.playStyle - 1 + 2], menuX2 + 30, menuY2 + menuButtonImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        } else {
                            GraphicsUtil.drawOutlinedText(graphics, cnstr[5], menuX2 + 30, menuY2 + menuButtonImage.getHeight() / 2 - GraphicsUtil.defaultFont.getHeight() / 2, 0xFFFFFF, 0, 0);
                        }

                        int menuBlink1 = 0;
                        int menuItemXOff = 0;
                        int menuItemYOff = 0;

                        // menuSelection 0 or 1 picks which button the arrows frame; any other
                        // value leaves them at the origin.
                        if (gameState.menuSelection == 0) {
                            menuItemXOff = menuX1;
                            menuItemYOff = menuY1;
                        } else if (gameState.menuSelection == 1) {
                            menuItemXOff = menuX2;
                            menuItemYOff = menuY2;
                        }

                        // On frames divisible by 5 the left arrow moves 2 pixels further left and
                        // the right arrow 2 pixels further right.
                        if (gameState.frameTick % 5 == 0) {
                            menuBlink1 = 2;
                        }

                        if (gameState.menuSelection == 0) {
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 - menuBlink1 - 10, menuItemYOff + menuButtonImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS1);
                            // The right arrow's x adds the label's character count times the width
                            // of one full-width glyph, so the spacing fits labels made only of
                            // such characters.
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 + menuBlink1 - 10 + cnstr[!gameState.hasSavedGame ? gameState.playStyle - 1 + 2 : 5].length() * GraphicsUtil.defaultFont.stringWidth("王") + arrowImage.getWidth(), menuItemYOff + menuButtonImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS2);
                        } else {
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 - menuBlink1 - 10, menuItemYOff + menuButtonImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS1);
                            GraphicsUtil.drawImageDirect(graphics, arrowImage, menuItemXOff + 24 + menuBlink1 - 10 + cnstr[!gameState.hasSavedGame ? gameState.playStyle - 1 + 2 : 5].length() * GraphicsUtil.defaultFont.stringWidth("王") + arrowImage.getWidth(), menuItemYOff + menuButtonImage.getHeight() / 2 - arrowImage.getHeight() / 2, arrowS2);
                        }

                        if (scrollOffset + gameState.lineCount * GraphicsUtil.fontHeight < gameState.menuItems[gameState.selectedMenu].length * GraphicsUtil.fontHeight) {
                            int index = 0;
                            if (gameState.frameTick % 5 == 0) {
                                index = 14;
                            }
                            GraphicsUtil.drawImageClip(graphics, hintImage, 207, 244, index, 0, 14, 14);
                        }
                        drawScrollList(5);
                        drawMenuButtons();
                    }
                    break;

                // States 5, 6, 8, 9 and 12 to 15 are drawn entirely by helper methods; 14 and 15
                // share drawSplash.
                case 5:
                    drawTransition();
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
                    GraphicsUtil.drawImage2(graphics, helpImage, 0, 0);
                    drawMenuButtons();
                    GraphicsUtil.drawOutlinedText(graphics, "游戏帮助", 120, 19 - (GraphicsUtil.fontHeight >> 1), 15856442, 8599592, 17);
                    drawScrollList(1);
                    break;


                case 11:
                    GraphicsUtil.drawImage2(graphics, helpImage, 0, 0);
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
                    drawSplash();
                    break;
                case 15:
                    drawSplash();
                    break;

                case 16:
                    {
                        GraphicsUtil.drawImage2(graphics, helpImage, 0, 0);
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
                        GraphicsUtil.drawImage2(graphics, backgroundPhoto, 0, 0);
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
                        GraphicsUtil.drawImage2(graphics, backgroundPhoto, 0, 0);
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
            drawOverlay();
        }
        g.setColor(0xFF0000);
    }
}
