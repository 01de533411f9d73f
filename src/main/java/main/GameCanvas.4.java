/*
 * Draws the game's screens (status bar, character and stage selection, main menu, settings,
 * loading, ranking and title) onto a 240 by 320 Nokia full-screen canvas through the shared static
 * Graphics g. Every draw method takes no arguments. Each reads its inputs from the shared CardGame
 * gS (step, subState, tick, selectedIndex and the text and score arrays) and from this canvas's
 * image and layout fields, so those must be loaded and g set before any of them runs. gS.tick
 * drives every blink and pulse effect, and drawLoading also uses it as a stage counter and changes
 * it. Shared pieces are handed to drawDialog, drawTextPanel, drawMenuButtons and drawScrollList.
 */
package main;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rendering inputs are split between static fields shared with other classes (g, gS, actors,
 * running) and this canvas's own image and layout arrays, which the private draw methods read
 * directly.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    
    /**
     * Every draw call here goes through this field; being public static, it must be set before any
     * draw method below runs.
     */
    public static Graphics g;
    /**
     * Shared game state; its step, subState and tick choose what each screen draws and where the
     * highlight sits.
     */
    static CardGame gS;
    private TableLoader tl;
    private ScanState[] scanStates;
    static Actor[] actors;
    private static MoveState[] moveStates;
    /**
     * imgFrame is clipped in rows 71 pixels high (source y 0 or 71) and imgFrame2 in strips 110
     * pixels high, both sliced horizontally by the layout tables below.
     */
    private Image imgDialogAvatar,
            imgCharacterPortraits,
            imgCard,
            imgMapEffect,
            imgMenuBackground,
            imgArrow,
            imgBackground,
            imgFrame,
            imgFrame2;
    /**
     * Two label strips, one 13-pixel row per tile index; index 0 is used when the selected tile is
     * enabled, index 1 when it is not.
     */
    private Image[] imgTileLabels;
    private Image imgMapActor,
            imgDialog,
            imgArc,
            imgMapBg,
            imgUi,
            imgTitle;
    /**
     * For a player card value v, sBxC[v] and sByC[v] give its base position, sByP[v] the x of its
     * clip inside imgFrame2 and wV[v] its width; frameX, frameY, hV and frameW play the same roles
     * for enemy frames in imgFrame. sBxPC and sByPC are slot offsets indexed 0 to 10, added to the
     * base, with x subtracted for enemy frames.
     */
    private int[] wV,
            frameW,
            sBxC,
            sByC,
            frameX,
            frameY,
            sByP,
            hV,
            sBxPC,
            sByPC;
    /**
     * When either flag is set, the selection screens draw a sliding step chosen by countN instead
     * of the resting layout; the two rows walk the same slots in opposite order.
     */
    private boolean hasFirstRow,
            hasSecondRow;
    /**
     * Windows of card values for the selection screens: entries 1 to 3 are drawn at rest, entry 0
     * is read only during a first-row slide and entry 4 only during a second-row slide.
     */
    private byte[] newCards,
            newEnemyCardSitIndex;
    /**
     * Slide step 1 to 3; any other value draws no sliding cards at all, even when a row flag is
     * set.
     */
    private int countN;
    private int[] parameter;
    private Image imgOverlay;
    private String[] options = {"\u5f00\u542f\u6280\u80fd", "\u6280\u80fd\u5145\u80fd"};
    private boolean giveup;
    private int myRealRound;
    private int uIDisplayControl;
    private int uIDisplayUpdate;
    public int hold;
    public int allCardIndex;
    /**
     * Animation step for the subState 1 image in drawStatusBar, turned into a y offset there.
     */
    public byte nestLock;
    public int level;
    /**
     * Pixel offset of the scrolled text, compared with line counts times the font height to decide
     * whether more text lies below.
     */
    public int scrollOffset;
    static boolean running = true;

    /**
     * 状态栏
     */
    private void drawStatusBar() {
        // Picks the enabled or disabled strip and clips row selectedIndex at 13 pixels per row, so
        // index 2 reads from source y 26.
        if (gS.tiles[gS.selectedIndex].isEnabled)
            GraphicsUtil.drawImageClip(g, imgTileLabels[0], 98, 292, 0, gS.selectedIndex * 13, 49, 13);
        else
            GraphicsUtil.drawImageClip(g, imgTileLabels[1], 98, 292, 0, gS.selectedIndex * 13, 49, 13);
        switch (gS.subState) {
            case 1: {
                // nestLock gives a rise, hold and fall: steps 0 to 4 give -79, -39, 1, 41, 81;
                // steps 5 and 17 give 81; steps 6 to 16 give 90; steps 18 to 21 give 81, 41, 1,
                // -39; anything above 21 keeps -79.
                int offsetY = -79;
                if (nestLock <= 4)
                    offsetY = -79 + 40 * nestLock;
                else if (nestLock <= 17) {
                    if (nestLock == 5 || nestLock == 17) {
                        offsetY = 81;
                    } else {
                        offsetY = 90;
                    }
                } else if (nestLock <= 21) {
                    offsetY = 81 - 40 * (nestLock - 18);
                }
                // Drawn at x 0, so only the vertical offset animates.
                GraphicsUtil.drawImage2(g, imgMapActor, 0, offsetY);
                break;
            }
            case 2: {
                drawDialog(80);
                int blinkX = 0;
                // On ticks divisible by 5 the clip moves 14 pixels to the second frame of
                // imgDialog: tick 10 shows x 14, tick 11 shows x 0.
                if (gS.tick % 5 == 0)//眨眼效果
                {
                    blinkX = 14;
                }
                GraphicsUtil.drawImageClip(g, imgDialog, 197, 162, blinkX, 0, 14, 14);
                break;
            }
            case 4:
                drawDialog(90);
                break;
        }
        // The bottom area gets either the text panel or the menu buttons, never both, depending on
        // whether input is locked.
        if (gS.inputLocked) {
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
        GraphicsUtil.drawImage2(g, imgBackground, 0, 0);

        if (gS.step == 0) {
            d = 0;

            GraphicsUtil.drawOutlinedText(g, "\u8bf7\u9009\u62e9\u89d2\u8272", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                    0x833828, 17);

            // Slide layout: in the first row, countN 1 uses slots 0, 3, 9, 6 and countN 2 uses 1,
            // 4, 10, 7; the second row swaps these two steps. countN 3 in either row lands on the
            // resting slots 2, 8, 5. The card drawn last in each group paints over the others.
            if (hasFirstRow || hasSecondRow) {
                if (hasFirstRow) {
                    if (countN == 1) {
                        int firstFold = newCards[0];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[0], sByC[firstFold] + sByPC[0], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[3], sByC[firstFold] + sByPC[3], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[9], sByC[firstFold] + sByPC[9], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[6], sByC[firstFold] + sByPC[6], sByP[firstFold], 0, wV[firstFold], 110);
                    } else if (countN == 2) {
                        int firstFold = newCards[0];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[1], sByC[firstFold] + sByPC[1], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[4], sByC[firstFold] + sByPC[4], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[10], sByC[firstFold] + sByPC[10], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[7], sByC[firstFold] + sByPC[7], sByP[firstFold], 0, wV[firstFold], 110);
                    } else if (countN == 3) {
                        int firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[2], sByC[firstFold] + sByPC[2], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[8], sByC[firstFold] + sByPC[8], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[5], sByC[firstFold] + sByPC[5], sByP[firstFold], 0, wV[firstFold], 110);
                    }
                }
                if (hasSecondRow) {
                    if (countN == 1) {
                        int firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[1], sByC[firstFold] + sByPC[1], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[4], sByC[firstFold] + sByPC[4], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[4];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[10], sByC[firstFold] + sByPC[10], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[7], sByC[firstFold] + sByPC[7], sByP[firstFold], 0, wV[firstFold], 110);
                    } else if (countN == 2) {
                        int firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[0], sByC[firstFold] + sByPC[0], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[3], sByC[firstFold] + sByPC[3], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[4];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[9], sByC[firstFold] + sByPC[9], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[6], sByC[firstFold] + sByPC[6], sByP[firstFold], 0, wV[firstFold], 110);
                    } else if (countN == 3) {
                        int firstFold = newCards[1];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[2], sByC[firstFold] + sByPC[2], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[3];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[8], sByC[firstFold] + sByPC[8], sByP[firstFold], 0, wV[firstFold], 110);

                        firstFold = newCards[2];
                        GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[5], sByC[firstFold] + sByPC[5], sByP[firstFold], 0, wV[firstFold], 110);
                    }
                }
            } else {
                // Resting layout: three cards at slots 2, 8 and 5, with the slot 5 card drawn last
                // so it overlaps its neighbours. Card value 0 at slot 5 is drawn from imgFrame 71
                // pixels high instead of imgFrame2 110 pixels high.
                int firstFold = newCards[1];
                GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[2], sByC[firstFold] + sByPC[2], sByP[firstFold], 0, wV[firstFold], 110);

                firstFold = newCards[3];
                GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[8], sByC[firstFold] + sByPC[8], sByP[firstFold], 0, wV[firstFold], 110);

                firstFold = newCards[2];
                if (firstFold == 0) {
                    GraphicsUtil.drawImageClip(g, imgFrame, sBxC[firstFold] + sBxPC[5], sByC[firstFold] + sByPC[5], sByP[firstFold], 0, wV[firstFold], 71);
                } else {
                    GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[firstFold] + sBxPC[5], sByC[firstFold] + sByPC[5], sByP[firstFold], 0, wV[firstFold], 110);
                }
            }

            // On the character step the enemy frames stay at the resting slots. Their x offsets
            // are subtracted, so they mirror the player layout; the slot 5 frame clips from source
            // y 0 and the others from y 71.
            int firstFold = newEnemyCardSitIndex[1];
            GraphicsUtil.drawImageClip(g, imgFrame, frameX[firstFold] - sBxPC[2], frameY[firstFold] + sByPC[2], hV[firstFold], 71, frameW[firstFold], 71);
            firstFold = newEnemyCardSitIndex[3];
            GraphicsUtil.drawImageClip(g, imgFrame, frameX[firstFold] - sBxPC[8], frameY[firstFold] + sByPC[8], hV[firstFold], 71, frameW[firstFold], 71);
            firstFold = newEnemyCardSitIndex[2];
            GraphicsUtil.drawImageClip(g, imgFrame, frameX[firstFold] - sBxPC[5], frameY[firstFold] + sByPC[5], hV[firstFold], 0, frameW[firstFold], 71);

            //人物战绩
            if (gS.leaderId != 0) {
                GraphicsUtil.drawOutlinedText(g, new StringBuffer(String.valueOf(gS.characterNames[gS.leaderId - 1])).append("  ").append(gS.winCounts[gS.leaderId - 1]).append("\u80dc  ").append(gS.lossCounts[gS.leaderId - 1]).append("\u8d1f  ").append(gS.bestScores[gS.leaderId - 1]).append("\u5206").toString(), 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A,
                        0x833828, 17);
            }

        } else if (gS.step == 1) {
            // The stage step swaps roles: the enemy frames slide through the same slot scheme and
            // the player cards stay at rest.
            d = 124;

            GraphicsUtil.drawOutlinedText(g, "\u8bf7\u9009\u62e9\u573a\u666f", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                    0x833828, 17);

            // Same slot order as the character step, using entries 0 to 3 for the first row and 1
            // to 4 for the second; every sliding frame clips from source y 71.
            if (hasFirstRow || hasSecondRow) {
                if (hasFirstRow) {
                    if (countN == 1) {
                        int ii = newEnemyCardSitIndex[0];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[0], frameY[ii] + sByPC[0], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[3], frameY[ii] + sByPC[3], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[9], frameY[ii] + sByPC[9], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[6], frameY[ii] + sByPC[6], hV[ii], 71, frameW[ii], 71);
                    } else if (countN == 2) {
                        int ii = newEnemyCardSitIndex[0];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[1], frameY[ii] + sByPC[1], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[4], frameY[ii] + sByPC[4], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[10], frameY[ii] + sByPC[10], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[7], frameY[ii] + sByPC[7], hV[ii], 71, frameW[ii], 71);
                    } else if (countN == 3) {
                        int ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[2], frameY[ii] + sByPC[2], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[8], frameY[ii] + sByPC[8], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[5], frameY[ii] + sByPC[5], hV[ii], 71, frameW[ii], 71);
                    }
                }
                if (hasSecondRow) {
                    if (countN == 1) {
                        int ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[1], frameY[ii] + sByPC[1], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[4], frameY[ii] + sByPC[4], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[4];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[10], frameY[ii] + sByPC[10], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[7], frameY[ii] + sByPC[7], hV[ii], 71, frameW[ii], 71);
                    } else if (countN == 2) {
                        int ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[0], frameY[ii] + sByPC[0], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[3], frameY[ii] + sByPC[3], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[4];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[9], frameY[ii] + sByPC[9], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[6], frameY[ii] + sByPC[6], hV[ii], 71, frameW[ii], 71);
                    } else if (countN == 3) {
                        int ii = newEnemyCardSitIndex[1];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[2], frameY[ii] + sByPC[2], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[3];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[8], frameY[ii] + sByPC[8], hV[ii], 71, frameW[ii], 71);

                        ii = newEnemyCardSitIndex[2];
                        GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[5], frameY[ii] + sByPC[5], hV[ii], 71, frameW[ii], 71);
                    }
                }
            } else {
                // At rest, only the slot 5 enemy frame clips from source y 0, the same as on the
                // character step.
                int ii = newEnemyCardSitIndex[1];
                GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[2], frameY[ii] + sByPC[2], hV[ii], 71, frameW[ii], 71);

                ii = newEnemyCardSitIndex[3];
                GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[8], frameY[ii] + sByPC[8], hV[ii], 71, frameW[ii], 71);

                ii = newEnemyCardSitIndex[2];
                GraphicsUtil.drawImageClip(g, imgFrame, frameX[ii] - sBxPC[5], frameY[ii] + sByPC[5], hV[ii], 0, frameW[ii], 71);
            }

            // Player cards stay at the resting slots here, with the same imgFrame fallback for
            // card value 0 at slot 5.
            int ii = newCards[1];
            GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[ii] + sBxPC[2], sByC[ii] + sByPC[2], sByP[ii], 0, wV[ii], 110);
            ii = newCards[3];
            GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[ii] + sBxPC[8], sByC[ii] + sByPC[8], sByP[ii], 0, wV[ii], 110);
            ii = newCards[2];
            if (ii == 0) {
                GraphicsUtil.drawImageClip(g, imgFrame, sBxC[ii] + sBxPC[5], sByC[ii] + sByPC[5], sByP[ii], 0, wV[ii], 71);
            } else {
                GraphicsUtil.drawImageClip(g, imgFrame2, sBxC[ii] + sBxPC[5], sByC[ii] + sByPC[5], sByP[ii], 0, wV[ii], 110);
            }

            //地图下标
            if (gS.selectedIndex != 0) {
                GraphicsUtil.drawOutlinedText(g, gS.stageNames[gS.selectedIndex - 1], 120, 228 - GraphicsUtil.fontHeight, 0xF1F33A,
                        0x833828, 17);
            }
        }

        //绘制左右箭头
        int shift = 0;
        // On ticks divisible by 5, both arrows move 2 pixels outward, the left one leftward and
        // the right one rightward.
        if (gS.tick % 5 == 0) {
            shift = 2;
        }
        // Both arrows come from one image; only the left goes through drawImageDirect with 8192,
        // the value of the Nokia DirectGraphics horizontal-flip constant.
        GraphicsUtil.drawImageDirect(g, imgArrow, d + 6 - shift, 122, 8192);
        GraphicsUtil.drawImage2(g, imgArrow, d + 92 + shift, 122);

        // 文本未显示完时显示向下箭头
        if (scrollOffset + gS.lineCount * GraphicsUtil.fontHeight < gS.textBlocks[gS.selectedMenu].length * GraphicsUtil.fontHeight) {
            int blinkX = 0;
            if (gS.tick % 5 == 0)//眨眼效果
            {
                blinkX = 14;
            }
            GraphicsUtil.drawImageClip(g, imgDialog, 120 + 87, 285 - 11, blinkX, 0, 14, 14);
        }

        // The list and buttons are drawn after the frames and arrows, so they paint over them.
        drawScrollList(6);
        drawMenuButtons();
    }

    /**
     * 主菜单
     */
    private void drawMainMenu() {
        GraphicsUtil.drawImage2(g, imgMenuBackground, 0, 0);

        drawMenuButtons();

        GraphicsUtil.drawOutlinedText(g, "\u4e3b\u83dc\u5355", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        // Centres the visible items vertically; minus binds tighter than >>, so the shift halves
        // 320 minus the list height. Item 0 is hidden unless payment is both active and purchased.
        // With a 16-pixel font and 4 of 5 items shown, aY = (320 - 26*4 >> 1) + 13 = 121.
        int aY = (320 - (GraphicsUtil.fontHeight + 10) * (gS.menuItems.length - (PaymentManager.active && PaymentManager.purchased ? 0 : 1)) >> 1) + 13;
        int iii = 0;
        int jjj = 0;

        // Without active payment, step is raised to at least 1 so the highlight cannot rest on the
        // hidden item 0.
        if (!PaymentManager.active)
            if (gS.step < 1)
                gS.step = 1;
        // The loop starts at the first visible item and each row's y subtracts that same start, so
        // the first drawn row always sits at aY.
        for (int i = (PaymentManager.active && PaymentManager.purchased ? 0 : 1); i < gS.menuItems.length; i++) {
            iii = 0xFFFFFF;
            jjj = 0x0;

            // Only the row matching step keeps the white fill with black outline; every other row
            // uses the yellow fill with brown outline.
            if (gS.step != i) {
                iii = 0xF1F33A;
                jjj = 0x833828;
            }
            GraphicsUtil.drawOutlinedText(g, gS.menuItems[i], 120, aY + (i - (PaymentManager.active && PaymentManager.purchased ? 0 : 1)) * (GraphicsUtil.fontHeight + 10), iii, jjj, 17);
        }
    }

    /**
     * 设置界面菜单
     */
    private void drawSettingsMenu() {
        GraphicsUtil.drawImage2(g, imgMenuBackground, 0, 0);

        drawMenuButtons();

        GraphicsUtil.drawOutlinedText(g, "\u6e38\u620f\u8bbe\u7f6e", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        String[] sM = {"\u58f0\u97f3", "\u53d1\u8a00", "\u63d0\u793a", "\u6280\u80fd"};
        // All four values start as the same default string, and each is replaced by the other
        // string when its flag is set. The first flag is the static CardGame.soundEnabled; the
        // rest are gS fields.
        String[] state = {"\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed", "\u5173\u95ed"};

        // Same centring as the main menu for four rows: with a 16-pixel font, (320 - 104 >> 1) +
        // 13 = 121.
        int aY = (320 - (GraphicsUtil.fontHeight + 10) * sM.length >> 1) + 13;
        int iii = 0;
        int jjj = 0;

        if (CardGame.soundEnabled) {
            state[0] = "\u5f00\u542f";
        }
        if (gS.audioReady) {
            state[1] = "\u5f00\u542f";
        }
        if (gS.soundOn) {
            state[2] = "\u5f00\u542f";
        }
        if (gS.saveEnabled) {
            state[3] = "\u5f00\u542f";
        }
        for (int i = 0; i < 4; i++) {
            iii = 0xFFFFFF;
            jjj = 0x0;

            if (gS.step != i) {
                iii = 0xF1F33A;
                jjj = 0x833828;
            }
            // Labels end at x 100 with anchor 24, which is TOP|RIGHT among the MIDP Graphics
            // constants, while values are written from x 140 with anchor 0. This leaves a 40-pixel
            // gap between the two columns.
            GraphicsUtil.drawOutlinedText(g, sM[i], 100, aY + i * (GraphicsUtil.fontHeight + 10), iii, jjj, 24);
            GraphicsUtil.drawOutlinedText(g, state[i], 140, aY + i * (GraphicsUtil.fontHeight + 10), iii, jjj, 0);
        }
    }

    /**
     * 加载界面
     */
    private void drawLoading() {
        // The loading suffix cycles through three strings by tick modulo 3, so it changes on every
        // tick.
        String s = "";
        switch (gS.tick % 3) {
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
        // tick doubles as a stage counter. On tick 1 map units are updated; if moveStates[0] is
        // then dirty, tick becomes 2, map unit 13 is removed and nothing is drawn. Ticks 2 to 19
        // draw the dialog and loading text, and tick 20 does the same. Any other tick draws
        // nothing.
        switch (gS.tick) {
            case 1:
                MoveState up;
                updateMapUnits();
                if ((up = moveStates[0]).dirty) {
                    gS.tick = 2;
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
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 3:
            case 7:
            case 11:
            case 12:
            case 15:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 4:
            case 5:
            case 9:
            case 13:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 16:
            case 17:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 18:
            case 19:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                return;
            case 20:
                drawDialog(100);
                GraphicsUtil.drawOutlinedText(g, s, 150, 260, 0xF1F33A, 0x833828, 0);
                // While giveup is set, tick 20 keeps drawing the loading frame and never switches
                // to state 3.
                if (!giveup) {
                    switchState((byte) 3);
                }
                break;
        }
    }

    /**
     * 排行榜界面
     */
    private void drawRanking() {
        GraphicsUtil.drawImage2(g, imgMenuBackground, 0, 0);

        GraphicsUtil.drawOutlinedText(g, "\u79ef\u5206\u6392\u884c", 120, 19 - (GraphicsUtil.fontHeight >> 1), 0xF1F33A,
                0x833828, 17);

        drawMenuButtons();

        // Four lines around y 160, two above the middle and two below with an extra half-line gap;
        // with a 16-pixel font they sit at 136, 152, 176 and 192. All use fill 0xFF, which is pure
        // blue, with a white outline.
        GraphicsUtil.drawOutlinedText(g, "\u5267\u60c5\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 - (GraphicsUtil.fontHeight >> 1) - GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
        GraphicsUtil.drawOutlinedText(g, String.valueOf(gS.bestWinScore), 120, 160 - (GraphicsUtil.fontHeight >> 1), 0xFF, 0xFFFFFF,
                17);

        GraphicsUtil.drawOutlinedText(g, "\u81ea\u7531\u6a21\u5f0f\u6700\u9ad8\u5206", 120, 160 + GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
        GraphicsUtil.drawOutlinedText(g, String.valueOf(gS.bestStageScore), 120, 160 + 2 * GraphicsUtil.fontHeight, 0xFF, 0xFFFFFF,
                17);
    }

    /**
     * 标题画面
     */
    private void drawSplash() {
        GraphicsUtil.drawImage2(g, imgArc, 0, 0);
        // Centres imgMapBg horizontally on the 240-pixel width, since the shift applies to 240
        // minus the width: a 200-pixel image lands at x 20.
        GraphicsUtil.drawImage2(g, imgMapBg, 240 - imgMapBg.getWidth() >> 1, 138);

        drawTextPanel();
    }
}
