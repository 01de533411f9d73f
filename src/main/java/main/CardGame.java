/*
 * Runs a landlord-bidding card game for three seats sharing one 54-card deck, or four seats
 * sharing 108 cards, along with a story campaign, a free-play mode, character skills, computer
 * opponents, on-screen chatter and saved records. setState switches screens. For the campaign,
 * level and subState pick the dialogue and stage that setupStage turns into seats, scores and
 * quotes. changeTurnState then steps each deal through reset, dealing, bidding, landlord pick,
 * play, hand-out and settlement, while the public update methods advance bids, plays, pauses and
 * skills frame by frame on the shared turn fields. evaluateHand splits every hand into chains and
 * same-rank groups that the find helpers draw on, and classifyCombo with canBeatLast judges each
 * play; settings, progress and statistics go through saveData and loadData.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.DialogUi;
import unnamed.PayCodes;

/**
 * Keeps the whole game in one object: screen and campaign state, seats and cards, skill and
 * chatter state, text panels, audio and saved records. state, lastState, nextState, stateChanged,
 * soundId, soundEnabled, maxCode, codeDivisor, gameView and both audio players are static, so
 * every instance shares them.
 */
public final class CardGame {
    /**
     * Static and replaced by every constructor call, so the newest CardGame's canvas serves all
     * instances; initGame must run before any method that touches its images, scrolls or pause
     * flag.
     */
    private static GameCanvas gameView;
    /**
     * tick and step are per-screen counters that setState sets back to 0 on every switch;
     * setSubState also clears tick.
     */
    public int tick;
    public byte step;
    public byte pending;
    public byte splashStep = 0;
    /**
     * Current screen state; setState copies it into lastState before overwriting it, so the
     * previous screen stays readable while the new one starts.
     */
    public static byte state = 0;
    public static byte lastState;
    public static byte nextState;
    public static boolean stateChanged;
    /**
     * Table size: 1 means three seats, a 54-card deck, 17 cards each and 3 bottom cards; 2 means
     * four seats, 108 cards, 25 each and 8 bottom cards. setupStage, cardRank, sortCards,
     * classifyCombo and the finders all branch on it.
     */
    public byte mode = 1;
    /**
     * 1 is the campaign, which carries the player's score in displayScore and saves slots 2 and 5
     * after each deal; 2 is free play, which keeps per-character results and saves slots 3 and 5.
     */
    public byte playStyle = 1;
    public boolean menuOpen;
    public boolean locked;
    /**
     * When true, entering state 5 goes straight to chooseStage. setupStage sets it from
     * isNextStageUnlocked, resetPlay clears it, and advanceLevel and setupGame(2) set it.
     */
    private boolean battleReady;
    /**
     * Campaign sub-step inside state 5; handleInput moves it per level, and setSubState opens
     * dialog kind 3 whenever it becomes 2.
     */
    public byte subState;
    /**
     * Campaign level, mapped to a stage by chooseStage; it also indexes unlocked,
     * GameText.levelScripts and the stage intros.
     */
    public byte level;
    private byte lastStage;
    public byte timer;
    /**
     * Set by pause and cleared by unpause; setState's case 5 only clears the dialogue data of an
     * unfinished level while this is false.
     */
    public boolean inputLocked;
    /**
     * Wrapped dialogue text, one array of lines per script entry, built by loadLevelData with the
     * box width that matches the entry's speaker.
     */
    public String[][] lines;
    public int narratorTextX;
    public int narratorTextY;
    public int heroTextX;
    public int heroTextY;
    public int speakerTextX;
    public int speakerTextY;
    public int narratorBoxX;
    public int narratorBoxY;
    public int narratorBoxW;
    public int heroBoxX;
    public int heroBoxY;
    public int heroBoxW;
    public int speakerBoxX;
    public int speakerBoxY;
    public int speakerBoxW;
    public int dialogueHeight;
    public byte rowCount;
    /**
     * Speaker per dialogue entry as an index into loadLevelData's speakers table: 0 selects the
     * narrator box, 1 the hero box, 2 to 11 the speaker box.
     */
    public byte[] speakerCodes;
    /**
     * Per dialogue entry, whether GraphicsUtil.hasMarker reports a marker for that index in the
     * level script.
     */
    public boolean[] sectionStarts;
    public byte count;
    public byte cursor;
    private byte anim;
    public byte selected;
    /**
     * Entry indexes returned by GraphicsUtil.findMarker1 and findMarker2 for the current script;
     * clearLevelData resets both to 0.
     */
    public byte winEntry;
    public byte loseEntry;
    /**
     * Campaign completion flags indexed by level, ten entries; set by advanceLevel, tested by
     * setState and isNextStageUnlocked, and saved in the dataMap record.
     */
    private boolean[] unlocked;
    /**
     * Deferred requests set by setOutcome before a transition starts; unpause clears unpauseAfter
     * and pause clears pauseAfter when applied.
     */
    public boolean unpauseAfter;
    public boolean pauseAfter;
    /**
     * Index into stages. In free play setupStage treats a nonzero value as one-based and lowers
     * it, and setState(6) resets it to 0.
     */
    public byte stage;
    public String[] stageNames = {"桌游店","三国","苏乞儿","花木兰","未来"};
    /**
     * Eight stage records; setupGame(2) sets map position, rival score, base multiplier and fixed
     * rival ids only for the first five, while visited is cleared for all.
     */
    public FrameInfo[] stages;
    public String[] characterNames = {"刘帆","严老板","刘小胖","关羽","张飞","苏乞儿","袁瑛","花木兰","韩将军","闪电号","火力号"};
    /**
     * One ScanState per seat, with seat 0 always the human; setupStage rebuilds the array for
     * every battle.
     */
    public ScanState[] actors;
    /**
     * Character ids from 1 to 11 for the computer seats, so seat s (from 1 upward) uses rivalIds[s
     * - 1].
     */
    private byte[] rivalIds;
    /**
     * Seat 0 character in free play; 0 means none chosen yet, so setupStage draws one, and
     * setState(6) resets it.
     */
    public byte leaderId;
    /**
     * Marks character ids already given a seat, indexed by id minus 1, so the random pickers never
     * seat a character twice.
     */
    private boolean[] usedIds;
    public byte cursorMove;
    /**
     * Parallel to actors[0].cards: true where the human has picked that card. It is reallocated
     * when cards are dealt and when the human takes the bottom cards.
     */
    public boolean[] selectedFlags;
    /**
     * During bidding it holds the bid the human places; during play it holds the index of the
     * first selected card.
     */
    public int selectedIndex;
    public boolean hintsOn;
    public boolean skillOpen;
    /**
     * Dialog kind opened by openSkill; confirmSkill acts on kinds 1, 6, 7 and 8, and skillCount is
     * how many choices the dialog offers.
     */
    public byte skillKind;
    public byte skillCount;
    public byte skillCursor;
    public String[] skillNames = {"超级变变变","青龙偃月斩","空间短移","雾里看花","耍赖","呼风唤雨","偷天换日","破口大骂","耍赖","黄金饭碗","月光销毁","辟邪剑法","高压电击","武装胁迫","紧箍咒"};
    public boolean skillsOn;
    /**
     * Four human skill flags indexed by position in actors[0].skills; canUseSkill checks them only
     * for character 1.
     */
    public boolean[] skillUnlocked;
    private boolean skillOfferPending;
    public boolean skillScreenOpen;
    public byte actorCursor;
    public boolean animating;
    public byte animFrames;
    /**
     * Skill kind being played (1 to 15, and kind minus 1 indexes skillNames); actionArg is its
     * position in the user's skill list, and actorIndex and targetIndex are the user and target
     * seats.
     */
    public byte actionKind;
    private byte actionArg;
    public byte actorIndex;
    public byte targetIndex;
    public boolean haste;
    /**
     * Set by applySkill. allyBuff changes settlement in changeTurnState(7), and selfBuff hands the
     * turn to the user in changeTurnState(3); both are cleared there.
     */
    private boolean allyBuff;
    private boolean selfBuff;
    /**
     * While set, every seat except guardIndex must pass, and passTurn counts those passes in
     * guardCount until the guard ends.
     */
    public boolean guarding;
    public byte guardIndex;
    public byte lastAction;
    private byte guardCount;
    private boolean skillCheckDue;
    /**
     * Cards moved by the last skill: skillCards are those taken or handed out, and swappedCards
     * are those received in exchange.
     */
    public byte[] skillCards;
    public byte[] swappedCards;
    public byte usedSkill;
    public boolean energyShown;
    public byte energyGain;
    /**
     * energyShown, energyGain and energyTimer are set together by addEnergy so the last gain can
     * be shown.
     */
    public byte energyTimer;
    public byte bombEffectKind;
    public boolean bombEffect;
    public boolean chatterOn;
    public boolean busy;
    /**
     * Seat whose chatter line is showing, -1 after hideMessage.
     */
    public byte pendingActor;
    private String[] playLines;
    private String[] beatenLines;
    private String[] hurryLines;
    public String[] messageLines;
    /**
     * Deal phase as set by changeTurnState: 0 reset, 1 dealing, 2 dealt, 3 bidding, 4 landlord
     * chosen, 5 play, 6 a hand emptied, 7 settlement.
     */
    public byte turnState;
    /**
     * Card-code limits used by cardRank: codes below maxCode are ranked cards, codeDivisor cards
     * share each rank, and codes from maxCode up are jokers; setupStage sets 53 and 4 or 105 and
     * 8.
     */
    public static byte maxCode;
    public static byte codeDivisor;
    public boolean roundEnded;
    public boolean winFlag;
    /**
     * Card codes 1 to deck.length, shuffled in place by dealCards; after dealing, its first
     * entries are the undealt cards.
     */
    private byte[] deck;
    private int deckLeft;
    /**
     * Cards dealt to each seat: 17 in three-seat play (17 × 3 + 3 = 54) and 25 in four-seat play
     * (25 × 4 + 8 = 108).
     */
    private byte deckSize;
    public byte actorCount;
    /**
     * Cards left after dealing, which the bid winner takes; applySkill's kind 10 rewrites them to
     * show the swapped cards.
     */
    public byte[] bottomCards;
    /**
     * Frames to wait after a bid; placeBid sets it to 4 minus the highest bid, so a bid of 3 gives
     * 1.
     */
    public int waitFrames;
    private byte highestBidder;
    private boolean finished;
    /**
     * Set by placeBid after every bid and cleared once the turn passes or the landlord is chosen.
     */
    public boolean pendingTurn;
    /**
     * Seat that won the bid, -1 before one is chosen; changeTurnState(0) uses -1 to pick a random
     * first seat.
     */
    public byte landlord;
    /**
     * Seat that emptied its hand, -1 until then; settlement and skill kind 3 depend on it.
     */
    public byte winner;
    /**
     * Bids placed so far this round; placeBid ends bidding when it reaches actorCount minus 1
     * before counting the current bid.
     */
    public int turnCount;
    /**
     * lastCombo, lastKind, lastStrength and comboOwner describe the play now on the table;
     * comboOwner is -1 and lastKind 0 when the next seat may lead anything.
     */
    public byte[] lastCombo;
    private byte lastKind;
    private byte lastStrength;
    public byte comboOwner;
    /**
     * Cards played so far per rank (index is rank minus 3, 15 entries), used by playCombo to
     * derive comboRank.
     */
    private byte[] rankCounts;
    /**
     * Highest single rank that may still be held by someone: 17 while the big joker is unplayed,
     * lower as jokers and high ranks run out.
     */
    private byte comboRank;
    public byte selectedActor;
    /**
     * moving and endingTurn are short frame-counted waits; while either one or busy is set, the
     * canvas stays paused, and only the last one to clear unpauses it.
     */
    public boolean moving;
    private int movingFrames;
    public boolean endingTurn;
    private int endFrames;
    public byte currentActor;
    private byte prevActor;
    public byte highestBid;
    /**
     * Stake multiplier, starting at the stage's baseMultiplier; bombs, rockets and skill kind 5
     * change it, and settlement multiplies it by the highest bid.
     */
    public byte multiplier;
    public boolean scoreBoardShown;
    public int bestStageScore;
    public int bestWinScore;
    /**
     * Human hand sort order: 1 descending by rank, 2 grouped by equal ranks; toggleSortOrder flips
     * it.
     */
    private byte moveSide;
    /**
     * Card count below which a seat counts as close to winning in the computer's choices: 3 for
     * three seats and 8 for four.
     */
    private byte maxCards;
    /**
     * Set by startMoveAnim so updateCardPlay makes exactly one computer decision, bid or play, for
     * the current seat.
     */
    public boolean pendingSelect;
    /**
     * How many groups findGroup skips when the human asks for a hint again, so repeated hints step
     * through higher groups.
     */
    private int cursorOffset;
    /**
     * Wrapped text blocks for the panel built by buildTextPanel; textX, textY, textPadX, textPadY,
     * textWidth and textHeight are its layout.
     */
    public String[][] textBlocks;
    public byte textCount;
    public int textX;
    public int textY;
    public int textPadX;
    public int textPadY;
    public int textWidth;
    public int textHeight;
    public byte lineCount;
    public int selectedMenu;
    public String[] menuItems = {"开启宝盒","继续游戏","游戏设置","游戏帮助","回主菜单"};
    public String[] shopItems = {"上传积分","查询排名"};
    /**
     * Music id last requested by loadMusic, 0 after releaseMusic.
     */
    public static byte soundId;
    public static boolean soundEnabled;
    private static Player musicPlayer;
    private static Player sfxPlayer;
    /**
     * Player score carried between campaign battles; it seeds seat 0 in setupStage and starts at
     * 30.
     */
    public int displayScore;
    /**
     * Stage at which the rivals' last score was recorded, and that score; setupStage reuses the
     * score only when the same stage is played again.
     */
    private byte lastWinner;
    private int lastWinnerScore;
    /**
     * Free-play records per character (11 entries, id minus 1): last score, wins and losses, saved
     * in dataFree.
     */
    public int[] bestScores;
    public int[] winCounts;
    public int[] lossCounts;
    /**
     * Set after a campaign deal is settled; handleInput then jumps straight to subState 4, and
     * advanceLevel clears it.
     */
    private boolean resultShown;
    private RecordStore store;
    public RankFetcher entry;
    public boolean hasEntry;
    public int entryX;
    public int entryY;
    public int entryW;
    public int entryH;

    public CardGame() {
        gameView = new GameCanvas();
    }

    // 游戏初始化
    public final void initGame() {
        // The canvas must be started and its animations loaded before setupStage and the skill
        // methods reach GameCanvas.animations and mapSprites.
        gameView.startGame(this, Display.getDisplay(cMIDlet.instance));
        gameView.loadAnimations();
        // Defaults are built before each loadData call, so unlocked, skillUnlocked, stages and
        // bestScores exist at the sizes the saved records expect; a missing record leaves the
        // defaults in place.
        setupGame((byte) 1);
        setupGame((byte) 2);
        setupGame((byte) 3);
        setupGame((byte) 4);
        // Slots: 1 settings, 2 campaign map, 3 free-play statistics, 4 only opens the pay store, 5
        // the two best scores.
        loadData((byte) 1);
        loadData((byte) 2);
        loadData((byte) 3);
        loadData((byte) 4);
    }

    // 游戏状态切换
    public final void setState(byte newState) {
        // lastState is captured before state changes at the end, because case 5 below tests it to
        // keep the music running when coming back from state 4.
        lastState = state;
        nextState = -1;
        switch (newState) {
            case 3:
                closeSkill();
                break;
            case 4:
                menuOpen = false;
                break;
            case 5:
                // With battleReady the campaign moves on to the next stage. Otherwise the level's
                // result screen (subState 4) is shown, with dialog kind 5 offered after a deal not
                // won past level 1.
                if (battleReady) {
                    chooseStage();
                } else {
                    setSubState((byte) 4);
                    if (!winFlag && playStyle == 1 && level != 1) {
                        openSkill((byte) 5);
                    }
                    // An unfinished level's dialogue is dropped and input unlocked. On level 4
                    // after a win, the cursor is reset and input relocked.
                    if (!unlocked[level] && !inputLocked) {
                        unpause();
                        clearLevelData();
                        if (level == 4 && winFlag) {
                            cursor = 0;
                            pause();
                        }
                    }
                }
                // Restarts the looping main music, unless returning from state 4, where it is
                // already playing.
                if (soundEnabled && lastState != 4) {
                    releaseMusic();
                    loadMusic((byte) 1);
                    startMusic();
                }
                break;
            case 6:
                leaderId = 0;
                stage = 0;
                break;
            case 12:
                // States 12, 14 and 15 stop the music and open dialog kind 2.
                if (soundEnabled) {
                    releaseMusic();
                }
                openSkill((byte) 2);
                break;
            case 14:
            case 15:
                if (soundEnabled) {
                    releaseMusic();
                }
                openSkill((byte) 2);
                break;
            default:
                break;
        }
        // Each new state starts with the canvas scroll and both frame counters at 0, and
        // stateChanged cleared.
        gameView.scrollOffset = 0;
        step = 0;
        tick = 0;
        state = newState;
        stateChanged = false;
    }

