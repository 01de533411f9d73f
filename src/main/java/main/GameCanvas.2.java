/*
 * Draws the game's full-screen interface on a fixed 240x320 area and manages the memory behind it.
 * Images and coordinate tables are loaded in pairs with matching release methods, and System.gc is
 * called around each allocation so that only the assets of the current screen stay resident. The
 * drawing helpers all use the shared static graphics and gameState: CardGame.state picks the
 * soft-key labels, the text fields of gameState place and clip the scrolling lists and dialog
 * panels, and CardGame.maxCode with codeDivisor maps a slot number to a sprite cell. Both statics
 * must be set before any draw method runs, and each draw method resets the clip to the full screen
 * before it returns.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 类名：GameCanvas
 * 作用：继承 FullCanvas 实现 Runnable，是游戏的主画布类。
 */
public final class GameCanvas extends FullCanvas implements Runnable {
  /**
   * Shared by every static and instance draw helper; it must be assigned before the first draw
   * call, because none of these methods checks it for null.
   */
  public static Graphics graphics;
  /**
   * Static, so the static drawMenuButtons can read subState, turnState and the text fields without
   * an instance.
   */
  static CardGame gameState;
  private TableLoader resources;
  /**
   * Indexed by slot minus one: addSkillUnit fills an entry and removeSkillUnit empties it.
   */
  private ScanState[] actors2;
  static Sprite[] animations;
  static AnimationTrack[] actors;
  static Actor[] bullets;
  private Image arrowImage;
  private Image cornerImage;
  private Image dialogBoardImage;
  private Image pointerImage;
  public static Image[] digitImages;
  private Image cardBodyImage;
  private Image buttonImage;
  /**
   * Indexed by skill ID minus one, so skill 1 is held at index 0; entries are null until
   * loadSkillIcon runs.
   */
  private Image[] comboImages;
  private Image extraImage1;//....得分板面图片
  private Image extraImage2;//....得分字样的图片
  /**
   * The tables from here down to labelXs are null until loadLevelTables allocates them for a level
   * type, and unloadLevelTables sets the same group back to null.
   */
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
  /**
   * Filled for level types 1, 2, 4 and 6 and then wrapped into 0..11; byteBufferB holds the same
   * raw values wrapped into 0..5.
   */
  private byte[] byteBufferA;
  private byte[] byteBufferB;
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
  private int lastIndex = -1;
  /**
   * These flags survive between frames. They are cleared only when flags[cursor] is set, so one
   * panel can stay on screen while the other side speaks.
   */
  private boolean drawLeft = false;
  private boolean drawRight = false;
  private static int animTick = 0;
  private int clipHeight = 0;
  private Image backgroundPhoto;
  private String[] menuLabels = {"开启技能", "技能充能"};
  static int fadeStep;
  public int cursorX2;
  public int cursorY2;
  public int countN;
  public int cursor;
  public byte animPhase;
  public int cursorOffsetX;
  public int cursorOffsetY;
  public int scrollOffset;
  static boolean running = true;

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
    // Skill IDs start at 1: skill 2 loads "skill_icon2" into comboImages[1]. Skill 0 would index
    // -1 and throw.
    comboImages[skill - 1] = GameCanvas.loadImageFromPath(new StringBuffer("skill_icon").append(skill).toString());
  }
  /*
   * 函数名：releaseSkillIcon
   * 作用：释放已加载的技能图标图片引用，触发垃圾回收。
   * 参数：skill - 技能ID
   */
  public final void releaseSkillIcon(byte skill) {
    System.gc();
    comboImages[skill - 1] = null;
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
    extraImage1 = GameCanvas.loadPngImage("score_board");
    extraImage2 = GameCanvas.loadPngImage("score_word");
    resources.close(stream);
    // Text group 3 goes with the score board; releaseScoreBoard unloads the same group.
    loadTextName(3);
  }
  /*
   * 函数名：releaseScoreBoard
   * 作用：释放得分板相关图片引用，并触发垃圾回收。
   */
  public final void releaseScoreBoard() {
    extraImage1 = null;
    extraImage2 = null;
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
    // The slot number is passed on as the mode, so each slot's ScanState knows which slot it
    // serves.
    actors2[skill - 1].setMode(skill);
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
        cardXs = new int[12];
        cardXs[0] = 34;
        cardXs[1] = 73;
        cardXs[2] = 64;
        cardXs[3] = 60;
        cardXs[4] = 68;
        cardXs[5] = 59;
        cardXs[6] = 57;
        cardXs[7] = 66;
        cardXs[8] = 69;
        cardXs[9] = 76;
        cardXs[10] = 96;
        cardXs[11] = 76;
        cardYs = new int[12];
        cardYs[0] = 34;
        cardYs[1] = 89;
        cardYs[2] = 86;
        cardYs[3] = 110;
        cardYs[4] = 96;
        cardYs[5] = 100;
        cardYs[6] = 102;
        cardYs[7] = 102;
        cardYs[8] = 103;
        cardYs[9] = 103;
        cardYs[10] = 103;
        cardYs[11] = 103;
        cardHeights = new int[12];
        cardHeights[0] = 0;
        cardHeights[1] = -20;
        cardHeights[2] = -10;
        cardHeights[3] = -14;
        cardHeights[4] = -14;
        cardHeights[5] = -3;
        cardHeights[6] = -15;
        cardHeights[7] = -22;
        cardHeights[8] = -6;
        cardHeights[9] = -6;
        cardHeights[10] = -6;
        cardHeights[11] = -6;
        colorTable = new int[12];
        colorTable[0] = 31;
        colorTable[1] = 15;
        colorTable[2] = 19;
        colorTable[3] = -4;
        colorTable[4] = 10;
        colorTable[5] = 16;
        colorTable[6] = 11;
        colorTable[7] = 9;
        colorTable[8] = 5;
        colorTable[9] = 5;
        colorTable[10] = 5;
        colorTable[11] = 5;
        frameX = new int[12];
        frameX[0] = 0;
        frameX[1] = 34;
        frameX[2] = 107;
        frameX[3] = 176;
        frameX[4] = 242;
        frameX[5] = 312;
        frameX[6] = 371;
        frameX[7] = 428;
        frameX[8] = 493;
        frameX[9] = 561;
        frameX[10] = 637;
        frameX[11] = 733;
        cardWidths = new int[6];
        cardWidths[0] = 34;
        cardWidths[1] = 66;
        cardWidths[2] = 101;
        cardWidths[3] = 75;
        cardWidths[4] = 77;
        cardWidths[5] = 77;
        baseX = new int[6];
        baseX[0] = 201;
        baseX[1] = 182;
        baseX[2] = 168;
        baseX[3] = 178;
        baseX[4] = 184;
        baseX[5] = 175;
        baseY = new int[6];
        baseY[0] = 30;
        baseY[1] = 40;
        baseY[2] = 33;
        baseY[3] = 36;
        baseY[4] = 39;
        baseY[5] = 38;
        frameY = new int[6];
        frameY[0] = 0;
        frameY[1] = 34;
        frameY[2] = 100;
        frameY[3] = 196;
        frameY[4] = 270;
        frameY[5] = 346;
        barOffsetX = new int[11];
        barOffsetX[0] = -25;
        barOffsetX[1] = -10;
        barOffsetX[2] = 0;
        barOffsetX[3] = 20;
        barOffsetX[4] = 30;
        barOffsetX[5] = 35;
        barOffsetX[6] = 30;
        barOffsetX[7] = 20;
        barOffsetX[8] = 0;
        barOffsetX[9] = -10;
        barOffsetX[10] = -25;
        barOffsetY = new int[11];
        barOffsetY[0] = -8;
        barOffsetY[1] = 0;
        barOffsetY[2] = 0;
        barOffsetY[3] = 20;
        barOffsetY[4] = 40;
        barOffsetY[5] = 62;
        barOffsetY[6] = 82;
        barOffsetY[7] = 102;
        barOffsetY[8] = 122;
        barOffsetY[9] = 122;
        barOffsetY[10] = 130;
        byteBufferA = new byte[5];
        byteBufferA[0] = 2;
        byteBufferA[1] = 1;
        byteBufferA[2] = 0;
        byteBufferA[3] = 8;
        byteBufferA[4] = 7;
        // 将下标折回 0..11 的范围内
        for (int idx = 0;
                idx < byteBufferA.length;
                idx = (byte) (idx + 1)) {
          if (byteBufferA[idx] < 0) {
            // Moves a negative value up by one cycle of 12. The current values 2, 1, 0, 8 and 7
            // already lie in range, so this array comes out unchanged.
            byteBufferA[idx] = (byte) (byteBufferA[idx] + 12);
          } else if (byteBufferA[idx] > 11) {
            byteBufferA[idx] = (byte) (byteBufferA[idx] - 12);
          }
        }
        // Same raw values as byteBufferA but wrapped into six entries to match the six-entry
        // tables such as cardWidths.
        byteBufferB = new byte[5];
        byteBufferB[0] = 2;
        byteBufferB[1] = 1;
        byteBufferB[2] = 0;
        byteBufferB[3] = 8;
        byteBufferB[4] = 7;
        // 将下标折回 0..5 的范围内
        for (int idx = 0;
                idx < byteBufferB.length;
                idx = (byte) (idx + 1)) {
          if (byteBufferB[idx] < 0) {
            // With the values here, 8 becomes 2 and 7 becomes 1, so byteBufferB ends as {2, 1, 0,
            // 2, 1}.
            byteBufferB[idx] = (byte) (byteBufferB[idx] + 6);
          } else if (byteBufferB[idx] > 5) {
            byteBufferB[idx] = (byte) (byteBufferB[idx] - 6);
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
        cardXs = null;
        cardYs = null;
        cardHeights = null;
        colorTable = null;
        frameX = null;
        cardWidths = null;
        baseX = null;
        baseY = null;
        frameY = null;
        barOffsetX = null;
        barOffsetY = null;
        byteBufferA = null;
        byteBufferB = null;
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
        // The clip is reset to the full screen so the plain string on top is not cut by any clip
        // left by the gradient calls.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("确认", 2, 320 - GraphicsUtil.fontHeight - 2, 0);
        GraphicsUtil.drawGradientText(graphics, "返回", 238, 320 - GraphicsUtil.fontHeight - 2 - 1, 16777215, 16697655, 2, 24);
        GraphicsUtil.drawGradientText(graphics, "返回", 237, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 24);
        GraphicsUtil.drawGradientText(graphics, "返回", 239, 320 - GraphicsUtil.fontHeight - 2, 16777215, 16697655, 2, 24);
        graphics.setColor(7485477);
        graphics.setClip(0, 0, 240, 320);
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
        // With mapLoaded set, break falls to the shared "返回" label after the switch; the other two
        // branches return without it.
        if (gameState.mapLoaded) {
          GraphicsUtil.drawOutlinedText(graphics, "使用", 2, 320 - GraphicsUtil.fontHeight - 2, 15856442, 8599592, 0);
          break;
        } else if (gameState.turnState == 7) {
          GraphicsUtil.drawOutlinedText(graphics, "菜单", 5, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 0);
          GraphicsUtil.drawOutlinedText(graphics, "继续", 235, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 24);
        } else {
          // In turn states 0 and 1 neither key is labelled. "技能" also needs saveEnabled.
          if (gameState.turnState != 0 && gameState.turnState != 1) {
            GraphicsUtil.drawOutlinedText(graphics, "菜单", 5, 320 - GraphicsUtil.fontHeight - 1, 16777215, 9437184, 0);
            if (gameState.saveEnabled) {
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
    graphics.setClip(0 + gameState.textPadX, 0 + gameState.textPadY, gameState.textWidth, gameState.textLineH);
    int pad = 0;
    if (listMode == 1 || listMode == 2) {
      for (int item = 0; item < gameState.textBlocks[gameState.selectedMenu].length; item++) {
        int itemPosY;//....在panel上显示的位置
        if ((itemPosY = gameState.textY + GraphicsUtil.fontHeight * item - scrollOffset) >= gameState.textPadY && itemPosY <= (gameState.textPadY + gameState.textLineH - GraphicsUtil.fontHeight)) {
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
      // This arrow shows while content is left below. With 10 lines of 16 pixels and textLineH 96,
      // the limit is 160 - 96 = 64, so it shows while scrollOffset is under 64.
      if (scrollOffset < gameState.textBlocks[gameState.selectedMenu].length * GraphicsUtil.fontHeight - gameState.textLineH) {
        graphics.setClip(0, 0, 240, 320);
        GraphicsUtil.drawImageDirect(graphics, arrowImage, 120 - arrowImage.getWidth(), 320 - arrowImage.getHeight(), 0);
      }
    } else {
      int unused = 0;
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
        if ((itemPosY = (gameState.textY + GraphicsUtil.fontHeight * item) - scrollOffset - offset) >= gameState.textPadY && itemPosY <= (gameState.textPadY + gameState.textLineH - GraphicsUtil.fontHeight)) {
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
    // lastIndex is set to that code minus one. When flags is set, both sides are cleared first so
    // that only the current side shows.
    if (gameState.flags[gameState.cursor]) {
      drawLeft = false;
      drawRight = false;
      if (gameState.codes[gameState.cursor] == 0 || gameState.codes[gameState.cursor] == 1) {
        drawRight = true;
        lastIndex = -1;
      } else {
        drawLeft = true;
        lastIndex = gameState.codes[gameState.cursor] - 1;
      }
    } else if (gameState.codes[gameState.cursor] == 0 || gameState.codes[gameState.cursor] == 1) {
      drawRight = true;
    } else {
      lastIndex = gameState.codes[gameState.cursor] - 1;
      drawLeft = true;
    }
    if (drawLeft) {
      // The left board and corner are drawn at fixed positions; only the text and the animation
      // depend on the current entry.
      GraphicsUtil.drawImageDirect(graphics, dialogBoardImage, 0, 0, 8192);
      GraphicsUtil.drawImageDirect(graphics, cornerImage, 170, 21, 8192);
      graphics.setClip(0 + gameState.iconX, 0 + gameState.iconY, gameState.iconSize, gameState.rowGap);
      int unused1 = 0;
      int unused2 = 0;
      int groupIndex = 0;
      int foundFlag = 0;
      // A left-side entry is its own text group. For a right-side entry, the loop searches
      // backward for the last entry whose code matches the kept left speaker, so that speaker's
      // text stays visible.
      if (gameState.codes[gameState.cursor] != 0 && gameState.codes[gameState.cursor] != 1) {
        groupIndex = gameState.cursor;
        lastIndex = gameState.codes[gameState.cursor] - 1;
      } else {
        // 向前查找当前对话所属的文本组
        for (int j = gameState.cursor - 1; j > 0; j--) {
          if (gameState.codes[j] == lastIndex + 1) {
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
        cursorOffsetX = (gameState.lines[groupIndex].length % 2 == 0 ? gameState.lines[groupIndex].length / 2 - 1 : gameState.lines[groupIndex].length / 2) * (gameState.rowCount * GraphicsUtil.fontHeight);
      }
      for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
        int rowY;//....在panel上显示的位置
        if ((rowY = (gameState.screenH + GraphicsUtil.fontHeight * row - cursorOffsetX - offset)) >= gameState.iconY && rowY <= (gameState.iconY + gameState.rowGap - GraphicsUtil.fontHeight)) {
          GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.labelX, rowY, 15856442, 8599592, 0);
        }
      }
      // In states 3, 14 and 15 only the first track whose spriteIndex equals lastIndex is updated;
      // other tracks for the same sprite are skipped.
      if ((CardGame.state == 3 || CardGame.state == 14 || CardGame.state == 15) && lastIndex != -1) {
        for (int row = 0; row <= actors.length - 1; row++) {
          AnimationTrack track;
          if ((track = actors[row]) != null) {
            if (track.spriteIndex == lastIndex) {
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
      int unused1 = 0;
      int unused2 = 0;
      int groupIndex = 0;
      // A left-side entry searches backward for the most recent entry with code 0 or 1, so the
      // right panel keeps showing its last text; entry 0 is never checked, so groupIndex falls
      // back to 0.
      if (gameState.codes[gameState.cursor] != 0 && gameState.codes[gameState.cursor] != 1) {
        for (int j = gameState.cursor - 1; j > 0; j--) {
          if (gameState.codes[j] == 0 || gameState.codes[j] == 1) {
            groupIndex = j;
            break;
          }
        }
      } else {
        groupIndex = gameState.cursor;
      }
      // Code 0 draws plain text in the info box. Code 1 adds the corner image, uses the card and
      // button fields for placement, and drives an animation or an image cell.
      if (gameState.codes[groupIndex] == 0) {
        graphics.setClip(0 + gameState.infoX, 0 + gameState.infoY, gameState.infoW, gameState.rowGap);
        int offset;
        if (gameState.lines[groupIndex].length > gameState.rowCount) {
          offset = (GraphicsUtil.fontHeight * gameState.rowCount) >> 1;
        } else {
          offset = (GraphicsUtil.fontHeight * gameState.lines[groupIndex].length) >> 1;
        }
        for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
          int rowY;
          if ((rowY = (gameState.infoTextY + GraphicsUtil.fontHeight * row - cursorOffsetY - offset)) >= gameState.infoY && rowY <= (gameState.infoY + gameState.rowGap - GraphicsUtil.fontHeight)) {
            GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.titleY, rowY, 15856442, 8599592, 0);
          }
        }
      } else if (gameState.codes[groupIndex] == 1) {
        GraphicsUtil.drawImage(graphics, cornerImage, 0, 228);
        graphics.setClip(0 + gameState.cardY, 0 + gameState.cardH, gameState.cardW, gameState.rowGap);
        int offset;
        if (gameState.lines[groupIndex].length > gameState.rowCount) {
          offset = (GraphicsUtil.fontHeight * gameState.rowCount) >> 1;
        } else {
          offset = (GraphicsUtil.fontHeight * gameState.lines[groupIndex].length) >> 1;
        }
        for (int row = 0; row < gameState.lines[groupIndex].length; row++) {
          int rowY;
          if ((rowY = (gameState.btnW + GraphicsUtil.fontHeight * row - cursorOffsetY - offset)) >= gameState.cardH && rowY <= (gameState.cardH + gameState.rowGap - GraphicsUtil.fontHeight)) {
            GraphicsUtil.drawOutlinedText(graphics, gameState.lines[groupIndex][row], gameState.btnX, rowY, 15856442, 8599592, 0);
          }
        }
        if (CardGame.state == 3 || CardGame.state == 14 || CardGame.state == 15) {
          for (int row = 0; row <= actors.length - 1; row++) {
            AnimationTrack track;
            if ((track = actors[row]) != null) {
              // The right speaker is always the track with spriteIndex 0, and only the first such
              // track is updated.
              if (track.spriteIndex == 0) {
                track.update(40, 320, false);
                break;
              }
            }
          }
        } else if (CardGame.state == 5) {
          // In state 5 a fixed 73x89 region of digitImages[0] is drawn in place of the animation.
          GraphicsUtil.drawImageClip(graphics, digitImages[0], -8, 204, 0, 0, 73, 89);
        }
      }
    }
    graphics.setClip(0, 0, 240, 320);
    int unused1 = 0;
    int unused2 = 0;
    int posX;
    int posY;
    // The pointer is drawn beside whichever panel owns the current entry: at (157, 53) for the
    // left side and at (205, 272) for the right.
    if (gameState.codes[0 + gameState.cursor] != 0 && gameState.codes[0 + gameState.cursor] != 1) {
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
    GraphicsUtil.drawImageClip(graphics, pointerImage, posX, posY, flashFrame, 0, 14, 14);
  }
  /*
   * 函数名：drawSkillSlot
   * 作用：绘制技能槽图片及其按键标记。
   * 参数：slot - 槽位索引
   *       x - 绘制X坐标
   *       y - 绘制Y坐标
   */
  private void drawSkillSlot(int slot, int x, int y) {
    int spriteCol = 0;
    int row = 0;
    int parity = 0;
    int frame;
    // Slot numbers start at 1. Below maxCode the slot is split by codeDivisor into a column and a
    // row, and the parity picks the button row. With codeDivisor 13, slot 15 gives frame 1, row 1
    // and parity 0.
    if (slot < CardGame.maxCode) {
      frame = (slot - 1) % CardGame.codeDivisor;
      row = (slot - 1) / CardGame.codeDivisor;
      parity = (slot - 1) % 2;
    } else {
      // From maxCode upward the cells follow on from the last numbered column, so slot maxCode
      // maps to frame codeDivisor.
      frame = slot - (CardGame.maxCode - CardGame.codeDivisor);
    }
    // Mode 2 folds the frames onto a smaller sheet: numbered slots repeat every 4 cells and the
    // others use half their frame index.
    if (gameState.mode == 2) {
      if (slot < CardGame.maxCode) {
        frame %= 4;
      } else {
        frame >>= 1;
      }
    }
    // Each card cell is 26x37 and laid out side by side, so frame 3 starts at x = 78.
    GraphicsUtil.drawImageClip(graphics, cardBodyImage, x, y, frame * 26, 0, 26, 37);
    if (slot < CardGame.maxCode) {
      // The 8x16 button mark comes from column row * 8 and from the upper or lower half by parity;
      // slots from maxCode upward get no mark.
      GraphicsUtil.drawImageClip(graphics, buttonImage, x + 2, y + 2, row << 3, parity << 4, 8, 16);
    }
  }
  }
