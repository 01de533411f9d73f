/*
 * Runs one table of a bidding card game for three or four seats, in which the top bidder takes the
 * reserved cards and plays against the other seats, with seat 0 as the human player. The host
 * calls update once per frame to apply any restart and any state queued by setState and then
 * advance that state, paint to queue the frame's drawing into DrawQueue and step its animations,
 * and handleKey to route input by state. State 7 runs the pre-deal steps and the deal itself, 0
 * animates the deal, 1 is bidding, 2 is play and 3 shows results; 4, 5 and 6 are overlays that
 * return to 2. Hands, bids, score factors and turn order live in static fields shared with the
 * Player objects. Per-role statistics tables hold item stock, saved tallies and win counts, and
 * saveGame and loadGame copy them to a single record-store record in a fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class DdzGame {
   private CardGameCanvas ui;
   static Random random = new Random();
   static Player[] players;
   /**
    * Per-role rows for three-player tables: column 1 is loaded into multiplier, columns 2 to 7
    * hold the stock of items 0 to 5, columns 8 to 10 the saved tallies of seats 0 to 2, and column
    * 11 the pendingTrigger flag.
    */
   static short[][] statsThree = new short[10][12];
   /**
    * Four-player counterpart of statsThree; the fourth seat's tally takes column 11, so the
    * pendingTrigger flag moves to column 12.
    */
   static short[][] statsFour = new short[10][13];
   /**
    * Per-role rows used when CardGameCanvas.scoreMode is set: column 1 is seat 0's tally, columns
    * 2 and 3 count its wins and losses on side 0, and columns 4 and 5 its wins and losses on any
    * other side.
    */
   static short[][] resultStatsThree = new short[10][6];
   /**
    * Same column layout as resultStatsThree, for four-player tables.
    */
   static short[][] resultStatsFour = new short[10][6];
   /**
    * Stock of the six items, capped at 9 by buyItem and copied into the current stats row on every
    * change.
    */
   static short[] itemCounts = new short[6];
   /**
    * Uses of each item in the current round, cleared by restartGame; item 4 may be used up to five
    * times per round and the others once.
    */
   private static short[] itemUsed = new short[6];
   /**
    * Nonzero lets the pre-deal dialog scripts run at step 0 of state 7; a value of exactly 1 also
    * shows the one-time chat line at step 1, which then sets it to 0 and stores that in the stats
    * row.
    */
   static byte pendingTrigger = 1;
   /**
    * 3 or 4; selects deck size, reserved card count, hand-type rules, score factors and which
    * stats table is read and written.
    */
   static byte playerCount = 4;
   /**
    * Current table state: 7 pre-deal, 0 deal animation, 1 bidding, 2 play, 3 results, 4 skill
    * target menu, 5 chat overlay, 6 status overlay.
    */
   static byte state = 7;
   /**
    * Target queued by setState; update copies it into state at the start of the next frame, so a
    * state change requested mid-frame takes effect in one place.
    */
   private static byte nextState = 7;
   /**
    * Number of bids made in the current bidding round; bidding closes when it reaches playerCount
    * or someone bids 3.
    */
   private static byte dealtCount;
   /**
    * Loaded from column 1 of the stats row; it indexes chatLines at pre-deal step 1 and sets the
    * opponents' restart tally in loadRound.
    */
   static byte multiplier;
   /**
    * Highest bid so far, 0 to 3; after bidding it is the bid factor in settleRound's score.
    */
   static byte maxBid = 0;
   /**
    * Round score factor, starting at 1 and raised by plays of type 1 or 2, by spring and reverse
    * spring, and by item 4.
    */
   private static short baseScore = 1;
   /**
    * Factor shown on screen; it catches up with baseScore when the bonus animation in paint ends,
    * while spring, reverse spring and item 4 set it directly.
    */
   private static short scoreMultiplier = 1;
   /**
    * Seat holding the top bid; startNewRound first sets it to the first bidder so it is defined
    * before any bid.
    */
   private static byte highestBidder;
   /**
    * Next line of the dialog script being run by advanceDialog; reset to 0 when a script finishes
    * or the game restarts.
    */
   private byte cardIndex = 0;
   /**
    * Dialog text per script, read index for index with soundIds.
    */
   static String[][] soundNames;
   /**
    * Per script, the second argument passed to CardGameCanvas.startText with each line; the static
    * block defines eight scripts of 5, 3, 4, 3, 2, 2, 2 and 2 lines.
    */
   private static byte[][] soundIds;
   /**
    * Shuffled card codes 0 to 53, one copy or two; the first 51 (three players) or 100 (four
    * players) are dealt round-robin and the rest go to the landlord.
    */
   private static byte[] deck;
   /**
    * Points indexed by table position 0 to 3, with entry 4 for the central pile; y is measured up
    * from the bottom edge at 208.
    */
   private static short[][] dealPositions;
   /**
    * Number of cards the deal animation has shown so far.
    */
   private int dealIndex = 0;
   /**
    * Random per restart; only dealLimit % playerCount is used, choosing the first bidder, so item
    * 1 sets it to 0 to give seat 0 the first bid.
    */
   private int dealLimit;
   /**
    * Base panel positions per table position, offset by the slide animation in drawPlayers.
    */
   private static short[][] seatCoords;
   /**
    * Bid options for the human as {x, y, bid value}, rebuilt by loadMenuItems.
    */
   private short[][] menuItems;
   /**
    * Shared cursor: the bid option in state 1, the target in state 4, and the pre-deal step
    * counter in state 7; setState and restartGame reset it to 0.
    */
   private static byte menuIndex = 0;
   /**
    * Set from the results screen in score mode; the next update rebuilds the players with their
    * tallies kept and restarts the round.
    */
   private static boolean pendingRestart = false;
   boolean exitRequested;
   public boolean showHints = true;
   /**
    * Where the pass marker is drawn for a seat that is done but put down no cards, per table
    * position, with y measured up from 208.
    */
   private static short[][] readyPositions;
   /**
    * Source regions in image 10 for the nine fanned card-back frames used at table position 2.
    */
   private static short[][] cardFrames;
   /**
    * Source regions in image 11 for the card backs at side positions 1 and 3.
    */
   private static short[][] cardFramesAlt;
   /**
    * true orders hands by card code, highest first; false groups cards by how many share a rank.
    */
   boolean sortByValue;
   private byte currentPlayer;
   /**
    * Reset to null, together with lastPlayer = -1, whenever a fresh lead starts.
    */
   byte[] lastPlayedCards;
   byte lastPlayer;
   /**
    * Set by updateMultiplier when baseScore changes; paint then runs the nine-frame bonus
    * animation.
    */
   private static boolean bonusPending = false;
   private static byte bonusFrame = 0;
   /**
    * Three source regions in image 28 drawn by the bonus animation at frames 6 to 8.
    */
   private static byte[][] idleTicks;
   /**
    * Frame counter that paces bidding and play: update lets the current seat act once it reaches
    * 5, and human key presses reset it.
    */
   private int animStep;
   /**
    * false shows the three-player reserved cards face down; set true once the landlord takes them,
    * so paint shows deck[51] to deck[53] face up.
    */
   private boolean dealing;
   private String[] chatLines;
   private String chatText;
   private int chatLength;
   private int chatTimer;
   /**
    * Card drawn under the chat text, or negative for none.
    */
   private int chatSlot;
   private int chatMode;
   private boolean chatActive;
   /**
    * Frame of the three-frame chat effect; paint advances it and clears chatActive after the last
    * frame.
    */
   private byte chatFrame;
   private static short[][] cardIcons;
   /**
    * Frame counter 0 to 10 of the banner animation in drawBubble.
    */
   public int messageActive;
   public boolean messageShown;
   private String messageText;
   /**
    * Speech bubble next to an opponent: prepareFloatingText fills these fields and paint draws the
    * bubble and counts floatingTimer down.
    */
   private static String floatingText;
   private static int floatingLength;
   private static int floatingTimer;
   private static int floatingWidth;
   private static int floatingHeight;
   private static int lineHeight;
   private static int floatingAlign;
   private static int floatingX;
   private static int floatingY;
   private static String lineBuffer;
   /**
    * Pointer regions in image 29, indexed by the bubble's table position minus 1.
    */
   private static byte[][] floatingIcons;
   /**
    * Seat kinds from CardGameCanvas.seatKinds, kept so a score-mode restart can rebuild the same
    * players.
    */
   private byte[] cardData;
   /**
    * Holds tallies while update recreates the players; four slots cover both table sizes.
    */
   private static int[] savedScores = new int[4];
   private RecordStore recordStore;

   // Shows the next line of the given script; returns false once the script is finished.
   private boolean advanceDialog(int script) {
      // Line cardIndex of the script is shown; after the last line cardIndex wraps to 0, so for a
      // two-line script the first call returns true and the second false.
      CardGameCanvas.startText(soundNames[script][this.cardIndex], soundIds[script][this.cardIndex]);
      ++this.cardIndex;
      if (this.cardIndex == soundNames[script].length) {
         this.cardIndex = 0;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Takes the canvas from CardGameCanvas.instance, which must already be set when a DdzGame is
    * built.
    */
   public DdzGame() {
      short[][] buttonRects = new short[][]{{95, 159, 41, 21}, {145, 159, 41, 21}};
      this.sortByValue = true;
      this.animStep = 0;
      this.chatLines = new String[]{"关羽：我见到生人就会脸红的。", "张飞：不要迷恋哥，哥只是个传说！", "苏乞儿：我比犀利哥更犀利。呜哈哈哈哈哈。", "袁瑛:我家可有御赐的黄金大饭盆的内。", "严老板：扑克牌可谓是家居旅行必备佳品！", "刘小胖：其实我不胖，只是瘦的不明显而已", "花木兰：我跟春哥谁更霸气呢？哦活活活活活活", "韩将军:带兵打牌我样样擅长！", "机器人A ：不要和地球人一般见识~~~", "路人丙：一直被模仿，从未被超越！！！"};
      this.messageActive = 0;
      this.ui = CardGameCanvas.instance;
   }

   /**
    * Restores one role row to its starting values. For a results row, columns 1 onward become 0
    * and column 0 is kept. For a stats row, columns 1 to 7 clear (role 1 keeps 1 in column 1), and
    * the tallies go back to 10, except that seat 2 gets 20 for role 1; the pendingTrigger column
    * is not touched.
    */
   public static void resetStats(boolean forResults, int count, int role) {
      int col;
      if (forResults) {
         if (count == 3) {
            for(col = 1; col < resultStatsThree[role].length; ++col) {
               resultStatsThree[role][col] = 0;
            }
         } else {
            for(col = 1; col < resultStatsFour[role].length; ++col) {
               resultStatsFour[role][col] = 0;
            }
         }
      } else if (count == 3) {
         // Columns 1 to 7 are the multiplier source and the six item stocks, so a reset also
         // empties the stored items.
         for(col = 1; col < 8; ++col) {
            if (role == 1 && col == 1) {
               statsThree[role][col] = 1;
            } else {
               statsThree[role][col] = 0;
            }
         }

         statsThree[role][8] = 10;
         statsThree[role][9] = 10;
         if (role == 1) {
            statsThree[role][10] = 20;
         } else {
            statsThree[role][10] = 10;
         }
      } else {
         for(col = 1; col < 8; ++col) {
            if (role == 1 && col == 1) {
               statsFour[role][col] = 1;
            } else {
               statsFour[role][col] = 0;
            }
         }

         statsFour[role][8] = 10;
         statsFour[role][9] = 10;
         if (role == 1) {
            statsFour[role][10] = 20;
         } else {
            statsFour[role][10] = 10;
         }

         statsFour[role][11] = 10;
      }

   }

   /**
    * Builds one Player per seat from kinds, which needs at least playerCount entries, and sets
    * Player.phase to the seat count.
    */
   private void createPlayers(byte[] kinds) {
      players = new Player[playerCount];

      for(int seat = 0; seat < players.length; ++seat) {
         players[seat] = new Player(this, seat, kinds[seat]);
      }

      Player.phase = playerCount;
   }

   /**
    * Starts a new round on the existing players: a new shuffled deck, empty hands, score factors
    * back to 1, per-round item uses cleared, and state 7 with menuIndex 0, so update replays the
    * pre-deal steps and then deals.
    */
   public final void restartGame() {
      this.cardIndex = 0;
      this.dealing = false;
      floatingTimer = 0;
      // Played-rank counts start fresh, one slot per rank 0 to 14.
      Player.playedRanks = new byte[15];
      // Three players use one 54-card deck; four use two, filled as index % 54 so each code
      // appears twice.
      deck = new byte[playerCount == 3 ? 54 : 108];

      int index;
      for(index = 0; index < players.length; ++index) {
         // 33 rows fit the largest hand, 25 dealt plus 8 extra cards at a four-player table;
         // column 1 raises the card by 5 px per unit in drawHands.
         players[index].hand = new byte[33][2];
         players[index].handSize = 0;
      }

      for(index = 0; index < deck.length; ++index) {
         deck[index] = (byte)(index % 54);
      }

      // Each position swaps with a random position in 0 to 53; >>> 1 clears the sign bit, so the
      // remainder is never negative.
      for(index = 0; index < deck.length; ++index) {
         int other = (random.nextInt() >>> 1) % 54;
         byte card = deck[index];
         deck[index] = deck[other];
         deck[other] = card;
      }

      // Three players give 10 to 39 and four give 25 to 74; for example 25 at a four-player table
      // makes seat 1 the first bidder.
      if (playerCount == 3) {
         this.dealLimit = (random.nextInt() >>> 1) % 30 + 10;
      } else {
         this.dealLimit = (random.nextInt() >>> 1) % 50 + 25;
      }

      baseScore = 1;
      scoreMultiplier = 1;
      this.lastPlayedCards = null;
      this.lastPlayer = -1;

      // Per-seat round state is cleared, and setPlayerRates(index, 1, 1) asks each panel to slide
      // into view showing its number.
      for(index = 0; index < players.length; ++index) {
         players[index].setScreenPos();
         players[index].done = false;
         players[index].frozen = false;
         players[index].discardCount = 0;
         players[index].actionCount = 0;
         players[index].roundScore = 0;
         players[index].cooldown = 0;
         players[index].side = -1;
         players[index].panelStep = 3;
         setPlayerRates(index, 1, 1);
         players[index].gainRate = 1;
         players[index].energy = 0;
      }

      for(index = 0; index < itemUsed.length; ++index) {
         itemUsed[index] = 0;
      }

      // Both state and nextState are set here, so the next update cannot switch back to a stale
      // queued state.
      state = 7;
      nextState = 7;
      menuIndex = 0;
      this.dealIndex = 0;
      this.messageShown = false;
      this.messageActive = 0;
   }

   /**
    * Records a bid from any seat: only a bid above maxBid moves highestBidder, while a pass (0) or
    * a lower bid just marks the seat done. dealtCount counts every bid, and advanceTurn moves on
    * unless bidding has closed.
    */
   public final void makeBid(int seat, int bid) {
      if (bid > maxBid) {
         highestBidder = (byte)seat;
         maxBid = (byte)bid;
      }

      players[seat].shownBid = bid;
      players[seat].done = true;
      ++dealtCount;
      this.advanceTurn();
      // Direction 1 slides this seat's panel into view; content 0 makes it show the bid badge,
      // which update applies only while the panel is hidden.
      setPlayerRates(seat, 1, 0);
      // When the turn reaches the human, the options are rebuilt to offer only bids above the new
      // maxBid.
      if (this.currentPlayer == 0) {
         this.loadMenuItems();
      }

      // The bid text is picked by bid value, so bid must be 0 to 3; the human's own bids get no
      // bubble.
      if (seat != 0) {
         String[] bidTexts = new String[]{"不叫", "1分", "2分", "3分！"};
         prepareFloatingText(bidTexts[bid], players[seat]);
      }
   }

   /**
    * Offers a pass (value 0) plus every bid above maxBid. Options sit 34 px apart and the row
    * moves right 17 px per dropped option to stay centred, so after a bid of 1 the row starts at x
    * 39 instead of 22.
    */
   private void loadMenuItems() {
      switch(maxBid) {
      case 0:
         this.menuItems = new short[][]{{22, 124, 0}, {(short)56, (short)124, 1}, {(short)90, (short)124, 2}, {(short)124, (short)124, 3}};
         break;
      case 1:
         this.menuItems = new short[][]{{39, 124, 0}, {(short)73, (short)124, 2}, {(short)107, (short)124, 3}};
         break;
      case 2:
         this.menuItems = new short[][]{{56, 124, 0}, {(short)90, (short)124, 3}};
      }

   }

   /**
    * Queues the landlord marker for side 0 and each opponent's sliding info panel, then steps each
    * panel's slide by one frame.
    */
   private void drawPlayers(boolean duringDeal) {
      for(int seat = 0; seat < players.length; ++seat) {
         int x = seatCoords[Player.seatTable[playerCount - 3][seat]][0];
         int y = seatCoords[Player.seatTable[playerCount - 3][seat]][1];
         // The side-0 marker uses its second 18 px frame only on frames where frameCounter % 20 is
         // 0.
         if (players[seat].side == 0) {
            DrawQueue.addImageRegion(50, players[seat].screenX - 9, players[seat].screenY, 18 * (GameMIDlet.frameCounter % 20 == 0 ? 1 : 0), 0, 18, 17, 36, (byte)0, 30);
         }

         // Seat 0 has no panel; its information is drawn elsewhere in paint.
         if (seat != 0) {
            // The offset grows with panelStep and pushes the panel off its own edge: left at
            // position 1, up at position 2, right at position 3. At step 3 a position-3 panel
            // moves 12 + 24 = 36 px right.
            switch(Player.seatTable[playerCount - 3][seat]) {
            case 1:
               x += -8 * players[seat].panelStep;
               break;
            case 2:
               y -= 6 * players[seat].panelStep;
               break;
            case 3:
               x += 12 + 8 * players[seat].panelStep;
            }

            DrawQueue.addImage(60, x, y, 20, (byte)0, 100);
            // Content 0 shows the bid badge; otherwise a number, which is the count dealt so far
            // during the deal and the hand size afterwards.
            if (players[seat].panelContent == 0) {
               drawScoreBadge(x, y + 4, players[seat].shownBid, 100);
            } else {
               drawNumber((byte)59, duringDeal ? players[seat].cooldown : players[seat].handSize, x + 4, y + 4, 1, 100, 20);
            }

            // Moves the panel one step per frame: toward 3 while slideDirection is 0, toward 0 otherwise.
            // The clamps keep panelStep in 0..3. At step 3 a position-1 panel sits 24 px further
            // left and a position-2 panel 18 px higher.
            players[seat].panelStep += players[seat].slideDirection == 0 ? 1 : -1;
            players[seat].panelStep = Math.min(3, players[seat].panelStep);
            players[seat].panelStep = Math.max(0, players[seat].panelStep);
         }
      }

      DrawQueue.addImage(88, -56, -16, 20, (byte)0, 100);
   }

   /**
    * Only records the request; update applies it when the panel reaches step 0 or 3, so calling it
    * during a slide does not make the panel jump.
    */
   private static void setPlayerRates(int seat, int rateB, int rateC) {
      players[seat].requestedDirection = rateB;
      players[seat].requestedPanel = rateC;
   }

   /**
    * Image 8 holds 23 px cells, one per bid value, so a bid of 2 reads from x 46.
    */
   private static void drawScoreBadge(int x, int y, int score, int layer) {
      DrawQueue.addImageRegion(8, x, y, score * 23, 0, 23, 9, 20, (byte)0, layer);
   }

   /**
    * Ends the deal: lays out and sorts every hand, then opens bidding with seat dealLimit %
    * playerCount as both first bidder and provisional highestBidder; if everyone passes, maxBid
    * stays 0 and update restarts the round.
    */
   private void startNewRound() {
      int seat;
      for(seat = 0; seat < players.length; ++seat) {
         players[seat].layoutHand(players[seat].handSize);
         this.sortCards(players[seat]);
      }

      maxBid = 0;
      highestBidder = (byte)(this.dealLimit % playerCount);
      this.currentPlayer = highestBidder;
      dealtCount = 0;
      setState((byte)1);
      this.loadMenuItems();

      // Direction 0 slides every opponent panel out of view, and content 0 makes each show its bid
      // badge once it is hidden.
      for(seat = 0; seat < players.length; ++seat) {
         setPlayerRates(seat, 0, 0);
      }

   }

   /**
    * Routes one key press by the current state. In states 1 and 2 the human's keys count only on
    * seat 0's turn and while that phase is still open; keys not listed fall through with no
    * effect.
    */
   public final void handleKey(int key) {
      switch(state) {
      // Any key skips the rest of the deal animation and opens bidding.
      case 0:
         this.startNewRound();
         return;
      case 1:
         // Same guard as advanceTurn uses: once every seat has bid or someone has bid 3, input is
         // ignored until update closes bidding.
         if (this.currentPlayer == 0 && dealtCount != playerCount && maxBid != 3) {
            switch(key) {
            case -6:
            case -5:
            case 103:
               this.makeBid(0, this.menuItems[menuIndex][2]);
               break;
            case -4:
            case 104:
               menuIndex = (byte)Math.min(menuIndex + 1, this.menuItems.length - 1);
               break;
            case -3:
            case 102:
               menuIndex = (byte)Math.max(menuIndex - 1, 0);
            }

            // Resetting animStep restarts the frame delay before update lets the next seat act.
            this.animStep = 0;
            return;
         }
         break;
      case 2:
         // Play input goes to seat 0's Player only while no hand is empty, that is, before anyone
         // has won the round.
         if (this.currentPlayer == 0 && findEmptySeat() == -1) {
            players[0].handleKey(key);
            this.animStep = 0;
            return;
         }
         break;
      case 3:
         // -7 leaves to screen 21. The confirm keys set the busy flags and then either queue a
         // score-mode restart, leave to screen 21, or open UnlockFlow item 3 while
         // UnlockFlow.bought is false.
         switch(key) {
         case -7:
            CardGameCanvas.setScreen((byte)21);
            this.exitRequested = true;
            return;
         case -6:
         case -5:
         case 103:
            // loadRound checks these same two flags before it opens the unlock flow.
            CardGameCanvas.busy = true;
            CardGameCanvas.restartRequested = false;
            if (UnlockFlow.bought) {
               if (CardGameCanvas.scoreMode) {
                  pendingRestart = true;
               } else {
                  CardGameCanvas.setScreen((byte)21);
                  this.exitRequested = false;
               }
            } else {
               UnlockFlow.openItem(3);
            }

            return;
         default:
            return;
         }
      case 4:
         // The target list holds only opponents, so entry menuIndex names seat menuIndex + 1; a
         // chosen skill spends all of seat 0's energy.
         switch(key) {
         case -7:
         case 117:
            setState((byte)2);
            return;
         case -6:
         case -5:
         case 103:
            players[0].useSkill(players[0].kind, menuIndex + 1);
            players[0].energy = 0;
            return;
         case -2:
         case 98:
            menuIndex = (byte)Math.min(menuIndex + 1, players.length - 2);
            return;
         case -1:
         case 116:
            menuIndex = (byte)Math.max(menuIndex - 1, 0);
            return;
         default:
            return;
         }
      case 5:
         // Any of these keys ends the chat overlay early; paint also ends it after its timer runs
         // out.
         switch(key) {
         case -7:
         case -6:
         case -5:
         case 103:
            setState((byte)2);
            return;
         default:
            return;
         }
      case 6:
         // -7 closes the overlay and releases image 74, which drawStatusBar draws.
         switch(key) {
         case -7:
            setState((byte)2);
            DrawQueue.clearImage(74);
         default:
            return;
         }
      case 7:
         return;
      default:
      }
   }

   /**
    * Queues the whole frame into DrawQueue and also advances the frame-driven animations (bonus,
    * speech bubble, chat effect, banner, deal), so it must run once per frame for them to
    * progress.
    */
   public final void paint() {
      short[] backgrounds = new short[]{2, 3, 4};
      DrawQueue.addImage(backgrounds[CardGameCanvas.roomIndex], 0, 0, 20, (byte)0, 0);
      short[] tables = new short[]{17, 18, 19};
      DrawQueue.addImage(tables[CardGameCanvas.tableShapeIndex], 0, 208, 36, (byte)0, 0);
      DrawQueue.addImageRegion(44, 2, 0, 27 * players[0].kind, 0, 27, 33, 20, (byte)0, 100);
      DrawQueue.addImageRegion(62, 0, 0, 0, 7, 67, 33, 20, (byte)0, 100);
      // Energy bar width is energy × 8 px (shifted left 5, then divided by 4), so energy 3 draws
      // 24 px.
      DrawQueue.addImageRegion(62, 32, 2, 0, 0, (players[0].energy << 5) / 4, 7, 20, (byte)0, 100);
      DrawQueue.addImage(82, 160, 0, 20, (byte)0, 100);
      drawNumber((byte)59, maxBid, 188, 3, 0, 100, 20);
      drawNumber((byte)59, scoreMultiplier, 188, 16, 0, 100, 20);
      // Only three-player tables show the three reserved cards: face down during bidding, then
      // deck[51] to deck[53] face up once the landlord has taken them.
      if (playerCount == 3) {
         DrawQueue.addImage(42, 67, 0, 20, (byte)0, 100);

         for(int card = 0; card < 3; ++card) {
            if (this.dealing) {
               drawCard(68 + card * 21, 1, deck[card + 51], 100, 20);
            } else {
               DrawQueue.addImageRegion(13, 68 + card * 21, 1, 40, 0, 20, 28, 20, (byte)0, 100);
            }
         }
      }

      int bonusY = 16;
      int bonusX = 186;
      // bonusFrame counts 0 to 8 over nine frames; frames 6 to 8 each draw one burst image, and on
      // reaching 9 the displayed scoreMultiplier catches up with baseScore.
      if (bonusPending) {
         if (bonusFrame > 5 && bonusFrame < 9) {
            byte[] offsetX = new byte[]{0, -5, -4};
            byte[] offsetY = new byte[]{0, -4, -5};
            DrawQueue.addImageBytes(28, 186 + offsetX[bonusFrame - 6], 16 + offsetY[bonusFrame - 6], idleTicks[bonusFrame - 6], 20, (byte)0, 101);
         }

         ++bonusFrame;
         if (bonusFrame == 9) {
            bonusPending = false;
            bonusFrame = 0;
            scoreMultiplier = baseScore;
         }
      }

      // The bubble shows for floatingTimer frames, 10 after prepareFloatingText, unless hints are
      // off or a chat is open or queued; while hidden the timer does not count down.
      if (this.showHints && state != 5 && nextState != 5 && floatingTimer > 0) {
         --floatingTimer;
         int boxX = floatingX;
         int boxY = floatingY;
         int boxWidth = floatingWidth;
         int boxHeight = floatingHeight;
         int align = floatingAlign;
         DrawQueue.addRoundRect((byte)0, boxX, boxY, boxWidth, boxHeight, 10, 10, true, 20, 11626764, 100);
         DrawQueue.addRoundRect((byte)0, boxX, boxY, boxWidth, boxHeight, 10, 10, false, 20, 16773995, 100);
         int tipX = 0;
         int tipY = 0;
         // The pointer sits on the bubble's left edge for position 1, at the top centre for
         // position 2 and on the right edge for position 3.
         switch(align) {
         case 1:
            tipX = -4;
            tipY = 5;
            break;
         case 2:
            tipX = boxWidth / 2 - 4;
            tipY = -4;
            break;
         case 3:
            tipX = boxWidth;
            tipY = 5;
         }

         DrawQueue.addImageBytes(29, boxX + tipX, boxY + tipY, floatingIcons[align - 1], 20, (byte)0, 100);
         // Text wraps every 5 characters, matching the box height set by prepareFloatingText, so 7
         // characters print as lines of 5 and 2; the do-while draws at least one line.
         int start = 0;
         int line = 0;
         int end;
         do {
            end = Math.min(start + 5, floatingLength);
            lineBuffer = floatingText.substring(start, end);
            DrawQueue.addText((byte)4, lineBuffer, floatingX + 2, floatingY + line * lineHeight + 2, 20, 16777215, 100);
            start = end;
            ++line;
         } while(end < floatingLength);
      }

      // chatMode is always 2 once startChatMode runs, which gives three frames; each frame picks a
      // parts table and draws its entries five values at a time.
      if (this.chatActive) {
         byte[] frames = null;
         switch(this.chatMode) {
         case 2: {
            frames = new byte[]{0, 1, 2};
            byte[] frameOffsetX = new byte[]{0, -4, 3};
            byte[] frameOffsetY = new byte[]{0, 13, 4};
            byte pattern = frames[this.chatFrame];
            int baseX = 71 + frameOffsetX[this.chatFrame];
            int baseY = 144 + frameOffsetY[this.chatFrame];
            byte[] parts = null;
            switch(pattern) {
            case 0:
               parts = new byte[]{1, 0, -36, 38, 0, 1, 36, -36, 2, 1, 1, 0, 0, 38, 2, 1, 36, 0, 2, 3, 5, 26, -67, 26, 1, 5, 4, -67, 48, 0, 5, 4, -45, 48, 2, 5, 26, -45, 26, 3, 6, 42, -51, 16, 0, 6, 58, -51, 0, 1, 6, 42, -35, 16, 2, 6, 58, -35, 0, 3};
               break;
            case 1:
               parts = new byte[]{0, 0, -40, 46, 0, 0, 40, -40, 6, 1, 0, 0, 0, 46, 2, 0, 40, 0, 6, 3, 2, 38, -65, 24, 0, 2, 62, -65, 0, 1, 2, 38, -41, 24, 2, 2, 62, -41, 0, 3, 3, 30, -81, 32, 1, 3, 6, -81, 56, 0, 3, 30, -57, 32, 3, 3, 6, -57, 56, 2, 7, 38, -33, 40, 0, 7, 46, -33, 32, 1, 7, 38, -25, 40, 2, 7, 46, -25, 32, 3};
               break;
            case 2:
               parts = new byte[]{7, 0, -40, 72, 0, 7, 8, -40, 64, 1, 7, 0, -32, 72, 2, 7, 8, -32, 64, 3, 2, 16, -24, 40, 0, 2, 40, -24, 16, 1, 2, 16, 0, 40, 2, 2, 40, 0, 16, 3, 4, 23, -13, 49, 1, 4, 15, -5, 57, 2, 4, 15, -13, 57, 0, 4, 23, -5, 49, 3, 3, 56, -32, 0, 3, 3, 56, -56, 0, 1, 3, 32, -56, 24, 0, 3, 32, -32, 24, 2};
            }

            // each part: icon index, x offset, y offset, unused, transform
            for(int part = 0; part < parts.length; part += 5) {
               DrawQueue.addImageShorts(23, baseX + parts[part + 1], baseY + parts[part + 2], cardIcons[parts[part]], 36, parts[part + 4], 200);
            }
         }
         }

         // One frame per paint; after the third, the effect stops and chatFrame is back at 0 for
         // the next start.
         ++this.chatFrame;
         if (this.chatFrame >= frames.length) {
            this.chatFrame = 0;
            this.chatActive = false;
         }
      }

      // The banner started by showBubbleText runs its own 11-frame animation in drawBubble.
      if (this.messageShown) {
         this.drawBubble(0, 104);
      }

      // Opponents draw themselves; seat 0's hand and the panels are drawn by the per-state code
      // below.
      for(int seat = 1; seat < players.length; ++seat) {
         players[seat].draw();
      }

      switch(state) {
      // Each frame one card flies to seat dealIndex % playerCount, the same seat step 3 of state 7
      // dealt deck[dealIndex] to, and that seat's cooldown counts the cards shown so far. The pile
      // shows (total − dealIndex) / 20 backs, at least 1, so 51 cards left show 2.
      case 0: {
         this.drawPlayers(true);
         this.drawHands(true);
         int total = playerCount == 3 ? 51 : 100;

         for(int pile = 0; pile < Math.max(1, (total - this.dealIndex) / 20); ++pile) {
            drawCardBack(dealPositions[4][0], 208 - dealPositions[4][1] - pile * 2, 20);
         }

         // The flying card is drawn at the receiving seat's table position, mapped through
         // Player.seatTable.
         drawCardBack(dealPositions[Player.seatTable[playerCount - 3][this.dealIndex % playerCount]][0], 208 - dealPositions[Player.seatTable[playerCount - 3][this.dealIndex % playerCount]][1], 10);
         ++players[this.dealIndex % playerCount].cooldown;
         players[this.dealIndex % playerCount].layoutHand(players[this.dealIndex % playerCount].cooldown);
         ++this.dealIndex;
         // Once every dealt card has been shown, bidding opens without a key press.
         if (this.dealIndex >= total) {
            this.startNewRound();
         }

         return;
      }
      case 1:
         this.drawPlayers(false);
         if (nextState != 0) {
            this.drawHands(false);
         }

         drawCardBack(dealPositions[4][0], 208 - dealPositions[4][1], 20);
         // The bid menu shows only on the human's turn, with no state change queued and bidding
         // still open.
         if (this.currentPlayer == 0 && nextState == 1 && maxBid != 3 && dealtCount != playerCount) {
            for(int item = 0; item < this.menuItems.length; ++item) {
               int itemX = this.menuItems[item][0] + 15;
               short itemY = this.menuItems[item][1];
               short itemBid = this.menuItems[item][2];
               short selectedBid = this.menuItems[menuIndex][2];
               DrawQueue.addImageRegion(7, itemX, itemY, 0, 0, 30, 19, 20, (byte)0, 40);
               drawScoreBadge(itemX + 5, itemY + 4, itemBid, 40);
               // Options are matched by bid value, so the marker appears under the option
               // menuIndex points to.
               if (selectedBid == itemBid) {
                  DrawQueue.addImage(16, itemX, itemY + 10, 20, (byte)0, 40);
               }
            }

            return;
         }
         break;
      case 2:
         this.drawPlayers(false);
         this.drawHands(false);
         this.drawPlayedCards();
         return;
      case 3:
         this.drawPlayers(false);
         this.drawHands(false);
         this.drawPlayedCards();
         drawStatusBar(15, 35);
         return;
      case 4:
         this.drawPlayers(false);
         this.drawHands(false);
         this.drawPlayedCards();

         // One row per opponent, 25 px apart; the selected row moves 10 px left.
         for(int entry = 0; entry < players.length - 1; ++entry) {
            DrawQueue.addImage(79, 64 - (menuIndex == entry ? 10 : 0), 79 + entry * 25, 20, (byte)0, 100);
            DrawQueue.addText((byte)4, Player.roleNames[players[entry + 1].role], 64 - (menuIndex == entry ? 10 : 0) + 40, 79 + entry * 25 + 4, 17, 16777215, 100);
         }

         DrawQueue.addText((byte)4, "使用", 2, 206, 36, 0, 1);
         DrawQueue.addText((byte)4, "返回", 206, 206, 40, 0, 1);
         return;
      case 5: {
         this.drawPlayers(false);
         this.drawHands(false);
         this.drawPlayedCards();
         DrawQueue.addImage(80, 39, 76, 20, (byte)0, 100);
         int start = 0;
         int line = 0;
         int end;
         do {
            end = Math.min(start + 7, this.chatLength);
            lineBuffer = this.chatText.substring(start, end);
            DrawQueue.addText((byte)4, lineBuffer, 47, 76 + line * 29 + 29, 36, 16777215, 100);
            start = end;
            ++line;
         } while(end < this.chatLength);

         if (this.chatSlot >= 0) {
            drawCard(99, 134, this.chatSlot, 100, 36);
         }

         // chatTimer counts frames, so the overlay returns to play on its 31st frame.
         ++this.chatTimer;
         if (this.chatTimer > 30) {
            this.chatTimer = 0;
            setState((byte)2);
         }

         return;
      }
      case 6:
         this.drawPlayers(false);
         this.drawHands(false);
         this.drawPlayedCards();
         drawStatusBar(15, 35);
         break;
      case 7:
         // Before the deal only the central pile is drawn.
         drawCardBack(dealPositions[4][0], 208 - dealPositions[4][1], 20);
      }

   }

   /**
    * Codes 0 to 51 hold rank × 4 + suit, so the rank is code / 4 (0 to 12); codes 52 and 53 get
    * ranks 13 and 14. Code 37 gives rank 9.
    */
   public static byte cardRank(int card) {
      switch(card) {
      case 52:
         return 13;
      case 53:
         return 14;
      default:
         return (byte)(card / 4);
      }
   }

   /**
    * Draws seat 0's cards face up and the opponents' cards as backs; duringDeal switches the count
    * from handSize to cooldown, the number dealt so far.
    */
   private void drawHands(boolean duringDeal) {
      for(int seat = 0; seat < players.length; ++seat) {
         byte total = duringDeal ? players[seat].cooldown : players[seat].handSize;
         byte count = total;
         // Opponents show at most 20 backs, or 25 for seat 2, whatever their hand size.
         if (seat != 0) {
            count = (byte)Math.min(seat == 2 ? 25 : 20, total);
         }

         for(int card = 0; card < count; ++card) {
            if (seat == 0) {
               int x;
               int y;
               int layer;
               // Cards from index 20 start a second row at secondRowX/Y, one layer below the first
               // (14 against 15); each card rises 5 px per unit of hand[card][1].
               if (card >= 20) {
                  x = players[seat].secondRowX + players[seat].stepX * (card - 20);
                  y = players[seat].secondRowY + players[seat].stepY * (card - 20) - players[seat].hand[card][1] * 5;
                  layer = 9 + (seat == 0 ? 5 : 0);
               } else {
                  x = players[seat].posX + players[seat].stepX * card;
                  y = players[seat].posY + players[seat].stepY * card - players[seat].hand[card][1] * 5;
                  layer = 10 + (seat == 0 ? 5 : 0);
               }

               drawCard(x, y, players[seat].hand[card][0], layer, 36);
               // frameCounter % 4 / 2 is 0 on two frames and 1 on the next two, so the cursor bobs
               // between 1 and 2 px above the card.
               if (card == players[seat].cursor) {
                  DrawQueue.addImage(75, x - 1, y - 28 - (GameMIDlet.frameCounter % 4 / 2 == 0 ? 1 : 2), 36, (byte)0, layer);
               }
            } else {
               int frame = 0;
               switch(Player.seatTable[playerCount - 3][seat]) {
               case 1:
                  frame = 0;
                  break;
               // Position 2 fans its backs by each card's offset from the middle, in bands of
               // three per frame: −12 to −10 is frame 0, 0 is frame 4, 10 to 12 is frame 8. With
               // 20 cards, card 3 has offset −7 and uses frame 1.
               case 2: {
                  int offset = card - count / 2;
                  if (offset >= -12 && offset <= -10) {
                     frame = 0;
                  } else if (offset >= -9 && offset <= -7) {
                     frame = 1;
                  } else if (offset >= -6 && offset <= -4) {
                     frame = 2;
                  } else if (offset >= -3 && offset <= -1) {
                     frame = 3;
                  } else if (offset == 0) {
                     frame = 4;
                  } else if (offset >= 1 && offset <= 3) {
                     frame = 5;
                  } else if (offset >= 4 && offset <= 6) {
                     frame = 6;
                  } else if (offset >= 7 && offset <= 9) {
                     frame = 7;
                  } else if (offset >= 10 && offset <= 12) {
                     frame = 8;
                  } else {
                     frame = -1;
                  }
                  break;
               }
               case 3:
                  frame = 1;
               }

               int x = players[seat].posX + players[seat].stepX * card;
               int y = players[seat].posY + players[seat].stepY * card;
               byte position = Player.seatTable[playerCount - 3][seat];
               int image = 0;
               short[] region = null;
               // Side positions 1 and 3 draw from image 11 and the top position from image 10.
               switch(position) {
               case 1:
               case 3:
                  image = 11;
                  region = cardFramesAlt[frame];
                  break;
               case 2:
                  image = 10;
                  region = cardFrames[frame];
               }

               DrawQueue.addImageShorts(image, x, y, region, 36, (byte)0, 10);
            }
         }
      }

   }

   /**
    * For each seat marked done, draws its discard row or, if it put nothing down, the pass marker;
    * layers are fixed per table position so overlapping rows stack the same way each frame.
    */
   private void drawPlayedCards() {
      byte[] layers = new byte[]{46, 42, 40, 44};

      for(int seat = 0; seat < players.length; ++seat) {
         if (players[seat].done) {
            byte layer = layers[Player.seatTable[playerCount - 3][seat]];
            if (players[seat].discardCount != 0) {
               for(int card = 0; card < players[seat].discardCount; ++card) {
                  int x;
                  int y;
                  int cardLayer;
                  // Discards from index 17 start a second row at altX/altY, one layer higher.
                  if (card >= 17) {
                     x = players[seat].altX + players[seat].altStep * (card - 17);
                     y = players[seat].altY + 0 * (card - 17);
                     cardLayer = layer + 1;
                  } else {
                     x = players[seat].jumpX + players[seat].altStep * card;
                     y = players[seat].jumpY + card * 0;
                     cardLayer = layer;
                  }

                  drawCard(x, y, players[seat].discard[card], cardLayer, 36);
               }
            } else {
               DrawQueue.addImage(61, readyPositions[Player.seatTable[playerCount - 3][seat]][0], 208 - readyPositions[Player.seatTable[playerCount - 3][seat]][1], 36, (byte)0, layer);
            }
         }
      }

   }

   private static void drawCardBack(int x, int y, int layer) {
      DrawQueue.addImage(12, x, y, 36, (byte)0, layer);
   }

   /**
    * Faces come from image 9 laid out as 20 × 28 cells, column by rank and row by suit, so code 37
    * reads from x 180, y 28; codes 52 and 53 come from image 13 at x 20 and x 0.
    */
   private static void drawCard(int x, int y, int card, int layer, int anchor) {
      switch(card) {
      case 52:
      case 53:
         DrawQueue.addImageRegion(13, x, y, (53 - card) * 20, 0, 20, 28, anchor, (byte)0, layer);
         break;
      default:
         DrawQueue.addImageRegion(9, x, y, card / 4 * 20, card % 4 * 28, 20, 28, anchor, (byte)0, layer);
      }

   }

   /**
    * Lowers every card in the hand by clearing its column-1 raise value.
    */
   public static void clearCounts(Player player) {
      for(int card = 0; card < player.handSize; ++card) {
         player.hand[card][1] = 0;
      }

   }

   /**
    * Reorders a seat's hand in place or replaces it with a new array; both ways end with every
    * raise value cleared.
    */
   public final void sortCards(Player player) {
      if (this.sortByValue) {
         // Insertion sort on column 0 only, highest code first; because code = rank × 4 + suit,
         // with both jokers above, this orders by rank and then suit.
         for(int card = 1; card < player.handSize; ++card) {
            if (player.hand[card][0] > player.hand[card - 1][0]) {
               byte value = player.hand[card][0];
               int slot = card - 1;

               do {
                  player.hand[slot + 1][0] = player.hand[slot][0];
                  --slot;
               } while(slot >= 0 && value > player.hand[slot][0]);

               player.hand[slot + 1][0] = value;
            }
         }
      } else {
         // groups[rank] holds {rank, count}; groups are insertion-sorted by count and then rank,
         // both descending, and cards are emitted group by group. Ranks 2, 2, 2, 7, 7, 9 come out
         // as the three 2s, the two 7s, then the 9.
         byte[][] groups = new byte[15][2];

         for(int card = 0; card < player.handSize; ++card) {
            byte rank = cardRank(player.hand[card][0]);
            groups[rank][0] = rank;
            groups[rank][1]++;
         }

         for(int group = 1; group < groups.length; ++group) {
            if (groups[group][1] > groups[group - 1][1] || groups[group][1] == groups[group - 1][1] && groups[group][0] > groups[group - 1][0]) {
               byte[] moving = groups[group];
               int slot = group - 1;

               do {
                  groups[slot + 1] = groups[slot];
                  --slot;
               } while(slot >= 0 && (moving[1] > groups[slot][1] || moving[1] == groups[slot][1] && moving[0] > groups[slot][0]));

               groups[slot + 1] = moving;
            }
         }

         // A new 33 × 2 array, so every raise value starts at 0 and slots past handSize stay
         // empty.
         byte[][] sorted = new byte[33][2];
         byte count = 0;

         for(int group = 0; group < groups.length; ++group) {
            if (groups[group][1] > 0) {
               for(int card = 0; card < player.handSize; ++card) {
                  if (cardRank(player.hand[card][0]) == groups[group][0]) {
                     sorted[count][0] = player.hand[card][0];
                     ++count;
                  }
               }
            }
         }

         player.hand = sorted;
      }

      clearCounts(player);
   }

   /**
    * Same count-then-rank grouping as sortCards, for the first length entries of a plain array;
    * the result always has 33 slots, and those past length hold 0.
    */
   public static byte[] sortHand(byte[] cards, int length) {
      byte[][] groups = new byte[15][2];

      int index;
      for(index = 0; index < length; ++index) {
         byte rank = cardRank(cards[index]);
         groups[rank][0] = rank;
         groups[rank][1]++;
      }

      for(index = 1; index < groups.length; ++index) {
         if (groups[index][1] > groups[index - 1][1] || groups[index][1] == groups[index - 1][1] && groups[index][0] > groups[index - 1][0]) {
            byte[] moving = groups[index];
            int slot = index - 1;

            do {
               groups[slot + 1] = groups[slot];
               --slot;
            } while(slot >= 0 && (moving[1] > groups[slot][1] || moving[1] == groups[slot][1] && moving[0] > groups[slot][0]));

            groups[slot + 1] = moving;
         }
      }

      byte[] sorted = new byte[33];
      byte count = 0;

      for(index = 0; index < groups.length; ++index) {
         if (groups[index][1] > 0) {
            for(int card = 0; card < length; ++card) {
               if (cardRank(cards[card]) == groups[index][0]) {
                  sorted[count] = cards[card];
                  ++count;
               }
            }
         }
      }

      return sorted;
   }

   /**
    * Classifies a play from per-rank counts as built by countRanks. Element 0 is the type: 0
    * invalid, 1 jokers, 2 four or more of one rank, 3 single, 4 pair, 5 pair chain, 6 triple, 7
    * triple with pair, 8 triple chain, 9 triple chain with pairs; three-player tables add 10
    * triple with single, 11 triple chain with singles, 12 straight, 13 four with two singles, 14
    * four with two pairs. Element 1 is the key rank; chains and type 2 add a length or count.
    */
   public final byte[] classifyHand(byte[] counts) {
      byte total = 0;

      for(int rank = 0; rank < counts.length; ++rank) {
         total += counts[rank];
      }

      // Nothing selected gives {0}, the invalid type.
      if (total == 0) {
         return new byte[1];
      } else if (total == 1) {
         int single = 0;

         for(int rank = 0; rank < counts.length; ++rank) {
            if (counts[rank] == 1) {
               single = rank;
               break;
            }
         }

         return new byte[]{3, (byte)single};
      } else if (total == 2) {
         // Three-player tables treat one of each joker as type 1 before looking for a pair.
         if (playerCount == 3) {
            byte[] kings = checkDoubleKing(counts);
            if (kings[0] == 1) {
               return kings;
            }
         }

         for(int rank = 0; rank < counts.length; ++rank) {
            if (counts[rank] == 2) {
               return new byte[]{4, (byte)rank};
            }
         }

         return new byte[2];
      } else if (total == 3) {
         for(int rank = 0; rank < counts.length; ++rank) {
            if (counts[rank] == 3) {
               return new byte[]{6, (byte)rank};
            }
         }

         return new byte[2];
      } else {
         byte[] result;
         // Four-player tables need two of each joker, four cards, for type 1.
         if (total == 4 && playerCount == 4) {
            result = checkDoubleKing(counts);
            if (result[0] == 1) {
               return result;
            }
         }

         // Type 2 needs every card in the one rank: four 8s pass, while four 8s plus a 3 fall
         // through to the later checks.
         if (total >= 4) {
            result = new byte[3];

            for(int rank = 0; rank < counts.length; ++rank) {
               if (counts[rank] >= 4) {
                  result = new byte[]{2, (byte)rank, counts[rank]};
                  break;
               }
            }

            if (result[0] == 2 && result[2] == total) {
               return result;
            }
         }

         // Five cards: a triple of rank 0 to 12 plus any pair gives type 7 keyed by the triple.
         if (total == 5) {
            byte triple = -1;
            byte pair = -1;

            for(int rank = 0; rank < 13; ++rank) {
               if (counts[rank] == 3) {
                  triple = (byte)rank;
               }
            }

            if (triple >= 0) {
               for(int rank = 0; rank < counts.length; ++rank) {
                  if (counts[rank] == 2) {
                     pair = (byte)rank;
                  }
               }

               result = pair < 0 ? new byte[2] : new byte[]{7, triple};
            } else {
               result = new byte[2];
            }

            if (result[0] == 7) {
               return result;
            }
         }

         // Pair chain: 3-3-4-4-5-5 has total 6 and gives run 3 topped at rank 5, and 3 × 2 = 6
         // confirms {5, 5, 3}.
         if (total >= 6 && total % 2 == 0) {
            byte top = 0;
            byte run = 0;

            // Chains scan ranks 0 to 11 only, so rank 12 and the jokers never extend one; the scan
            // keeps the first run of at least 3 and stops there, while a shorter run is dropped at
            // the next gap.
            for(int rank = 0; rank < 12; ++rank) {
               if (counts[rank] == 2) {
                  top = (byte)rank;
                  ++run;
               } else {
                  if (run >= 3) {
                     break;
                  }

                  if (run > 0) {
                     run = 0;
                  }
               }
            }

            // The run must use every card, so run × 2 must equal total.
            result = run >= 3 ? new byte[]{5, top, run} : new byte[]{0, top, run};
            if (result[0] == 5 && result[2] << 1 == total) {
               return result;
            }
         }

         // Triple chain: three 6s and three 7s give total 6; the pair-chain test finds no pairs,
         // and this one gives {8, 7, 2}.
         if (total >= 6 && total % 3 == 0) {
            byte top = 0;
            byte run = 0;

            for(int rank = 0; rank < 12; ++rank) {
               if (counts[rank] == 3) {
                  top = (byte)rank;
                  ++run;
               } else {
                  if (run >= 2) {
                     break;
                  }

                  if (run > 0) {
                     run = 0;
                  }
               }
            }

            result = run >= 2 ? new byte[]{8, top, run} : new byte[]{0, top, run};
            if (result[0] == 8 && result[2] * 3 == total) {
               return result;
            }
         }

         // Counts consecutive triples from the first triple found and stops at the first gap; then
         // needs at least two triples, one pair per triple and 5 cards per triple. Triples of 4
         // and 5 with pairs of 9 and 11 give {9, 5, 2} for 10 cards.
         if (total >= 10 && total % 5 == 0) {
            byte top = 0;
            byte run = 0;
            byte pairs = 0;

            for(int rank = 0; rank < 12; ++rank) {
               if (counts[rank] == 3) {
                  top = (byte)rank;
                  ++run;
               } else if (run > 1 || run > 0) {
                  break;
               }
            }

            if (run != 0 && run != 1) {
               for(int rank = 0; rank < counts.length; ++rank) {
                  if (counts[rank] == 2) {
                     ++pairs;
                  }
               }

               result = pairs != run ? new byte[3] : new byte[]{9, top, run};
            } else {
               result = new byte[3];
            }

            if (result[0] == 9 && result[2] * 5 == total) {
               return result;
            }
         }

         // The remaining types exist only at three-player tables.
         if (playerCount == 3) {
            if (total == 4) {
               byte triple = -1;
               byte single = -1;

               for(int rank = 0; rank < 13; ++rank) {
                  if (counts[rank] == 3) {
                     triple = (byte)rank;
                  }
               }

               if (triple >= 0) {
                  for(int rank = 0; rank < counts.length; ++rank) {
                     if (counts[rank] == 1) {
                        single = (byte)rank;
                     }
                  }

                  result = single < 0 ? new byte[2] : new byte[]{10, triple};
               } else {
                  result = new byte[2];
               }

               if (result[0] == 10) {
                  return result;
               }
            }

            // Triples of 6 and 7 plus single cards of ranks 0 and 14 give total 8, two triples and
            // two singles, so {11, 7, 2}, checked as 2 × 4 = 8.
            if (total >= 8 && total % 4 == 0) {
               byte top = 0;
               byte run = 0;
               byte singles = 0;

               for(int rank = 0; rank < 12; ++rank) {
                  if (counts[rank] == 3) {
                     top = (byte)rank;
                     ++run;
                  } else if (run > 1 || run > 0) {
                     break;
                  }
               }

               if (run != 0 && run != 1) {
                  for(int rank = 0; rank < counts.length; ++rank) {
                     if (counts[rank] == 1) {
                        ++singles;
                     }
                  }

                  result = singles != run ? new byte[3] : new byte[]{11, top, run};
               } else {
                  result = new byte[3];
               }

               if (result[0] == 11 && result[2] << 2 == total) {
                  return result;
               }
            }

            // Straight of single cards within ranks 0 to 11 that uses every card: ranks 3 to 7
            // once each give {12, 7, 5}.
            if (total >= 5) {
               byte top = 0;
               byte run = 0;

               for(int rank = 0; rank < 12; ++rank) {
                  if (counts[rank] == 1) {
                     top = (byte)rank;
                     ++run;
                  } else {
                     if (run >= 5) {
                        break;
                     }

                     if (run > 0) {
                        run = 0;
                     }
                  }
               }

               result = run >= 5 ? new byte[]{12, top, run} : new byte[]{0, top, run};
               if (result[0] == 12 && result[2] == total) {
                  return result;
               }
            }

            // Six cards: a four of rank 0 to 12 plus exactly two ranks held once.
            if (total == 6) {
               byte quad = -1;
               byte singles = 0;

               for(int rank = 0; rank < 13; ++rank) {
                  if (counts[rank] == 4) {
                     quad = (byte)rank;
                  }
               }

               if (quad >= 0) {
                  for(int rank = 0; rank < counts.length; ++rank) {
                     if (counts[rank] == 1) {
                        ++singles;
                     }
                  }

                  result = singles != 2 ? new byte[2] : new byte[]{13, quad};
               } else {
                  result = new byte[2];
               }

               if (result[0] == 13) {
                  return result;
               }
            }

            // Eight cards: a four of rank 0 to 12 plus exactly two ranks held twice.
            if (total == 8) {
               byte quad = -1;
               byte pairs = 0;

               for(int rank = 0; rank < 13; ++rank) {
                  if (counts[rank] == 4) {
                     quad = (byte)rank;
                  }
               }

               if (quad >= 0) {
                  for(int rank = 0; rank < counts.length; ++rank) {
                     if (counts[rank] == 2) {
                        ++pairs;
                     }
                  }

                  result = pairs != 2 ? new byte[2] : new byte[]{14, quad};
               } else {
                  result = new byte[2];
               }

               if (result[0] == 14) {
                  return result;
               }
            }
         }

         // Any shape not matched above is invalid.
         return new byte[1];
      }
   }

   /**
    * Builds the 15-slot per-rank histogram from the first length cards, with the jokers in slots
    * 13 and 14.
    */
   public static byte[] countRanks(byte[] cards, byte length) {
      byte[] counts = new byte[15];

      for(int index = 0; index < length; ++index) {
         switch(cards[index]) {
         case 52:
            ++counts[13];
            break;
         case 53:
            ++counts[14];
            break;
         default:
            ++counts[cards[index] / 4];
         }
      }

      return counts;
   }

   /**
    * Returns {1} when the table's full set of jokers is present (one of each with three players,
    * two of each with four), otherwise {0}; other ranks are not checked, so callers test the card
    * total first.
    */
   private static byte[] checkDoubleKing(byte[] counts) {
      byte[] result;
      if (playerCount == 3) {
         if (counts[13] == 1 && counts[14] == 1) {
            result = new byte[]{1};
            return result;
         }
      } else if (counts[13] == 2 && counts[14] == 2) {
         result = new byte[]{1};
         return result;
      }

      result = new byte[1];
      return result;
   }

   public final void setLastPlayer(int seat) {
      this.lastPlayer = (byte)seat;
   }

   /**
    * Moves the turn to the next seat, wrapping after the last, unless bidding has closed in state
    * 1 or a hand is empty in state 2; the new seat starts not done, with its cursor at 0.
    */
   public final void advanceTurn() {
      switch(state) {
      case 1:
         if (dealtCount == playerCount || maxBid == 3) {
            return;
         }
         break;
      case 2:
         if (findEmptySeat() != -1) {
            return;
         }
         break;
      default:
      }

      ++this.currentPlayer;
      if (this.currentPlayer >= playerCount) {
         this.currentPlayer = 0;
      }

      // Clearing turnEnded here lets the new seat act when update next calls startTurn or
      // takeTurn.
      players[this.currentPlayer].done = false;
      players[this.currentPlayer].cursor = 0;
      players[this.currentPlayer].done = false;
      players[this.currentPlayer].turnEnded = false;
   }

   /**
    * Starts a fresh lead: no cards to beat, no last player, and every seat's done and frozen flags
    * cleared; update calls it when the turn comes back round to lastPlayer.
    */
   public final void clearLastPlayed() {
      this.lastPlayedCards = null;
      this.lastPlayer = -1;

      for(int seat = 0; seat < players.length; ++seat) {
         players[seat].done = false;
         players[seat].frozen = false;
      }

   }

   /**
    * Raises baseScore for a play of type 2 or 1 as returned by classifyHand. Three players: either
    * type doubles it. Four players: type 1 triples it, and type 2 doubles it for 6 or 7 cards,
    * triples it for 8, and leaves it for fewer. baseScore 2 with an eight-card type 2 at four
    * seats becomes 6.
    */
   public final void updateMultiplier(byte[] handType) {
      short previous = baseScore;
      if (handType[0] == 2) {
         if (playerCount == 3) {
            baseScore <<= 1;
         } else {
            switch(handType[2]) {
            case 6:
            case 7:
               baseScore <<= 1;
               break;
            case 8:
               baseScore *= 3;
            }
         }
      } else if (handType[0] == 1) {
         if (playerCount == 3) {
            baseScore <<= 1;
         } else {
            baseScore *= 3;
         }
      }

      // Only a real change starts the bonus animation, which later updates the displayed
      // scoreMultiplier.
      if (previous != baseScore) {
         bonusPending = true;
         bonusFrame = 0;
      }

   }

   /**
    * Scores the finished round between the seat returned by Player.findFreeSide and every other
    * seat, using baseScore × maxBid as the unit, then records the result in the stats tables of
    * players[0].role.
    */
   public static void settleRound(int winner) {
      byte landlord = Player.findFreeSide();
      int offset;
      if (winner == landlord) {
         // Three players, bid 3, baseScore 2: unit 6, so that seat gains 12 and each other seat
         // loses 6; the changes always sum to zero.
         players[landlord].roundScore = baseScore * maxBid * (playerCount - 1);
         players[landlord].tally += players[landlord].roundScore;

         for(offset = 1; offset < playerCount; ++offset) {
            players[(landlord + offset) % playerCount].roundScore = -baseScore * maxBid;
            players[(landlord + offset) % playerCount].tally += players[(landlord + offset) % playerCount].roundScore;
         }
      } else {
         players[landlord].roundScore = -baseScore * maxBid * (playerCount - 1);
         players[landlord].tally += players[landlord].roundScore;

         for(offset = 1; offset < playerCount; ++offset) {
            players[(landlord + offset) % playerCount].roundScore = baseScore * maxBid;
            players[(landlord + offset) % playerCount].tally += players[(landlord + offset) % playerCount].roundScore;
         }
      }

      // Score mode keeps seat 0's tally and its win and loss counts in the results table;
      // otherwise every seat's tally goes into columns 8 onward of the stats row.
      if (CardGameCanvas.scoreMode) {
         if (playerCount == 3) {
            resultStatsThree[players[0].role][1] = (short)players[0].tally;
            if (players[0].side == 0) {
               if (players[0].roundScore > 0) {
                  ++resultStatsThree[players[0].role][2];
               } else {
                  ++resultStatsThree[players[0].role][3];
               }
            } else if (players[0].roundScore > 0) {
               ++resultStatsThree[players[0].role][4];
            } else {
               ++resultStatsThree[players[0].role][5];
            }
         } else {
            resultStatsFour[players[0].role][1] = (short)players[0].tally;
            if (players[0].side == 0) {
               if (players[0].roundScore > 0) {
                  ++resultStatsFour[players[0].role][2];
               } else {
                  ++resultStatsFour[players[0].role][3];
               }
            } else if (players[0].roundScore > 0) {
               ++resultStatsFour[players[0].role][4];
            } else {
               ++resultStatsFour[players[0].role][5];
            }
         }
      } else if (playerCount == 3) {
         for(offset = 0; offset < players.length; ++offset) {
            statsThree[players[0].role][offset + 8] = (short)players[offset].tally;
         }
      } else {
         for(offset = 0; offset < players.length; ++offset) {
            statsFour[players[0].role][offset + 8] = (short)players[offset].tally;
         }
      }

   }

   /**
    * Per-frame game logic, in a fixed order: a queued score-mode restart, then the queued state,
    * then panel requests, then the current state's step, and finally each opponent's own update.
    */
   public final void update() {
      int seat;
      // Tallies survive the rebuild by passing through savedScores, since createPlayers replaces
      // every Player.
      if (pendingRestart) {
         for(seat = 0; seat < players.length; ++seat) {
            savedScores[seat] = players[seat].tally;
         }

         players = null;
         this.createPlayers(this.cardData);

         for(seat = 0; seat < players.length; ++seat) {
            players[seat].tally = savedScores[seat];
         }

         this.restartGame();
         pendingRestart = false;
      }

      // A state queued by setState takes effect here, before the state's step, so the frame after
      // setState runs the new state.
      if (state != nextState) {
         state = nextState;
      }

      // In this loop panelStep is each opponent panel's slide step, from 0 to 3, which drawPlayers
      // moves one step per frame. requestedPanel becomes the panel content (panelContent) only at step 3. requestedDirection
      // becomes the slide direction (slideDirection) only at step 0 or 3. So a requested change waits
      // until the current slide reaches one end.
      for(seat = 1; seat < players.length; ++seat) {
         if (players[seat].panelStep == 3) {
            players[seat].panelContent = players[seat].requestedPanel;
         }

         if (players[seat].panelStep == 3 || players[seat].panelStep == 0) {
            players[seat].slideDirection = players[seat].requestedDirection;
         }
      }

      switch(state) {
      case 1:
         // Six updates pass between actions: animStep climbs from 0 to 5, and the seat acts on the
         // following frame.
         if (this.animStep >= 5) {
            boolean handled = false;
            if (dealtCount == playerCount || maxBid == 3) {
               // If every seat passed, the round is thrown away and reshuffled.
               if (maxBid == 0) {
                  this.restartGame();
                  handled = true;
               } else {
                  maxBid = (byte)Math.max(1, maxBid);
                  byte bidder = highestBidder;

                  // Sides count from the top bidder. With three players and seat 1 as bidder, seat
                  // 1 is side 0, seat 2 side 1, and seat 0 side 3 instead of 2.
                  for(int offset = 0; offset < playerCount; ++offset) {
                     players[(bidder + offset) % playerCount].side = (byte)offset;
                  }

                  if (playerCount == 3) {
                     players[(bidder + 2) % playerCount].side = 3;
                  }

                  byte landlord = highestBidder;
                  int extraCards = playerCount == 3 ? 3 : 8;
                  int handBase = playerCount == 3 ? 17 : 25;

                  // Extra cards come from just after the dealt cards: three players move deck[51]
                  // to deck[53] into slots 17 to 19, four players move deck[100] to deck[107] into
                  // slots 25 to 32.
                  for(int card = 0; card < extraCards; ++card) {
                     players[landlord].hand[handBase + card][0] = deck[handBase * playerCount + card];
                     ++players[landlord].handSize;
                  }

                  this.sortCards(players[landlord]);
                  players[highestBidder].layoutHand(players[highestBidder].handSize);
                  this.currentPlayer = highestBidder;

                  // Panels slide out of view and, once hidden, switch to showing counts for the
                  // play phase.
                  for(int other = 0; other < players.length; ++other) {
                     players[other].done = false;
                     setPlayerRates(other, 0, 1);
                  }

                  // Lets paint show the three-player reserved cards face up from now on.
                  this.dealing = true;
                  setState((byte)2);
                  handled = true;
               }
            }

            if (handled) {
               return;
            }

            // Bidding still open: the current seat gets its bidding turn.
            this.animStep = 0;
            players[this.currentPlayer].startTurn();
         } else {
            ++this.animStep;
         }
         break;
      case 2:
         boolean allIdle = true;

         // Once every opponent panel is hidden at step 3, all of them are asked to slide back in,
         // so the content switch requested at the end of bidding has shown.
         for(seat = 0; seat < players.length; ++seat) {
            if (seat != 0 && players[seat].panelStep != 3) {
               allIdle = false;
               break;
            }
         }

         if (allIdle) {
            for(seat = 1; seat < players.length; ++seat) {
               setPlayerRates(seat, 1, 1);
            }
         }

         byte winner;
         // With no winner, a turn back at lastPlayer means no later play replaced it, so the lead
         // is cleared and that seat leads again.
         if ((winner = findEmptySeat()) == -1 && this.currentPlayer == this.lastPlayer) {
            this.clearLastPlayed();
         }

         if (this.animStep >= 5) {
            if (winner != -1) {
               // Spring: side 0 has emptied its hand while no other seat has any actionCount;
               // baseScore doubles and the display follows at once.
               boolean spring = true;

               for(seat = 0; seat < players.length; ++seat) {
                  if (players[seat].side == 0) {
                     if (players[seat].handSize != 0) {
                        spring = false;
                        break;
                     }
                  } else if (players[seat].actionCount > 0) {
                     spring = false;
                     break;
                  }
               }

               if (spring) {
                  scoreMultiplier = baseScore <<= 1;
               }

               // Reverse spring: the seat from findFreeSide still holds cards after exactly one
               // action while another seat has emptied its hand; baseScore doubles again.
               boolean reverseSpring = false;
               byte landlord = Player.findFreeSide();
               if (players[landlord].handSize > 0 && players[landlord].actionCount == 1) {
                  for(seat = 1; seat < playerCount; ++seat) {
                     if (players[(landlord + seat) % playerCount].handSize == 0) {
                        reverseSpring = true;
                        break;
                     }
                  }
               }

               if (reverseSpring) {
                  scoreMultiplier = baseScore <<= 1;
               }

               // Scores use baseScore after both doublings, and the results screen follows.
               settleRound(winner);
               setState((byte)3);
               return;
            }

            // No winner yet: the current seat takes its play turn.
            this.animStep = 0;
            players[this.currentPlayer].takeTurn();
         } else {
            ++this.animStep;
         }
         break;
      case 7:
         // In state 7, menuIndex steps through the pre-deal sequence: dialog script, one-time chat
         // line, item screen, then the deal.
         switch(menuIndex) {
         case 0: {
            boolean scriptRunning;
            // The script is chosen by the kinds of seats 0 and 2, and each script serves one pair
            // of kinds in either order (kinds 2 and 5 use script 2 both ways). advanceDialog runs
            // once per update, showing one line each time, until the script ends.
            if (!CardGameCanvas.scoreMode && pendingTrigger != 0) {
               switch(players[0].kind) {
               case 0:
                  scriptRunning = false;
                  break;
               case 1:
                  switch(players[2].kind) {
                  case 9:
                     scriptRunning = this.advanceDialog(5);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 2:
                  switch(players[2].kind) {
                  case 5:
                     scriptRunning = this.advanceDialog(2);
                     break;
                  case 8:
                     scriptRunning = this.advanceDialog(4);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 3:
                  switch(players[2].kind) {
                  case 6:
                     scriptRunning = this.advanceDialog(7);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 4:
                  switch(players[2].kind) {
                  case 6:
                     scriptRunning = this.advanceDialog(1);
                     break;
                  case 8:
                     scriptRunning = this.advanceDialog(3);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 5:
                  switch(players[2].kind) {
                  case 2:
                     scriptRunning = this.advanceDialog(2);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 6:
                  switch(players[2].kind) {
                  case 3:
                     scriptRunning = this.advanceDialog(7);
                     break;
                  case 4:
                     scriptRunning = this.advanceDialog(1);
                     break;
                  case 8:
                     scriptRunning = this.advanceDialog(6);
                     break;
                  case 9:
                     scriptRunning = this.advanceDialog(0);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 7:
                  scriptRunning = false;
                  break;
               case 8:
                  switch(players[2].kind) {
                  case 2:
                     scriptRunning = this.advanceDialog(4);
                     break;
                  case 4:
                     scriptRunning = this.advanceDialog(3);
                     break;
                  case 6:
                     scriptRunning = this.advanceDialog(6);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               case 9:
                  switch(players[2].kind) {
                  case 1:
                     scriptRunning = this.advanceDialog(5);
                     break;
                  case 6:
                     scriptRunning = this.advanceDialog(0);
                     break;
                  default:
                     scriptRunning = false;
                  }
                  break;
               default:
                  scriptRunning = false;
               }
            } else {
               scriptRunning = false;
            }

            // Moves on after the last line, or at once when no script applies.
            if (!scriptRunning) {
               menuIndex = 1;
            }
            break;
         }
         case 1:
            // Shows the chatLines entry at index multiplier for players[2].kind once; clearing
            // pendingTrigger and saving it to the stats row stops it repeating.
            if (!CardGameCanvas.scoreMode && pendingTrigger == 1) {
               CardGameCanvas.startText(this.chatLines[multiplier], players[2].kind);
               pendingTrigger = 0;
               if (playerCount == 3) {
                  // The flag is written to the row of players[0].kind, in column 11 or 12 by table
                  // size.
                  statsThree[players[0].kind][11] = pendingTrigger;
               } else {
                  statsFour[players[0].kind][12] = pendingTrigger;
               }
            }

            menuIndex = 2;
            break;
         case 2:
            // Items 1, 3 and 4 are the only items useItem accepts in state 7. The item screen
            // opens before the deal only when one of them is held.
            if (!CardGameCanvas.scoreMode && (itemCounts[1] > 0 || itemCounts[3] > 0 || itemCounts[4] > 0)) {
               CardGameCanvas.setScreen((byte)19);
            }

            menuIndex = 3;
            break;
         case 3:
            // Deals all but the reserved cards round-robin: card i goes to seat i % playerCount at
            // hand slot i / playerCount, giving 17 cards each at three seats and 25 at four.
            int reserved = playerCount == 3 ? 3 : 8;

            for(int card = 0; card < deck.length - reserved; ++card) {
               players[card % playerCount].hand[card / playerCount][0] = deck[card];
               ++players[card % playerCount].handSize;
            }

            setState((byte)0);
            break;
         default:
         }
         break;
      default:
      }

      // Opponents update every frame whatever the state.
      for(seat = 1; seat < players.length; ++seat) {
         players[seat].update();
      }

   }

   /**
    * Draws the score table: one row per seat 21 px apart, with the round score right-aligned at x
    * 120 and the running tally at x 180; seat 0 is blue and, outside score mode, seat 2 is red.
    */
   private static void drawStatusBar(int x, int y) {
      DrawQueue.addImage(74, 15, 35, 20, (byte)0, 200);

      for(int seat = 0; seat < players.length; ++seat) {
         int color = 0;
         if (seat == 0) {
            color = 255;
         } else if (seat == 2 && !CardGameCanvas.scoreMode) {
            color = 16711680;
         }

         DrawQueue.addText((byte)4, Player.roleNames[players[seat].role], 29, 83 + seat * 21, 20, color, 200);
         drawNumber((byte)59, players[seat].roundScore, 120, 85 + seat * 21, 1, 200, 24);
         drawNumber((byte)59, players[seat].tally, 180, 85 + seat * 21, 1, 200, 24);
      }

      DrawQueue.addImage(87, 198, 201, 40, (byte)0, 200);
      if (state == 3) {
         DrawQueue.addImage(86, 2, 201, 36, (byte)0, 200);
      }

   }

   /**
    * Returns the lowest seat with an empty hand, or -1; a seat number here means that seat has won
    * the round.
    */
   private static byte findEmptySeat() {
      for(int seat = 0; seat < players.length; ++seat) {
         if (players[seat].handSize == 0) {
            return (byte)seat;
         }
      }

      return -1;
   }

   /**
    * Only queues the change; update applies it, and the shared cursor is reset so the next state
    * starts at its first option.
    */
   public static void setState(byte newState) {
      nextState = newState;
      menuIndex = 0;
   }

   /**
    * Draws value from the digit strip of image 59. Anchor 20 (LEFT | TOP in MIDP Graphics) writes
    * left to right from x, with the minus one cell to the left of x; anchor 24 (RIGHT | TOP)
    * writes the lowest digit first at x and moves left, with the minus last; other anchors draw
    * nothing.
    */
   public static void drawNumber(byte image, int value, int x, int y, int spacing, int layer, int anchor) {
      boolean positive = true;
      if (value < 0) {
         positive = false;
         value = Math.abs(value);
      }

      // Digits are stored lowest first, and ten slots hold any int; zero still yields one digit.
      int digitCount = 0;
      int[] digits = new int[10];

      do {
         digits[digitCount] = value % 10;
         value /= 10;
         ++digitCount;
      } while(value > 0);

      // Image 59 is 11 equal cells: digits 0 to 9, then the minus sign in cell 10.
      int digitWidth = DrawQueue.getImage(59).getWidth() / 11;
      int height = DrawQueue.getImage(59).getHeight();
      switch(anchor) {
      case 20:
         if (!positive) {
            DrawQueue.addImageRegion(59, x - digitWidth, y, digitWidth * 10, 0, digitWidth, height, anchor, (byte)0, layer);
         }

         for(int digit = digitCount - 1; digit >= 0; --digit) {
            DrawQueue.addImageRegion(59, x, y, digits[digit] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
            x += spacing + digitWidth;
         }

         return;
      // −12 at x 120 with spacing 1 and 8 px cells: 2 at 120, 1 at 111, minus at 102.
      case 24:
         for(int digit = 0; digit <= digitCount - 1; ++digit) {
            DrawQueue.addImageRegion(59, x, y, digits[digit] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
            x -= spacing + digitWidth;
         }

         if (!positive) {
            DrawQueue.addImageRegion(59, x, y, digitWidth * 10, 0, digitWidth, height, anchor, (byte)0, layer);
         }
      }

   }

   /**
    * Opens the chat overlay: stores the text and optional card, starts the effect for mode and
    * queues state 5, which ends itself after 31 frames.
    */
   public final void startChat(String text, int slot, int mode) {
      this.chatText = text;
      this.chatLength = text.length();
      this.chatTimer = 0;
      this.chatSlot = slot;
      DrawQueue.releaseGameImages();
      this.startChatMode(mode);
      setState((byte)5);
   }

   /**
    * Any mode other than -1 starts the three-frame effect with chatMode 2 and triggers effect 0;
    * the mode value chooses nothing further.
    */
   public final void startChatMode(int mode) {
      if (mode != -1) {
         this.chatActive = true;
         this.chatFrame = 0;
         this.chatMode = 2;
         switch(mode) {
         case 5:
            Effects.trigger(0);
            return;
         case 6:
            Effects.trigger(0);
            return;
         default:
            Effects.trigger(0);
         }
      }
   }

   /**
    * Restarts the banner from frame 0 with new text, replacing any banner still running.
    */
   private void showBubbleText(String text) {
      this.messageActive = 0;
      this.messageShown = true;
      this.messageText = text;
   }

   /**
    * Draws the centred banner: its height grows 7 px per frame to 21, holds for frames 3 to 7
    * while the text shows, then shrinks, for example 7 px at frame 9. After frame 10 it hides
    * itself.
    */
   public final void drawBubble(int x, int y) {
      int height = 7 * (this.messageActive < 3 ? this.messageActive : (this.messageActive < 8 ? 3 : 10 - this.messageActive));
      DrawQueue.addRect((byte)1, 0, 104 - height / 2, 208, height, true, 20, 9127708, 150);
      DrawQueue.addRect((byte)1, -1, 104 - height / 2, 209, height - 1, false, 20, 16291840, 150);
      if (this.messageActive >= 3 && this.messageActive < 8) {
         DrawQueue.addText((byte)4, this.messageText, 104, 96, 17, 16777215, 150);
      }

      ++this.messageActive;
      if (this.messageActive >= 11) {
         this.messageShown = false;
         this.messageActive = 0;
      }

   }

   /**
    * Sizes and places the speech bubble for an opponent; seat 0 is ignored.
    */
   static void prepareFloatingText(String text, Player player) {
      if (player.seat != 0) {
         floatingText = text;
         floatingLength = text.length();
         floatingTimer = 10;
         lineHeight = CardGameCanvas.smallFont.getHeight() + 1;
         floatingWidth = Math.min(floatingLength, 5) * CardGameCanvas.smallFont.charWidth('字') + 4;
         // Rounds up to whole lines of 5 characters: 7 characters need 2 lines, so the height is 2
         // × lineHeight + 2.
         floatingHeight = (floatingLength + 5 - 1) / 5 * lineHeight + 2;
         // The bubble's table position picks its anchor: left of centre, top centre or right of
         // centre, and paint uses it again for the pointer.
         floatingAlign = Player.seatTable[playerCount - 3][player.seat];
         switch(floatingAlign) {
         case 1:
            floatingX = 40;
            floatingY = 113;
            return;
         case 2:
            floatingX = 88 - floatingWidth / 2;
            floatingY = 73;
            return;
         case 3:
            floatingX = 130 - floatingWidth;
            floatingY = 113;
         }
      }

   }

   /**
    * Buys one item with seat 0's tally. Three-player prices are 2, 2, 2, 12, 5, 5 and four-player
    * prices are the same except 15 for item 3; a tally of 14 buying item 3 at three seats leaves
    * 2. Stock stops at 9.
    */
   public final void buyItem(int item) {
      byte[] prices = playerCount == 3 ? new byte[]{2, 2, 2, 12, 5, 5} : new byte[]{2, 2, 2, 15, 5, 5};
      // Stock and tally go into the stats row at once, so the next saveGame keeps the purchase.
      if (players[0].tally >= prices[item]) {
         if (itemCounts[item] < 9) {
            players[0].tally -= prices[item];
            ++itemCounts[item];
            if (playerCount == 3) {
               statsThree[players[0].role][item + 2] = itemCounts[item];
               statsThree[players[0].role][8] = (short)players[0].tally;
            } else {
               statsFour[players[0].role][item + 2] = itemCounts[item];
               statsFour[players[0].role][8] = (short)players[0].tally;
            }
         } else {
            this.showBubbleText("已经很多了");
         }
      } else {
         this.showBubbleText("积分不足");
      }

   }

   /**
    * Counts a use toward the per-round limit and takes one from stock, mirroring the new stock in
    * the stats row.
    */
   private static void consumeItem(int item) {
      ++itemUsed[item];
      --itemCounts[item];
      if (playerCount == 3) {
         statsThree[players[0].role][item + 2] = itemCounts[item];
      } else {
         statsFour[players[0].role][item + 2] = itemCounts[item];
      }

   }

   /**
    * Applies an item only when stock is positive and the state fits: items 1, 3 and 4 before the
    * deal (state 7), items 0, 2 and 5 during play (state 2). Each outcome, including a refusal, is
    * reported with a banner.
    */
   public final void useItem(int item) {
      if (itemCounts[item] > 0) {
         switch(item) {
         case 0:
            if (state == 2) {
               if (itemUsed[item] == 0) {
                  players[0].gainRate = 2;
                  consumeItem(item);
                  this.showBubbleText("集气加速");
               } else {
                  this.showBubbleText("已使用");
               }

               return;
            }

            this.showBubbleText("只能在游戏中使用");
            return;
         case 1:
            if (state == 7) {
               if (itemUsed[item] == 0) {
                  // With dealLimit 0, dealLimit % playerCount is 0, so seat 0 bids first.
                  this.dealLimit = 0;
                  consumeItem(item);
                  this.showBubbleText("抢先叫分");
               } else {
                  this.showBubbleText("已使用");
               }
            } else {
               this.showBubbleText("只能在发牌前使用");
            }

            return;
         case 2:
            if (state == 2) {
               if (itemUsed[item] == 0) {
                  // Switches to screen 12 during play; the stock is still taken.
                  CardGameCanvas.setScreen((byte)12);
                  consumeItem(item);
                  this.showBubbleText("离开牌桌");
               }

               return;
            }

            this.showBubbleText("只能在游戏中使用");
            return;
         case 3:
            if (state == 7) {
               if (itemUsed[item] == 0) {
                  byte found = 0;
                  byte[] jokerPositions = new byte[playerCount == 3 ? 2 : 4];

                  for(int index = 0; index < deck.length; ++index) {
                     if (deck[index] == 52 || deck[index] == 53) {
                        jokerPositions[found] = (byte)index;
                        ++found;
                     }
                  }

                  // move each joker onto a card that will be dealt to the human player
                  byte target = 0;

                  // Targets step by playerCount from 0, the deck positions the deal gives to seat
                  // 0; with four players the four jokers move to positions 0, 4, 8 and 12.
                  for(int joker = 0; joker < jokerPositions.length; ++joker) {
                     byte card = deck[target];
                     deck[target] = deck[jokerPositions[joker]];
                     deck[jokerPositions[joker]] = card;
                     target = (byte)(target + playerCount);
                  }

                  consumeItem(item);
                  this.showBubbleText("得到双王牌");
               } else {
                  this.showBubbleText("已使用");
               }
            } else {
               this.showBubbleText("只能在发牌前使用");
            }
            break;
         case 4:
            if (state == 7) {
               if (itemUsed[item] < 5) {
                  // Each use doubles baseScore and the display before the deal; five uses give 32.
                  scoreMultiplier = baseScore <<= 1;
                  consumeItem(item);
                  this.showBubbleText("得分翻倍");
               } else {
                  this.showBubbleText("翻倍不得超过5次");
               }
            } else {
               this.showBubbleText("只能在发牌前使用");
            }
            break;
         case 5:
            if (state == 2) {
               if (itemUsed[item] == 0) {
                  // Opponent seats only; seat 0 keeps its skill.
                  for(int seat = 1; seat < players.length; ++seat) {
                     players[seat].skillEnabled = false;
                  }

                  consumeItem(item);
                  this.showBubbleText("所有电脑禁用技能");
               } else {
                  this.showBubbleText("已使用");
               }
            } else {
               this.showBubbleText("只能在游戏中使用");
            }
         }

      } else {
         this.showBubbleText("数量不足");
      }
   }

   /**
    * Prepares a table for one role: picks the row for results or stats, loads the per-role values,
    * builds players from CardGameCanvas.seatKinds and sets their tallies.
    */
   public final void loadRound(boolean forResults, int count, int role) {
      short[] row;
      if (forResults) {
         if (count == 3) {
            row = resultStatsThree[role];
         } else {
            row = resultStatsFour[role];
         }
      } else {
         if (count == 3) {
            row = statsThree[role];
         } else {
            row = statsFour[role];
         }

         // Results rows leave multiplier, pendingTrigger and itemCounts untouched.
         multiplier = (byte)row[1];
         if (CardGameCanvas.busy && !CardGameCanvas.restartRequested && !UnlockFlow.bought) {
            UnlockFlow.openItem(3);
         }

         // The flag column depends on table size, 11 for three seats and 12 for four.
         pendingTrigger = (byte)row[count == 3 ? 11 : 12];
         // While CardGameCanvas.paused is set, itemCounts keeps its current contents; the tally
         // reset below sets that flag.
         if (!CardGameCanvas.paused) {
            for(int item = 0; item < 6; ++item) {
               itemCounts[item] = row[item + 2];
            }
         }
      }

      // Kept in cardData so a later score-mode restart rebuilds the same seats.
      this.cardData = this.ui.seatKinds(role);
      this.createPlayers(this.cardData);
      // Results mode loads only seat 0's tally, from column 1.
      if (forResults) {
         players[0].tally = row[1];
      } else {
         for(int seat = 0; seat < players.length; ++seat) {
            // A negative stored seat-0 tally clears items and restarts scores: seat 0 at 10 and
            // the other seats at multiplier × 10 + 10, for example 30 when multiplier is 2.
            if (row[8] >= 0) {
               players[seat].tally = row[seat + 8];
            } else {
               CardGameCanvas.paused = true;
               itemCounts = new short[6];
               players[0].tally = 10;
               players[1].tally = (short)(multiplier * 10 + 10);
               players[2].tally = (short)(multiplier * 10 + 10);
               if (count == 4) {
                  players[3].tally = (short)(multiplier * 10 + 10);
               }
            }
         }
      }

   }

   /**
    * Opens the store, creating it if it does not exist; a failure is printed and leaves
    * recordStore as it was.
    */
   private void openStore() {
      try {
         this.recordStore = RecordStore.openRecordStore("DDZ", true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Closes and deletes the store, then recreates it, so the data always goes in as record 1. The
    * layout is the four tables row by row as shorts (370 values, 740 bytes), then introShown as a
    * byte and paused and busy as booleans, 743 bytes in all; loadGame must read in the same order.
    */
   public final void saveGame() {
      try {
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         RecordStore.deleteRecordStore("DDZ");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reopening after the delete gives an empty store, so addRecord below creates record 1.
      this.openStore();

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         int row;
         int col;
         for(row = 0; row < statsThree.length; ++row) {
            for(col = 0; col < statsThree[row].length; ++col) {
               out.writeShort(statsThree[row][col]);
            }
         }

         for(row = 0; row < statsFour.length; ++row) {
            for(col = 0; col < statsFour[row].length; ++col) {
               out.writeShort(statsFour[row][col]);
            }
         }

         for(row = 0; row < resultStatsThree.length; ++row) {
            for(col = 0; col < resultStatsThree[row].length; ++col) {
               out.writeShort(resultStatsThree[row][col]);
            }
         }

         for(row = 0; row < resultStatsFour.length; ++row) {
            for(col = 0; col < resultStatsFour[row].length; ++col) {
               out.writeShort(resultStatsFour[row][col]);
            }
         }

         out.writeByte(CardGameCanvas.introShown);
         out.writeBoolean(CardGameCanvas.paused);
         out.writeBoolean(CardGameCanvas.busy);
         byte[] data = bytes.toByteArray();
         bytes.close();
         out.close();
         this.recordStore.addRecord(data, 0, data.length);
         this.recordStore.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads record 1 in the order saveGame writes it and returns true; any failure closes the store
    * and returns false, with values read before the failure left in the tables.
    */
   public final boolean loadGame() {
      this.openStore();

      try {
         // Fails, and returns false, when the store has no record 1.
         ByteArrayInputStream bytes = new ByteArrayInputStream(this.recordStore.getRecord(1));
         DataInputStream in = new DataInputStream(bytes);

         int row;
         int col;
         for(row = 0; row < statsThree.length; ++row) {
            for(col = 0; col < statsThree[row].length; ++col) {
               statsThree[row][col] = in.readShort();
            }
         }

         for(row = 0; row < statsFour.length; ++row) {
            for(col = 0; col < statsFour[row].length; ++col) {
               statsFour[row][col] = in.readShort();
            }
         }

         for(row = 0; row < resultStatsThree.length; ++row) {
            for(col = 0; col < resultStatsThree[row].length; ++col) {
               resultStatsThree[row][col] = in.readShort();
            }
         }

         for(row = 0; row < resultStatsFour.length; ++row) {
            for(col = 0; col < resultStatsFour[row].length; ++col) {
               resultStatsFour[row][col] = in.readShort();
            }
         }

         CardGameCanvas.introShown = in.readByte();
         CardGameCanvas.paused = in.readBoolean();
         CardGameCanvas.busy = in.readBoolean();
         bytes.close();
         in.close();
         this.recordStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         try {
            this.recordStore.closeRecordStore();
         } catch (Exception ignored) {
         }

         e.printStackTrace();
         return false;
      }
   }

   static {
      // Starting values: column 0 is 1 in row 0 of every table and in every results row; row 1
      // starts with column 1 at 1; every stats row starts its tallies at 10, with seat 2 at 20 for
      // row 1, and its pendingTrigger column at 1.
      statsThree[0][0] = 1;
      statsFour[0][0] = 1;
      resultStatsThree[0][0] = 1;
      resultStatsFour[0][0] = 1;
      statsThree[1][1] = 1;
      statsFour[1][1] = 1;

      int row;
      int startScore;
      for(row = 0; row < statsThree.length; ++row) {
         statsThree[row][8] = 10;
         startScore = 10;
         if (row == 1) {
            startScore = 20;
         }

         statsThree[row][10] = (short)startScore;
         statsThree[row][11] = 1;
      }

      for(row = 0; row < statsFour.length; ++row) {
         statsFour[row][8] = 10;
         startScore = 10;
         if (row == 1) {
            startScore = 20;
         }

         statsFour[row][10] = (short)startScore;
         statsFour[row][12] = 1;
      }

      for(row = 0; row < resultStatsThree.length; ++row) {
         resultStatsThree[row][0] = 1;
      }

      for(row = 0; row < resultStatsFour.length; ++row) {
         resultStatsFour[row][0] = 1;
      }

      // Layout tables; y values in dealPositions and readyPositions are measured up from the
      // bottom edge at 208.
      soundIds = new byte[][]{{9, 6, 9, 6, 9}, {4, 6, 4}, {2, 5, 2, 5}, {8, 4, 8}, {2, 8}, {1, 9}, {8, 6}, {6, 3}};
      dealPositions = new short[][]{{(short)77, (short)52}, {(short)49, (short)73}, {(short)77, (short)86}, {(short)105, (short)73}, {(short)87, (short)73}};
      seatCoords = new short[][]{{(short)49, (short)154}, {(short)0, (short)33}, {(short)67, (short)0}, {(short)165, (short)29}};
      readyPositions = new short[][]{{(short)84, (short)45}, {(short)50, (short)70}, {(short)84, (short)85}, {(short)119, (short)70}};
      cardFrames = new short[][]{{(short)0, (short)0, (short)18, (short)14}, {(short)18, (short)0, (short)17, (short)14}, {(short)35, (short)0, (short)16, (short)14}, {(short)51, (short)0, (short)15, (short)14}, {(short)66, (short)0, (short)14, (short)14}, {(short)80, (short)0, (short)15, (short)14}, {(short)95, (short)0, (short)16, (short)14}, {(short)111, (short)0, (short)17, (short)14}, {(short)128, (short)0, (short)18, (short)14}};
      cardFramesAlt = new short[][]{{(short)0, (short)0, (short)32, (short)16}, {(short)32, (short)0, (short)32, (short)16}};
      idleTicks = new byte[][]{{0, 0, 12, 11}, {12, 0, 25, 19}, {0, 19, 24, 19}};
      cardIcons = new short[][]{{(short)0, (short)0, (short)40, (short)40}, {(short)54, (short)27, (short)36, (short)36}, {(short)41, (short)0, (short)24, (short)24}, {(short)66, (short)2, (short)24, (short)24}, {(short)82, (short)18, (short)8, (short)8}, {(short)0, (short)41, (short)22, (short)22}, {(short)23, (short)41, (short)16, (short)16}, {(short)40, (short)41, (short)8, (short)8}};
      floatingIcons = new byte[][]{{0, 0, 5, 5}, {5, 0, 7, 5}, {12, 0, 5, 5}};
   }
}