    public final void setupStage(byte setupKind) {
        // Clears the character ids taken by this battle; randomFreeId and randomSafeId only draw
        // ids still marked false here.
        usedIds = new boolean[11];
        for (int i = 0; i < usedIds.length; i++) {
            usedIds[i] = false;
        }
        byte savedMode = mode;
        CardGame game = this;
        deck = null;
        game.bottomCards = null;
        game.actors = null;
        game.mode = savedMode;
        // Sizes the table by mode. Three seats: 54 cards, 17 each, 3 bottom. Four seats: 108
        // cards, 25 each, 8 bottom. maxCode and codeDivisor are set to match cardRank.
        if (game.mode == 1) {
            game.deck = new byte[54];
            game.bottomCards = new byte[3];
            game.actorCount = 3;
            game.deckSize = 17;
            maxCode = 53;
            codeDivisor = 4;
            game.maxCards = 3;
        } else if (game.mode == 2) {
            game.deck = new byte[108];
            game.bottomCards = new byte[8];
            game.actorCount = 4;
            game.deckSize = 25;
            maxCode = 105;
            codeDivisor = 8;
            game.maxCards = 8;
        }
        game.actors = new ScanState[game.actorCount];
        for (int i = 0; i < game.actorCount; i++) {
            game.actors[i] = new ScanState();
        }
        game.rivalIds = new byte[game.actorCount - 1];
        for (int i = 0; i < game.rivalIds.length; i++) {
            game.rivalIds[i] = -1;
        }
        // One counter per rank from 3 to 17, all zero until cards are played.
        game.rankCounts = new byte[15];
        switch (setupKind) {
            case 1: {
                // In the campaign seat 0 is always character 1, so id 1 is marked used before any
                // rival is drawn.
                usedIds[0] = true;
                // Stages with fixed rivals seat them; otherwise randomSafeId draws an unused id
                // other than 7.
                if (stages[stage].firstRival != -1) {
                    rivalIds[0] = stages[stage].firstRival;
                    usedIds[stages[stage].firstRival - 1] = true;
                } else {
                    rivalIds[0] = randomSafeId((byte) 7);
                }
                if (stages[stage].secondRival != -1) {
                    rivalIds[1] = stages[stage].secondRival;
                    usedIds[stages[stage].secondRival - 1] = true;
                } else {
                    rivalIds[1] = randomSafeId((byte) 7);
                }
                // The fourth seat in four-seat play is always random.
                if (this.mode == 2) {
                    rivalIds[2] = randomFreeId();
                }
                // The map sprite lists are cleared so setupActor can add one sprite per seat in
                // seat order.
                GameCanvas.mapSprites = null;
                GameCanvas.mapEffects = null;
                setupActor((byte) 0, (byte) 1);
                for (byte slot = 1; slot < actorCount; slot++) {
                    setupActor(slot, rivalIds[slot - 1]);
                }
                // Rivals keep the score recorded when this stage was last played; otherwise they
                // start from the stage's rivalScore.
                if (lastWinner == stage) {
                    for (int i = 1; i < actorCount; i++) {
                        actors[i].score = lastWinnerScore;
                    }
                } else {
                    for (int i = 1; i < actorCount; i++) {
                        actors[i].score = stages[stage].rivalScore;
                    }
                }
                multiplier = stages[stage].baseMultiplier;
                for (int i = 0; i < actorCount; i++) {
                    actors[i].reset(3, 0);
                }
                // If the level for the next stage is already unlocked, the battle starts without
                // dialogue. Otherwise the level script is loaded and input locked so the dialogue
                // plays first.
                if (isNextStageUnlocked()) {
                    unpause();
                    battleReady = false;
                } else {
                    loadLevelData();
                    pause();
                    battleReady = true;
                }
                // Set last, after the rival score loops, so seat 0 keeps the carried campaign
                // score.
                actors[0].score = displayScore;
                break;
            }
            case 2: {
                // Free play unlocks every human skill.
                for (int i = 0; i < skillUnlocked.length; i++) {
                    skillUnlocked[i] = true;
                }
                // A stage of 0 means none chosen, so one of the first five is drawn; otherwise the
                // stored value is taken as one-based.
                if (stage == 0) {
                    stage = (byte) GraphicsUtil.randomInt(5);
                } else {
                    stage--;
                }
                if (leaderId == 0) {
                    leaderId = randomFreeId();
                } else {
                    usedIds[leaderId - 1] = true;
                }
                rivalIds[0] = randomFreeId();
                rivalIds[1] = randomFreeId();
                if (this.mode == 2) {
                    rivalIds[2] = randomFreeId();
                }
                setupActor((byte) 0, leaderId);
                for (byte slot = 1; slot < actorCount; slot++) {
                    setupActor(slot, rivalIds[slot - 1]);
                }
                // Free-play seat 0 starts from that character's last saved score, indexed by
                // character id minus 1.
                actors[0].score = bestScores[actors[0].character - 1];
                for (int i = 1; i < actorCount; i++) {
                    actors[i].score = stages[stage].rivalScore;
                }
                multiplier = stages[stage].baseMultiplier;
                for (int i = 0; i < actorCount; i++) {
                    actors[i].reset(3, 0);
                }
                break;
            }
            default:
                break;
        }
        // Shared quotes are keyed "[0-n]": 1 to 5 are play lines, 6 to 10 beaten lines, 11 and 12
        // hurry lines; each text runs to the end of its line.
        String quotes = GameText.battleQuotes;
        playLines = new String[5];
        for (int i = 0; i < playLines.length; i++) {
            playLines[i] = GraphicsUtil.substringBetween(quotes, new StringBuffer("[0-").append(i + 1).append("]").toString(), "\n", 1);
        }
        beatenLines = new String[5];
        for (int i = 0; i < beatenLines.length; i++) {
            beatenLines[i] = GraphicsUtil.substringBetween(quotes, new StringBuffer("[0-").append(i + 6).append("]").toString(), "\n", 1);
        }
        hurryLines = new String[2];
        for (int i = 0; i < hurryLines.length; i++) {
            hurryLines[i] = GraphicsUtil.substringBetween(quotes, new StringBuffer("[0-").append(i + 11).append("]").toString(), "\n", 1);
        }
        // Each seat also gets two lines of its own, keyed by its character id and slot 1 or 2,
        // which showChatter uses for kind 4.
        for (byte actorI = 0; actorI < actorCount; actorI++) {
            for (byte slot = 0; slot < 2; slot++) {
                ScanState actor = actors[actorI];
                String text = GraphicsUtil.substringBetween(quotes, new StringBuffer("[").append(actors[actorI].character).append("-").append(slot + 1).append("]").toString(), "\n", 1);
                actor.names[slot] = text;
            }
        }
        // landlord -1 makes changeTurnState(0) pick a random first seat.
        landlord = -1;
        currentActor = -1;
        changeTurnState((byte) 0);
    }

    // 选择关卡
    public final void chooseStage() {
        // Maps the campaign level to a stage. Levels 0, 2, 5 and 9 also build the intro text
        // panel, and levels 2, 3 and 4 unlock human skills 0 and 2, 1, and 3.
        clearTextPanel();
        switch (level) {
            case 0:
                buildTextPanel((byte) 3);
                stage = 0;
                break;
            case 1:
                stage = 0;
                stages[0].visited = true;
                break;
            case 2:
                buildTextPanel((byte) 3);
                stage = 1;
                stages[1].visited = true;
                skillUnlocked[0] = true;
                skillUnlocked[2] = true;
                break;
            case 3:
                stage = 3;
                stages[3].visited = true;
                skillUnlocked[1] = true;
                break;
            case 4:
                stage = 4;
                stages[4].visited = true;
                skillUnlocked[3] = true;
                break;
            case 5:
                buildTextPanel((byte) 3);
                stage = 2;
                stages[2].visited = true;
                break;
            case 6:
                stage = 7;
                stages[7].visited = true;
                break;
            case 7:
                stage = 6;
                stages[6].visited = true;
                break;
            case 8:
                stage = 5;
                stages[5].visited = true;
                break;
            case 9:
                buildTextPanel((byte) 3);
                stage = 5;
                break;
            default:
                break;
        }
        // Loads the dialogue for levels 0 to 8, then restarts the sub-step and intro animation.
        // The chosen stage is recorded in lastStage and saved to the map record.
        prepareLevel(level);
        setSubState((byte) 0);
        gameView.animPhase = 0;
        timer = 25;
        lastStage = stage;
        saveData((byte) 2);
    }

    // 进入下一关
    public final void advanceLevel() {
        // The level just finished is marked done before level moves on, so setState and
        // isNextStageUnlocked see it. A random transition from 1 to 5 starts the change.
        unlocked[level] = true;
        battleReady = true;
        level++;
        int idx = GraphicsUtil.randomInt(5) + 1;
        gameView.startTransition(idx, false);
        resultShown = false;
    }

