/*
 * Paints a card game's modal dialogs, seat status panels, scalable frames and full-screen
 * transition effects onto the shared static graphics context for a 240x320 screen. Nearly every
 * decision is read from the static gameState: skillOpen and skillKind choose a dialog, lastAction
 * and mode choose its content, and moving or endingTurn gate the panels. drawDialog first sizes a
 * centred box, paints a layered border, then fills it in a second switch that must stay in step
 * with the sizing switch. drawPlayerPanel and drawFrame build framed panels from corner images and
 * lines. drawTransition overlays black bands or an alpha fill whose size follows frameCounter.
 */
package main;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

	private Display display;
	private Image backBuffer;
	/**
	 * Shared drawing target for every method here; it must be set before any draw call.
	 */
	public static Graphics graphics;

	/**
	 * Single source of dialog, actor and move state that the draw methods read but never change.
	 */
	static CardGame gameState;
	static Sprite[] animations;
	static AnimationTrack[] actors;

	private Image backgroundImage2;
	private Image blankImage;// 界面logo

	private Image backgroundImage;

	private Image[] cardFaces;

	private Image cardBackImage;
	private Image cardBodyImage;
	private Image bossImage;
	private Image buttonImage2;
	private Image cardBackImage2;
	private Image arrowImage2;

	private Image cardDealImage;
	private Image bonusImage;

	private Image iconImage;
	Image buttonSheet;

	private Image highlightImage;

	private Image[] comboImages;

	private Image cornerTop;
	private Image cornerBottom;

	private Image bottomBarImage;

	private int cursorX;
	private int cursorY;

	private byte[] byteBufferB;

	private int choice;
	private int[] menuItems;
	private byte optionIndex;

	private static int animTick = 0;
	/**
	 * introShown gates drawTransition entirely; isReady picks shrinking bands when true and
	 * growing bands when false.
	 */
	private boolean introShown;
	private boolean isReady;
	private int cursorIndex;
	/**
	 * In drawTransition cursorRow is the vertical strip width and cursorCol the horizontal strip
	 * height; both divide the screen size, so they must be nonzero while a transition runs.
	 */
	private int cursorRow;
	private int cursorCol;
	/**
	 * flashTime and shakeTime are the per-frame growth in pixels of vertical and horizontal bands;
	 * frameCounter is the frame number they multiply.
	 */
	private int flashTime;
	private int shakeTime;
	private int frameCounter;

	static int fadeStep;

	public int cursorX2;
	public int cursorY2;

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
			// usedMove is 1-based, hence the - 1 when indexing skillNames.
			promptText = "使用技能" + gameState.skillNames[gameState.usedMove - 1]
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
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].sprite - 1]
						+ "抢先叫分";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 4:// 查看底牌
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].sprite - 1]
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
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].sprite - 1]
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
				promptText = gameState.characterNames[gameState.actors[gameState.actorIndex].sprite - 1]
						+ "获得桌面上的牌";
				boxW = GraphicsUtil.defaultFont.stringWidth(promptText) + 16;
				boxH = 12 + GraphicsUtil.fontHeight;
				boxX = (240 - boxW) >> 1;
				break;
			case 15:// 必需过牌两次
				// Unlike the other named prompts, this one names the target actor rather than the
				// acting one.
				promptText = gameState.characterNames[gameState.actors[gameState.targetIndex].sprite - 1]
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
				// Actors the current card can act on, judged from actors[0].animIndex at
				// actorCursor, use strip sheet cardFaces[2], and the rest use cardFaces[3]; clip y
				// (sprite - 1) * 13 picks that character's 13 px row.
				if (gameState.isSkillValid(gameState.actors[0].animIndex[gameState.actorCursor], i)) {
					GraphicsUtil.drawImageClip(graphics, cardFaces[2], boxX + 8 + 3, boxY + 6 + 2
					+ (i - 1) * 17, 0,
					(gameState.actors[i].sprite - 1) * 13, 49, 13);
				} else {
					GraphicsUtil.drawImageClip(graphics, cardFaces[3], boxX + 8 + 3, boxY + 6 + 2
					+ (i - 1) * 17, 0,
					(gameState.actors[i].sprite - 1) * 13, 49, 13);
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
				// Kind 8 shows the first two 13 px frames of buttonSheet as its two choices.
				GraphicsUtil.drawImageClip(graphics, buttonSheet, boxX + 8 + 3, boxY + 6 + 2 + i
				* 17, 0, i * 13, 49, 13);
			}
			break;
		case 9:
			// 标题按钮
			int frameIndex;
			// Title art is a buttonSheet frame; frame index times 13 gives its y offset, and the
			// frame changes with whether actor 0 is the one named.
			switch (gameState.lastAction) {
			case 2:
				frameIndex = gameState.targetIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, buttonSheet, 95, boxY + 5, 0, frameIndex * 13,
				49, 13);
				break;
			case 6:
			case 7:
				frameIndex = gameState.actorIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, buttonSheet, 95, boxY + 5, 0, frameIndex * 13,
				49, 13);
				break;
			case 9:
			case 10:
			case 14:
				// Two titles, at boxY + 5 and boxY + 68, label the two slot rows drawn 63 px apart
				// below.
				int topIndex = gameState.actorIndex == 0 ? 3 : 5;
				int bottomIndex = gameState.actorIndex == 0 ? 4 : 2;
				GraphicsUtil.drawImageClip(graphics, buttonSheet, 95, boxY + 5, 0, topIndex * 13,
				49, 13);
				GraphicsUtil.drawImageClip(graphics, buttonSheet, 95, boxY + 68, 0,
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
				int rowWidth = gameState.moveCodes.length * 26 + (gameState.moveCodes.length - 1) * 3;
				int startX = (240 - rowWidth) >> 1;
				int startY = boxY + 12 + 16;
				for (int i = 0; i < gameState.moveCodes.length; i++) {
					drawSkillSlot(gameState.moveCodes[i], startX + 29
					* i, startY);
				}
				break;
			case 9:
			case 14:
				rowWidth = gameState.moveAlt.length * 26 + (gameState.moveAlt.length - 1) * 3;
				startX = (240 - rowWidth) >> 1;
				startY = boxY + 12 + 8;
				for (int i = 0; i < gameState.moveAlt.length; i++) {
					drawSkillSlot(gameState.moveAlt[i], startX + 29
					* i, startY);
					// The loop is bounded by moveAlt.length, so moveCodes must hold at least as
					// many entries as moveAlt.
					drawSkillSlot(gameState.moveCodes[i], startX + 29
					* i, startY + 63);
				}
				break;
			case 10:
				if (gameState.mode == 1) {
					rowWidth = gameState.handCodes.length * 26 + (gameState.handCodes.length - 1) * 3;
					startX = (240 - rowWidth) >> 1;
					startY = boxY + 12 + 8;
					for (int i = 0; i < gameState.handCodes.length; i++) {
						drawSkillSlot(gameState.moveAlt[i], startX + 29
						* i, startY);
						drawSkillSlot(gameState.handCodes[i], startX + 29
						* i, startY + 63);
					}
				} else if (gameState.mode == 2) {
					// Mode 2 overlaps slots 11 px apart over a span of 11n + 15; 10 codes span 125
					// px and start at x 57.
					startX = (240 - (11 * gameState.handCodes.length + 15)) >> 1;
					startY = boxY + 12 + 8;
					for (int i = 0; i < gameState.handCodes.length; i++) {
						drawSkillSlot(gameState.moveAlt[i], startX + 11
						* i, startY);
						drawSkillSlot(gameState.handCodes[i], startX + 11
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
			GraphicsUtil.drawImageClip(graphics, arrowImage2, drawX + 18, drawY + 12, 66, 0, 12, 13);
		} else {
			// A positive spriteIndex picks 13 px frame (spriteIndex - 1) * 13 plus a fixed frame
			// at x 65, while zero shows one 26 px frame at x 39.
			if (gameState.actors[gameState.currentActor].spriteIndex > 0) {
				GraphicsUtil.drawImageClip(graphics, bonusImage, drawX + 10, drawY + 11,
				(gameState.actors[gameState.currentActor].spriteIndex - 1) * 13, 0, 13, 13);
				GraphicsUtil.drawImageClip(graphics, bonusImage, drawX + 10 + 14, drawY + 11, 65, 0,
				13, 13);
			} else {
				GraphicsUtil.drawImageClip(graphics, bonusImage, drawX + 11, drawY + 11, 39, 0, 26, 13);
			}
		}

		// 状态标志区域
		GraphicsUtil.drawImageDirect(graphics, bottomBarImage, iconX, drawY
		+ 35 - 6, flipMode);
	}

	/* 绘制可伸缩的边框，四角各12像素 */
	private void drawFrame(int x, int y, int width, int height) {
		// Corner images are 12x12, so the stretchable middle is the size minus 24; the right
		// corners reuse the left images flipped with 8192.
		int innerW = width - 24;
		int innerH = height - 24;

		GraphicsUtil.drawImage2(graphics, cornerTop, x, y);
		GraphicsUtil.drawImage2(graphics, cornerBottom, x, y + 12 + innerH);
		GraphicsUtil.drawImageDirect(graphics, cornerTop, x + 12 + innerW, y,
				8192);
		GraphicsUtil.drawImageDirect(graphics, cornerBottom, x + 12 + innerW, y + 12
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
		// optionIndex selects the effect; while isReady the bands shrink as frameCounter rises,
		// otherwise they grow.
		if (!introShown) {
			return;
		}

		switch (optionIndex) {
		case 1: {// 横向条带
			int stripSize = cursorCol;
			int step = shakeTime;
			// Strip count is the screen height over strip size; with strip 32 and step 4, frame 3
			// of a growing wipe draws ten 12 px bands.
			int count = 320 / stripSize;
			int bandHeight;
			if (isReady) {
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
			int stripSize = cursorRow;
			int step = flashTime;
			int count = 240 / stripSize;
			int bandWidth;
			if (isReady) {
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
			int stripSize = cursorCol;
			int step = shakeTime;
			int count = 320 / stripSize;
			if (isReady) {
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
			int stripSize = cursorRow;
			int step = flashTime;
			int count = 240 / stripSize;
			if (isReady) {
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
			int colCount = 240 / cursorRow;
			int rowCount = 320 / cursorCol;
			int bandWidth;
			int bandHeight;
			if (isReady) {
				bandWidth = cursorRow - frameCounter * flashTime;
				bandHeight = cursorCol - frameCounter * shakeTime;
			} else {
				bandWidth = frameCounter * flashTime;
				bandHeight = frameCounter * shakeTime;
			}
			// One extra line in each direction covers the last partial cell; bands are centred on
			// the grid lines, shifted 1 px left or up.
			for (int col = 0; col < colCount + 1; col++) {
				GraphicsUtil.fillRect(graphics, -1 + col * cursorRow - bandWidth / 2, 0, bandWidth, 320, 0);
			}
			for (int row = 0; row < rowCount + 1; row++) {
				GraphicsUtil.fillRect(graphics, 0, -1 + row * cursorCol - bandHeight / 2, 240, bandHeight, 0);
			}
			break;
		}
		case 6:
			// Alpha steps by 255 / cursorIndex per frame and is clamped to 0..255; with
			// cursorIndex 10, frame 4 of a growing fade gives alpha 100 in the top byte over
			// black. cursorIndex must be nonzero.
			int alpha = isReady ? (cursorIndex - frameCounter)
					* (255 / cursorIndex) : frameCounter * (255 / cursorIndex);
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
			backgroundImage2 = Image.createImage("/king86.png");

			blankImage = Image.createImage("/logo.png");
			
			backgroundImage = Image.createImage("/menuback.png");
		
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("加载资源LOGO失败........");
		}
	}
}