    // 处理输入
    public final void handleInput() {
        // After a settled campaign deal, any input goes straight to the result sub-step.
        if (resultShown) {
            setSubState((byte) 4);
            return;
        }
        // Levels 0, 2, 5 and 9 step from subState 1 to 2 (which opens dialog kind 3). From 2,
        // level 0 advances and chooses the next stage, while levels 2 and 5 go to 4. The other
        // listed levels jump from 1 to 4.
        switch (level) {
            case 0:
                switch (subState) {
                    case 1:
                        setSubState((byte) 2);
                        return;
                    case 2:
                        advanceLevel();
                        chooseStage();
                        break;
                    default:
                        break;
                }
                return;
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
                switch (subState) {
                    case 1:
                        setSubState((byte) 4);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
            case 5:
                switch (subState) {
                    case 1:
                        setSubState((byte) 2);
                        return;
                    case 2:
                        setSubState((byte) 4);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                switch (subState) {
                    case 1:
                        setSubState((byte) 2);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    // 是否下一关已解锁
    public final boolean isNextStageUnlocked() {
        // Maps stage + 1 to an unlocked level flag: 1 to 5 map directly, 6 to 8, 7 to 7 and 8 to
        // 6, so stage 5 checks unlocked[8]. Any other value gives false.
        boolean result = false;
        switch (stage + 1) {
            case 1:
                if (unlocked[1]) {
                    result = true;
                }
                break;
            case 2:
                if (unlocked[2]) {
                    result = true;
                }
                break;
            case 3:
                if (unlocked[3]) {
                    result = true;
                }
                break;
            case 4:
                if (unlocked[4]) {
                    result = true;
                }
                break;
            case 5:
                if (unlocked[5]) {
                    result = true;
                }
                break;
            case 6:
                if (unlocked[8]) {
                    result = true;
                }
                break;
            case 7:
                if (unlocked[7]) {
                    result = true;
                }
                break;
            case 8:
                if (unlocked[6]) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public final void resetPlay() {
        // Restarts the campaign score at 30 with input unlocked and the next state 5 showing
        // results rather than a stage.
        unpause();
        battleReady = false;
        displayScore = 30;
    }

    public final void setSubState(byte newSubState) {
        this.subState = newSubState;
        tick = 0;
        // Entering sub-step 2 always opens dialog kind 3.
        if (this.subState == 2) {
            openSkill((byte) 3);
        }
    }

    public final void prepareLevel(byte levelIndex) {
        int x = 0;
        // Levels 0 to 8 load their dialogue and reset the cursor; level 9 and any other value load
        // nothing.
        switch (levelIndex) {
            case 0:
                x = 1;
                break;
            case 1:
                x = 1;
                break;
            case 2:
                x = 1;
                break;
            case 3:
                x = 1;
                break;
            case 4:
                x = 1;
                break;
            case 5:
                x = 1;
                break;
            case 6:
                x = 1;
                break;
            case 7:
                x = 1;
                break;
            case 8:
                x = 1;
                break;
            default:
                break;
        }
        if (x != 0) {
            loadLevelData();
            cursor = 0;
        }
    }

    // 载入当前关卡的对话脚本
    private void loadLevelData() {
        // Dialogue images come first. Fixed box positions follow for the narrator, the hero and
        // the other speaker, each text placed one pixel inside its box.
        gameView.loadDialogImages();
        narratorTextX = 36;
        this.narratorTextY = 280;
        narratorBoxX = 35;
        narratorBoxY = 254;
        narratorBoxW = 150;
        heroTextX = 74;
        heroTextY = 280;
        heroBoxX = 73;
        heroBoxY = 254;
        heroBoxW = 100;
        speakerTextX = 23;
        speakerTextY = 40;
        speakerBoxX = 22;
        speakerBoxY = 14;
        speakerBoxW = 100;
        dialogueHeight = 50;
        // Lines that fit in the 50-pixel box, for example 3 with a 16-pixel font.
        rowCount = (byte) (dialogueHeight / GraphicsUtil.fontHeight);
        String script = GameText.levelScripts[level];
        // The entry count sizes speakerCodes, sectionStarts and lines, so all three share one
        // index.
        count = GraphicsUtil.countMarkers(script);
        speakerCodes = null;
        speakerCodes = new byte[count];
        // Index order matters: findMarkerWithSuffix returns a position in this table, and that
        // position is the speaker code used below.
        String[] speakers = {" ", "主角", "严老板", "刘小胖", "关羽", "张飞", "苏乞儿", "袁瑛", "花木兰", "韩将军", "闪电号", "火力号"};
        for (byte idx = 0; idx < speakerCodes.length; idx++) {
            speakerCodes[idx] = GraphicsUtil.findMarkerWithSuffix(script, speakers, idx);
        }
        sectionStarts = null;
        sectionStarts = new boolean[count];
        for (byte idx = 0; idx < speakerCodes.length; idx++) {
            sectionStarts[idx] = GraphicsUtil.hasMarker(script, idx);
        }
        winEntry = GraphicsUtil.findMarker1(script, count);
        loseEntry = GraphicsUtil.findMarker2(script, count);
        lines = null;
        lines = new String[count][];
        for (int i = 0; i < count; i++) {
            // Each entry's text is the script between "[i]" and the next line break, wrapped to
            // the width of the box its speaker uses; codes outside 0 to 11 leave the entry null.
            switch (speakerCodes[i]) {
                case 0:
                    lines[i] = DialogUi.wrapText(GraphicsUtil.substringBetween(script, new StringBuffer("[").append(i).append("]").toString(), "\n", 0), GraphicsUtil.defaultFont, narratorBoxW);
                    break;
                case 1:
                    lines[i] = DialogUi.wrapText(GraphicsUtil.substringBetween(script, new StringBuffer("[").append(i).append("]").toString(), "\n", 0), GraphicsUtil.defaultFont, heroBoxW);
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
                    lines[i] = DialogUi.wrapText(GraphicsUtil.substringBetween(script, new StringBuffer("[").append(i).append("]").toString(), "\n", 0), GraphicsUtil.defaultFont, speakerBoxW);
                    break;
                default:
                    break;
            }
        }
    }

    public final void clearLevelData() {
        // Undoes loadLevelData, releasing the dialogue images and zeroing the layout and entry
        // data.
        gameView.unloadDialogImages();
        speakerCodes = null;
        sectionStarts = null;
        count = 0;
        anim = 0;
        selected = 0;
        winEntry = 0;
        loseEntry = 0;
        narratorTextX = 0;
        narratorTextY = 0;
        narratorBoxX = 0;
        narratorBoxY = 0;
        narratorBoxW = 0;
        heroTextX = 0;
        heroTextY = 0;
        heroBoxX = 0;
        heroBoxY = 0;
        heroBoxW = 0;
        speakerTextX = 0;
        speakerTextY = 0;
        speakerBoxX = 0;
        speakerBoxY = 0;
        speakerBoxW = 0;
        dialogueHeight = 0;
        rowCount = 0;
    }

    public final void pause() {
        // Locks input and resets both canvas scrolls; pause and unpause are applied either
        // directly or after setOutcome's transition.
        inputLocked = true;
        gameView.leftScroll = 0;
        gameView.rightScroll = 0;
        pauseAfter = false;
    }

    public final void unpause() {
        inputLocked = false;
        gameView.leftScroll = 0;
        gameView.rightScroll = 0;
        unpauseAfter = false;
    }

    public final void setOutcome(boolean unpause) {
        // Records which of unpause or pause should follow, then starts a random transition from 1
        // to 5.
        if (unpause) {
            unpauseAfter = true;
            pauseAfter = false;
        } else {
            unpauseAfter = false;
            pauseAfter = true;
        }
        int idx = GraphicsUtil.randomInt(5) + 1;
        gameView.startTransition(idx, false);
    }

    private byte randomFreeId() {
        int value;
        // Draws 0 to 9 until it finds a free slot, so the id returned is from 1 to 10 and is
        // marked used. This loops for as long as all ten slots are taken.
        do {
            value = GraphicsUtil.randomInt(10);
        } while (usedIds[value]);
        int id = value + 1;
        usedIds[value] = true;
        return (byte) id;
    }

    private byte randomSafeId(byte kind) {
        int value;
        // Like randomFreeId but also rejects slot 6, so id 7 is never returned.
        do {
            value = GraphicsUtil.randomInt(10);
        } while (usedIds[value] || value == 6);
        int id = value + 1;
        usedIds[value] = true;
        return (byte) id;
    }

    private void setupActor(byte actorIdx, byte value) {
        // Loads the seat's map sprite and sets the character, then places the sprite by seat and
        // gives the seat its character's skills and costs.
        gameView.loadMapActor(value);
        actors[actorIdx].setCharacter(value);
        int x = 0;
        int y = 0;
        byte[] skillBytes = null;
        byte[] costBytes = null;
        // Seat positions: 0 lower left, 1 upper right, 2 upper left, 3 lower right; the right-hand
        // seats have their sprite flipped.
        switch (actorIdx) {
            case 0:
                x = 30;
                y = 320;
                break;
            case 1:
                x = 210;
                y = 167;
                GameCanvas.mapSprites[GameCanvas.mapSprites.length - 1].flipFlags[0] = true;
                break;
            case 2:
                x = 30;
                y = 167;
                break;
            case 3:
                x = 210;
                y = 320;
                GameCanvas.mapSprites[GameCanvas.mapSprites.length - 1].flipFlags[0] = true;
                break;
            default:
                break;
        }
        // Skill kinds and energy costs per character id. Character 1 has kinds 1, 3 and 11 costing
        // 1, 2 and 2; every other id has one skill.
        switch (value) {
            case 1:
                (skillBytes = new byte[3])[0] = 1;
                skillBytes[1] = 3;
                skillBytes[2] = 11;
                (costBytes = new byte[3])[0] = 1;
                costBytes[1] = 2;
                costBytes[2] = 2;
                break;
            case 2:
                (skillBytes = new byte[1])[0] = 7;
                (costBytes = new byte[1])[0] = 2;
                break;
            case 3:
                (skillBytes = new byte[1])[0] = 5;
                (costBytes = new byte[1])[0] = 1;
                break;
            case 4:
                (skillBytes = new byte[1])[0] = 2;
                (costBytes = new byte[1])[0] = 2;
                break;
            case 5:
                (skillBytes = new byte[1])[0] = 8;
                (costBytes = new byte[1])[0] = 2;
                break;
            case 6:
                (skillBytes = new byte[1])[0] = 6;
                (costBytes = new byte[1])[0] = 1;
                break;
            case 7:
                (skillBytes = new byte[1])[0] = 10;
                (costBytes = new byte[1])[0] = 2;
                break;
            case 8:
                (skillBytes = new byte[1])[0] = 4;
                (costBytes = new byte[1])[0] = 1;
                break;
            case 9:
                (skillBytes = new byte[1])[0] = 12;
                (costBytes = new byte[1])[0] = 1;
                break;
            case 10:
                (skillBytes = new byte[1])[0] = 13;
                (costBytes = new byte[1])[0] = 2;
                break;
            case 11:
                (skillBytes = new byte[1])[0] = 14;
                (costBytes = new byte[1])[0] = 3;
                break;
            default:
                break;
        }
        // Positions the last entry of GameCanvas.mapSprites, the one present after loadMapActor
        // for this seat.
        GameCanvas.mapSprites[GameCanvas.mapSprites.length - 1].posX = x;
        GameCanvas.mapSprites[GameCanvas.mapSprites.length - 1].posY = y;
        ScanState actor;
        (actor = actors[actorIdx]).names = new String[2];
        actor.counters = new byte[15];
        actor.grid = new byte[3][];
        for (int i = 0; i < actor.grid.length; i++) {
            actor.grid[i] = new byte[12];
        }
        actor.matrix = new byte[4][];
        actor.table = new byte[2][];
        actor.weights = new byte[3];
        ScanState actor2 = actors[actorIdx];
        actor2.skills = skillBytes;
        actor2.skillCosts = costBytes;
        actors[actorIdx].setState((byte) 3);
    }

    public final void openSkill(byte kind) {
        skillOpen = true;
        this.skillKind = kind;
        skillCursor = 0;
        // Kinds 1, 6 and 8 offer two choices and kind 7 one per computer seat, and these four load
        // the dialog text image. Every other kind offers a single choice.
        switch (this.skillKind) {
            case 1:
            case 6:
            case 8:
                skillCount = 2;
                gameView.skillUiTextImage = GameCanvas.loadImageFromPath("skill_ui_text");
                return;
            case 7:
                skillCount = (byte) (actorCount - 1);
                gameView.skillUiTextImage = GameCanvas.loadImageFromPath("skill_ui_text");
                return;
            default:
                skillCount = 1;
                return;
        }
    }

    public final void closeSkill() {
        // Frees the dialog text image and marks the dialog closed; confirmSkill always ends here.
        gameView.skillUiTextImage = null;
        skillOpen = false;
        skillCount = 0;
    }

    public final void confirmSkill() {
        // Kind 1 with the first choice passes the human's turn. Kind 6 with the first choice opens
        // the skill screen on the offered skill. Kind 7 fires the chosen skill at seat skillCursor
        // + 1 if the target is valid, and kind 8 fires it directly.
        switch (skillKind) {
            case 1:
                if (skillCursor == 0) {
                    passTurn((byte) 0);
                    startEndAnim();
                }
                break;
            case 6:
                if (skillCursor == 0) {
                    openSkillScreen();
                    actorCursor = actionArg;
                    selectedMenu = actionArg;
                }
                break;
            case 7:
                if (isSkillValid(actors[0].skills[actorCursor], (byte) (skillCursor + 1))) {
                    closeSkillScreen();
                    useSkill((byte) 0, actorCursor);
                }
                break;
            case 8:
                closeSkillScreen();
                useSkill((byte) 0, actorCursor);
                break;
            default:
                break;
        }
        closeSkill();
    }

    public final void markSelected(byte[] picks) {
        // Clears every selection flag, then flags the first hand card matching each pick; null
        // only clears.
        for (int i = 0; i < actors[0].cardCount; i++) {
            selectedFlags[i] = false;
        }
        if (picks != null) {
            for (int i = 0; i < picks.length; i++) {
                for (int j = 0; j < actors[0].cardCount; j++) {
                    if (picks[i] == actors[0].cards[j]) {
                        selectedFlags[j] = true;
                        break;
                    }
                }
            }
        }
    }

    public final void updateTurn() {
        // Nothing advances while a skill animation runs.
        if (animating) {
            return;
        }
        switch (turnState) {
            // Dealt cards move straight on to the dealt phase.
            case 1:
                changeTurnState((byte) 2);
                return;
            case 3:
                // The human bids selectedIndex. A round with no bid redeals (state 1), a finished
                // round with a bid picks the landlord (state 4), and otherwise the next seat bids.
                placeBid((byte) 0, selectedIndex);
                if (finished) {
                    if (highestBid == 0) {
                        changeTurnState((byte) 1);
                        return;
                    }
                    changeTurnState((byte) 4);
                    return;
                }
                advanceActor();
                return;
            case 5:
                if (currentActor == 0) {
                    int any = 0;
                    for (int j = 0; j < actors[0].cardCount; j++) {
                        if (selectedFlags[j]) {
                            any = 1;
                        }
                    }
                    if (any != 0) {
                        // The human may play only when no other seat guards and the hand is not
                        // frozen, and only a selection that forms a combo able to beat the table.
                        if ((!guarding || guardIndex == 0) && !actors[0].frozen) {
                            int cnt = 0;
                            for (int j = 0; j < actors[0].cardCount; j++) {
                                if (selectedFlags[j]) {
                                    cnt++;
                                }
                            }
                            byte[] picks = new byte[cnt];
                            int k = 0;
                            for (int m = 0; m < actors[0].cardCount; m++) {
                                if (selectedFlags[m]) {
                                    picks[k] = actors[0].cards[m];
                                    k++;
                                }
                            }
                            byte combo;
                            // A valid play resets the hint and selection, then starts the
                            // end-of-turn wait that advances the seat.
                            if ((combo = classifyCombo(picks)) != 0 && canBeatLast(picks, combo)) {
                                playCombo((byte) 0, picks, combo);
                                cursorOffset = 0;
                                selectedIndex = 0;
                                markSelected((byte[]) null);
                                startEndAnim();
                            }
                        }
                    } else if (comboOwner != 0 && comboOwner != -1) {
                        openSkill((byte) 1);
                    }
                    gameView.hurryTimer = 0;
                }
                break;
            default:
                break;
        }
    }

    public final void pickSelection() {
        // A hint: the computer's choice for seat 0 only marks cards (chooseCards returns early for
        // the human). cursorOffset grows so the next hint can skip to a higher group.
        if (turnState == 5) {
            chooseCards((byte) 0);
            cursorOffset++;
            for (int i = 0; i < actors[0].cardCount; i++) {
                if (selectedFlags[i]) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    public final void openSkillScreen() {
        // Frees map, card and character images before loading the skill screen, releasing each
        // seat's animation image by character id (index id minus 1).
        gameView.unloadMapImages();
        gameView.unloadCardImages();
        GameCanvas.collectGarbageQuietly((byte) 1);
        GameCanvas.collectGarbageQuietly((byte) 2);
        GameCanvas.collectGarbage();
        switch (playStyle) {
            case 1:
                GameCanvas.animations[0].image = null;
                for (byte slot = 1; slot < actorCount; slot++) {
                    GameCanvas.animations[rivalIds[slot - 1] - 1].image = null;
                }
                break;
            case 2:
                GameCanvas.animations[leaderId - 1].image = null;
                for (byte slot = 1; slot < actorCount; slot++) {
                    GameCanvas.animations[rivalIds[slot - 1] - 1].image = null;
                }
                break;
            default:
                break;
        }
        skillScreenOpen = true;
        actorCursor = 0;
        // Loads the skill screen images and one icon per human skill, then builds text panel 4
        // with their descriptions.
        gameView.loadSkillImages();
        for (int i = 0; i < actors[0].skills.length; i++) {
            gameView.loadSkillIcon(actors[0].skills[i]);
        }
        buildTextPanel((byte) 4);
        gameView.scrollOffset = 0;
        System.gc();
    }

    public final void closeSkillScreen() {
        skillScreenOpen = false;
        // Rebinds each seat's animation frame by loading its image briefly and dropping it again,
        // then returns to map images and, during dealing or bidding, card images.
        switch (playStyle) {
            case 1: {
                GameCanvas.spriteImages[0] = GameCanvas.loadImageFromPath("mapActor/mapActor0");
                GameCanvas.animations[0].bindCurrentFrame();
                GameCanvas.spriteImages[0] = null;
                for (byte slot = 1; slot < actorCount; slot++) {
                    GameCanvas.spriteImages[rivalIds[slot - 1] - 1] = GameCanvas.loadImageFromPath(new StringBuffer("mapActor/mapActor").append(rivalIds[slot - 1] - 1).toString());
                    GameCanvas.animations[rivalIds[slot - 1] - 1].bindCurrentFrame();
                    GameCanvas.spriteImages[rivalIds[slot - 1] - 1] = null;
                }
                break;
            }
            case 2: {
                GameCanvas.spriteImages[leaderId - 1] = GameCanvas.loadImageFromPath(new StringBuffer("mapActor/mapActor").append(leaderId - 1).toString());
                GameCanvas.animations[leaderId - 1].bindCurrentFrame();
                GameCanvas.spriteImages[leaderId - 1] = null;
                for (byte slot = 1; slot < actorCount; slot++) {
                    GameCanvas.spriteImages[rivalIds[slot - 1] - 1] = GameCanvas.loadImageFromPath(new StringBuffer("mapActor/mapActor").append(rivalIds[slot - 1] - 1).toString());
                    GameCanvas.animations[rivalIds[slot - 1] - 1].bindCurrentFrame();
                    GameCanvas.spriteImages[rivalIds[slot - 1] - 1] = null;
                }
                break;
            }
            default:
                break;
        }
        gameView.unloadSkillImages();
        for (int i = 0; i < actors[0].skills.length; i++) {
            gameView.releaseSkillIcon(actors[0].skills[i]);
        }
        gameView.loadMapImages(stage + 1);
        clearTextPanel();
        switch (turnState) {
            case 1:
            case 2:
            case 3:
            case 4:
                gameView.loadCardImages();
                break;
            default:
                break;
        }
        GameCanvas.collectGarbage((byte) 1);
        GameCanvas.collectGarbage((byte) 2);
        System.gc();
    }

    public final void useSkill(byte actorI, byte skillArg) {
        // Starts a skill animation. animFrames is set to 17, and the user's map effect plays frame
        // skillArg + 5. applySkill applies the effect when the animation ends.
        this.actorIndex = actorI;
        this.actionArg = skillArg;
        actionKind = actors[actorI].skills[skillArg];
        animating = true;
        gameView.bannerStep = 0;
        animFrames = 17;
        gameView.loadSkillIcon(actionKind);
        showChatter(this.actorIndex, 5);
        GameCanvas.mapEffects[actorI].setFrame(skillArg + 5, -1);
        GameCanvas.mapEffects[actorI].flipFlags[3] = true;
    }

    // 使用技能
    public final void applySkill() {
        // Ends the animation and applies the skill kind. Every kind then has all hands recounted
        // and re-analysed, the cost deducted from the user's energy, and the result dialog (kind
        // 9) opened.
        animating = false;
        gameView.bannerStep = 0;
        animFrames = 0;
        gameView.releaseSkillIcon(actionKind);
        boolean endMove = false;
        switch (actionKind) {
            case 1:
                selfBuff = true;
                break;
            // Kind 2 takes the target's first card, the highest after evaluateHand's descending
            // sort, out of the target's hand.
            case 2:
                skillCards = null;
                skillCards = new byte[1];
                skillCards[0] = actors[targetIndex].cards[0];
                actors[targetIndex].removeCards(skillCards);
                break;
            case 3:
                allyBuff = true;
                break;
            case 4:
                haste = true;
                break;
            // Kind 5: the first choice doubles the stake multiplier, the second resets it to 1.
            case 5:
                if (skillCursor == 0) {
                    multiplier <<= 1;
                    break;
                }
                if (skillCursor == 1) {
                    multiplier = 1;
                }
                break;
            // Kind 6 discards the user's last card, the lowest in a descending hand.
            case 6:
                skillCards = null;
                skillCards = new byte[1];
                skillCards[0] = actors[actorIndex].cards[actors[actorIndex].cardCount - 1];
                actors[actorIndex].removeCards(skillCards);
                break;
            // Kind 7 discards three cards at distinct random positions; -200 fills the unused
            // picks so randomIntAvoiding cannot match them.
            case 7: {
                skillCards = null;
                skillCards = new byte[3];
                int[] picks = new int[3];
                for (int i = 0; i < 3; i++) {
                    skillCards[i] = 76;
                    picks[i] = -200;
                }
                for (int i = 0; i < skillCards.length; i++) {
                    picks[i] = GraphicsUtil.randomIntAvoiding(actors[actorIndex].cardCount, picks);
                    skillCards[i] = actors[actorIndex].cards[picks[i]];
                }
                actors[actorIndex].removeCards(skillCards);
                break;
            }
            // Kind 8 starts a guard for the user, counted from zero passes.
            case 8:
                guarding = true;
                guardIndex = actorIndex;
                guardCount = 0;
                break;
            // Kind 9 trades with every other seat: one random card of theirs for one of the user's
            // lowest cards, taken from the end of the hand.
            case 9: {
                skillCards = null;
                swappedCards = null;
                skillCards = new byte[actorCount - 1];
                swappedCards = new byte[actorCount - 1];
                int m = 0;
                for (int i = 0; i < actorCount; i++) {
                    if (i != actorIndex) {
                        int pick = GraphicsUtil.randomInt(actors[i].cardCount);
                        swappedCards[m] = actors[i].cards[pick];
                        actors[i].cards[pick] = actors[actorIndex].cards[actors[actorIndex].cardCount - 1 - m];
                        skillCards[m] = actors[i].cards[pick];
                        actors[actorIndex].cards[actors[actorIndex].cardCount - 1 - m] = swappedCards[m];
                        m++;
                    }
                }
                break;
            }
            // Kind 10 swaps each bottom card in the landlord's hand for one of the user's lowest
            // cards. bottomCards then shows what the landlord received, and swappedCards what the
            // user got.
            case 10: {
                targetIndex = landlord;
                swappedCards = null;
                swappedCards = new byte[bottomCards.length];
                for (int m = 0; m < bottomCards.length; m++) {
                    int i = 0;
                    while (i < actors[targetIndex].cards.length) {
                        if (actors[targetIndex].cards[i] != bottomCards[m]) {
                            i++;
                            continue;
                        }
                        byte tmp = actors[targetIndex].cards[i];
                        actors[targetIndex].cards[i] = actors[actorIndex].cards[actors[actorIndex].cardCount - 1 - m];
                        actors[actorIndex].cards[actors[actorIndex].cardCount - 1 - m] = tmp;
                        bottomCards[m] = actors[targetIndex].cards[i];
                        swappedCards[m] = tmp;
                        break;
                    }
                }
                break;
            }
            // Kind 11 sends the deal back to reset below.
            case 11:
                endMove = true;
                break;
            case 12:
                dealCards();
                break;
            // Kind 13 gives the user the lead by making it owner of the table combo and the
            // current seat; for the human the end-of-turn wait starts at once.
            case 13:
                comboOwner = actorIndex;
                currentActor = actorIndex;
                if (actorIndex == 0) {
                    startEndAnim();
                    break;
                }
                pendingSelect = false;
                break;
            // Kind 14 draws distinct random positions in the user's hand, one per other seat. Each
            // other seat's first card is swapped for the card at its drawn position.
            case 14: {
                skillCards = null;
                swappedCards = null;
                skillCards = new byte[actorCount - 1];
                swappedCards = new byte[actorCount - 1];
                int[] picks = new int[skillCards.length];
                int m = 0;
                for (int i = 0; i < skillCards.length; i++) {
                    picks[i] = GraphicsUtil.randomInt(actors[actorIndex].cardCount);
                    // 重新抽取，直到与之前抽到的位置都不重复
                    for (int j = 0; j < i; j++) {
                        while (picks[i] == picks[j]) {
                            j = 0;
                            picks[i] = GraphicsUtil.randomInt(actors[actorIndex].cardCount);
                        }
                    }
                    skillCards[i] = actors[actorIndex].cards[picks[i]];
                }
                for (int i = 0; i < actorCount; i++) {
                    if (i != actorIndex) {
                        byte tmp = actors[i].cards[0];
                        actors[i].cards[0] = skillCards[m];
                        actors[actorIndex].cards[picks[m]] = tmp;
                        swappedCards[m] = tmp;
                        m++;
                    }
                }
                lastAction = 14;
                openSkill((byte) 9);
                break;
            }
            // Kind 15 freezes the target, so passTurn counts it through two passes.
            case 15:
                actors[targetIndex].frozen = true;
                actors[targetIndex].frozenTurns = 0;
                break;
            default:
                break;
        }
        // Every kind can move cards, so all hands are recounted and re-analysed.
        for (byte i = 0; i < actorCount; i++) {
            countRanks(i);
            evaluateHand(i);
        }
        // Cost is looked up by the skill's position actionArg; energy never goes below 0.
        ScanState actor = actors[actorIndex];
        byte cost = actors[actorIndex].skillCosts[actionArg];
        actor.energy -= cost;
        if (actor.energy < 0) {
            actor.energy = 0;
        }
        // A cleared landlord sends the next reset to pick a random starting seat.
        if (endMove) {
            switch (actionKind) {
                case 11:
                    landlord = -1;
                    changeTurnState((byte) 0);
                    break;
                default:
                    break;
            }
        }
        lastAction = actionKind;
        openSkill((byte) 9);
    }

    // 是否可以使用技能
    public final boolean canUseSkill(byte actorI, byte skillArg) {
        // Checks in order: skills enabled, the human skill unlocked (character 1 only), enough
        // energy, the right phase for the kind, then, for computer seats, whether the skill is
        // worth playing now.
        if (!skillsOn) {
            return false;
        }
        if (actors[actorI].character == 1 && !skillUnlocked[skillArg]) {
            return false;
        }
        if (actors[actorI].energy < actors[actorI].skillCosts[skillArg]) {
            return false;
        }
        boolean result = false;
        // Phase per kind: 1 dealt, 4 and 12 bidding (kind 4 human only), 10 after the landlord
        // pick by a non-landlord, 3 a hand emptied by a non-ally. The rest need play, with extra
        // card or table conditions.
        switch (actors[actorI].skills[skillArg]) {
            case 1:
                if (turnState == 2) {
                    usedSkill = actors[actorI].skills[skillArg];
                    result = true;
                }
                break;
            case 2:
                if (turnState == 5) {
                    result = true;
                }
                break;
            case 3:
                if (turnState == 6 && winner != actorI && !hasAlly(actorI, winner)) {
                    usedSkill = actors[actorI].skills[skillArg];
                    result = true;
                }
                break;
            case 4:
                if (turnState == 3 && actorI == 0) {
                    usedSkill = actors[actorI].skills[skillArg];
                    result = true;
                }
                break;
            case 5:
                if (turnState == 5) {
                    result = true;
                }
                break;
            case 6:
                if (turnState == 5 && actors[actorI].cardCount > 1) {
                    result = true;
                }
                break;
            case 7:
                if (turnState == 5 && actors[actorI].cardCount > 3) {
                    result = true;
                }
                break;
            case 8:
                if (turnState == 5 && comboOwner == -1 && actors[actorI].handsLeft > 1) {
                    result = true;
                }
                break;
            case 9:
                if (turnState == 5 && actors[actorI].cardCount > actorCount - 1) {
                    result = true;
                }
                break;
            case 10:
                if (turnState == 4 && actorI != landlord) {
                    usedSkill = actors[actorI].skills[skillArg];
                    result = true;
                }
                break;
            case 11:
                if (turnState == 5) {
                    result = true;
                }
                break;
            case 12:
                if (turnState == 3) {
                    usedSkill = actors[actorI].skills[skillArg];
                    result = true;
                }
                break;
            case 13:
                if (turnState == 5 && comboOwner != -1 && !guarding) {
                    result = true;
                }
                break;
            case 14:
                if (turnState == 5 && actors[actorI].cardCount > actorCount - 1) {
                    result = true;
                }
                break;
            case 15:
                if (turnState == 5) {
                    result = true;
                }
                break;
            default:
                break;
        }
        // 电脑角色还要判断此时用技能是否划算
        if (result && actorI != 0) {
            boolean worthIt = false;
            switch (actors[actorI].skills[skillArg]) {
                case 1:
                    // Kind 1 only with a strong hand, strength above 8.
                    if (actors[actorI].strength > 8) {
                        worthIt = true;
                    }
                    break;
                // Kind 2 also chooses its target: the landlord, or a random opponent when the user
                // is landlord. It fires only while a rank above 13 is still out and the target is
                // worth hitting.
                case 2:
                    if (actorI != landlord) {
                        targetIndex = landlord;
                    } else {
                        targetIndex = actors[actorI].opponents[GraphicsUtil.randomInt(actors[actorI].opponents.length)];
                    }
                    if (comboRank > 13 && (actors[actorI].handsLeft < 3 && actors[targetIndex].cardCount > 1 || GraphicsUtil.randomInt(3) == 0 && actors[targetIndex].cardCount > 10)) {
                        worthIt = true;
                    }
                    break;
                // Kind 3 repeats the phase test: the winner must be neither the user nor an ally.
                case 3:
                    if (winner != actorI && !hasAlly(actorI, winner)) {
                        worthIt = true;
                    }
                    break;
                // Kind 5 picks its choice: doubling (cursor 0) when leading with one hand left, or
                // resetting (cursor 1) when the stake is raised, no ally is short and an opponent
                // is.
                case 5:
                    if (comboOwner == -1) {
                        if (actors[actorI].handsLeft == 1) {
                            worthIt = true;
                            skillCursor = 0;
                        }
                    } else if (multiplier > 1 && actors[actorI].handsLeft > 2 && !hasWeakAlly(actorI, 3) && hasWeakPartner(actorI, 3)) {
                        worthIt = true;
                        skillCursor = 1;
                    }
                    break;
                // Kind 6 one time in three, when the lowest single matches lowRank.
                case 6:
                    if (GraphicsUtil.randomInt(3) == 0 && actors[actorI].matrix[0] != null && actors[actorI].lowRank == cardRank(actors[actorI].matrix[0][actors[actorI].matrix[0].length - 1])) {
                        worthIt = true;
                    }
                    break;
                // Kind 7 when leading with exactly four cards, or when holding more than three
                // singles and four or five cards in all.
                case 7:
                    if (comboOwner == -1 && actors[actorI].cardCount == 4 || actors[actorI].matrix[0] != null && actors[actorI].matrix[0].length > 3 && actors[actorI].cardCount > 3 && actors[actorI].cardCount < 6) {
                        worthIt = true;
                    }
                    break;
                // Kind 8 with two hands left, or one time in three with fewer than five.
                case 8:
                    if (GraphicsUtil.randomInt(3) == 0 && actors[actorI].handsLeft < 5 || actors[actorI].handsLeft == 2) {
                        worthIt = true;
                    }
                    break;
                // Kind 9 one time in five when the lowest rank is below 7 and no opponent is under
                // 10 cards.
                case 9:
                    if (GraphicsUtil.randomInt(5) == 0 && actors[actorI].lowRank < 7 && !hasWeakPartner(actorI, 10)) {
                        worthIt = true;
                    }
                    break;
                // Kind 10 when any bottom card ranks above 13.
                case 10:
                    for (int i = 0; i < bottomCards.length; i++) {
                        if (cardRank(bottomCards[i]) > 13) {
                            worthIt = true;
                            break;
                        }
                    }
                    break;
                // Kind 11 when more than two hands remain, no ally is short and an opponent is
                // short.
                case 11:
                    if (actors[actorI].handsLeft > 2 && !hasWeakAlly(actorI, 3) && hasWeakPartner(actorI, 3)) {
                        worthIt = true;
                    }
                    break;
                // Kind 12 only with a weak hand, strength below 6.
                case 12:
                    if (actors[actorI].strength < 6) {
                        worthIt = true;
                    }
                    break;
                // Kind 13 when the table combo belongs to one of the user's opponents and is
                // strong: main rank above 14 or kind above 6.
                case 13:
                    if (hasPartner(actorI, comboOwner) && (comboFor(lastCombo, lastKind) > 14 || lastKind > 6)) {
                        worthIt = true;
                    }
                    break;
                // Kind 14 when no opponent is under 6 cards, a rank above 14 is still out, and the
                // user holds no rocket and fewer than two rank-15 cards.
                case 14:
                    if (!hasWeakPartner(actorI, 6) && comboRank > 14 && !actors[actorI].hasRocket && actors[actorI].counters[12] < 2) {
                        worthIt = true;
                    }
                    break;
                // Kind 15 picks its target like kind 2 and fires unless that target owns the table
                // combo.
                case 15:
                    if (actorI != landlord) {
                        targetIndex = landlord;
                    } else {
                        targetIndex = actors[actorI].opponents[GraphicsUtil.randomInt(actors[actorI].opponents.length)];
                    }
                    if (targetIndex != comboOwner) {
                        worthIt = true;
                    }
                    break;
                default:
                    break;
            }
            if (!worthIt) {
                result = false;
            }
        }
        return result;
    }

    public final boolean isSkillValid(byte skillKindArg, byte target) {
        // Only kinds 2 and 15 check a target, and both store it in targetIndex. Kind 2 needs a
        // target with more than one card, and kind 15 a target not owning the table combo.
        boolean result = false;
        switch (skillKindArg) {
            case 2:
                targetIndex = target;
                if (actors[targetIndex].cardCount > 1) {
                    break;
                }
                return result;
            case 15:
                targetIndex = target;
                if (targetIndex != comboOwner) {
                    break;
                }
                return result;
            default:
                break;
        }
        result = true;
        return result;
    }

    public final void updateSkillUse() {
        // Runs once after each turn change or seat advance. The first usable skill of the current
        // seat is either offered to the human or played at once by a computer seat.
        if (skillCheckDue) {
            byte idx = 0;
            while (idx < actors[currentActor].skills.length) {
                if (!canUseSkill(currentActor, idx)) {
                    idx++;
                    continue;
                }
                if (currentActor == 0) {
                    // The human is offered only kind 1 or 3 when unlocked, or kinds 10 and 12.
                    if (actors[0].skills[idx] == 1 && skillUnlocked[0] || actors[0].skills[idx] == 3 && skillUnlocked[2] || actors[0].skills[idx] == 10 || actors[0].skills[idx] == 12) {
                        skillOfferPending = true;
                        actionArg = idx;
                    }
                } else {
                    useSkill(currentActor, idx);
                }
                break;
            }
            skillCheckDue = false;
        }
        // Opens the offer dialog (kind 6), which confirmSkill turns into the skill screen.
        if (skillOfferPending) {
            openSkill((byte) 6);
            skillOfferPending = false;
        }
    }

    // 增加能量，每满 10 点换一格，最多 3 格
    private void addEnergy(byte actorI, int amount) {
        // Example: energy 1 with 7 points plus 5 gives 12 points, so energy 2 and 2 points left.
        // At 3 energy the points are dropped.
        if (!skillsOn) {
            return;
        }
        ScanState actor = actors[actorI];
        actor.energyPoints += amount;
        if (actor.energy < 3 && actor.energyPoints > 9) {
            actor.energy += actor.energyPoints / 10;
            actor.energyPoints %= 10;
            if (actor.energy > 3) {
                actor.energy = 3;
            }
        }
        if (actor.energy == 3) {
            actor.energyPoints = 0;
        }
        energyShown = true;
        energyTimer = 0;
        energyGain = (byte) amount;
    }

    // 结束特效
    public final void finishBombEffect() {
        // Ends the bomb animation and flags the canvas to play its sound.
        bombEffect = false;
        GameCanvas.bombSoundPending = true;
    }

    public final void showChatter(byte speaker, int kind) {
        // The human seat never chatters, and one line shows at a time. The canvas stays paused
        // until hideMessage.
        if (!chatterOn || busy || speaker == 0) {
            return;
        }
        busy = true;
        gameView.setPaused(true);
        this.pendingActor = speaker;
        gameView.messageTimer = 0;
        // Kinds: 1 play line, 2 beaten line, 3 hurry line, 4 the seat's own line, 5 the name of
        // the skill in actionKind; all wrapped to 72 pixels.
        switch (kind) {
            case 1: {
                int idx = GraphicsUtil.randomInt(5);
                messageLines = DialogUi.wrapText(playLines[idx], GraphicsUtil.defaultFont, 72);
                return;
            }
            case 2: {
                int idx = GraphicsUtil.randomInt(5);
                messageLines = DialogUi.wrapText(beatenLines[idx], GraphicsUtil.defaultFont, 72);
                return;
            }
            case 3: {
                int idx = GraphicsUtil.randomInt(2);
                messageLines = DialogUi.wrapText(hurryLines[idx], GraphicsUtil.defaultFont, 72);
                return;
            }
            case 4: {
                int idx = GraphicsUtil.randomInt(2);
                messageLines = DialogUi.wrapText(actors[speaker].names[idx], GraphicsUtil.defaultFont, 72);
                return;
            }
            case 5:
                messageLines = DialogUi.wrapText(new StringBuffer("看我的").append(skillNames[actionKind - 1]).toString(), GraphicsUtil.defaultFont, 72);
                break;
            default:
                break;
        }
    }

    // 隐藏提示消息
    public final void hideMessage() {
        // busy is cleared first, so the canvas unpauses unless a move or end wait is still
        // running.
        busy = false;
        if (!endingTurn && !moving && !busy) {
            gameView.setPaused(false);
        }
        pendingActor = -1;
        gameView.messageTimer = 0;
        if (messageLines != null) {
            for (int i = 0; i < messageLines.length; i++) {
                messageLines[i] = null;
            }
            messageLines = null;
        }
    }

    // 回合切换
    public final void changeTurnState(byte newTurn) {
        // Every turn change hides the score board and schedules a skill check.
        hideScoreBoard();
        skillCheckDue = true;
        switch (newTurn) {
            // Reset for a new deal: clears waits, bottom cards, played-rank counts, the table
            // combo and skill effects, and restores the stage multiplier. comboRank 17 means the
            // big joker is still out.
            case 0: {
                CardGame game = this;
                pendingSelect = false;
                game.endingTurn = false;
                game.moving = false;
                if (!game.endingTurn && !game.moving && !game.busy) {
                    gameView.setPaused(false);
                }
                for (int i = 0; i < game.bottomCards.length; i++) {
                    game.bottomCards[i] = 0;
                }
                for (int i = 0; i < game.rankCounts.length; i++) {
                    game.rankCounts[i] = 0;
                }
                game.comboRank = 17;
                game.lastCombo = null;
                game.lastKind = 0;
                game.comboOwner = -1;
                game.selectedActor = -1;
                game.winner = -1;
                game.highestBid = 0;
                game.multiplier = game.stages[game.stage].baseMultiplier;
                game.selectedIndex = 0;
                game.moveSide = 1;
                game.cursorOffset = 0;
                // The first seat is random on a new battle or after skill 11. Otherwise it is the
                // seat after the last current seat, and landlord goes back to -1.
                if (game.landlord == -1) {
                    game.currentActor = (byte) GraphicsUtil.randomInt(game.actorCount);
                } else {
                    game.currentActor = game.advanceTurnOf(game.currentActor);
                    game.landlord = -1;
                }
                game.actionArg = 0;
                game.actorIndex = 0;
                game.targetIndex = 0;
                game.haste = false;
                game.allyBuff = false;
                game.guarding = false;
                game.guardIndex = 0;
                game.guardCount = 0;
                game.selfBuff = false;
                game.skillCheckDue = false;
                game.lastAction = 0;
                game.skillCards = null;
                game.swappedCards = null;
                game.usedSkill = 0;
                for (int i = 0; i < game.actorCount; i++) {
                    game.actors[i].frozen = false;
                    game.actors[i].frozenTurns = 0;
                }
                break;
            }
            case 1:
                gameView.loadCardImages();
                // The canvas deals every card except the bottom ones, starting from seat 0.
                gameView.dealLeft = deck.length - bottomCards.length;
                gameView.dealSeat = 0;
                dealCards();
                break;
            // Phases 2, 4 and 6 re-analyse every hand and restart the bid count.
            case 2:
            case 4:
            case 6:
                for (byte slot = 0; slot < actorCount; slot++) {
                    countRanks(slot);
                    evaluateHand(slot);
                }
                turnCount = 0;
                if (newTurn == 4) {
                    byte bidder = highestBidder;
                    CardGame game = this;
                    pendingTurn = false;
                    game.highestBidder = -1;
                    game.waitFrames = 0;
                    game.landlord = bidder;
                    game.currentActor = bidder;
                    // 地主拿走底牌
                    byte[] merged = new byte[game.actors[bidder].cards.length + game.bottomCards.length];
                    System.arraycopy(game.actors[bidder].cards, 0, merged, 0, game.actors[bidder].cards.length);
                    for (int length = game.actors[bidder].cards.length; length < merged.length; length++) {
                        merged[length] = game.bottomCards[length - game.actors[bidder].cards.length];
                    }
                    // The landlord now holds the dealt cards plus the bottom ones: 17 + 3 = 20
                    // with three seats, 25 + 8 = 33 with four.
                    game.actors[bidder].setCards(merged);
                    game.countRanks(bidder);
                    // The landlord's opponents are all other seats and it has no allies. Each
                    // other seat has the landlord as its only opponent, and its allies list holds
                    // every non-landlord seat, itself included.
                    for (byte slot = 0; slot < game.actorCount; slot++) {
                        game.evaluateHand(slot);
                        game.actors[slot].opponents = null;
                        game.actors[slot].allies = null;
                        ScanState actor = game.actors[slot];
                        byte[] others;
                        if (slot == game.landlord) {
                            int m = 0;
                            others = new byte[game.actorCount - 1];
                            for (byte other = 0; other < game.actorCount; other++) {
                                if (other != game.landlord) {
                                    others[m] = other;
                                    m++;
                                }
                            }
                        } else {
                            (others = new byte[1])[0] = game.landlord;
                        }
                        actor.opponents = others;
                        byte[] friends;
                        if (slot != game.landlord) {
                            int m = 0;
                            friends = new byte[game.actorCount - 1];
                            for (byte other = 0; other < game.actorCount; other++) {
                                if (other != game.landlord) {
                                    friends[m] = other;
                                    m++;
                                }
                            }
                        } else {
                            friends = null;
                        }
                        actor.allies = friends;
                    }
                    // A human landlord needs selection flags for the longer hand; a computer
                    // landlord starts its move wait.
                    if (bidder == 0) {
                        game.selectedFlags = null;
                        game.selectedFlags = new boolean[game.actors[0].cards.length];
                        game.selectedIndex = 0;
                    } else {
                        game.startMoveAnim();
                    }
                    game.actors[bidder].setState((byte) 1);
                }
                break;
            case 3: {
                CardGame game = this;
                // After skill kind 1 in the dealt phase, bidding starts from the skill's user.
                if (selfBuff) {
                    switch (game.actionKind) {
                        case 1:
                            game.currentActor = game.actorIndex;
                            break;
                        default:
                            break;
                    }
                    game.actorIndex = -1;
                    game.selfBuff = false;
                }
                finished = false;
                waitFrames = 4;
                // Bidding: finished is cleared, and a computer seat starts its move wait.
                if (currentActor != 0) {
                    startMoveAnim();
                }
                break;
            }
            case 5:
                gameView.unloadCardImages();
                break;
            case 7:
                // With allyBuff only the computer seats' states are set, and score and energy are
                // left unchanged for this deal.
                if (allyBuff) {
                    for (byte i = 1; i < actorCount; i++) {
                        if (i != winner && !hasAlly(i, winner)) {
                            actors[i].setState((byte) 1);
                        } else {
                            actors[i].setState((byte) 2);
                        }
                    }
                    allyBuff = false;
                } else {
                    if (winner == landlord) {
                        for (int i = 0; i < actorCount; i++) {
                            if (winner == i) {
                                actors[i].setState((byte) 1);
                            } else {
                                actors[i].setState((byte) 2);
                            }
                        }
                    } else {
                        for (int i = 0; i < actorCount; i++) {
                            if (i != landlord) {
                                actors[i].setState((byte) 1);
                            } else {
                                actors[i].setState((byte) 2);
                            }
                        }
                    }
                    byte targetCopy = winner;
                    CardGame game = this;
                    int delta;
                    // Stake per loser is highestBid × multiplier, and the landlord wins or loses
                    // it from every other seat. Example, three seats, bid 3 and multiplier 2: each
                    // farmer moves 6 points, the landlord 12.
                    int total = (delta = highestBid * game.multiplier) * (game.actorCount - 1);
                    if (targetCopy == game.landlord) {
                        for (int i = 0; i < game.actorCount; i++) {
                            if (i != game.landlord) {
                                game.actors[i].score -= delta;
                                game.actors[i].totalScore -= delta;
                            }
                        }
                        game.actors[game.landlord].score += total;
                        game.actors[game.landlord].totalScore += total;
                    } else {
                        game.actors[game.landlord].score -= total;
                        game.actors[game.landlord].totalScore -= total;
                        for (int i = 0; i < game.actorCount; i++) {
                            if (i != game.landlord) {
                                game.actors[i].score += delta;
                                game.actors[i].totalScore += delta;
                            }
                        }
                    }
                    // Winner's energy gain is 3 plus half the losers' remaining cards. Example:
                    // farmers left with 10 and 7 cards give 3 + 8 = 11.
                    int others = 0;
                    if (winner == landlord) {
                        for (int i = 0; i < actorCount; i++) {
                            if (i != landlord) {
                                others += actors[i].cardCount;
                            }
                        }
                    } else {
                        others = actors[landlord].cardCount;
                    }
                    addEnergy(winner, 3 + (others >> 1));
                }
                showScoreBoard();
                // The battle ends once the player is non-negative and a rival is at 0 or below (a
                // win). In the campaign it also ends when the player goes negative.
                roundEnded = false;
                if (actors[0].score >= 0) {
                    for (int i = 1; i < actorCount; i++) {
                        if (actors[i].score <= 0) {
                            winFlag = true;
                            roundEnded = true;
                            break;
                        }
                    }
                } else {
                    winFlag = false;
                    if (playStyle == 1) {
                        roundEnded = true;
                    }
                }
                // Campaign: the player's score carries over, and when the stage matches the last
                // chosen one, seat 1's score is kept for a replay. Then the map and best-score
                // records are saved.
                if (playStyle == 1) {
                    displayScore = actors[0].score;
                    if (lastStage == stage) {
                        lastWinner = lastStage;
                        lastWinnerScore = actors[1].score;
                    }
                    resultShown = true;
                    if (actors[0].score > bestWinScore) {
                        bestWinScore = actors[0].score;
                    }
                    saveData((byte) 2);
                    saveData((byte) 5);
                    break;
                }
                // Free play: the human wins with the winning side. Wins or losses and the latest
                // score are stored per character, and the records saved.
                if (playStyle == 2) {
                    int won;
                    if (winner == landlord) {
                        if (winner != 0) {
                            won = 0;
                        } else {
                            won = 1;
                        }
                    } else if (landlord == 0) {
                        won = 0;
                    } else {
                        won = 1;
                    }
                    if (won != 0) {
                        winCounts[actors[0].character - 1]++;
                    } else {
                        lossCounts[actors[0].character - 1]++;
                    }
                    bestScores[actors[0].character - 1] = actors[0].score;
                    if (actors[0].score > bestStageScore) {
                        bestStageScore = actors[0].score;
                    }
                    saveData((byte) 3);
                    saveData((byte) 5);
                }
                break;
            default:
                break;
        }
        // turnState is changed last, so each case above still sees the previous phase.
        turnState = newTurn;
    }

    // 发牌
    private void dealCards() {
        // Fills codes 1 to deck.length; a byte is enough, since the highest code is 108.
        for (byte i = 1; i < deck.length + 1; i++) {
            deck[i - 1] = i;
        }
        deckLeft = deck.length;
        byte[][] dealt = new byte[actorCount][deckSize];
        // Deals one card per seat per round, each a random card drawn from the undealt part and
        // replaced by its last entry, so no code repeats.
        for (int round = 0; round < deckSize; round++) {
            for (int a = 0; a < actorCount; a++) {
                int pick = GraphicsUtil.randomInt(deckLeft);
                dealt[a][round] = deck[pick];
                deck[pick] = deck[deckLeft - 1];
                deckLeft--;
            }
        }
        for (byte a = 0; a < actorCount; a++) {
            actors[a].setCards(dealt[a]);
        }
        // The undealt cards are now at the front of deck and become the bottom cards.
        for (int i = 0; i < bottomCards.length; i++) {
            bottomCards[i] = deck[i];
            deckLeft--;
        }
        selectedFlags = new boolean[actors[0].cards.length];
        sortCards((byte) 1, bottomCards, 0, bottomCards.length);
    }

    // 叫分
    private void placeBid(byte seat, int bid) {
        // A positive bid always raises highestBid; updateCardPlay keeps computer bids above it,
        // and a human bid of 0 leaves it unchanged.
        actors[seat].bid = (byte) bid;
        if (bid > 0) {
            highestBid = (byte) bid;
            this.highestBidder = seat;
            // Higher bids wait less: 4 minus the bid, so 1 frame after a 3.
            waitFrames = 4 - highestBid;
        }
        if (bid == 3) {
            finished = true;
        }
        // Bidding ends on a 3 or when this is the last seat's first bid: the check uses turnCount
        // before this bid is counted.
        if (!finished && turnCount == actorCount - 1) {
            finished = true;
        }
        turnCount++;
        pendingTurn = true;
    }

    private void startEndAnim() {
        // Pauses the canvas; updateEnding advances the seat after the wait.
        endingTurn = true;
        gameView.setPaused(true);
        endFrames = 0;
    }

    // 更新结束
    public final void updateEnding() {
        // endFrames is tested before it grows, so the wait ends on the twelfth call; the seat
        // advances only once every pausing wait is over.
        if (endingTurn) {
            if (endFrames > 10) {
                endingTurn = false;
                if (!endingTurn && !moving && !busy) {
                    gameView.setPaused(false);
                }
                selectedActor = -1;
                advanceActor();
            }
            endFrames++;
        }
    }

    public final void advanceActor() {
        // Moves the turn on and schedules a skill check; prevActor keeps the seat that just moved
        // for shouldPlay.
        skillCheckDue = true;
        prevActor = currentActor;
        currentActor = advanceTurnOf(currentActor);
        // Table clearing and move waits apply only during bidding and play phases, not in 2, 4 or
        // 6.
        if (turnState != 2 && turnState != 4 && turnState != 6) {
            // 一圈无人接牌，出牌权回到自己
            if (currentActor == comboOwner) {
                setLastCombo(null);
            }
            if (currentActor != 0) {
                startMoveAnim();
            } else {
                cursorOffset = 0;
            }
        }
        // Clears the pending flag so the next seat's bid waits for its own turn.
        if (turnState == 3) {
            pendingTurn = false;
        }
    }

    private void startMoveAnim() {
        // Pauses the canvas and queues one computer decision; updateMoving ends the wait.
        moving = true;
        gameView.setPaused(true);
        pendingSelect = true;
        movingFrames = 0;
    }

    private void finishMove() {
        // Clears the wait and advances past computer seats; the human seat advances only after its
        // own play or pass.
        moving = false;
        if (!endingTurn && !moving && !busy) {
            gameView.setPaused(false);
        }
        selectedActor = -1;
        if (currentActor != 0) {
            advanceActor();
        }
    }

    public final void updateMoving() {
        // After more than 10 frames the bid round either ends (redeal or landlord pick) or moves
        // to the next seat, and a play wait simply advances.
        if (moving) {
            if (movingFrames > 10) {
                if (turnState == 3) {
                    if (finished) {
                        if (highestBid == 0) {
                            changeTurnState((byte) 1);
                        } else {
                            changeTurnState((byte) 4);
                        }
                    } else {
                        finishMove();
                    }
                } else {
                    finishMove();
                }
            }
            movingFrames++;
        }
    }

    // 下一个出牌的座位
    public final byte advanceTurnOf(int seat) {
        // Seat order: three seats go 0, 1, 2; four seats go 0, 3, 1, 2. Unknown seats give 0.
        int next = 0;
        switch (seat) {
            case 0:
                if (mode != 1) {
                    next = 3;
                    break;
                }
                // 三人局座位 0 之后是座位 1
            case 3:
                next = 1;
                break;
            case 1:
                next = 2;
                break;
            case 2:
                next = 0;
                break;
            default:
                break;
        }
        return (byte) next;
    }

    private boolean hasAlly(byte seat, byte other) {
        // True when other appears in the seat's allies list; a landlord has none.
        boolean found = false;
        if (actors[seat].allies != null) {
            for (int i = 0; i < actors[seat].allies.length; i++) {
                if (other == actors[seat].allies[i]) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    private boolean hasWeakAlly(byte seat, int limit) {
        // True when any seat in the allies list, which for a non-landlord includes itself, holds
        // fewer than limit cards.
        boolean found = false;
        if (actors[seat].allies != null) {
            for (int i = 0; i < actors[seat].allies.length; i++) {
                if (actors[actors[seat].allies[i]].cardCount < limit) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    private boolean hasPartner(byte seat, byte other) {
        // True when other appears in the seat's opponents list, not its allies.
        boolean found = false;
        if (actors[seat].opponents != null) {
            for (int i = 0; i < actors[seat].opponents.length; i++) {
                if (other == actors[seat].opponents[i]) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    private boolean hasWeakPartner(byte seat, int limit) {
        // True when any opponent holds fewer than limit cards.
        boolean found = false;
        if (actors[seat].opponents != null) {
            for (int i = 0; i < actors[seat].opponents.length; i++) {
                if (actors[actors[seat].opponents[i]].cardCount < limit) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    // 不出牌
    private void passTurn(byte seat) {
        // Records the combo this seat could not beat, which shouldPlay and chooseCards read later
        // to judge what that seat cannot answer.
        this.selectedActor = seat;
        actors[seat].lastKind = lastKind;
        actors[seat].lastRank = lastStrength;
        // A frozen seat counts two passes at once on its first pass and is released on its next
        // one, so it misses two turns. Guard counting is skipped meanwhile.
        if (actors[seat].frozen) {
            if (actors[seat].frozenTurns < 1) {
                actors[seat].frozenTurns++;
                actors[seat].frozenTurns++;
                return;
            }
            actors[seat].frozen = false;
            return;
        }
        // Passes count against a guard; after actorCount - 1 of them (two with three seats) the
        // guard ends.
        if (guarding) {
            if (guardCount < actorCount - 2) {
                guardCount++;
                return;
            }
            guardCount = 0;
            guardIndex = 0;
            guarding = false;
        }
    }

    // 出牌
    private void playCombo(byte owner, byte[] picks, byte kind) {
        // Taking over a non-ally's combo gives that seat a one-in-two chance to react with its
        // beaten state and a chatter line.
        if (this.comboOwner != -1 && !hasAlly(owner, this.comboOwner)) {
            byte previous = this.comboOwner;
            comboFor(lastCombo, this.lastKind);
            if (GraphicsUtil.randomInt(2) == 0) {
                actors[previous].setState((byte) 2);
                showChatter(previous, 2);
            }
        }
        // Records the new table combo and removes the cards from the owner's hand. The owner's
        // record of what it could not beat is reset.
        this.comboOwner = owner;
        this.lastKind = kind;
        setLastCombo(picks);
        actors[owner].removeCards(picks);
        actors[owner].lastKind = 0;
        actors[owner].lastRank = 17;
        // Lowers the owner's count for each played rank, never below 0.
        for (byte i = 0; i < picks.length; i++) {
            if (actors[owner].counters[cardRank(picks[i]) - 3] > 0) {
                actors[owner].counters[cardRank(picks[i]) - 3]--;
            }
        }
        // Bombs and rockets raise the stake. Three seats: ×2. Four seats: bombs of 6 or 7 cards
        // ×2, bombs of 8 or a rocket ×3, bombs of 4 or 5 unchanged.
        if (this.lastKind == 13 || this.lastKind == 14) {
            actors[owner].bombs++;
            if (mode == 1) {
                multiplier <<= 1;
            } else if (lastCombo.length > 5 && lastCombo.length < 8) {
                multiplier <<= 1;
            } else if (lastCombo.length == 8 || this.lastKind == 14) {
                multiplier *= 3;
            }
        }
        // A remaining hand is re-sorted and re-analysed; an empty hand makes this seat the winner
        // and ends play.
        if (actors[owner].cardCount > 0) {
            if (owner == 0) {
                sortHand(owner, moveSide);
            } else {
                sortHand(owner, (byte) 1);
            }
            evaluateHand(owner);
        } else {
            winner = owner;
            changeTurnState((byte) 6);
        }
        // Counts the played ranks for comboRank.
        for (int i = 0; i < picks.length; i++) {
            rankCounts[cardRank(picks[i]) - 3]++;
        }
        // 根据已出的大小王推算场上最大的单牌
        if (rankCounts[rankCounts.length - 1] == 1) {
            if (rankCounts[rankCounts.length - 2] == 1) {
                for (int i = rankCounts.length - 3; i >= 0; i--) {
                    if (rankCounts[i] != 4) {
                        comboRank = (byte) (i + 3);
                        break;
                    }
                }
            } else {
                comboRank = 16;
            }
        } else {
            comboRank = 17;
        }
        // A bomb (effect 1) or rocket (effect 2) loads special sprite 12 and restarts its map
        // effect. Then the owner's side takes state 1 and the other side state 2; without one,
        // music start is requested.
        boolean effectShown = false;
        if (lastKind == 14 || lastKind == 13) {
            byte effect = (byte) (lastKind - 12);
            bombEffect = true;
            bombEffectKind = effect;
            switch (effect) {
                case 1:
                    gameView.loadSpecialActor(12);
                    for (int i = 0; i < GameCanvas.mapEffects.length; i++) {
                        if (GameCanvas.mapEffects[i].spriteIndex == 12) {
                            GameCanvas.mapEffects[i].flipFlags[3] = true;
                            GameCanvas.mapEffects[i].setFrame(0, -1);
                            break;
                        }
                    }
                    break;
                case 2:
                    gameView.loadSpecialActor(12);
                    for (int i = 0; i < GameCanvas.mapEffects.length; i++) {
                        if (GameCanvas.mapEffects[i].spriteIndex == 12) {
                            GameCanvas.mapEffects[i].flipFlags[3] = true;
                            GameCanvas.mapEffects[i].setFrame(0, -1);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (owner == landlord) {
                for (int i = 0; i < actorCount; i++) {
                    if (owner != i) {
                        actors[i].setState((byte) 2);
                    }
                }
            } else {
                for (int i = 0; i < actorCount; i++) {
                    if (i != landlord) {
                        actors[i].setState((byte) 1);
                    } else {
                        actors[i].setState((byte) 2);
                    }
                }
            }
            effectShown = true;
        }
        if (!effectShown) {
            startMusic();
        }
        comboFor(picks, this.lastKind);
        // Energy for the play: 2 for kinds 4 to 6, 3 for pair chains, 4 for kinds 8 to 12, 5 for
        // bombs and rockets, nothing for singles, pairs and triples.
        switch (this.lastKind) {
            case 4:
            case 5:
            case 6:
                addEnergy(owner, 2);
                break;
            case 7:
                addEnergy(owner, 3);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                addEnergy(owner, 4);
                break;
            case 13:
            case 14:
                addEnergy(owner, 5);
                break;
            default:
                break;
        }
        comboFor(picks, this.lastKind);
        // The owner may react with a play line: one chance in three with a table combo, one in two
        // without.
        if (lastCombo != null) {
            if (GraphicsUtil.randomInt(3) == 0) {
                actors[owner].setState((byte) 1);
                showChatter(owner, 1);
                return;
            }
        } else {
            if (GraphicsUtil.randomInt(2) == 0) {
                actors[owner].setState((byte) 1);
                showChatter(owner, 1);
            }
        }
    }

    private void setLastCombo(byte[] picks) {
        // Keeps a private copy: lastStrength is taken from the descending copy before it is
        // regrouped for display. Null clears the table so the next seat may lead.
        lastCombo = null;
        if (picks != null) {
            lastCombo = new byte[picks.length];
            System.arraycopy(picks, 0, lastCombo, 0, picks.length);
            lastStrength = comboFor(lastCombo, lastKind);
            sortCards((byte) 2, lastCombo, 0, lastCombo.length);
            return;
        }
        comboOwner = -1;
        lastKind = 0;
        lastStrength = 0;
    }

    // 牌型的主牌点数
    private byte comboFor(byte[] picks, byte kind) {
        // Sorts the given array descending in place, so callers' arrays are reordered.
        sortCards((byte) 1, picks, 0, picks.length);
        int main = 0;
        // Main card index: the first card of the triple for kinds 4, 5, 9 and 10, of the four for
        // 11 and 12, otherwise the top card. Example: 9, 5, 5, 5 as kind 4 gives index 1, rank 5.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 13:
                main = 0;
                break;
            case 4:
            case 5:
            case 9:
            case 10:
                for (int i = 0; i < picks.length - 2; i++) {
                    if (cardRank(picks[i]) == cardRank(picks[i + 2])) {
                        main = i;
                        break;
                    }
                }
                break;
            case 11:
            case 12:
                for (int i = 0; i < picks.length - 3; i++) {
                    if (cardRank(picks[i]) == cardRank(picks[i + 3])) {
                        main = i;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return cardRank(picks[main]);
    }

    private boolean canBeatLast(byte[] picks, byte kind) {
        // Nothing beats a rocket. With an empty table, a rocket, or a bomb over a non-bomb, the
        // play stands.
        if (lastKind == 14) {
            return false;
        }
        // Bomb over bomb needs more cards, or as many cards and a higher rank. Any other play must
        // match the kind and length and have a higher main rank.
        if (lastKind != 0 && (kind != 13 || lastKind == 13) && kind != 14) {
            if (kind == lastKind && lastKind == 13 && (picks.length > lastCombo.length || picks.length == lastCombo.length && comboFor(picks, kind) > lastStrength)) {
                return true;
            }
            if (kind == lastKind && lastKind != 13 && picks.length == lastCombo.length && comboFor(picks, kind) > lastStrength) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final void showScoreBoard() {
        // Shows the settlement board, its delay and slide restarted at 0.
        gameView.loadScoreBoard();
        scoreBoardShown = true;
        gameView.scoreBoardDelay = 0;
        gameView.scoreBoardSlide = 0;
    }

    public final void hideScoreBoard() {
        gameView.releaseScoreBoard();
        scoreBoardShown = false;
        gameView.scoreBoardDelay = 0;
        gameView.scoreBoardSlide = 0;
    }

    // 按点数排序；order 为 2 时把同点数的牌排在一起
    private void sortCards(byte order, byte[] cards, int start, int length) {
        // Always sorts the first length cards descending. Codes order ranks, so equal ranks end up
        // adjacent.
        GraphicsUtil.sortBytesDescending(cards, 0, length);
        if (order == 2) {
            byte[] grouped;
            boolean[] taken = new boolean[(grouped = new byte[length]).length];
            int filled = 0;
            int largest;
            if (mode == 1) {
                largest = 4;
            } else {
                largest = 8;
            }
            // Order 2 moves same-rank groups to the front, longest first, then the rest. Example:
            // 9, 8, 8, 8, 5, 5, 3 becomes 8, 8, 8, 5, 5, 9, 3.
            for (int span = largest - 1; span > 0; span--) {
                for (int i = 0; i < length - span; i++) {
                    if (!taken[i] && cardRank(cards[i]) == cardRank(cards[i + span])) {
                        for (int j = 0; j < span + 1; j++) {
                            grouped[filled] = cards[j + i];
                            taken[j + i] = true;
                            filled++;
                        }
                    }
                }
            }
            for (int i = 0; i < length; i++) {
                if (!taken[i]) {
                    grouped[filled] = cards[i];
                    filled++;
                }
            }
            for (int i = 0; i < length; i++) {
                cards[i] = grouped[i];
            }
        }
    }

    private void sortHand(int seat, byte order) {
        sortCards(order, actors[seat].cards, 0, actors[seat].cardCount);
    }

    public final void toggleSortOrder() {
        // Flips the order and re-sorts, then reselects the same cards by code, since their
        // positions change.
        if (moveSide == 1) {
            moveSide = 2;
        } else {
            moveSide = 1;
        }
        int cnt = 0;
        for (int i = 0; i < actors[0].cardCount; i++) {
            if (selectedFlags[i]) {
                cnt++;
            }
        }
        byte[] picks = new byte[cnt];
        int k = 0;
        for (int i = 0; i < actors[0].cardCount; i++) {
            if (selectedFlags[i]) {
                picks[k] = actors[0].cards[i];
                k++;
            }
        }
        sortHand(0, moveSide);
        markSelected(picks);
    }

    // 牌编号换算为点数：3..15 为普通牌，16、17 为小王、大王
    private byte cardRank(int code) {
        int rank;
        // Three seats: codes 1 to 4 are rank 3, 49 to 52 rank 15, 53 rank 16 and 54 rank 17. Four
        // seats: codes 1 to 8 are rank 3, 105 and 106 rank 16, 107 and 108 rank 17.
        if (code < maxCode) {
            if (code % codeDivisor == 0) {
                rank = code / codeDivisor + 2;
            } else {
                rank = code / codeDivisor + 3;
            }
        } else if (mode == 1) {
            if (code == maxCode) {
                rank = 16;
            } else {
                rank = 17;
            }
        } else if (code < maxCode + 2) {
            rank = 16;
        } else {
            rank = 17;
        }
        return (byte) rank;
    }

    // 取手中第 nth 张指定点数的牌
    private byte findCard(byte seat, int rank, int nth) {
        // Returns 0 when the hand holds fewer than nth + 1 cards of that rank.
        byte none = 0;
        int seen = 0;
        for (int i = 0; i < actors[seat].cardCount; i++) {
            if (cardRank(actors[seat].cards[i]) == rank) {
                if (seen == nth) {
                    return actors[seat].cards[i];
                }
                seen++;
            }
        }
        return none;
    }

    private boolean isStraight(byte[] cards, byte kind) {
        // Width is 1 for kind 6, 2 for 7 and 3 for 8. Top rank must be at most 14, at least 5
        // cards, and ranks step down by one each width. Example: 8, 8, 7, 7, 6, 6 passes as a pair
        // chain.
        if (cardRank(cards[0]) <= 14 && cards.length >= 5) {
            int width = kind - 5;
            for (int i = 0; i < cards.length - width; i += width) {
                if (cardRank(cards[i]) != cardRank(cards[i + width]) + 1
                        || cardRank(cards[i + (width - 1)]) != cardRank(cards[i + width + (width - 1)]) + 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean isPlaneChain(byte[] cards, int triples) {
        // Finds the first triple and checks that the next triples - 1 triples step down one rank
        // each; the top triple must rank 14 or lower.
        int first = -1;
        for (int i = 0; i < cards.length - 2; i++) {
            if (cardRank(cards[i]) == cardRank(cards[i + 2])) {
                first = i;
                break;
            }
        }
        if (first != -1 && cardRank(cards[first]) <= 14) {
            for (int i = 0; i < triples - 1; i++) {
                if (cardRank(cards[first + i * 3]) != cardRank(cards[first + 3 + i * 3]) + 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // 判断牌型，0 表示不成牌型
    private byte classifyCombo(byte[] cards) {
        // Kinds returned: 1 single, 2 pair, 3 triple, 4 triple with single, 5 triple with pair, 6
        // straight, 7 pair chain, 8 triple chain, 9 and 10 planes with single or pair wings, 11
        // and 12 four with extras, 13 bomb, 14 rocket.
        if (cards == null) {
            return 0;
        }
        sortCards((byte) 1, cards, 0, cards.length);
        int kind = 0;
        int groups = 1;
        int run = 1;
        int slot = 0;
        // Counts distinct ranks, then the size of each rank group; sizes sorted descending
        // describe the shape. Example: 7, 7, 7, 4 gives sizes 3, 1.
        for (int i = 0; i < cards.length - 1; i++) {
            if (cardRank(cards[i]) != cardRank(cards[i + 1])) {
                groups++;
            }
        }
        int[] sizes = new int[groups];
        for (int i = 0; i < cards.length - 1; i++) {
            if (cardRank(cards[i]) == cardRank(cards[i + 1])) {
                run++;
            } else {
                sizes[slot] = run;
                run = 1;
                slot++;
            }
        }
        sizes[slot] = run;
        GraphicsUtil.sortDescending(sizes);
        // Lengths with no case below, such as 13, 17, 19 or over 20, give 0.
        switch (cards.length) {
            case 1:
                kind = 1;
                break;
            case 2:
                if (sizes.length == 1) {
                    kind = 2;
                    break;
                }
                // Two cards of different ranks form a rocket only when they are the two highest
                // codes; four-seat play needs all four joker codes.
                if (cards[0] == maxCode + 1 && cards[1] == maxCode) {
                    kind = 14;
                }
                break;
            case 3:
                if (sizes.length == 1) {
                    kind = 3;
                }
                break;
            case 4:
                // Four or more of one rank is a bomb at every length handled.
                if (sizes.length == 1) {
                    kind = 13;
                    break;
                }
                if (sizes.length == 2) {
                    if (sizes[0] == 3) {
                        kind = 4;
                        break;
                    }
                    if (cards[0] == maxCode + 3 && cards[1] == maxCode + 2 && cards[2] == maxCode + 1 && cards[3] == maxCode) {
                        kind = 14;
                    }
                }
                break;
            case 5:
                if (sizes.length == 1) {
                    kind = 13;
                    break;
                }
                if (sizes.length == 2) {
                    if (sizes[0] == 3) {
                        kind = 5;
                    }
                    break;
                }
                if (sizes.length == 5 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 6:
                if (sizes.length == 1) {
                    kind = 13;
                    break;
                }
                // Six cards in two groups: two consecutive triples, or four with a pair. In three
                // groups: three consecutive pairs, or four with two singles.
                if (sizes.length == 2) {
                    if (isStraight(cards, (byte) 8)) {
                        kind = 8;
                        break;
                    }
                    if (sizes[0] == 4) {
                        kind = 11;
                    }
                    break;
                }
                if (sizes.length == 3) {
                    if (isStraight(cards, (byte) 7)) {
                        kind = 7;
                        break;
                    }
                    if (sizes[0] == 4) {
                        kind = 11;
                    }
                    break;
                }
                if (sizes.length == 6 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 7:
                if (sizes.length == 1) {
                    kind = 13;
                    break;
                }
                if (sizes.length == cards.length && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 8:
                if (sizes.length == 1) {
                    kind = 13;
                    break;
                }
                // Eight cards in three groups: four with two pairs, or a two-triple plane with
                // singles; four groups also allow a four-pair chain.
                if (sizes.length == 3) {
                    if (sizes[0] == 4 && sizes[1] == 2) {
                        kind = 12;
                        break;
                    }
                    if (sizes[0] == 3 && isPlaneChain(cards, 2)) {
                        kind = 9;
                    }
                    break;
                }
                if (sizes.length == 4) {
                    if (isStraight(cards, (byte) 7)) {
                        kind = 7;
                        break;
                    }
                    if (sizes[0] == 3 && sizes[1] == 3 && isPlaneChain(cards, 2)) {
                        kind = 9;
                    }
                    break;
                }
                if (sizes.length == 8 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 9:
                if (sizes.length == 3) {
                    if (isStraight(cards, (byte) 8)) {
                        kind = 8;
                    }
                    break;
                }
                if (sizes.length == 9 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 10:
                // Ten cards in four groups form a two-triple plane carrying two pairs.
                if (sizes.length == 4) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 2 && isPlaneChain(cards, 2)) {
                        kind = 10;
                    }
                    break;
                }
                if (sizes.length == 5) {
                    if (isStraight(cards, (byte) 7)) {
                        kind = 7;
                    }
                    break;
                }
                if (sizes.length == 10 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 11:
                if (sizes.length == cards.length && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 12:
                if (sizes.length == 4) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3) {
                        if (isStraight(cards, (byte) 8)) {
                            kind = 8;
                            break;
                        }
                        if (isPlaneChain(cards, 3)) {
                            kind = 9;
                        }
                    }
                    break;
                }
                if (sizes.length == 5) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && isPlaneChain(cards, 3)) {
                        kind = 9;
                    }
                    break;
                }
                if (sizes.length == 6) {
                    if (isStraight(cards, (byte) 7)) {
                        kind = 7;
                        break;
                    }
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && isPlaneChain(cards, 3)) {
                        kind = 9;
                    }
                    break;
                }
                if (sizes.length == 12 && isStraight(cards, (byte) 6)) {
                    kind = 6;
                }
                break;
            case 14:
                if (sizes.length == 7 && isStraight(cards, (byte) 7)) {
                    kind = 7;
                }
                break;
            case 15:
                if (sizes.length == 5) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && isStraight(cards, (byte) 8)) {
                        kind = 8;
                    }
                    break;
                }
                if (sizes.length == 6 && sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 2 && isPlaneChain(cards, 3)) {
                    kind = 10;
                }
                break;
            case 16:
                if (sizes.length == 6) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && isPlaneChain(cards, 4)) {
                        kind = 9;
                    }
                    break;
                }
                if (sizes.length == 8) {
                    if (isStraight(cards, (byte) 7)) {
                        kind = 7;
                        break;
                    }
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 1 && isPlaneChain(cards, 4)) {
                        kind = 9;
                    }
                }
                break;
            case 18:
                if (sizes.length == 6) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 3 && isStraight(cards, (byte) 8)) {
                        kind = 8;
                    }
                    break;
                }
                if (sizes.length == 9 && isStraight(cards, (byte) 7)) {
                    kind = 7;
                }
                break;
            case 20:
                if (sizes.length != 7 && sizes.length != 9) {
                    if (sizes.length == 8) {
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 2) {
                            if (isPlaneChain(cards, 4)) {
                                kind = 10;
                            }
                            break;
                        }
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 3 && isPlaneChain(cards, 5)) {
                            kind = 9;
                        }
                        break;
                    }
                    if (sizes.length == 10) {
                        if (isStraight(cards, (byte) 7)) {
                            kind = 7;
                            break;
                        }
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 3 && isPlaneChain(cards, 5)) {
                            kind = 9;
                        }
                    }
                    break;
                }
                if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3 && sizes[3] == 3 && sizes[4] == 3 && isPlaneChain(cards, 5)) {
                    kind = 9;
                }
                break;
            default:
                break;
        }
        // 四人局不允许这些牌型
        if (mode == 2) {
            switch (kind) {
                case 4:
                case 9:
                case 11:
                case 12:
                    kind = 0;
                    break;
                default:
                    break;
            }
        }
        return (byte) kind;
    }

    /**
     * No-op unless startMoveAnim has queued a decision, which is then made once.
     */
    public final void updateCardPlay() {
        if (pendingSelect) {
            switch (turnState) {
                case 3: {
                    byte seat = this.currentActor;
                    byte strength = actors[seat].strength;
                    int bid = 0;
                    // Computer bid from hand strength: 5 or 6 bids 1, 7 or 8 bids 2, 9 or more
                    // bids 3. An equal bid below 3 is raised by one and a lower one becomes a
                    // pass. Example: strength 7 against a 2 bids 3.
                    if (strength > 4 && strength < 7) {
                        bid = 1;
                    } else if (strength > 6 && strength < 9) {
                        bid = 2;
                    } else if (strength > 8) {
                        bid = 3;
                    }
                    if (bid != 0) {
                        if (bid == highestBid && bid < 3) {
                            bid = highestBid + 1;
                        } else if (bid < highestBid) {
                            bid = 0;
                        }
                    }
                    placeBid(seat, bid);
                    break;
                }
                case 5:
                    chooseCards(this.currentActor);
                    break;
                default:
                    break;
            }
            pendingSelect = false;
        }
    }

    // 电脑判断是否接牌
    private boolean shouldPlay(byte seat) {
        // Decides whether a computer seat tries to play at all. Leading always plays, and
        // aggressive marks that weaker groups may be broken or spent.
        boolean play = false;
        ScanState actor = actors[seat];
        if (comboOwner == -1) {
            if (actor.handsLeft < 3) {
                actor.aggressive = true;
            }
            play = true;
        } else {
            // One hand left always plays.
            if (actor.handsLeft == 1) {
                actor.aggressive = true;
                return true;
            }
            // Holds back behind an ally's combo while no opponent is short, when that combo is
            // strong or the ally is nearly out.
            if (hasAlly(seat, comboOwner) && !hasWeakPartner(seat, maxCards) && (lastKind > 5 || (lastKind == 5 || lastKind == 4) && lastStrength > 9 || actors[comboOwner].cardCount < maxCards)) {
                return false;
            }
            // As a farmer, holds back against the landlord when the next seat is an ally that
            // already failed to beat a lower combo of this kind.
            if (comboOwner == landlord && hasAlly(seat, advanceTurnOf(seat)) && hasWeakAlly(seat, maxCards) && actors[comboOwner].cardCount >= maxCards && lastStrength < 13 && actors[advanceTurnOf(seat)].lastKind == lastKind
                    && actors[advanceTurnOf(seat)].lastRank < lastStrength) {
                return false;
            }
            // Plays hard against an opponent's combo when an opponent is nearly out, or when few
            // hands remain.
            if (hasPartner(seat, comboOwner) && hasWeakPartner(seat, maxCards)) {
                actor.aggressive = true;
                return true;
            }
            if (actor.handsLeft < 3 && (hasPartner(seat, comboOwner) || !hasWeakAlly(seat, maxCards))) {
                actor.aggressive = true;
                return true;
            }
            // Plays over an ally when the next seat is a short opponent and the combo is weak,
            // unless it is a single and this seat lacks the top joker.
            if (hasAlly(seat, comboOwner) && hasPartner(seat, advanceTurnOf(seat)) && actors[advanceTurnOf(seat)].cardCount < maxCards && hasAlly(seat, comboOwner) && lastStrength < 13
                    && (lastKind != 1 || lastKind == 1 && actor.highRank != 17)) {
                actor.aggressive = true;
                return true;
            }
            // Holds back behind an ally right after the landlord has moved, when the ally is short
            // or the combo already high.
            if (hasAlly(seat, comboOwner) && prevActor == landlord && (actors[comboOwner].cardCount < maxCards || lastStrength > 9)) {
                return false;
            }
            // Otherwise plays against opponents always, and against allies only with few hands
            // left or under a combo below rank 13.
            if (hasPartner(seat, comboOwner)) {
                play = true;
            } else if (actor.handsLeft < 3) {
                actor.aggressive = true;
                play = true;
            } else if (lastStrength < 13) {
                play = true;
            }
        }
        return play;
    }

    // 统计每个点数的张数
    private void countRanks(byte seat) {
        // Rebuilds counters from the hand: index is rank minus 3, so 0 to 11 are ranks 3 to 14, 12
        // is rank 15, and 13 and 14 the two jokers.
        for (int i = 0; i < actors[seat].counters.length; i++) {
            actors[seat].counters[i] = 0;
        }
        for (int i = 0; i < actors[seat].cardCount; i++) {
            actors[seat].counters[cardRank(actors[seat].cards[i]) - 3]++;
        }
    }

    // 分析手牌：牌力、顺子/连对/飞机分布、拆分后的牌组和剩余手数
    private void evaluateHand(byte seat) {
        // Rebuilds the seat's analysis: strength and rocket flag, the three chain rows, spare
        // cards, same-rank groups, estimated hands left, highest and lowest rank, and (for the
        // human) single and pair counts.
        sortHand(seat, (byte) 1);
        ScanState actor = actors[seat];
        // Three seats: +4 per four of a kind, +2 per triple, +4 for the big joker, +3 for the
        // small one, +2 per rank-15 card if 1 to 3. Example: a bomb, both jokers and two 2s score
        // 15 before chains.
        if (mode == 1) {
            actor.hasRocket = false;
            int score = 0;
            for (int i = 0; i < actor.counters.length; i++) {
                if (actor.counters[i] == 4) {
                    score += 4;
                } else if (actor.counters[i] == 3) {
                    score += 2;
                }
            }
            if (actor.counters[14] > 0) {
                score += 4;
            }
            if (actor.counters[13] > 0) {
                score += 3;
            }
            if (actor.counters[12] > 0 && actor.counters[12] < 4) {
                score += actor.counters[12] << 1;
            }
            actor.strength = (byte) (score + 2 * actor.weights[0] + 3 * actor.weights[1]);
            if (actor.counters[14] == 1 && actor.counters[13] == 1) {
                actor.hasRocket = true;
            }
        } else {
            // Four seats: +4 per rank over four cards, +3 per four, +3 and +2 per big and small
            // joker, +1 per rank-15 card if 1 to 3. The rocket needs all four jokers.
            actor.hasRocket = false;
            int score = 0;
            for (int i = 0; i < actor.counters.length; i++) {
                if (actor.counters[i] > 4) {
                    score += 4;
                } else if (actor.counters[i] == 4) {
                    score += 3;
                }
            }
            if (actor.counters[14] > 0) {
                score += 3 * actor.counters[14];
            }
            if (actor.counters[13] > 0) {
                score += 2 * actor.counters[13];
            }
            if (actor.counters[12] > 0 && actor.counters[12] < 4) {
                score += actor.counters[12];
            }
            actor.strength = (byte) (score + actor.weights[0] + 2 * actor.weights[1]);
            if (actor.counters[14] == 2 && actor.counters[13] == 2) {
                actor.hasRocket = true;
            }
        }
        // Clears the chain rows: row 0 single straights, row 1 pair chains, row 2 triple chains,
        // each entry the count at that rank.
        for (int i = 0; i < actor.grid.length; i++) {
            for (int j = 0; j < actor.grid[i].length; j++) {
                actor.grid[i][j] = 0;
            }
        }
        // 连续的三张
        for (int rank = 0; rank < 12; rank++) {
            // Needs at least two consecutive ranks of exactly three; for example threes at indexes
            // 4 and 5 fill row 2 there.
            if (actor.counters[rank] == 3) {
                int start = rank;
                int end = rank;
                for (int next = rank + 1; next < 12; next++) {
                    if (actor.counters[next] != 3) {
                        end = next - 1;
                        break;
                    }
                    if (next == 11) {
                        end = 11;
                        break;
                    }
                }
                if (end - start > 0) {
                    for (int j = start; j <= end; j++) {
                        actor.grid[2][j] = actor.counters[j];
                    }
                    rank = end + 1;
                }
            }
        }
        // 连对
        for (int rank = 0; rank < 12; rank++) {
            // Pair chains use counts of 2 or 3 not already in a triple chain, span at least three
            // ranks, and may drop a triple at either end when the chain stays long enough.
            if ((actor.counters[rank] == 2 || actor.counters[rank] == 3) && actor.grid[2][rank] == 0) {
                int start = rank;
                int end = rank;
                int skipHead = 0;
                int skipTail = 0;
                for (int next = rank + 1; next < 12; next++) {
                    if (actor.counters[next] < 2 || actor.counters[next] == 4 || actor.grid[2][next] > 0
                            || actor.counters[next] > 2 && (next - start > 2 || next + 3 > 10)) {
                        end = next - 1;
                        break;
                    }
                    if (next == 11) {
                        end = 11;
                        break;
                    }
                }
                if (end - start > 1) {
                    if (rank == start && actor.counters[start] > 2 && end - start - 2 > 0) {
                        skipHead++;
                    }
                    if (rank == end && actor.counters[end] > 2 && end - (start + skipHead) - 2 > 0) {
                        skipTail++;
                    }
                    for (int j = start + skipHead; j <= end - skipTail; j++) {
                        actor.grid[1][j] = actor.counters[j];
                    }
                    rank = end - skipTail + 1;
                }
            }
        }
        // 单顺
        for (int rank = 0; rank < 12; rank++) {
            // Straights use ranks free of other chains, need at least five ranks, and more singles
            // than half the span. Example: five ranks need three singles.
            if (actor.counters[rank] > 0 && actor.grid[1][rank] == 0 && actor.grid[2][rank] == 0) {
                int start = rank;
                int end = rank;
                int singles = 0;
                int skipHead = 0;
                int skipTail = 0;
                if (actor.counters[rank] == 1) {
                    singles++;
                }
                for (int next = rank + 1; next < 12; next++) {
                    if (actor.counters[next] == 1) {
                        singles++;
                    }
                    if (actor.counters[next] == 0 || actor.grid[2][next] > 0 || actor.grid[1][next] > 0
                            || actor.counters[next] > 2 && next - start > 4) {
                        end = next - 1;
                        break;
                    }
                    if (next == 11) {
                        end = 11;
                        break;
                    }
                }
                if (end - start > 3 && singles > end - start >> 1) {
                    if (actor.counters[start] > 1 && end - start - 4 > 0) {
                        skipHead++;
                    }
                    if (actor.counters[end] > 1 && end - (start + skipHead) - 4 > 0) {
                        skipTail++;
                    }
                    for (int j = start + skipHead; j <= end - skipTail; j++) {
                        actor.grid[0][j] = actor.counters[j];
                    }
                    rank = end - skipTail + 1;
                }
            }
        }
        // Counts chains per row where a filled entry is followed by an empty one.
        for (int row = 0; row < 3; row++) {
            actor.weights[row] = 0;
            for (int j = 1; j < 12; j++) {
                if (actor.grid[row][j] == 0 && actor.grid[row][j - 1] > 0) {
                    actor.weights[row]++;
                }
            }
        }
        // 顺子中多出来的牌
        int spareSingles = 0;
        int sparePairs = 0;
        // Extra cards inside chains: a straight rank with 2 or 4 cards, or a pair-chain rank with
        // 3, leaves one spare single; a straight rank with 3 leaves a spare pair.
        for (int j = 0; j < 12; j++) {
            if (actor.grid[0][j] == 2 || actor.grid[0][j] == 4 || actor.grid[1][j] == 3) {
                spareSingles++;
            }
            if (actor.grid[0][j] == 3) {
                sparePairs += 2;
            }
        }
        actor.table[0] = null;
        actor.table[1] = null;
        if (spareSingles != 0 || sparePairs != 0) {
            if (spareSingles > 0) {
                actor.table[0] = new byte[spareSingles];
            }
            if (sparePairs > 0) {
                actor.table[1] = new byte[sparePairs];
            }
            int singleAt = 0;
            int pairAt = 0;
            for (int j = 0; j < 12; j++) {
                if (actor.grid[0][j] == 2 || actor.grid[0][j] == 4 || actor.grid[1][j] == 3) {
                    actor.table[0][singleAt] = findCard(seat, j + 3, 0);
                    singleAt++;
                }
                if (actor.grid[0][j] == 3) {
                    actor.table[1][pairAt] = findCard(seat, j + 3, 0);
                    actor.table[1][pairAt + 1] = findCard(seat, j + 3, 1);
                    pairAt += 2;
                }
            }
        }
        // 顺子以外的牌按张数分组
        int total = actor.cardCount;
        byte[] grouped = new byte[total];
        boolean[] used = new boolean[total];
        int filled = 0;
        int groupStart = 0;
        // Groups cards outside chains into fours (matrix[3]), triples (matrix[2]) and pairs
        // (matrix[1]), leaving singles for matrix[0]; ranks over four cards are left to the
        // handsLeft count.
        for (int i = 0; i < actor.matrix.length; i++) {
            actor.matrix[i] = null;
        }
        for (int size = 3; size > 0; size--) {
            for (int i = 0; i < total - size; i++) {
                if (!used[i]) {
                    boolean free = true;
                    int rankIndex = cardRank(actor.cards[i]) - 3;
                    if (rankIndex < 12 && (actor.grid[0][rankIndex] > 0 || actor.grid[1][rankIndex] > 0 || actor.grid[2][rankIndex] > 0)) {
                        free = false;
                    }
                    if (free && cardRank(actor.cards[i]) != cardRank(actor.cards[i + size])) {
                        free = false;
                    }
                    if (free && actor.counters[rankIndex] > 4) {
                        free = false;
                    }
                    if (free) {
                        for (int j = 0; j < size + 1; j++) {
                            grouped[filled] = actor.cards[j + i];
                            used[j + i] = true;
                            filled++;
                        }
                    }
                }
            }
            if (filled - groupStart != 0) {
                actor.matrix[size] = new byte[filled - groupStart];
                System.arraycopy(grouped, groupStart, actor.matrix[size], 0, filled - groupStart);
            }
            groupStart = filled;
        }
        for (int i = 0; i < total; i++) {
            if (!used[i]) {
                boolean free = true;
                int rankIndex = cardRank(actor.cards[i]) - 3;
                if (rankIndex < 12 && (actor.grid[0][rankIndex] > 0 || actor.grid[1][rankIndex] > 0 || actor.grid[2][rankIndex] > 0)) {
                    free = false;
                }
                if (free && actor.counters[rankIndex] > 4) {
                    free = false;
                }
                if (free) {
                    grouped[filled] = actor.cards[i];
                    filled++;
                }
            }
        }
        if (filled - groupStart != 0) {
            actor.matrix[0] = new byte[filled - groupStart];
            System.arraycopy(grouped, groupStart, actor.matrix[0], 0, filled - groupStart);
        }
        // Spare singles and pairs join matrix[0] and matrix[1], and each merged group is re-sorted
        // descending.
        for (int i = 0; i < actor.table.length; i++) {
            if (actor.table[i] != null) {
                if (actor.matrix[i] != null) {
                    byte[] merged = new byte[actor.matrix[i].length + actor.table[i].length];
                    System.arraycopy(actor.matrix[i], 0, merged, 0, actor.matrix[i].length);
                    for (int length = actor.matrix[i].length; length < merged.length; length++) {
                        merged[length] = actor.table[i][length - actor.matrix[i].length];
                    }
                    actor.matrix[i] = null;
                    actor.matrix[i] = new byte[merged.length];
                    System.arraycopy(merged, 0, actor.matrix[i], 0, merged.length);
                    sortCards((byte) 1, actor.matrix[i], 0, actor.matrix[i].length);
                    continue;
                }
                actor.matrix[i] = null;
                actor.matrix[i] = new byte[actor.table[i].length];
                System.arraycopy(actor.table[i], 0, actor.matrix[i], 0, actor.table[i].length);
                sortCards((byte) 1, actor.matrix[i], 0, actor.matrix[i].length);
            }
        }
        // 估算出完手牌还需要的手数
        int singleCount = 0;
        int pairCount = 0;
        int tripleCount = 0;
        int quadCount = 0;
        if (actor.matrix[0] != null) {
            singleCount = actor.matrix[0].length;
        }
        if (actor.matrix[1] != null) {
            pairCount = actor.matrix[1].length / 2;
        }
        if (actor.matrix[2] != null) {
            tripleCount = actor.matrix[2].length / 3;
        }
        if (actor.matrix[3] != null) {
            quadCount = actor.matrix[3].length / 4;
        }
        // Four seats count each rank of five to eight as one hand. Only pairs may ride on triples,
        // matching classifyCombo's rejection of triple with a single.
        if (mode != 1) {
            int fives = 0;
            int sixes = 0;
            int sevens = 0;
            int eights = 0;
            for (int i = 0; i < actor.counters.length; i++) {
                if (actor.counters[i] > 4) {
                    if (actor.counters[i] == 5) {
                        fives++;
                    }
                    if (actor.counters[i] == 6) {
                        sixes++;
                    }
                    if (actor.counters[i] == 7) {
                        sevens++;
                    }
                    if (actor.counters[i] == 8) {
                        eights++;
                    }
                }
            }
            actor.handsLeft = eights + sevens + sixes + fives + quadCount + tripleCount + pairCount + singleCount + actor.weights[0] + actor.weights[1] - actor.weights[2];
            if (!actor.hasRocket && pairCount > 0) {
                if (pairCount >= tripleCount) {
                    actor.handsLeft -= tripleCount;
                } else {
                    actor.handsLeft -= pairCount;
                }
            }
        } else {
            // Three seats: each triple absorbs a single or pair. Example: 2 singles, a pair and a
            // triple give 4 - 1 = 3 hands.
            actor.handsLeft = quadCount + tripleCount + pairCount + singleCount + actor.weights[0] + actor.weights[1] - actor.weights[2];
            if (!actor.hasRocket && singleCount + pairCount > 0) {
                if (singleCount + pairCount >= tripleCount) {
                    actor.handsLeft -= tripleCount;
                } else {
                    actor.handsLeft -= singleCount + pairCount;
                }
            }
        }
        // The two jokers of a rocket count as one hand.
        if (actor.hasRocket) {
            actor.handsLeft--;
        }
        // Highest and lowest single or pair, with 1 or 2 in the source fields saying which group.
        // An empty group counts as rank 0, so lowRank can be 0.
        actor.highRank = 0;
        actor.lowRank = 0;
        actor.lowSource = 0;
        actor.highSource = 0;
        actor.singles = 0;
        actor.pairs = 0;
        byte lowSingle = 0;
        byte highSingle = 0;
        byte lowPair = 0;
        byte highPair = 0;
        if (actor.matrix[0] != null) {
            lowSingle = cardRank(actor.matrix[0][actor.matrix[0].length - 1]);
            highSingle = cardRank(actor.matrix[0][0]);
        }
        if (actor.matrix[1] != null) {
            lowPair = cardRank(actor.matrix[1][actor.matrix[1].length - 1]);
            highPair = cardRank(actor.matrix[1][0]);
        }
        if (highSingle >= highPair) {
            actor.highRank = highSingle;
            actor.highSource = 1;
        } else {
            actor.highRank = highPair;
            actor.highSource = 2;
        }
        if (lowSingle <= lowPair) {
            actor.lowRank = lowSingle;
            actor.lowSource = 1;
        } else {
            actor.lowRank = lowPair;
            actor.lowSource = 2;
        }
        // For the human only, counts singles and pairs among ranks 3 to 13.
        if (seat == 0) {
            for (int i = 0; i <= 10; i++) {
                if (actor.counters[i] == 1) {
                    actor.singles++;
                } else if (actor.counters[i] == 2) {
                    actor.pairs++;
                }
            }
        }
    }

    // 选牌：接上家的牌或主动出牌
    private void chooseCards(byte seat) {
        // Chooses the seat's play. Following, it finds a matching combo, maybe a bomb, rocket or
        // broken group; leading, it goes through a priority list. The human only gets the choice
        // marked as a hint.
        actors[seat].aggressive = false;
        byte[] picks = null;
        byte kind;
        if ((kind = this.lastKind) != 0) {
            switch (this.lastKind) {
                case 1:
                case 2:
                case 3:
                    picks = findSame(seat, this.lastKind);
                    break;
                case 4:
                case 5:
                    picks = findTripleWith(seat, this.lastKind);
                    break;
                case 6:
                case 7:
                case 8:
                    picks = findStraight(seat, this.lastKind);
                    break;
                case 9:
                case 10:
                    picks = findPlane(seat, this.lastKind);
                    break;
                case 11:
                case 12:
                    picks = findFourWith(seat, this.lastKind);
                    break;
                default:
                    break;
            }
            // With no match against a non-ally, a pressed seat (aggressive, under three hands, or
            // chains covering nearly all hands) tries a bomb, then a rocket.
            if (picks == null && !hasAlly(seat, comboOwner) && this.lastKind != 14) {
                ScanState actor = actors[seat];
                if (actor.aggressive || actor.handsLeft < 3 || actor.weights[0] + actor.weights[1] >= actor.handsLeft - 1) {
                    if (picks == null) {
                        picks = findBomb(seat);
                        kind = classifyCombo(picks);
                    }
                    if (picks == null) {
                        picks = findRocket(seat);
                        kind = classifyCombo(picks);
                    }
                }
                // 拆牌来接
                if (picks == null && actor.aggressive) {
                    byte needed = this.lastKind;
                    byte[] split = null;
                    switch (needed) {
                        case 1:
                        case 2:
                            // Breaks a larger group for a single or pair, from the highest rank
                            // down, when the rank beats the table.
                            for (int rank = actor.counters.length - 1; rank > 0; rank--) {
                                if (actor.counters[rank] > needed && rank + 3 > lastStrength && (actor.singles + actor.pairs
                                        >= actor.handsLeft >> 1 || actor.weights[0] + actor.weights[1] >= actor.handsLeft - 1
                                        || actor.aggressive)) {
                                    split = new byte[needed];
                                    for (int j = 0; j < split.length; j++) {
                                        split[j] = findCard(seat, rank + 3, j);
                                    }
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    picks = split;
                }
            }
        } else {
            ScanState actor = actors[seat];
            byte[] lead = null;
            cursorOffset = 0;
            choose: {
                // Leading with two hands and a rocket plays the rocket; holding the top remaining
                // rank makes the seat aggressive.
                if (actor.handsLeft > 1) {
                    if (actor.handsLeft == 2) {
                        if (actor.hasRocket) {
                            lead = findRocket(seat);
                            break choose;
                        }
                        if (actor.highRank == comboRank) {
                            actor.aggressive = true;
                        }
                    }
                    // A farmer whose next seat is an ally nearly out feeds it a low single or a
                    // triple with extras it failed to beat before.
                    if (seat != landlord && hasWeakAlly(seat, maxCards)) {
                        byte next = advanceTurnOf(seat);
                        if (hasAlly(seat, next) && actor.lowRank < 13) {
                            if (actors[next].cardCount == 1) {
                                if ((actors[next].lastKind != 1 || actors[next].lastRank > actor.lowRank) && actors[next].lastRank > cardRank(actor.cards[actor.cardCount - 1])) {
                                    (lead = new byte[1])[0] = actor.cards[actor.cardCount - 1];
                                    break choose;
                                }
                            } else if (actors[next].cardCount == 2 && (actors[next].lastKind != 2 || actors[next].lastRank > actor.lowRank)
                                    && (lead = findTripleWith(seat, (byte) 0)) != null) {
                                break choose;
                            }
                        }
                    }
                    // A landlord facing an opponent with one card leads a pair, and with two cards
                    // a single. If it lacks that group it turns aggressive.
                    if (seat == landlord) {
                        for (int i = 0; i < actorCount; i++) {
                            if (i != seat && actors[i].cardCount < maxCards) {
                                if (actors[i].cardCount == 1) {
                                    if ((lead = findSame(seat, (byte) 2)) == null) {
                                        actor.aggressive = true;
                                        break;
                                    }
                                    break choose;
                                }
                                if (actors[i].cardCount == 2) {
                                    if ((lead = findSame(seat, (byte) 1)) == null) {
                                        actor.aggressive = true;
                                        break;
                                    }
                                    break choose;
                                }
                                break;
                            }
                        }
                    } else if (actors[landlord].cardCount < maxCards) {
                        // A farmer does the same against a landlord with one or two cards.
                        if (actors[landlord].cardCount == 1) {
                            if ((lead = findSame(seat, (byte) 2)) != null) {
                                break choose;
                            }
                            actor.aggressive = true;
                        } else if (actors[landlord].cardCount == 2) {
                            if ((lead = findSame(seat, (byte) 1)) != null) {
                                break choose;
                            }
                            actor.aggressive = true;
                        }
                    }
                    // When chains cover nearly all hands, leads a pair chain, else a straight.
                    if (actor.weights[0] + actor.weights[1] > 0 && actor.weights[0] + actor.weights[1] >= actor.handsLeft - 1) {
                        if ((lead = findStraight(seat, (byte) 7)) == null) {
                            lead = findStraight(seat, (byte) 6);
                        }
                        if (lead != null) {
                            break choose;
                        }
                    }
                    // A calm seat with many hands and a low card up to 9 leads its lowest single
                    // or pair, if a high triple or a high card of the same kind still backs it up.
                    if (!actor.aggressive && actor.handsLeft > 3 && actor.lowRank <= 9) {
                        switch (actor.lowSource) {
                            case 1:
                            case 2: {
                                byte[] triple;
                                if ((triple = findSame(seat, (byte) 3)) != null) {
                                    if (comboFor(triple, (byte) 3) >= 13) {
                                        lead = findSame(seat, actor.lowSource);
                                    }
                                } else if (actor.highSource == actor.lowSource && actor.highRank > 13) {
                                    lead = findSame(seat, actor.lowSource);
                                }
                                if (lead == null) {
                                    break;
                                }
                                break choose;
                            }
                            default:
                                break;
                        }
                    }
                }
                // Fallback order: straight, plane, triple with extras, pair chain, triple chain,
                // pair, triple, single, then four with extras (three seats only), rocket, bomb.
                if (lead == null) {
                    lead = findStraight(seat, (byte) 6);
                }
                if (mode == 1) {
                    if (lead == null) {
                        lead = findPlane(seat, (byte) 0);
                    }
                    if (lead == null) {
                        lead = findTripleWith(seat, (byte) 0);
                    }
                } else {
                    if (lead == null) {
                        lead = findPlane(seat, (byte) 10);
                    }
                    if (lead == null) {
                        lead = findTripleWith(seat, (byte) 5);
                    }
                }
                if (lead == null) {
                    lead = findStraight(seat, (byte) 7);
                }
                if (lead == null) {
                    lead = findStraight(seat, (byte) 8);
                }
                if (lead == null) {
                    lead = findSame(seat, (byte) 2);
                }
                if (lead == null) {
                    lead = findSame(seat, (byte) 3);
                }
                if (lead == null) {
                    lead = findSame(seat, (byte) 1);
                }
                if (mode == 1 && lead == null) {
                    lead = findFourWith(seat, (byte) 0);
                }
                if (lead == null) {
                    lead = findRocket(seat);
                }
                if (lead == null) {
                    lead = findBomb(seat);
                }
            }
            picks = lead;
            kind = classifyCombo(picks);
        }
        if (picks != null) {
            if (seat == 0) {
                markSelected(picks);
                return;
            }
            // A computer seat that is guarded out or frozen passes, whatever it found.
            if (guarding && guardIndex != seat || actors[seat].frozen) {
                passTurn(seat);
                return;
            }
            if (canBeatLast(picks, kind)) {
                playCombo(seat, picks, kind);
                return;
            }
            passTurn(seat);
            return;
        }
        // The human seat does not pass automatically when no hint is found.
        if (seat != 0) {
            passTurn(seat);
        }
    }

    // 从指定张数的牌组中取一组点数大于 above 的牌
    private byte[] findGroup(byte seat, int size, int need, int above, boolean fromTop) {
        // Takes a group of size cards ranked above the given rank from matrix[size - 1]. need is
        // the group size, so offset is its last position.
        byte[] found = null;
        int offset = need - 1;
        byte[] group = actors[seat].matrix[size - 1];
        if (group != null) {
            // From the low end, steps up one group at a time to the first one above the rank.
            // Example: pairs K K 9 9 5 5 above 8 return 9 9, and a second human hint returns K K.
            if (!fromTop) {
                int skip = 0;
                int start = group.length - 1;
                for (int i = start; i >= offset; i -= size) {
                    if (cardRank(group[i]) > above) {
                        start = i;
                        break;
                    }
                }
                // 玩家反复提示时依次给出更大的牌
                if (seat == 0) {
                    // Past the top group the hint wraps to the lowest group again.
                    if (cursorOffset * size + offset > start) {
                        cursorOffset = 0;
                    }
                    skip = cursorOffset;
                }
                for (int i = start - skip * size; i >= offset; i -= size) {
                    if (cardRank(group[i]) > above) {
                        found = new byte[size];
                        for (int j = 0; j < found.length; j++) {
                            found[j] = group[i - j];
                        }
                        return found;
                    }
                }
                return found;
            }
            // fromTop (aggressive) takes the highest group only, if it beats the rank.
            if (cardRank(group[0]) > above) {
                found = new byte[size];
                for (int j = 0; j < found.length; j++) {
                    found[j] = group[j];
                }
                return found;
            }
        }
        return found;
    }

    // 找顺子、连对或连续三张；length 为 0 时取最长的一段
    private byte[] findChain(byte seat, int width, int length, int above) {
        // Width 1, 2 or 3 picks the chain row. With length 0 it leads a chain; otherwise it
        // answers the table's chain.
        byte[] found = null;
        byte[] row = actors[seat].grid[width - 1];
        if (length == 0) {
            int first = 0;
            int run = 0;
            int limit = 0;
            // Shortest leads: five singles, three pairs, two triples. Scanning from low ranks, it
            // returns the first run longer than that, or the run reaching the top rank, with low
            // cards first.
            if (width == 1) {
                limit = 4;
            } else if (width == 2) {
                limit = 2;
            } else if (width == 3) {
                limit = 1;
            }
            for (int rank = 0; rank < 12; rank++) {
                if (row[rank] > 0) {
                    if (run == 0) {
                        first = rank;
                    }
                    run++;
                } else {
                    if (run > limit) {
                        break;
                    }
                    first = 0;
                    run = 0;
                }
            }
            if (run > 1) {
                found = new byte[run * width];
                for (int rank = first; rank < first + run; rank++) {
                    for (int c = 0; c < width; c++) {
                        found[(rank - first) * width + c] = findCard(seat, rank + 3, c);
                    }
                }
                return found;
            }
            return found;
        }
        int top = 0;
        boolean matched = false;
        // Answers a chain topped at rank above. From the next rank up, it takes the first top rank
        // with length / width filled entries ending there, and returns cards top first.
        if (above < 14) {
            for (int rank = above - 3 + 1; rank < 12; rank++) {
                int run = 0;
                if (row[rank] > 0) {
                    top = rank;
                    run++;
                    for (int back = length / width - 1; back > 0; back--) {
                        if (row[rank - back] > 0) {
                            run++;
                        }
                    }
                    if (run * width == length) {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                found = new byte[length];
                for (int i = 0; i < length / width; i++) {
                    for (int c = 0; c < width; c++) {
                        found[i * width + c] = findCard(seat, top + 3 - i, c);
                    }
                }
                return found;
            }
            return found;
        }
        return found;
    }

    private byte[] findSame(byte seat, byte size) {
        byte[] found = null;
        // Only when shouldPlay agrees and the seat has such a group.
        if (shouldPlay(seat) && actors[seat].matrix[size - 1] != null) {
            if (comboOwner == -1) {
                found = findGroup(seat, size, size, 0, actors[seat].aggressive);
            } else {
                found = findGroup(seat, size, size, lastStrength, actors[seat].aggressive);
                // A calm seat keeps single jokers that form a rocket, and does not spend a pair of
                // 2s on a weak combo while most of its hand is singles.
                if (!actors[seat].aggressive || actors[seat].handsLeft < 3) {
                    if (actors[seat].hasRocket && size == 1 && found != null && (cardRank(found[0]) == 16 || cardRank(found[0]) == 17)) {
                        found = null;
                    }
                    if (found != null && size == 2 && cardRank(found[0]) == 15 && lastStrength < 13 && actors[seat].singles > actors[seat].handsLeft >> 1) {
                        found = null;
                    }
                }
            }
        }
        return found;
    }

    private byte[] findStraight(byte seat, byte kind) {
        byte[] found = null;
        if (shouldPlay(seat)) {
            // Kind 6, 7 or 8 selects width 1, 2 or 3.
            int width = kind - 5;
            if (comboOwner == -1) {
                found = findChain(seat, width, 0, 0);
            } else {
                found = findChain(seat, width, lastCombo.length, lastStrength);
            }
        }
        return found;
    }

    // 三带一或三带二
    private byte[] findTripleWith(byte seat, byte kind) {
        byte[] found = null;
        if (shouldPlay(seat)) {
            cursorOffset = 0;
            byte[] extra = null;
            byte[] triple;
            // Leading: lowest triple plus the lower of the lowest single and lowest pair, a single
            // on a tie.
            if (comboOwner == -1) {
                if ((triple = findGroup(seat, 3, 3, 0, false)) != null) {
                    byte[] single = findGroup(seat, 1, 1, 0, false);
                    byte[] pair = findGroup(seat, 2, 2, 0, false);
                    if (single != null && pair != null) {
                        if (comboFor(single, (byte) 1) <= comboFor(pair, (byte) 2)) {
                            extra = single;
                        } else {
                            extra = pair;
                        }
                    } else if (single != null) {
                        extra = single;
                    } else if (pair != null) {
                        extra = pair;
                    }
                }
            } else if ((triple = findGroup(seat, 3, 3, lastStrength, actors[seat].aggressive)) != null) {
                // Following: kind 4 adds a single, kind 5 a pair.
                int width = kind - 3;
                extra = findGroup(seat, width, width, 0, false);
            }
            if (extra != null) {
                found = new byte[triple.length + extra.length];
                for (int i = 0; i < found.length; i++) {
                    if (i < triple.length) {
                        found[i] = triple[i];
                    } else {
                        found[i] = extra[i - triple.length];
                    }
                }
                // A calm seat keeps triples of rank 15 and up, and of 14 against a combo below 9.
                if (!actors[seat].aggressive && lastStrength < 13) {
                    if (cardRank(found[0]) >= 15) {
                        found = null;
                    } else if (cardRank(found[0]) >= 14 && lastStrength < 9) {
                        found = null;
                    }
                }
            }
        }
        byte combo;
        // Four seats drop anything that is not a valid combo there; triple with single is among
        // those.
        if (mode == 2 && ((combo = classifyCombo(found)) == 0 || combo == 4)) {
            found = null;
        }
        return found;
    }

    // 飞机带翅膀
    private byte[] findPlane(byte seat, byte kind) {
        byte[] found = null;
        if (shouldPlay(seat)) {
            cursorOffset = 0;
            byte[] wings = null;
            byte[] body;
            // Following: the body length is the table length minus the wing cards. Example: 7 7 7
            // 6 6 6 4 3 has two triples, so a six-card body plus two single wings.
            if (comboOwner != -1) {
                int width = kind - 8;
                int triples = 0;
                for (int i = 0; i < lastCombo.length - 2; i++) {
                    if (cardRank(lastCombo[i]) == cardRank(lastCombo[i + 2])) {
                        triples++;
                    }
                }
                if ((body = findChain(seat, 3, lastCombo.length - triples * width, lastStrength)) != null) {
                    int chainLength = body.length / 3;
                    byte[] group = actors[seat].matrix[width - 1];
                    if (group != null && group.length >= chainLength * width) {
                        wings = new byte[chainLength * width];
                        for (int i = 0; i < wings.length; i++) {
                            int from = group.length - chainLength * width + i;
                            wings[i] = group[from];
                        }
                    }
                }
            } else if ((body = findChain(seat, 3, 0, 0)) != null) {
                int chainLength = body.length / 3;
                // Leading: the lowest matching singles or pairs, whichever set tops out lower,
                // singles on a tie.
                byte[][] options = new byte[2][];
                for (int w = 0; w < 2; w++) {
                    byte[] group = actors[seat].matrix[w];
                    if (group != null && group.length >= chainLength * (w + 1)) {
                        options[w] = new byte[chainLength * (w + 1)];
                        for (int i = 0; i < options[w].length; i++) {
                            int from = group.length - chainLength * (w + 1) + i;
                            options[w][i] = group[from];
                        }
                    }
                }
                if (options[0] != null && options[1] != null) {
                    if (comboFor(options[0], (byte) 0) <= comboFor(options[1], (byte) 0)) {
                        wings = options[0];
                    } else {
                        wings = options[1];
                    }
                } else if (options[0] != null) {
                    wings = options[0];
                } else if (options[1] != null) {
                    wings = options[1];
                }
            }
            if (wings != null) {
                found = new byte[body.length + wings.length];
                for (int i = 0; i < found.length; i++) {
                    if (i < body.length) {
                        found[i] = body[i];
                    } else {
                        found[i] = wings[i - body.length];
                    }
                }
            }
        }
        byte combo;
        // Four seats drop invalid planes, including single wings.
        if (mode == 2 && ((combo = classifyCombo(found)) == 0 || combo == 9)) {
            found = null;
        }
        return found;
    }

    // 四带二
    private byte[] findFourWith(byte seat, byte kind) {
        // Four with extras exists only in three-seat play.
        if (mode == 2) {
            return null;
        }
        byte[] found = null;
        if (shouldPlay(seat)) {
            cursorOffset = 0;
            byte[] wings = null;
            byte[] four;
            if (comboOwner == -1) {
                if ((four = findGroup(seat, 4, 4, 0, false)) != null) {
                    byte[][] options = new byte[2][];
                    for (int w = 0; w < 2; w++) {
                        byte[] group = actors[seat].matrix[w];
                        // Leading: the lowest four plus either the two lowest singles or the two
                        // lowest pairs, chosen by comparing card codes.
                        if (group != null && group.length >= w + 1 << 1) {
                            options[w] = new byte[w + 1 << 1];
                            for (int i = 0; i < options[w].length; i++) {
                                int from = group.length - 1 - i;
                                options[w][i] = group[from];
                            }
                        }
                    }
                    if (options[0] != null && options[1] != null) {
                        if (options[0][0] + options[0][1] <= options[1][0] + options[1][2]) {
                            wings = options[0];
                        } else {
                            wings = options[1];
                        }
                    } else if (options[0] != null) {
                        wings = options[0];
                    } else if (options[1] != null) {
                        wings = options[1];
                    }
                }
            } else if ((four = findGroup(seat, 4, 4, lastStrength, actors[seat].aggressive)) != null) {
                // Following: kind 11 adds two singles, kind 12 two pairs, each from the low end.
                int width = kind - 10;
                byte[] group = actors[seat].matrix[width - 1];
                if (group != null && group.length >= width << 1) {
                    wings = new byte[width << 1];
                    for (int i = 0; i < wings.length; i++) {
                        int from = group.length - 1 - i;
                        wings[i] = group[from];
                    }
                }
            }
            if (wings != null) {
                found = new byte[four.length + wings.length];
                for (int i = 0; i < found.length; i++) {
                    if (i < four.length) {
                        found[i] = four[i];
                    } else {
                        found[i] = wings[i - four.length];
                    }
                }
                if (!actors[seat].aggressive && lastStrength < 13) {
                    if (cardRank(found[0]) >= 15) {
                        return null;
                    }
                    if (cardRank(found[0]) >= 14 && lastStrength < 9) {
                        return null;
                    }
                }
                return found;
            }
        }
        return found;
    }

    // 炸弹；四人局还可用五到八张的炸弹
    private byte[] findBomb(byte seat) {
        byte[] found;
        // Against a bomb it needs a higher four; otherwise any four.
        if (comboOwner != -1 && lastKind == 13) {
            found = findGroup(seat, 4, 4, lastStrength, actors[seat].aggressive);
        } else {
            found = findGroup(seat, 4, 4, 0, false);
        }
        // Four seats turn down a four against a longer bomb. They then look for five to eight of a
        // rank that beats the table; a later, larger size overwrites an earlier find.
        if (mode == 2) {
            if (found != null && lastCombo != null && lastKind == 13 && found.length < lastCombo.length) {
                found = null;
            }
            if (found == null) {
                int bombRank = -1;
                for (int size = 5; size <= 8; size++) {
                    if (comboOwner == -1 || lastCombo != null && lastKind != 14) {
                        for (int rank = 0; rank < actors[seat].counters.length; rank++) {
                            if (actors[seat].counters[rank] == size && (lastKind != 13 || size > lastCombo.length || size == lastCombo.length && rank + 3 > lastStrength)) {
                                bombRank = rank;
                                found = new byte[size];
                                break;
                            }
                        }
                    }
                }
                if (found != null && bombRank != -1) {
                    for (int i = 0; i < found.length; i++) {
                        found[i] = findCard(seat, bombRank + 3, i);
                    }
                    return found;
                }
                return found;
            }
        }
        return found;
    }

    // 王炸
    private byte[] findRocket(byte seat) {
        byte[] found = null;
        // Takes the first two or four cards, which are the jokers after evaluateHand sorts the
        // hand descending.
        if (actors[seat].hasRocket) {
            if (mode == 1) {
                found = new byte[2];
            } else {
                found = new byte[4];
            }
            for (int i = 0; i < found.length; i++) {
                found[i] = actors[seat].cards[i];
            }
            return found;
        }
        return found;
    }

    public final void buildTextPanel(byte panel) {
        // Panels: 1 story and controls, 2 about, 3 level intro, 4 human skill descriptions, 5 six
        // help pages, 6 eighteen character bios, 7 a random tip, 8 and 9 fixed notices, 10
        // nothing.
        switch (panel) {
            case 1:
                textX = 14;
                textY = 63;
                textPadX = 14;
                textPadY = 63;
                // 240 - 2 × 14 = 212 pixels wide.
                textWidth = 240 - (textPadX << 1);
                textHeight = 224;
                textCount = 2;
                textBlocks = null;
                textBlocks = new String[textCount][];
                textBlocks[0] = DialogUi.wrapText(GameText.storyText, GraphicsUtil.defaultFont, textWidth);
                textBlocks[1] = DialogUi.wrapText(GameText.controlsText, GraphicsUtil.defaultFont, textWidth);
                return;
            case 2:
                textX = 14;
                textY = 63;
                textPadX = 14;
                textPadY = 63;
                textWidth = 240 - (textPadX << 1);
                textHeight = 224;
                textCount = 1;
                textBlocks = null;
                textBlocks = new String[textCount][];
                textBlocks[0] = DialogUi.wrapText(GameText.aboutText, GraphicsUtil.defaultFont, textWidth);
                return;
            case 3: {
                textX = 31;
                textY = 125;
                textPadX = 30;
                textPadY = 90;
                textWidth = 150;
                textHeight = 70;
                textCount = 1;
                // Lines that fit the 70-pixel box, for example 4 with a 16-pixel font.
                lineCount = (byte) (textHeight / GraphicsUtil.fontHeight);
                String intros = GameText.stageIntros;
                textBlocks = null;
                textBlocks = new String[textCount][];
                textBlocks[0] = DialogUi.wrapText(GraphicsUtil.substringBetween(intros, new StringBuffer("[").append(level).append("]").toString(), "!!", 0), GraphicsUtil.defaultFont,
                        textWidth);
                return;
            }
            case 4:
                textX = 74;
                textY = 270;
                textPadX = 73;
                textPadY = 240;
                textWidth = 136;
                textHeight = 60;
                textCount = (byte) actors[0].skills.length;
                lineCount = (byte) (textHeight / GraphicsUtil.fontHeight);
                textBlocks = null;
                textBlocks = new String[textCount][];
                for (int i = 0; i < textCount; i++) {
                    // Descriptions are split on ^ and indexed by skill kind minus 1.
                    textBlocks[i] = DialogUi.wrapText(PayCodes.splitString(GameText.skillDescriptions, "^")[actors[0].skills[i] - 1], GraphicsUtil.defaultFont, textWidth);
                }
                return;
            case 5: {
                textX = 51;
                textY = 233;
                textPadX = 50;
                textPadY = 205;
                textWidth = 150;
                textHeight = 55;
                textCount = 6;
                lineCount = (byte) (textHeight / GraphicsUtil.fontHeight);
                String help = GameText.helpText;
                textBlocks = null;
                textBlocks = new String[textCount][];
                textBlocks[0] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Card1]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                textBlocks[1] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Card2]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                textBlocks[2] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Game1]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                textBlocks[3] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Game2]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                textBlocks[4] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Save1]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                textBlocks[5] = DialogUi.wrapText(GraphicsUtil.substringBetween(help, "[Save2]", "\n", 0), GraphicsUtil.defaultFont, textWidth);
                return;
            }
            case 6: {
                textX = 50;
                textY = 270;
                textPadX = 50;
                textPadY = 242;
                textWidth = 150;
                textHeight = 55;
                textCount = 18;
                lineCount = (byte) (textHeight / GraphicsUtil.fontHeight);
                String bios = GameText.characterBios;
                textBlocks = null;
                textBlocks = new String[textCount][];
                for (int i = 0; i < textCount; i++) {
                    textBlocks[i] = DialogUi.wrapText(GraphicsUtil.substringBetween(bios, new StringBuffer("[").append(i).append("]").toString(), "\n", 0),
                            GraphicsUtil.defaultFont, textWidth);
                }
                return;
            }
            case 7:
                textX = 0;
                textY = 0;
                textPadX = 0;
                textPadY = 0;
                textWidth = 150;
                textHeight = 0;
                textCount = 1;
                textBlocks = null;
                textBlocks = new String[textCount][];
                for (int i = 0; i < textCount; i++) {
                    // Picks one of the first 11 tips.
                    textBlocks[i] = DialogUi.wrapText(PayCodes.splitString(GameText.loadingTips, "^")[GraphicsUtil.randomInt(11)], GraphicsUtil.defaultFont, textWidth);
                }
                return;
            case 8:
                textBlocks = null;
                textBlocks = new String[1][];
                textBlocks[0] = DialogUi.wrapText("关闭声音运行将更加流畅", GraphicsUtil.defaultFont, 220);
                return;
            case 9:
                textBlocks = null;
                textBlocks = new String[1][];
                textBlocks[0] = DialogUi.wrapText("将覆盖原有记录，是否继续？", GraphicsUtil.defaultFont, 220);
                break;
            case 10:
                return;
            default:
                break;
        }
    }

    public final void clearTextPanel() {
        // Empties the current text panel and resets the menu selection.
        textX = 0;
        textY = 0;
        textWidth = 0;
        textHeight = 0;
        textCount = 0;
        selectedMenu = 0;
        lineCount = 0;
        if (textBlocks != null) {
            for (int i = 0; i < textBlocks.length; i++) {
                if (textBlocks[i] != null) {
                    for (int j = 0; j < textBlocks[i].length; j++) {
                        textBlocks[i][j] = null;
                    }
                }
            }
            textBlocks = null;
        }
    }

    public final void loadSfx() {
        // Loads the bomb sound once and prefetches it to play a single time; later calls reuse it.
        try {
            if (sfxPlayer != null) {
                return;
            }
            (sfxPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound_bomb.wav"), "audio/x-wav")).prefetch();
            sfxPlayer.setLoopCount(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSfx() {
        // Plays only with sound on and the effect loaded; a media error is printed and ignored.
        if (soundEnabled && sfxPlayer != null) {
            try {
                sfxPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseSfx() {
        // Frees the effect player so loadSfx can create it again.
        if (sfxPlayer != null) {
            sfxPlayer.close();
            sfxPlayer = null;
        }
    }

    public final void loadMusic(byte id) {
        // soundId is updated even when a player already exists, in which case nothing loads:
        // releaseMusic must run before another track.
        soundId = id;
        try {
            if (musicPlayer != null) {
                return;
            }
            String path = null;
            String type = null;
            int loops = 0;
            // Id 1 is the main theme, looped forever; 2 and 3 play once.
            switch (id) {
                case 1:
                    path = "/music_main.mid";
                    type = "audio/midi";
                    loops = -1;
                    break;
                case 2:
                    path = "/sound_attack.wav";
                    type = "audio/x-wav";
                    loops = 1;
                    break;
                case 3:
                    path = "/sound1.mid";
                    type = "audio/midi";
                    loops = 1;
                    break;
                default:
                    break;
            }
            (musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), type)).prefetch();
            if (loops != -1) {
                return;
            }
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startMusic() {
        // Starts only with sound on and a loaded track.
        if (soundEnabled && musicPlayer != null) {
            try {
                musicPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopMusic() {
        // Any failure, including no track loaded, is ignored.
        try {
            musicPlayer.stop();
        } catch (Exception e) {
        }
    }

    public static void releaseMusic() {
        // Closes and drops the music player so loadMusic can load a new track.
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
        soundId = 0;
    }

    public final void setupGame(byte setupKind) {
        // Kind 1: settings defaults. Kind 2: campaign progress and the stage table. Kind 3:
        // free-play statistics.
        switch (setupKind) {
            case 1:
                soundEnabled = false;
                chatterOn = true;
                hintsOn = false;
                skillsOn = true;
                mode = 1;
                playStyle = 1;
                return;
            case 2:
                battleReady = true;
                unlocked = new boolean[10];
                skillUnlocked = new boolean[4];
                for (int i = 0; i < skillUnlocked.length; i++) {
                    skillUnlocked[i] = true;
                }
                for (int i = 0; i < unlocked.length; i++) {
                    unlocked[i] = false;
                }
                // The first five stages get map positions, rival scores from 30 to 200, fixed
                // rival ids 2 to 11 and a multiplier of 2 on the fifth; the last three keep
                // FrameInfo's own values.
                stages = new FrameInfo[8];
                for (int i = 0; i < stages.length; i++) {
                    stages[i] = new FrameInfo();
                    FrameInfo tile = stages[i];
                    switch (i + 1) {
                        case 1:
                            tile.mapX = 165;
                            tile.mapY = 20;
                            tile.rivalScore = 30;
                            tile.baseMultiplier = 1;
                            tile.firstRival = 2;
                            tile.secondRival = 3;
                            break;
                        case 2:
                            tile.mapX = 176;
                            tile.mapY = 91;
                            tile.rivalScore = 50;
                            tile.baseMultiplier = 1;
                            tile.firstRival = 4;
                            tile.secondRival = 5;
                            break;
                        case 3:
                            tile.mapX = 104;
                            tile.mapY = 156;
                            tile.rivalScore = 75;
                            tile.baseMultiplier = 1;
                            tile.firstRival = 6;
                            tile.secondRival = 7;
                            break;
                        case 4:
                            tile.mapX = 186;
                            tile.mapY = 224;
                            tile.rivalScore = 100;
                            tile.baseMultiplier = 1;
                            tile.firstRival = 8;
                            tile.secondRival = 9;
                            break;
                        case 5:
                            tile.mapX = 1;
                            tile.mapY = 35;
                            tile.rivalScore = 200;
                            tile.baseMultiplier = 2;
                            tile.firstRival = 10;
                            tile.secondRival = 11;
                            break;
                        default:
                            break;
                    }
                    tile.visited = false;
                }
                // A fresh campaign starts at level 1 with 30 points. Rivals start from the first
                // stage's score.
                level = 1;
                displayScore = 30;
                lastWinner = 0;
                lastWinnerScore = stages[0].rivalScore;
                resultShown = false;
                return;
            case 3:
                bestScores = new int[11];
                winCounts = new int[11];
                lossCounts = new int[11];
                for (int i = 0; i < bestScores.length; i++) {
                    bestScores[i] = 0;
                    winCounts[i] = 0;
                    lossCounts[i] = 0;
                }
                break;
            default:
                break;
        }
    }

    private static RecordStore openStore(String name) {
        // Record store names are limited to 32 characters, so longer names return null.
        if (name.length() > 32) {
            return null;
        }
        try {
            RecordStore recordStore;
            // A new store gets one record holding only -1, so record 1 always exists; loadData
            // treats a first byte of -1 as nothing saved.
            if ((recordStore = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                byte[] empty = {-1};
                recordStore.addRecord(empty, 0, empty.length);
            }
            return recordStore;
        } catch (Exception e) {
            return null;
        }
    }

    public final void saveData(byte slot) {
        // Every slot writes to record 1, and any failure abandons the save silently.
        switch (slot) {
            case 1:
                store = openStore("dataAlways");
                if (store != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    try {
                        out.writeBoolean(chatterOn);
                        out.writeBoolean(hintsOn);
                        out.writeBoolean(skillsOn);
                        out.close();
                        byte[] data = bytes.toByteArray();
                        store.setRecord(1, data, 0, data.length);
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            // Field order here must match loadData(2): ten level flags, four skill flags, score,
            // last winner, winner score, level, stage, eight visited flags, result flag.
            case 2:
                store = openStore("dataMap");
                if (store != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    try {
                        for (int i = 0; i < unlocked.length; i++) {
                            out.writeBoolean(unlocked[i]);
                        }
                        for (int i = 0; i < skillUnlocked.length; i++) {
                            out.writeBoolean(skillUnlocked[i]);
                        }
                        out.writeInt(displayScore);
                        out.writeByte(lastWinner);
                        out.writeInt(lastWinnerScore);
                        out.writeByte(level);
                        out.writeByte(stage);
                        for (int i = 0; i < stages.length; i++) {
                            out.writeBoolean(stages[i].visited);
                        }
                        out.writeBoolean(resultShown);
                        out.close();
                        byte[] data = bytes.toByteArray();
                        store.setRecord(1, data, 0, data.length);
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 3:
                store = openStore("dataFree");
                if (store != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    try {
                        for (int i = 0; i < bestScores.length; i++) {
                            out.writeInt(bestScores[i]);
                            out.writeInt(winCounts[i]);
                            out.writeInt(lossCounts[i]);
                        }
                        out.writeInt(bestStageScore);
                        out.writeInt(bestWinScore);
                        out.close();
                        byte[] data = bytes.toByteArray();
                        store.setRecord(1, data, 0, data.length);
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            // Slot 4 only opens the pay store and keeps it in store.
            case 4:
                store = openStore("dataPay");
                return;
            case 5:
                store = openStore("wlbdata");
                if (store != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    try {
                        out.writeInt(bestStageScore);
                        out.writeInt(bestWinScore);
                        out.close();
                        byte[] data = bytes.toByteArray();
                        store.setRecord(1, data, 0, data.length);
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void loadData(byte slot) {
        // Each slot reads record 1 in the order saveData wrote it; any failure leaves the defaults
        // in place.
        switch (slot) {
            case 1:
                store = openStore("dataAlways");
                if (store != null) {
                    try {
                        byte[] record;
                        // First byte -1 means only the seed record exists, so the defaults stay.
                        if ((record = store.getRecord(1))[0] == -1) {
                            store.closeRecordStore();
                            break;
                        }
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                        chatterOn = in.readBoolean();
                        hintsOn = in.readBoolean();
                        skillsOn = in.readBoolean();
                        in.close();
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 2:
                store = openStore("dataMap");
                if (store != null) {
                    try {
                        byte[] record;
                        if ((record = store.getRecord(1))[0] != -1) {
                            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                            for (int i = 0; i < unlocked.length; i++) {
                                unlocked[i] = in.readBoolean();
                            }
                            for (int i = 0; i < skillUnlocked.length; i++) {
                                skillUnlocked[i] = in.readBoolean();
                            }
                            displayScore = in.readInt();
                            lastWinner = in.readByte();
                            lastWinnerScore = in.readInt();
                            level = in.readByte();
                            stage = in.readByte();
                            for (int i = 0; i < stages.length; i++) {
                                stages[i].visited = in.readBoolean();
                            }
                            resultShown = in.readBoolean();
                            in.close();
                            store.closeRecordStore();
                            return;
                        }
                        store.closeRecordStore();
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 3:
                store = openStore("dataFree");
                if (store != null) {
                    try {
                        byte[] record;
                        if ((record = store.getRecord(1))[0] != -1) {
                            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                            for (int i = 0; i < bestScores.length; i++) {
                                bestScores[i] = in.readInt();
                                winCounts[i] = in.readInt();
                                lossCounts[i] = in.readInt();
                            }
                            bestStageScore = in.readInt();
                            bestWinScore = in.readInt();
                            in.close();
                            store.closeRecordStore();
                            return;
                        }
                        store.closeRecordStore();
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 4:
                store = openStore("dataPay");
                return;
            case 5:
                store = openStore("wlbdata");
                if (store != null) {
                    try {
                        byte[] record;
                        if ((record = store.getRecord(1))[0] == -1) {
                            store.closeRecordStore();
                            break;
                        }
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                        bestStageScore = in.readInt();
                        bestWinScore = in.readInt();
                        in.close();
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void clearEntry() {
        // Clears the stored entry and its bounds.
        entryX = 0;
        entryY = 0;
        entryW = 0;
        entryH = 0;
        hasEntry = false;
        entry = null;
    }
}
