/**
 * Holds one seat at the card table: its hand with selection flags, the cards it last laid down,
 * screen layout, a portrait animation, skills, and the computer's bidding and play. Hands are
 * reduced to 15-slot arrays of card counts per rank. A combination is a byte array led by its type
 * code, usually followed by the top rank, then a length or count and any attached ranks. Computer
 * seats run takeTurn, whose chooseMove splits the hand greedily through findCombo and searchCombos
 * and answers the table through findMoves and pickMove; expandCombo maps the answer back to cards.
 * Seat 0 is driven through handleKey instead. The static phase, tally and tables are shared by all
 * players, and comboCount is overwritten by every search.
 */
public final class Player {
    /**
     * Index into DdzGame.players and into the columns of seatTable. Seat 0 is the key-driven seat,
     * so takeTurn and aiTurn return at once for it.
     */
    byte seat;
    /**
     * Team code read by the AI. 0 marks the player that findFreeSide returns, which chooseMove
     * calls landlord, and chooseMove has a separate branch for each of 1, 2 and 3.
     */
    byte side;
    /**
     * Set once this player has played or passed. Skill 4 clears it on the player whose play is
     * taken over.
     */
    boolean done;
    /**
     * Indexes sprites, offsets, spriteIds and skillLines, so it must stay within 0 to 9. Roles 10
     * to 12 all map to 0, which handleKey treats as having no skill.
     */
    byte kind;
    byte role;
    /**
     * While this is set, the next takeTurn clears it and passes. For a frozen human, handleKey
     * refuses played selections, hints and skills with a message.
     */
    boolean frozen;
    boolean skillEnabled = true;
    /**
     * takeTurn tries a skill only while this is false. It sets the flag true both when the skill
     * path is skipped and after a skill is used.
     */
    boolean turnEnded;
    /**
     * Skill meter. Every skill needs at least 4, credits are capped at 4, and useSkill resets it
     * to 0.
     */
    byte energy;
    /**
     * Amount credited to this player's energy when another seat beats its play while
     * CardGameCanvas.skillEnabled is false. Role 12 gets 2.
     */
    byte gainRate = 1;
    /**
     * Indexed by role, so it needs an entry for every role up to 12. It supplies the speaker
     * prefix in chat lines and messages.
     */
    static String[] roleNames = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Per kind. Entry 0 is spoken when a computer seat leads with a top rank above 7, and entry 1
     * when it beats a play with such a top. Entry 2 is spoken by a player whose own play topped
     * above rank 7 when that play is beaten.
     */
    static String[][] skillLines;
    byte actionCount = 0;
    byte cooldown;
    /**
     * Up to 33 slots. Entry [i][0] is the card code, or -1 while a slot is being emptied, and
     * entry [i][1] is the selection flag, 1 for selected. Only the first handSize slots are live.
     */
    byte[][] hand = new byte[33][2];
    byte handSize;
    /**
     * Cards from this player's latest play, in the first discardCount slots. Each play replaces
     * the array with the output of DdzGame.truncateCards.
     */
    byte[] discard = new byte[33];
    byte discardCount;
    int minCost = 0;
    int panelStep = 0;
    int slideDirection;
    int requestedDirection;
    int requestedPanel;
    int panelContent;
    int shownBid;
    int roundScore;
    /**
     * posX and posY locate the first card of the hand row, and stepX and stepY give the offset per
     * card. layoutHand sets all four for the seat's screen position.
     */
    int posX;
    int posY;
    int stepX;
    int stepY;
    /**
     * Start of a second hand row, set only when screen position 0 holds more than 20 cards.
     */
    int overflowX;
    int overflowY;
    /**
     * Start and step of the row showing this player's last play, set by layoutDiscard. jumpX and
     * jumpY start that row's second line when more than 17 cards are shown.
     */
    int altX;
    int altY;
    int altStep;
    int jumpX;
    int jumpY;
    private DdzGame game;
    /**
     * Picks the game variant. With 3, the rocket is one card each of ranks 13 and 14 and seatTable
     * row 0 is used; any other value uses two of each and row 1, so only 3 and 4 can index
     * seatTable. It also serves as the seat count in (seat + 1) % phase.
     */
    static byte phase;
    /**
     * Cards played so far, per rank. addTally adds to it on every play, and isWinningPlay reads it
     * to work out which cards are still unseen.
     */
    static byte[] tally;
    /**
     * The row is phase - 3 (DdzGame.playerCount - 3 in the constructor) and the column is the
     * seat. The value is a screen position: from the coordinates that layoutHand and setScreenPos
     * assign, 0 is bottom, 1 left, 2 top and 3 right.
     */
    static byte[][] seatTable;
    /**
     * Scratch count written by searchCombos. countCombos, findMoves, chooseMove and aiTurn reset
     * it before a search, so read it only straight after the search that filled it.
     */
    private int comboCount = 0;
    /**
     * Hand slot the human is pointing at. The left and right keys wrap it within 0 to handSize -
     * 1.
     */
    int cursor = 0;
    /**
     * Per kind and frame, the short array passed to DrawQueue.addImageShorts when the portrait is
     * drawn.
     */
    private static short[][][] sprites;
    /**
     * Per kind and frame. draw reads entries 0 and 2 for the horizontal offset and entry 3 for the
     * vertical one.
     */
    private static byte[][][] offsets;
    public int screenX;
    public int screenY;
    /**
     * animState is the state being shown and nextState the one last requested through
     * setAnimState. animate copies the request across and counts timer ticks in states 1 and 2.
     */
    private byte animState;
    private byte nextState;
    private byte frame;
    private byte timer;
    /**
     * One id per kind, passed as the first argument to DrawQueue.addImageShorts.
     */
    private static short[] spriteIds;
    /**
     * Set for seats drawn at screen position 1. draw then mirrors the portrait and its horizontal
     * offset.
     */
    private boolean flipped;

    /**
     * Roles 0 to 9 become the kind directly, and roles 10 to 12 share kind 0. The flip flag comes
     * from seatTable indexed by DdzGame.playerCount, so that count must already be set to 3 or 4
     * when players are built.
     */
    public Player(DdzGame game, int seat, int role) {
        this.game = game;
        this.seat = (byte) seat;
        this.role = (byte) role;
        switch (this.role) {
            case 10: {
                this.kind = 0;
                break;
            }
            case 11: {
                this.kind = 0;
                break;
            }
            case 12: {
                // Role 12 gains energy at twice the usual rate. Although its kind is 0, takeTurn
                // also gives it a random skill each turn.
                this.gainRate = 2;
                this.kind = 0;
                break;
            }
            default: {
                this.kind = (byte) role;
            }
        }
        // Seats at screen position 1 face the other way, so their portraits are mirrored.
        if (seatTable[DdzGame.playerCount - 3][this.seat] == 1) {
            this.flipped = true;
        }
    }

    /**
     * Sets the origin and per-card step of this seat's hand row. Other seats' counts are first
     * capped at 20, or 25 for seat 2. At position 0 the first row holds at most 20 cards, 8 pixels
     * apart. For 17 cards, ((17 - 1) << 3) + 20 = 148, which halves to 74, giving posX = 88 - 74 +
     * 20 = 34.
     */
    public final void layoutHand(int count) {
        if (this.seat != 0) {
            count = (byte) Math.min(this.seat == 2 ? 25 : 20, count);
        }
        switch (seatTable[phase - 3][this.seat]) {
            case 0: {
                this.posX = 88 - ((Math.min(20, count) - 1 << 3) + 20) / 2 + 20;
                this.posY = 192;
                this.stepX = 8;
                if (count <= 20) break;
                // Cards beyond 20 start a second row 14 pixels higher that is laid out from the
                // right. With 25 cards, overflowX = 174 - ((25 - 20 - 1) << 3) - 20 = 122.
                this.overflowX = 174 - (count - 20 - 1 << 3) - 20;
                this.overflowY = 178;
                break;
            }
            case 1: {
                // Side rows run diagonally, one pixel across and two down per card, starting half
                // the hand above y 143. For 10 cards on the left, posX = 15 + 5 + 15 = 35 and posY
                // = 143 - 10 = 133.
                this.stepX = -1;
                this.stepY = 2;
                this.posX = 15 - count / 2 * this.stepX + 15;
                this.posY = 143 - count / 2 * this.stepY;
                break;
            }
            case 2: {
                // The top row steps 3 pixels per card, shifted left by half the hand. For 10
                // cards, posX = 81 - 15 + 15 = 81.
                this.posX = 81 - count / 2 * 3 + 15;
                this.posY = 108;
                this.stepX = 3;
                break;
            }
            case 3: {
                this.stepX = 1;
                this.stepY = 2;
                this.posX = 129 - count / 2 * this.stepX + 15;
                this.posY = 143 - count / 2 * this.stepY;
                break;
            }
        }
    }

    /**
     * Places the row for this player's last play. At most 17 cards go on the first line, and any
     * more start 11 pixels lower at the same x. Bottom and top rows are centred; for example, 5
     * cards at the bottom give 88 - ((4 << 3) + 20) / 2 + 10 = 72. The right row ends near x 152,
     * and the left row starts at a fixed x of 45. With 17 or fewer cards, jumpX and jumpY keep
     * their old values.
     */
    private void layoutDiscard(int count) {
        byte shown = (byte) Math.min(17, count);
        switch (seatTable[phase - 3][this.seat]) {
            case 0: {
                this.altX = 88 - ((shown - 1 << 3) + 20) / 2 + 10;
                this.altY = 163;
                this.altStep = 8;
                break;
            }
            case 1: {
                this.altX = 45;
                this.altY = 141;
                this.altStep = 8;
                break;
            }
            case 2: {
                this.altX = 88 - ((shown - 1 << 3) + 20) / 2;
                this.altY = 97;
                this.altStep = 8;
                break;
            }
            case 3: {
                this.altX = 152 - ((shown - 1 << 3) + 20);
                this.altY = 141;
                this.altStep = 8;
                break;
            }
        }
        if (count > 17) {
            this.jumpX = this.altX;
            this.jumpY = this.altY + 11;
        }
    }

    /**
     * Plays one turn for a computer seat. A frozen player just passes. Otherwise the turn may be
     * spent on a skill. If not, chooseMove picks the cards, which are removed from the hand,
     * published as the table's last play, and the turn is handed on.
     */
    public final void takeTurn() {
        if (this.seat == 0) {
            return;
        }
        if (this.frozen) {
            this.frozen = false;
            this.passTurn();
            this.game.advanceTurn();
            return;
        }
        // Role 12 draws a random skill from 1 to 8 each turn: the unsigned shift makes nextInt
        // non-negative, so the remainder is 0 to 7. Other roles use their kind, and kind 0 means
        // no skill.
        int skill = this.role == 12 ? (DdzGame.random.nextInt() >>> 1) % 8 + 1 : this.kind;
        // A skill needs skillEnabled, a meter of at least 4 and a non-zero skill. Skill 4 takes
        // over the table's last play, so it is skipped when nobody has played yet, or when neither
        // this player nor the last player is on side 0.
        if (this.skillEnabled && this.energy >= 4 && skill != 0) {
            if (skill == 4 && (this.game.lastPlayer == -1 || this.side != 0 && DdzGame.players[this.game.lastPlayer].side != 0)) {
                this.turnEnded = true;
            }
        } else {
            this.turnEnded = true;
        }
        if (!this.turnEnded) {
            // Side-0 players aim skills at seat 0, and everyone else aims at the side-0 player.
            // Only skill 4 finishes the turn by making this seat the last player, so only then is
            // the turn advanced. After any other skill this returns with turnEnded set, and a
            // later takeTurn call plays cards.
            this.useSkill(skill, this.side == 0 ? 0 : Player.findFreeSide());
            if (skill == 4) {
                this.game.advanceTurn();
            }
            this.turnEnded = true;
            return;
        }
        // Copies the live card codes so that sortHand can build per-rank counts for chooseMove
        // without touching hand.
        byte[] cards = new byte[this.handSize];
        for (int i = 0; i < this.handSize; ++i) {
            cards[i] = this.hand[i][0];
        }
        byte[] move = this.chooseMove(DdzGame.sortHand(cards, this.handSize));
        if (move != null) {
            // Rockets (type 1) and bombs (type 2) get a spoken line whether this player is leading
            // or following.
            switch (move[0]) {
                case 1: {
                    this.game.startSpeech(6);
                    break;
                }
                case 2: {
                    this.game.startSpeech(5);
                }
            }
            // A null last play means this player leads. The floating text depends on the combo
            // type, and an ordinary combo with a top rank above 7 uses the kind's own line.
            if (this.game.lastPlayedCards == null) {
                switch (move[0]) {
                    case 1: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    case 2: {
                        DdzGame.prepareFloatingText("\u6254\u4e2a\u70b8\u5f39\u73a9\u73a9", this);
                        break;
                    }
                    case 5: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    case 8: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    case 11: 
                    case 9: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    case 13: 
                    case 14: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    default: {
                        if (move[1] <= 7) break;
                        DdzGame.prepareFloatingText(skillLines[this.kind][0], this);
                    }
                }
            } else {
                switch (move[0]) {
                    case 1: {
                        DdzGame.prepareFloatingText("", this);
                        break;
                    }
                    case 2: {
                        switch (this.game.lastPlayedCards[0]) {
                            case 2: {
                                DdzGame.prepareFloatingText("", this);
                                break;
                            }
                            case 13: 
                            case 14: {
                                DdzGame.prepareFloatingText("", this);
                                break;
                            }
                            default: {
                                DdzGame.prepareFloatingText("", this);
                            }
                        }
                        break;
                    }
                    default: {
                        if (move[1] <= 7) break;
                        DdzGame.prepareFloatingText(skillLines[this.kind][1], this);
                    }
                }
                // The side-0 player animates against whoever it beats, while others animate only
                // when beating the side-0 player. The beaten player speaks its line if its own
                // play topped above rank 7.
                if (this.side == 0) {
                    this.setAnimState(1);
                    DdzGame.players[this.game.lastPlayer].setAnimState(2);
                    if (this.game.lastPlayedCards[1] > 7) {
                        DdzGame.prepareFloatingText(skillLines[DdzGame.players[this.game.lastPlayer].kind][2], DdzGame.players[this.game.lastPlayer]);
                    }
                } else if (this.game.lastPlayer == Player.findFreeSide()) {
                    this.setAnimState(1);
                    DdzGame.players[this.game.lastPlayer].setAnimState(2);
                    if (this.game.lastPlayedCards[1] > 7) {
                        DdzGame.prepareFloatingText(skillLines[DdzGame.players[this.game.lastPlayer].kind][2], DdzGame.players[this.game.lastPlayer]);
                    }
                }
                // The beaten player is credited its gainRate, capped at the 4 that a skill needs.
                if (!CardGameCanvas.skillEnabled) {
                    Player last = DdzGame.players[this.game.lastPlayer];
                    last.energy += last.gainRate;
                    if (last.energy > 4) {
                        last.energy = 4;
                    }
                }
            }
            // expandCombo gives how many cards of each rank to remove. The tally is updated from
            // it before the array is used up as a countdown below.
            byte[] needed = Player.expandCombo(move);
            Player.addTally(needed);
            ++this.actionCount;
            this.discardCount = 0;
            // Each live card whose rank still has cards needed moves into discard, its slot
            // becomes -1, and that rank's need drops by one.
            for (int i = 0; i < this.handSize; ++i) {
                for (int rank = 0; rank < needed.length; ++rank) {
                    if (needed[rank] <= 0 || DdzGame.cardRank(this.hand[i][0]) != rank) continue;
                    this.discard[this.discardCount] = this.hand[i][0];
                    this.discardCount++;
                    this.hand[i][0] = -1;
                    needed[rank]--;
                }
            }
            // close the gaps left by the played cards
            for (int i = 0; i < this.handSize; ++i) {
                // Each card slides left over any -1 slots before it. The slots before i are
                // already packed, so one pass is enough: [5, -1, -1, 9] becomes [5, 9, -1, -1].
                if (i > 0) {
                    for (int j = i; j > 0 && this.hand[j - 1][0] == -1; --j) {
                        this.hand[j - 1][0] = this.hand[j][0];
                        this.hand[j][0] = -1;
                    }
                }
            }
            // handSize drops only after compaction, because the loop above needs the old size to
            // reach the last cards.
            this.handSize -= this.discardCount;
            // DdzGame.layoutHand turns the per-rank counts of the cards just played into the combo
            // array stored as the table's last play. The discard array is then cut to exactly
            // discardCount cards.
            this.game.lastPlayedCards = this.game.layoutHand(DdzGame.sortHand(this.discard, this.discardCount));
            this.discard = DdzGame.truncateCards(this.discard, (int) this.discardCount);
            this.layoutHand(this.handSize);
            this.layoutDiscard(this.discardCount);
            // The seat is marked done, recorded as the last player and fed into the multiplier
            // before sortCards reorders the remaining hand.
            this.done = true;
            this.game.setLastPlayer(this.seat);
            this.game.updateMultiplier(move);
            this.game.sortCards(this);
        } else {
            // A null from chooseMove means this seat passes.
            this.passTurn();
        }
        this.game.advanceTurn();
    }

    /**
     * Returns true when a rank holds exactly two cards that are not part of three consecutive
     * pairs. Such cards can be attached to a triple or quad without breaking a pair run. Every
     * three-rank window containing this rank is checked, within ranks 0 to 11. Pairs at 4, 5 and 6
     * make isLonely(counts, 5) false through the 4-to-6 window, while a pair at 5 beside a triple
     * at 4 is lonely.
     */
    private static boolean isLonely(byte[] counts, int rank) {
        if (counts[rank] != 2) {
            return false;
        }
        // Edge ranks check only the windows that fit. Rank 0 looks upward only, rank 11 downward
        // only, rank 10 skips the window that would reach rank 12, and ranks 12 to 14 are never
        // lonely.
        switch (rank) {
            case 0: {
                if (counts[1] == 2 && counts[2] == 2) {
                    return false;
                }
                return true;
            }
            case 1: {
                if (counts[0] == 2 && counts[2] == 2) {
                    return false;
                }
                if (counts[2] == 2 && counts[3] == 2) {
                    return false;
                }
                return true;
            }
            case 12: 
            case 13: 
            case 14: {
                return false;
            }
            case 10: {
                if (counts[9] == 2 && counts[11] == 2) {
                    return false;
                }
                if (counts[8] == 2 && counts[9] == 2) {
                    return false;
                }
                return true;
            }
            case 11: {
                if (counts[9] == 2 && counts[10] == 2) {
                    return false;
                }
                return true;
            }
        }
        if (counts[rank - 1] == 2 && counts[rank - 2] == 2) {
            return false;
        }
        if (counts[rank - 1] == 2 && counts[rank + 1] == 2) {
            return false;
        }
        if (counts[rank + 1] == 2 && counts[rank + 2] == 2) {
            return false;
        }
        return true;
    }

    /**
     * Turns a combo into the per-rank card counts it uses, the reverse of findCombo's encoding. A
     * run covers combo[2] ranks ending at combo[1], so {5, 6, 3} sets ranks 4, 5 and 6 to 2.
     * Attached ranks start at index 3. A bomb takes combo[2] as its card count. A rocket takes one
     * each of ranks 13 and 14 when phase is 3, and two each otherwise. Unknown types give all
     * zeros.
     */
    private static byte[] expandCombo(byte[] combo) {
        byte[] counts = new byte[15];
        switch (combo[0]) {
            case 3: {
                counts[combo[1]] = 1;
                break;
            }
            case 4: {
                counts[combo[1]] = 2;
                break;
            }
            case 5: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    counts[i] = 2;
                }
                break;
            }
            case 6: {
                counts[combo[1]] = 3;
                break;
            }
            case 7: {
                counts[combo[1]] = 3;
                counts[combo[2]] = 2;
                break;
            }
            case 8: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    counts[i] = 3;
                }
                break;
            }
            case 9: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    counts[i] = 3;
                }
                for (int i = 3; i < combo.length; ++i) {
                    counts[combo[i]] = 2;
                }
                break;
            }
            case 10: {
                counts[combo[1]] = 3;
                counts[combo[2]] = 1;
                break;
            }
            case 11: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    counts[i] = 3;
                }
                for (int i = 3; i < combo.length; ++i) {
                    counts[combo[i]] = 1;
                }
                break;
            }
            case 12: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    counts[i] = 1;
                }
                break;
            }
            case 13: {
                counts[combo[1]] = 4;
                for (int i = 3; i < combo.length; ++i) {
                    counts[combo[i]] = 1;
                }
                break;
            }
            case 14: {
                counts[combo[1]] = 4;
                for (int i = 3; i < combo.length; ++i) {
                    counts[combo[i]] = 2;
                }
                break;
            }
            case 2: {
                counts[combo[1]] = combo[2];
                break;
            }
            case 1: {
                if (phase == 3) {
                    counts[13] = 1;
                    counts[14] = 1;
                    break;
                }
                counts[13] = 2;
                counts[14] = 2;
                break;
            }
        }
        return counts;
    }

    /**
     * Greedily removes findCombo's choice from the counts until nothing is left, adding one to
     * comboCount per combo. The final count is the number of plays this greedy split needs, and
     * callers treat fewer as a stronger hand. Each step recurses on a fresh copy, so the caller's
     * counts stay intact, and since every combo removes cards the depth stays within the card
     * count.
     */
    private void searchCombos(byte[] counts) {
        byte[] combo;
        if ((combo = this.findCombo(counts)) == null) {
            return;
        }
        ++this.comboCount;
        this.searchCombos(Player.removeCombo(counts, combo));
    }

    /**
     * Returns the first shape that matches in a fixed order, each taking the lowest ranks that
     * qualify, or null when no rank holds a card. searchCombos depends on this order, because
     * whatever is returned is removed before the next search. Four with two singles or pairs,
     * straights, triples with singles and a triple with one single are tried only when phase is 3.
     */
    private byte[] findCombo(byte[] counts) {
        // rocket
        if (phase == 3) {
            // With phase 3 the rocket is one card each of ranks 13 and 14; otherwise it needs two
            // of each.
            if (counts[13] == 1 && counts[14] == 1) {
                return new byte[]{1};
            }
        } else if (counts[13] == 2 && counts[14] == 2) {
            return new byte[]{1};
        }
        if (phase == 3) {
            // four of a kind with two singles
            byte quad = -1;
            byte[] extras = new byte[15];
            byte extraCount = 0;
            // Only a rank with exactly four cards counts here, and the lowest such rank is used.
            for (int i = 0; i < counts.length; ++i) {
                if (counts[i] == 4) {
                    quad = (byte) i;
                    break;
                }
            }
            if (quad >= 0) {
                // The two lowest ranks holding exactly one card become the attached singles.
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] == 1) {
                        extras[extraCount] = (byte) i;
                        extraCount++;
                    }
                }
                if (extraCount >= 2) {
                    byte[] combo = new byte[5];
                    combo[0] = 13;
                    combo[1] = quad;
                    combo[2] = 4;
                    for (int i = 0; i < 2; ++i) {
                        combo[i + 3] = extras[i];
                    }
                    return combo;
                }
            }
            // four of a kind with two pairs
            quad = -1;
            extras = new byte[15];
            extraCount = 0;
            for (int i = 0; i < counts.length; ++i) {
                if (counts[i] == 4) {
                    quad = (byte) i;
                    break;
                }
            }
            if (quad >= 0) {
                for (int i = 0; i < counts.length; ++i) {
                    // Attached pairs must be lonely, so a pair run is not broken up to feed the
                    // quad.
                    if (Player.isLonely(counts, i)) {
                        extras[extraCount] = (byte) i;
                        extraCount++;
                    }
                }
                if (extraCount >= 2) {
                    byte[] combo = new byte[5];
                    combo[0] = 14;
                    combo[1] = quad;
                    combo[2] = 4;
                    for (int i = 0; i < 2; ++i) {
                        combo[i + 3] = extras[i];
                    }
                    return combo;
                }
            }
        }
        // bomb
        for (int i = 0; i < counts.length; ++i) {
            // Any rank with four or more cards left is a bomb, including a quad that found no
            // attachments above, and combo[2] carries its card count.
            if (counts[i] >= 4) {
                return new byte[]{2, (byte) i, counts[i]};
            }
        }
        if (phase == 3) {
            // straight of singles and lonely pairs
            byte end = 0;
            byte run = 0;
            // A rank joins the straight if it holds exactly one card or a lonely pair, and ranks
            // 12 and up never join. A break after five or more ranks stops the scan, while a break
            // after a shorter run restarts it. For example, singles at ranks 2 to 7 followed by a
            // triple at 8 give {12, 7, 6}. A lonely pair contributes only one card, so its other
            // card stays behind.
            for (int i = 0; i < 12; ++i) {
                if (counts[i] != 1 && !Player.isLonely(counts, i)) {
                    if (run > 4) {
                        break;
                    }
                    if (run > 0) {
                        run = 0;
                    }
                } else {
                    end = (byte) i;
                    run++;
                }
            }
            if (run >= 5) {
                return new byte[]{12, end, run};
            }
        }
        if (phase == 3) {
            // consecutive triples with singles
            byte end = 0;
            byte run = 0;
            byte[] wings = new byte[15];
            byte wingCount = 0;
            // Finds the first stretch of at least two consecutive ranks below 12 with exactly
            // three cards each. A lone triple resets the run, and a break after a longer run ends
            // the scan.
            for (int i = 0; i < 12; ++i) {
                if (counts[i] == 3) {
                    end = (byte) i;
                    run++;
                } else {
                    if (run > 1) {
                        break;
                    }
                    if (run > 0) {
                        run = 0;
                    }
                }
            }
            if (run != 0 && run != 1) {
                for (int i = 0; i < counts.length; ++i) {
                    // Attached singles must be below rank 12. The lowest run-many of them are
                    // taken, and the shape is skipped if there are too few.
                    if (counts[i] == 1 && i < 12) {
                        wings[wingCount] = (byte) i;
                        wingCount++;
                    }
                }
                if (wingCount >= run) {
                    byte[] combo = new byte[run + 3];
                    combo[0] = 11;
                    combo[1] = end;
                    combo[2] = run;
                    for (int i = 0; i < run; ++i) {
                        combo[i + 3] = wings[i];
                    }
                    return combo;
                }
            }
        }
        // consecutive triples with pairs
        byte end = 0;
        byte run = 0;
        byte[] wings = new byte[15];
        byte wingCount = 0;
        for (int i = 0; i < 12; ++i) {
            if (counts[i] == 3) {
                end = (byte) i;
                run++;
            } else {
                if (run > 1) {
                    break;
                }
                if (run > 0) {
                    run = 0;
                }
            }
        }
        // Same run search as above, this time attaching lonely pairs; this shape is tried in both
        // variants.
        if (run != 0 && run != 1) {
            for (int i = 0; i < counts.length; ++i) {
                if (Player.isLonely(counts, i)) {
                    wings[wingCount] = (byte) i;
                    wingCount++;
                }
            }
            if (wingCount >= run) {
                byte[] combo = new byte[run + 3];
                combo[0] = 9;
                combo[1] = end;
                combo[2] = run;
                for (int i = 0; i < run; ++i) {
                    combo[i + 3] = wings[i];
                }
                return combo;
            }
        }
        // consecutive triples
        end = 0;
        run = 0;
        for (int i = 0; i < 12; ++i) {
            if (counts[i] == 3) {
                end = (byte) i;
                run++;
            } else {
                if (run > 1) {
                    break;
                }
                run = 0;
            }
        }
        // Plain consecutive triples need at least two ranks.
        if (run > 1) {
            return new byte[]{8, end, run};
        }
        // consecutive pairs
        end = 0;
        run = 0;
        // Pair runs need at least three consecutive ranks below 12 with exactly two cards each:
        // pairs at 3, 4 and 5 give {5, 5, 3}.
        for (int i = 0; i < 12; ++i) {
            if (counts[i] == 2) {
                end = (byte) i;
                run++;
            } else {
                if (run > 2) {
                    break;
                }
                if (run > 0) {
                    run = 0;
                }
            }
        }
        if (run >= 3) {
            return new byte[]{5, end, run};
        }
        if (phase == 3) {
            // triple with a single
            byte triple = -1;
            // Lowest triple together with the lowest single below rank 12.
            for (int i = 0; i < counts.length; ++i) {
                if (counts[i] == 3) {
                    triple = (byte) i;
                    break;
                }
            }
            if (triple >= 0) {
                byte single = -1;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] == 1 && i < 12) {
                        single = (byte) i;
                        break;
                    }
                }
                if (single >= 0) {
                    return new byte[]{10, triple, single};
                }
            }
        }
        // triple with a pair
        byte triple = -1;
        // Lowest triple together with the lowest lonely pair.
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] == 3) {
                triple = (byte) i;
                break;
            }
        }
        if (triple >= 0) {
            byte pair = -1;
            for (int i = 0; i < counts.length; ++i) {
                if (Player.isLonely(counts, i)) {
                    pair = (byte) i;
                    break;
                }
            }
            if (pair >= 0) {
                return new byte[]{7, triple, pair};
            }
        }
        // Fallbacks in order: the lowest triple, then pair, then single. null comes back only when
        // no count is positive.
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] == 3) {
                return new byte[]{6, (byte) i};
            }
        }
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] == 2) {
                return new byte[]{4, (byte) i};
            }
        }
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] == 1) {
                return new byte[]{3, (byte) i};
            }
        }
        return null;
    }

    /**
     * Returns a copy of counts minus the cards of combo, leaving the input unchanged so that
     * findMoves and chooseMove can score several options against the same hand. A null combo gives
     * a plain copy, which chooseMove uses to start its loop. Runs subtract from combo[2] ranks
     * ending at combo[1]. A rocket zeroes ranks 13 and 14 in either variant.
     */
    private static byte[] removeCombo(byte[] counts, byte[] combo) {
        byte[] rest = new byte[counts.length];
        for (int i = 0; i < counts.length; ++i) {
            rest[i] = counts[i];
        }
        if (combo == null) {
            return rest;
        }
        switch (combo[0]) {
            case 13: {
                rest[combo[1]] -= 4;
                for (int i = 3; i < combo.length; ++i) {
                    rest[combo[i]]--;
                }
                break;
            }
            case 14: {
                rest[combo[1]] -= 4;
                for (int i = 3; i < combo.length; ++i) {
                    rest[combo[i]] -= 2;
                }
                break;
            }
            case 12: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    rest[i]--;
                }
                break;
            }
            case 9: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    rest[i] -= 3;
                }
                for (int i = 3; i < combo.length; ++i) {
                    rest[combo[i]] -= 2;
                }
                break;
            }
            case 11: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    rest[i] -= 3;
                }
                for (int i = 3; i < combo.length; ++i) {
                    rest[combo[i]]--;
                }
                break;
            }
            case 5: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    rest[i] -= 2;
                }
                break;
            }
            case 10: {
                rest[combo[1]] -= 3;
                rest[combo[2]]--;
                break;
            }
            case 8: {
                for (int i = combo[1]; i > combo[1] - combo[2]; --i) {
                    rest[i] -= 3;
                }
                break;
            }
            case 7: {
                rest[combo[1]] -= 3;
                rest[combo[2]] -= 2;
                break;
            }
            case 6: {
                rest[combo[1]] -= 3;
                break;
            }
            case 4: {
                rest[combo[1]] -= 2;
                break;
            }
            case 3: {
                rest[combo[1]]--;
                break;
            }
            case 2: {
                rest[combo[1]] -= combo[2];
                break;
            }
            case 1: {
                rest[13] = 0;
                rest[14] = 0;
            }
        }
        return rest;
    }

    /**
     * Applies one key press for the human seat. -5 or 103 plays the selection or passes. -4/104
     * and -3/102 move the cursor with wrap-around, and -2/98 and -1/116 clear or set the selection
     * under it. 109 fills the selection with a hint or clears it, and 117 uses the skill. -7, -6
     * and 106 change the game state or screen.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -7:
                DdzGame.setState((byte) 6);
                return;
            case -6:
                CardGameCanvas.switchScreen((byte) 16);
                DrawQueue.clear();
                return;
            case -5:
            case 103: {
                // With nothing selected the press means pass, which is allowed only when there is
                // a play on the table; a player who is leading must play.
                if (this.nothingSelected()) {
                    if (this.game.lastPlayedCards != null) {
                        this.done = true;
                        this.discardCount = 0;
                        DdzGame.clearSelection(this);
                        this.game.advanceTurn();
                        return;
                    }
                    CardGameCanvas.showMessage("", this.kind);
                    return;
                }
                if (this.frozen) {
                    CardGameCanvas.showMessage("\u5f02\u5e38\u72b6\u6001\u4e0b\u53ea\u80fd\u8fc7\u724c", this.kind);
                    return;
                }
                this.discardCount = 0;
                byte[] counts = new byte[15];
                // All 33 slots are scanned, but each adds only its flag, so unselected slots add
                // nothing to the counts.
                for (int i = 0; i < this.hand.length; ++i) {
                    counts[DdzGame.cardRank(this.hand[i][0])] += this.hand[i][1];
                }
                // DdzGame.layoutHand classifies the selection, and a type of 0 means it forms no
                // valid combination.
                byte[] played = this.game.layoutHand(counts);
                // leaving this block early means the selection may not be played
                play: {
                    // When leading, any valid combination is accepted. When following, nothing
                    // beats a rocket. A bomb is beaten by a rocket or by a bomb with more cards,
                    // or with as many cards and a higher rank: over {2, 5, 4}, both {2, 3, 5} and
                    // {2, 9, 4} win, but {2, 5, 4} does not.
                    if (this.game.lastPlayedCards == null) {
                        if (played[0] == 0) {
                            break play;
                        }
                    } else {
                        byte[] last = this.game.lastPlayedCards;
                        switch (last[0]) {
                            case 1:
                                break play;
                            case 2:
                                switch (played[0]) {
                                    case 1:
                                        break;
                                    case 2:
                                        if (played[2] >= last[2] && (played[2] != last[2] || played[1] > last[1])) {
                                            break;
                                        }
                                        break play;
                                    default:
                                        break play;
                                }
                                break;
                            default:
                                // Against any other play, a rocket or bomb always wins. Types 5,
                                // 8, 9 and 12 need the same type and length with a higher top. The
                                // remaining types need the same type and a higher top rank.
                                switch (played[0]) {
                                    case 1:
                                    case 2:
                                        break;
                                    case 5:
                                    case 8:
                                    case 9:
                                    case 12:
                                        if (played[0] == last[0] && played[2] == last[2] && played[1] > last[1]) {
                                            break;
                                        }
                                        break play;
                                    default:
                                        if (played[0] == last[0] && played[1] > last[1]) {
                                            break;
                                        }
                                        break play;
                                }
                                break;
                        }
                    }
                    // Selected slots move to discard and become -1, and every other slot slides
                    // left over the gaps made before it, so the hand is packed in one pass.
                    // Selecting slots 1 and 2 of [4, 6, 7, 9] leaves [4, 9] at the front.
                    for (int i = 0; i < this.hand.length; ++i) {
                        if (this.hand[i][1] == 1) {
                            this.discard[this.discardCount] = this.hand[i][0];
                            this.hand[i][0] = -1;
                            this.hand[i][1] = 0;
                            this.discardCount++;
                        } else if (i > 0) {
                            for (int j = i; j > 0 && this.hand[j - 1][0] == -1; --j) {
                                this.hand[j - 1][0] = this.hand[j][0];
                                this.hand[j][0] = -1;
                            }
                        }
                    }
                    // Gives the beaten player the same animation, line and energy credit as
                    // takeTurn does. This runs before lastPlayer changes.
                    if (this.game.lastPlayedCards != null) {
                        if (this.side == 0) {
                            DdzGame.players[this.game.lastPlayer].setAnimState(2);
                            if (this.game.lastPlayedCards[1] > 7) {
                                DdzGame.prepareFloatingText(skillLines[DdzGame.players[this.game.lastPlayer].kind][2], DdzGame.players[this.game.lastPlayer]);
                            }
                        } else if (this.game.lastPlayer == Player.findFreeSide()) {
                            DdzGame.players[this.game.lastPlayer].setAnimState(2);
                            if (this.game.lastPlayedCards[1] > 7) {
                                DdzGame.prepareFloatingText(skillLines[DdzGame.players[this.game.lastPlayer].kind][2], DdzGame.players[this.game.lastPlayer]);
                            }
                        }
                        if (!CardGameCanvas.skillEnabled) {
                            Player last = DdzGame.players[this.game.lastPlayer];
                            last.energy += last.gainRate;
                            if (last.energy > 4) {
                                last.energy = 4;
                            }
                        }
                    }
                    // The selection is classified again so the table gets its own array rather
                    // than the local played.
                    this.game.lastPlayedCards = this.game.layoutHand(counts);
                    switch (this.game.lastPlayedCards[0]) {
                        case 1:
                            this.game.startSpeech(6);
                            break;
                        case 2:
                            this.game.startSpeech(5);
                            break;
                        default:
                            Sound.play(0);
                            break;
                    }
                    this.discard = DdzGame.truncateCards(this.discard, (int) this.discardCount);
                    this.handSize -= this.discardCount;
                    this.layoutHand(this.handSize);
                    this.layoutDiscard(this.discardCount);
                    this.done = true;
                    Player.addTally(counts);
                    this.game.setLastPlayer(this.seat);
                    this.game.advanceTurn();
                    this.game.sortCards(this);
                    this.cursor = 0;
                    this.actionCount++;
                    this.game.updateMultiplier(this.game.lastPlayedCards);
                }
                // discardCount stays 0 only when the block above was left early, meaning the
                // selection could not be played.
                if (this.discardCount == 0) {
                    CardGameCanvas.showMessage("", this.kind);
                    return;
                }
                break;
            }
            case -4:
            case 104:
                // The cursor wraps: with 10 cards, moving right from 9 goes to 0 and moving left
                // from 0 goes to 9.
                this.cursor++;
                if (this.cursor >= this.handSize) {
                    this.cursor = 0;
                }
                Sound.play(0);
                return;
            case -3:
            case 102:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = this.handSize - 1;
                }
                Sound.play(0);
                return;
            case -2:
            case 98:
                // Clears or sets the selection flag of the card under the cursor.
                this.hand[this.cursor][1] = 0;
                return;
            case -1:
            case 116:
                this.hand[this.cursor][1] = 1;
                return;
            case 106:
                CardGameCanvas.switchScreen((byte) 17);
                break;
            case 109:
                if (this.frozen) {
                    CardGameCanvas.showMessage("\u5f02\u5e38\u72b6\u6001\u4e0b\u53ea\u80fd\u8fc7\u724c", this.kind);
                    return;
                }
                // With nothing selected, the AI's own choice is selected card by card through
                // expandCombo. If something is already selected, the same key clears it instead.
                if (this.nothingSelected()) {
                    byte[] cards = new byte[this.handSize];
                    for (int i = 0; i < this.handSize; ++i) {
                        cards[i] = this.hand[i][0];
                    }
                    byte[] hint = this.chooseMove(DdzGame.sortHand(cards, this.handSize));
                    if (hint == null) {
                        CardGameCanvas.showMessage("\u5f97\u9976\u4eba\u5904\u4e14\u9976\u4eba!", this.kind);
                        break;
                    }
                    byte[] needed = Player.expandCombo(hint);
                    for (int i = 0; i < this.handSize; ++i) {
                        for (int rank = 0; rank < needed.length; ++rank) {
                            if (needed[rank] > 0 && DdzGame.cardRank(this.hand[i][0]) == rank) {
                                this.hand[i][1] = 1;
                                needed[rank]--;
                            }
                        }
                    }
                    return;
                }
                DdzGame.clearSelection(this);
                return;
            case 117:
                // Using a skill from the keys needs CardGameCanvas.skillEnabled to be false, a
                // meter of at least 4 and no freeze.
                if (CardGameCanvas.skillEnabled) {
                    return;
                }
                if (this.energy < 4) {
                    return;
                }
                if (this.frozen) {
                    CardGameCanvas.showMessage("\u5f02\u5e38\u72b6\u6001\u4e0b\u53ea\u80fd\u8fc7\u724c", this.kind);
                    return;
                }
                switch (this.kind) {
                    // Kind 0 has no skill and shows a message. Kinds 1, 7 and 9 act at once
                    // without a target. Kinds 2, 3, 5, 6 and 8 use a target seat and switch
                    // DdzGame to state 4 without spending energy here. Kind 4 needs a last play to
                    // take over, then ends the turn.
                    case 0:
                        CardGameCanvas.showMessage(new StringBuffer(String.valueOf(roleNames[this.role]))
                                .append("\uff1a\u543e\u975e\u6b66\u6797\u4e2d\u4eba\uff0c\u4f7f\u7528\u6280\u80fd\u8bf7\u4f7f\u7528\u6b66\u6797\u5916\u4f20\u4eba\u7269")
                                .toString(), this.kind);
                        return;
                    case 1:
                    case 7:
                    case 9:
                        this.useSkill(this.kind, -1);
                        this.energy = 0;
                        return;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                        DdzGame.setState((byte) 4);
                        break;
                    case 4:
                        if (this.game.lastPlayer == -1) {
                            CardGameCanvas.showMessage(new StringBuffer(String.valueOf(roleNames[this.role]))
                                    .append("\uff1a\u6b64\u6280\u80fd\u4e0d\u80fd\u4e8e\u51fa\u724c\u65f6\u4f7f\u7528")
                                    .toString(), this.kind);
                            return;
                        }
                        this.useSkill(this.kind, -1);
                        DdzGame.clearSelection(this);
                        this.game.advanceTurn();
                        this.energy = 0;
                        return;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Only live slots are checked, so flags left in slots beyond handSize are ignored.
     */
    private boolean nothingSelected() {
        for (int i = 0; i < this.handSize; ++i) {
            if (this.hand[i][1] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true with the given percent chance, clamped to 0 to 100. The unsigned shift makes
     * nextInt non-negative and the remainder is 0 to 99, so 100 always passes and 0 never does.
     */
    private static boolean rollChance(int percent) {
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        if ((DdzGame.random.nextInt() >>> 1) % 100 < percent) {
            return true;
        }
        return false;
    }

    /**
     * Places this computer seat's bid. With phase 3 the hand is judged by its greedy combo count.
     * Under 7 bids 3. 7 to 9 bids 2, or, over a top bid of 2, a coin flip between 3 and 0. 10 to
     * 13 bids 1 when nobody has bid, a coin flip between 2 and 0 over a bid of 1, and 0 otherwise.
     * 14 or more bids 0. In the larger variant the bid depends on the number of ranks with four or
     * more cards.
     */
    public final void aiTurn() {
        if (this.seat == 0) return;
        byte[] cards = new byte[this.handSize];
        for (int i = 0; i < this.handSize; ++i) {
            cards[i] = this.hand[i][0];
        }
        byte[] counts = DdzGame.sortHand(cards, this.handSize);
        if (phase == 3) {
            this.comboCount = 0;
            this.searchCombos(counts);
            if (this.comboCount < 7) {
                this.game.makeBid(this.seat, 3);
                return;
            }
            if (this.comboCount >= 7 && this.comboCount < 10) {
                if (DdzGame.maxBid == 2) {
                    if (Player.rollChance(50)) {
                        this.game.makeBid(this.seat, 3);
                        return;
                    }
                    this.game.makeBid(this.seat, 0);
                    return;
                }
                this.game.makeBid(this.seat, 2);
                return;
            }
            if (this.comboCount >= 10 && this.comboCount < 14) {
                if (DdzGame.maxBid == 1) {
                    if (Player.rollChance(50)) {
                        this.game.makeBid(this.seat, 2);
                        return;
                    }
                    this.game.makeBid(this.seat, 0);
                    return;
                }
                if (DdzGame.maxBid == 0) {
                    this.game.makeBid(this.seat, 1);
                    return;
                }
                this.game.makeBid(this.seat, 0);
                return;
            }
            this.game.makeBid(this.seat, 0);
            return;
        }
        byte[][] bombs = Player.findHighCards(counts);
        if (bombs == null) {
            // With no such rank there is a 25% chance of bidding at least 1. One rank gives a 50%
            // chance of at least 2, and two or more always bid at least 3. Every bid is kept above
            // the current maxBid.
            if (Player.rollChance(25)) {
                this.game.makeBid(this.seat, Math.max(1, DdzGame.maxBid + 1));
                return;
            }
            this.game.makeBid(this.seat, 0);
            return;
        }
        int n = bombs.length;
        if (n == 1) {
            if (Player.rollChance(50)) {
                this.game.makeBid(this.seat, Math.max(2, DdzGame.maxBid + 1));
                return;
            }
            this.game.makeBid(this.seat, 0);
            return;
        }
        if (n >= 2) {
            if (Player.rollChance(100)) {
                this.game.makeBid(this.seat, Math.max(3, DdzGame.maxBid + 1));
                return;
            }
            this.game.makeBid(this.seat, 0);
            return;
        }
        this.game.makeBid(this.seat, 0);
    }

    /**
     * Marks a pass: setting discardCount to 0 empties the shown play, and done is set. The side-0
     * player always shows animation state 2, while others show it only when the side-0 player made
     * the last play.
     */
    private void passTurn() {
        DdzGame.prepareFloatingText("", this);
        this.discardCount = 0;
        this.done = true;
        if (this.side == 0) {
            this.setAnimState(2);
            return;
        }
        if (this.game.lastPlayer == Player.findFreeSide()) {
            this.setAnimState(2);
        }
    }

    /**
     * Applies the given skill, aiming at seat target where one is needed, and resets energy to 0
     * on every path, including failures. Skills 2, 3, 5, 6 and 8 read DdzGame.players[target],
     * while 1, 4, 7 and 9 ignore it. Skill 4 needs game.lastPlayer to be set.
     */
    public final void useSkill(int skill, int target) {
        switch (skill) {
            case 1: {
                // Discards this player's lowest card. A player down to one card fails and keeps
                // it.
                int card = this.pickLowest();
                if (this.handSize <= 1) {
                    this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u4f7f\u7528\u6280\u80fd\u5931\u8d25").toString(), -1, -1);
                    break;
                }
                this.removeCard(card);
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").toString(), card, 2);
                break;
            }
            case 2: {
                // Hands this player's lowest card to the target, provided this player keeps at
                // least one card and the target holds fewer than 33.
                byte card = (byte) this.pickLowest();
                if (this.handSize > 1 && DdzGame.players[target].handSize < 33) {
                    this.removeCard(card);
                    DdzGame.players[target].addCard(card);
                    this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").append(roleNames[DdzGame.players[target].role]).toString(), card, 1);
                    break;
                }
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u4f7f\u7528\u6280\u80fd\u5931\u8d25").toString(), -1, -1);
                break;
            }
            case 3: {
                // Freezes the target, so its next takeTurn is a pass.
                DdzGame.players[target].frozen = true;
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").append(roleNames[DdzGame.players[target].role]).append("\u4f83\u7684\u660f\u7761\u8fc7\u53bb").toString(), -1, 0);
                DdzGame.prepareFloatingText("\u5b50\u66fe\u7ecf\u66f0\u8fc7\u3002\u3002\u3002", this);
                break;
            }
            case 4: {
                // Copies the last player's shown cards as this player's own, clears that player's
                // done flag and makes this seat the last player, so the play on the table now
                // counts as this player's.
                this.discardCount = DdzGame.players[this.game.lastPlayer].discardCount;
                for (int i = 0; i < this.discardCount; ++i) {
                    this.discard[i] = DdzGame.players[this.game.lastPlayer].discard[i];
                }
                this.layoutDiscard(this.discardCount);
                DdzGame.players[this.game.lastPlayer].done = false;
                this.done = true;
                this.game.setLastPlayer(this.seat);
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u5c06\u684c\u4e0a\u7684\u724c\u9762\u5f52\u4e3a\u5df1\u6709").toString(), -1, 3);
                DdzGame.prepareFloatingText("\u636e\u6211\u63a8\u65ad\uff0c\u4e8b\u5b9e\u672c\u5e94\u5982\u6b64", this);
                break;
            }
            case 5: {
                // Freezes the target and drains its skill meter.
                DdzGame.players[target].frozen = true;
                DdzGame.players[target].energy = 0;
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").append(roleNames[DdzGame.players[target].role]).append("").toString(), -1, 0);
                DdzGame.prepareFloatingText("\u5c0f\u5fc3\u6211\u6293\u4f60\u53bb\u8859\u95e8", this);
                break;
            }
            case 6: {
                // Removes a card of the target's most common rank, unless the target is down to
                // one card.
                byte card = (byte) DdzGame.players[target].pickMostCommon();
                if (DdzGame.players[target].handSize <= 1) {
                    this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u4f7f\u7528\u6280\u80fd\u5931\u8d25").toString(), -1, -1);
                    break;
                }
                DdzGame.players[target].removeCard(card);
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[DdzGame.players[target].role])).append("").toString(), card, 3);
                break;
            }
            case 7: {
                // From side 0, every other seat is frozen; from any other side, only the side-0
                // player is.
                if (this.side == 0) {
                    for (int i = 0; i < DdzGame.players.length; ++i) {
                        if (i == this.seat) continue;
                        DdzGame.players[i].frozen = true;
                    }
                } else {
                    DdzGame.players[Player.findFreeSide()].frozen = true;
                }
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u4f7f\u5bf9\u65b9\u5168\u4f53\u4e0d\u80fd\u52a8\u5f39").toString(), -1, 2);
                break;
            }
            case 8: {
                // Takes the target's highest card into this hand, unless the target is down to one
                // card.
                byte card = (byte) DdzGame.players[target].pickHighest();
                if (DdzGame.players[target].handSize <= 1) {
                    this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("\u4f7f\u7528\u6280\u80fd\u5931\u8d25").toString(), -1, -1);
                    break;
                }
                DdzGame.players[target].removeCard(card);
                this.addCard(card);
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").append(roleNames[DdzGame.players[target].role]).append("").toString(), card, 1);
                break;
            }
            case 9: {
                // Clears the table's last play.
                this.game.clearLastPlayed();
                this.game.startChat(new StringBuffer(String.valueOf(roleNames[this.role])).append("").toString(), -1, 4);
                break;
            }
        }
        this.energy = 0;
    }

    /**
     * Returns the first hand card of the lowest rank held, or -1 for an empty hand.
     */
    private int pickLowest() {
        byte[] cards = new byte[this.handSize];
        for (int i = 0; i < this.handSize; ++i) {
            cards[i] = this.hand[i][0];
        }
        byte[] counts = DdzGame.sortHand(cards, this.handSize);
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] <= 0) continue;
            for (int j = 0; j < this.handSize; ++j) {
                if (DdzGame.cardRank(this.hand[j][0]) != i) continue;
                return this.hand[j][0];
            }
        }
        return -1;
    }

    /**
     * Scans from rank 14 downward and returns the first hand card of the highest rank held, or -1.
     */
    private int pickHighest() {
        byte[] cards = new byte[this.handSize];
        for (int i = 0; i < this.handSize; ++i) {
            cards[i] = this.hand[i][0];
        }
        byte[] counts = DdzGame.sortHand(cards, this.handSize);
        for (int rank = 14; rank >= 0; --rank) {
            if (counts[rank] > 0) {
                for (int i = 0; i < this.handSize; ++i) {
                    if (DdzGame.cardRank(this.hand[i][0]) != rank) continue;
                    return this.hand[i][0];
                }
            }
        }
        return -1;
    }

    /**
     * Returns a card of the rank with the most cards. Because equal counts replace the current
     * pick, ties go to the higher rank: two 3s and two 8s give an 8. With an empty hand no card
     * matches and -1 is returned.
     */
    private int pickMostCommon() {
        byte[] cards = new byte[this.handSize];
        for (int i = 0; i < this.handSize; ++i) {
            cards[i] = this.hand[i][0];
        }
        byte[] counts = DdzGame.sortHand(cards, this.handSize);
        int rank = -1;
        byte most = 0;
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] < most) continue;
            most = counts[i];
            rank = i;
        }
        for (int i = 0; i < this.handSize; ++i) {
            if (DdzGame.cardRank(this.hand[i][0]) == rank) {
                return this.hand[i][0];
            }
        }
        return -1;
    }

    /**
     * Removes the first slot holding card by shifting the later card codes left one place, while
     * selection flags stay in their slots. A card of -1 and a hand of one card are refused. Layout
     * and sorting are redone afterwards.
     */
    private void removeCard(int card) {
        if (card == -1) {
            return;
        }
        if (this.handSize <= 1) {
            return;
        }
        for (int i = 0; i < this.handSize; ++i) {
            if (this.hand[i][0] == card) {
                for (; i < this.handSize - 1; ++i) {
                    this.hand[i][0] = this.hand[i + 1][0];
                }
                break;
            }
        }
        --this.handSize;
        this.layoutHand(this.handSize);
        this.game.sortCards(this);
    }

    /**
     * Appends card with selection flag 1 unless it is -1 or the hand is full at 33, then redoes
     * layout and sorting.
     */
    private void addCard(int card) {
        if (card == -1) {
            return;
        }
        if (this.handSize >= 33) {
            return;
        }
        this.hand[this.handSize][0] = (byte) card;
        this.hand[this.handSize][1] = 1;
        ++this.handSize;
        this.layoutHand(this.handSize);
        this.game.sortCards(this);
    }

    /**
     * Adds a per-rank count array into tally. counts must be at least as long as tally.
     */
    private static void addTally(byte[] counts) {
        for (int i = 0; i < tally.length; ++i) {
            tally[i] += counts[i];
        }
    }

    /**
     * Maps an opponent's hand size to a combo type that should not be led. One card left gives 3
     * (singles), two gives 4 (pairs), and anything else gives 0, meaning nothing to avoid.
     */
    private static byte rateFor(int n) {
        switch (n) {
            case 1: {
                return 3;
            }
            case 2: {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Returns the lowest seat whose side is 0, or -1 when there is none. Callers index
     * DdzGame.players with the result directly, so a side-0 player must exist.
     */
    public static byte findFreeSide() {
        for (int i = 0; i < DdzGame.players.length; ++i) {
            if (DdzGame.players[i].side != 0) continue;
            return (byte) i;
        }
        return -1;
    }

    /**
     * Returns how many combos the greedy split needs for counts, leaving that value in comboCount.
     */
    private int countCombos(byte[] counts) {
        this.comboCount = 0;
        this.searchCombos(counts);
        return this.comboCount;
    }

    /**
     * True when seat n did not make the last play and that play is a rocket, a bomb or a combo
     * topped above rank 7. lastPlayedCards must not be null. chooseMove passes on such plays
     * unless its answer would empty the hand.
     */
    private boolean canTarget(int n) {
        if (this.game.lastPlayer != n) {
            switch (this.game.lastPlayedCards[0]) {
                case 1:
                case 2: {
                    return true;
                }
                default: {
                    if (this.game.lastPlayedCards[1] > 7) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Returns the lowest rank holding a card, or -1 when there is none.
     */
    private static byte firstPositive(byte[] counts) {
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] <= 0) continue;
            return (byte) i;
        }
        return -1;
    }

    /**
     * Judges the last play against seat n's hand size. A single qualifies only at rank 14. A pair
     * qualifies when n holds one card or the pair is above rank 12. A triple qualifies when n
     * holds under three cards or it is rank 12. Any other type always qualifies. chooseMove passes
     * when this holds for the side-0 player and someone else made the play.
     */
    private boolean canPlayOn(int n) {
        byte size = DdzGame.players[n].handSize;
        switch (this.game.lastPlayedCards[0]) {
            case 3: {
                if (this.game.lastPlayedCards[1] == 14) {
                    return true;
                }
                return false;
            }
            case 4: {
                if (size != 1 && this.game.lastPlayedCards[1] <= 12) {
                    return false;
                }
                return true;
            }
            case 6: {
                if (size >= 3 && this.game.lastPlayedCards[1] != 12) {
                    return false;
                }
                return true;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Picks this computer seat's play from its per-rank counts, or returns null to pass. When
     * leading, it splits the hand into combos, sorts them weakest first and chooses by what the
     * opponents hold. When following, it answers lastPlayedCards by side, weighing how many combos
     * would remain, who played last and how many cards the side-0 player holds. Several of its
     * calls overwrite comboCount.
     */
    private byte[] chooseMove(byte[] counts) {
        byte[] move = null;
        byte avoidType = 0;
        int minRank = 0;
        if (this.game.lastPlayedCards == null) {
            // When leading, avoidType names a combo type not to lead because a watched opponent
            // holds that few cards. minRank is the top rank an ordinary lead should exceed, with
            // -1 meaning any.
            switch (this.side) {
                case 0: {
                    // Side 0 watches the smallest hand among all the other seats.
                    byte fewest = 100;
                    for (int i = 0; i < DdzGame.players.length; ++i) {
                        if (i != this.seat && DdzGame.players[i].handSize < fewest) {
                            fewest = DdzGame.players[i].handSize;
                        }
                    }
                    avoidType = Player.rateFor(fewest);
                    minRank = -1;
                    break;
                }
                case 1: {
                    // Sides 1 and 2 lead their lowest single when the next seat holds under three
                    // cards and the hand still splits into more than one combo.
                    if (DdzGame.players[(this.seat + 1) % phase].handSize < 3 && this.countCombos(counts) > 1) {
                        return new byte[]{3, Player.firstPositive(counts)};
                    }
                    avoidType = Player.rateFor(DdzGame.players[Player.findFreeSide()].handSize);
                    minRank = -1;
                    break;
                }
                case 2: {
                    if (DdzGame.players[(this.seat + 1) % phase].handSize < 3 && this.countCombos(counts) > 1) {
                        return new byte[]{3, Player.firstPositive(counts)};
                    }
                    avoidType = Player.rateFor(DdzGame.players[Player.findFreeSide()].handSize);
                    minRank = -1;
                    break;
                }
                case 3: {
                    // Side 3 leads its lowest single when the seat two ahead holds under three
                    // cards, the hand splits into more than one combo and singles are not being
                    // avoided. Otherwise it prefers tops above 4, or above 7 in the larger
                    // variant.
                    avoidType = Player.rateFor(DdzGame.players[Player.findFreeSide()].handSize);
                    if (DdzGame.players[(this.seat + 2) % phase].handSize < 3 && this.countCombos(counts) > 1 && avoidType != 3) {
                        return new byte[]{3, Player.firstPositive(counts)};
                    }
                    minRank = phase == 3 ? 4 : 7;
                    break;
                }
            }
            // The same greedy split runs twice, first to size the array and then to fill it. Both
            // repeatedly take findCombo's choice, so found ends equal to comboCount.
            this.comboCount = 0;
            this.searchCombos(counts);
            byte[][] combos = new byte[this.comboCount][];
            byte found = 0;
            byte[] next;
            for (byte[] rest = Player.removeCombo(counts, null); (next = this.findCombo(rest)) != null; rest = Player.removeCombo(rest, next)) {
                combos[found] = next;
                found++;
            }
            // order the combos from weakest to strongest
            for (int i = 1; i < combos.length; ++i) {
                // Adjacent entries are swapped when inOrder is 0. The result lists ordinary combos
                // by rising top rank, then types 13 and 14, then bombs by card count and rank,
                // then the rocket: [{1}, {3, 5}, {2, 3, 4}] becomes [{3, 5}, {2, 3, 4}, {1}].
                for (int j = i - 1; j >= 0; --j) {
                    byte[] first = combos[j];
                    byte[] second = combos[j + 1];
                    int inOrder;
                    switch (first[0]) {
                        case 1: {
                            inOrder = 0;
                            break;
                        }
                        case 2: {
                            switch (second[0]) {
                                case 1: {
                                    inOrder = 1;
                                    break;
                                }
                                case 2: {
                                    inOrder = first[2] >= second[2] && (first[2] != second[2] || first[1] >= second[1]) ? 0 : 1;
                                    break;
                                }
                                default: {
                                    inOrder = 0;
                                }
                            }
                            break;
                        }
                        case 13: 
                        case 14: {
                            switch (second[0]) {
                                case 1: 
                                case 2: {
                                    inOrder = 1;
                                    break;
                                }
                                case 13: 
                                case 14: {
                                    inOrder = first[1] < second[1] ? 1 : 0;
                                    break;
                                }
                                default: {
                                    inOrder = 0;
                                }
                            }
                            break;
                        }
                        default: {
                            switch (second[0]) {
                                case 1: 
                                case 2: {
                                    inOrder = 1;
                                    break;
                                }
                                default: {
                                    inOrder = first[1] < second[1] ? 1 : 0;
                                }
                            }
                        }
                    }
                    if (inOrder == 0) {
                        byte[] swap = combos[j + 1];
                        combos[j + 1] = combos[j];
                        combos[j] = swap;
                    }
                }
            }
            // In the three-seat variant, a hand of at most two combos whose strongest combo cannot
            // be beaten leads that combo first.
            if (phase != 3 || this.comboCount >= 3 || !this.isWinningPlay(combos[combos.length - 1])) {
                select: {
                    for (int i = 0; i < combos.length; ++i) {
                        byte type = combos[i][0];
                        // The first choice is the weakest combo whose type differs from the one
                        // being avoided.
                        if (avoidType != 0 && type != avoidType) {
                            move = combos[i];
                            break select;
                        }
                    }
                    // Next comes the weakest ordinary combo with a top above minRank and below 11,
                    // then the strongest ordinary combo at or below minRank. If both fail, the
                    // weakest combo of all is led.
                    for (int i = 0; i < combos.length; ++i) {
                        if (combos[i][0] != 2 && combos[i][0] != 1 && combos[i][0] != 13 && combos[i][0] != 14
                                && combos[i][1] > minRank && combos[i][1] < 11) {
                            move = combos[i];
                            break select;
                        }
                    }
                    for (int i = combos.length - 1; i >= 0; --i) {
                        if (combos[i][0] != 2 && combos[i][0] != 1 && combos[i][0] != 13 && combos[i][0] != 14
                                && combos[i][1] <= minRank) {
                            move = combos[i];
                            break select;
                        }
                    }
                    move = combos[0];
                }
            } else {
                move = combos[combos.length - 1];
            }
            // When singles are avoided but a single was still chosen, the highest-rank card is led
            // instead; holding ranks 2, 9 and 14 leads {3, 14}.
            if (avoidType == 3 && move[0] == 3) {
                for (int i = counts.length - 1; i >= 0; --i) {
                    if (counts[i] > 0) {
                        return new byte[]{3, (byte) i};
                    }
                }
                return null;
            }
            return move;
        }
        // When following, before is the combo count of the whole hand. It is compared with the
        // count left after an answer to judge whether playing loosens the hand.
        int before = this.countCombos(counts);
        switch (this.side) {
            case 0: {
                byte fewest = 100;
                for (int i = 0; i < DdzGame.players.length; ++i) {
                    if (i != this.seat && DdzGame.players[i].handSize < fewest) {
                        fewest = DdzGame.players[i].handSize;
                    }
                }
                // Side 0 plays an answer at once if it leaves at most one combo.
                byte[] candidate = this.pickMove(counts, this.game.lastPlayedCards, 0);
                if (candidate != null && this.countCombos(Player.removeCombo(counts, candidate)) <= 1) {
                    return candidate;
                }
                // findMoves picks the option that leaves the fewest combos. If even that does not
                // lower the count and every other seat holds over 10 cards, or over 15 in the
                // larger variant, side 0 passes. When findMoves finds nothing, removeCombo copies
                // the counts, so after equals before.
                int after = this.countCombos(Player.removeCombo(counts, this.findMoves(counts, this.game.lastPlayedCards, 0)));
                if (after >= before && fewest > (phase == 3 ? 10 : 15)) {
                    move = null;
                    break;
                }
                // When the next seat holds under three cards, minRank 13 makes single and pair
                // answers prefer tops above 13, falling back to the highest option.
                move = this.pickMove(counts, this.game.lastPlayedCards, DdzGame.players[(this.seat + 1) % phase].handSize < 3 ? 13 : 0);
                break;
            }
            case 1: {
                byte[] candidate = this.pickMove(counts, this.game.lastPlayedCards, 0);
                byte landlord = Player.findFreeSide();
                byte lastSide = DdzGame.players[this.game.lastPlayer].side;
                // Side 1 passes at once when the last play came from a side-2 or side-3 seat that
                // now holds one card.
                if (lastSide != 2 && lastSide != 3 || DdzGame.players[this.game.lastPlayer].handSize != 1) {
                    // In the three-seat variant, when the side-0 player played last and the next
                    // seat holds one card, side 1 answers high if that answer cannot be beaten.
                    // Otherwise it plays its weakest bomb or the rocket; pickMove against {2, 0,
                    // 0} accepts every bomb.
                    if (phase == 3 && lastSide == 0 && DdzGame.players[(this.seat + 1) % phase].handSize == 1) {
                        byte[] big = this.pickMove(counts, this.game.lastPlayedCards, 13);
                        if (big != null && this.isWinningPlay(big)) {
                            return big;
                        }
                        byte[] any = this.pickMove(counts, new byte[]{2, 0, 0}, 0);
                        if (any != null) {
                            return any;
                        }
                    }
                    // An answer that empties the hand is always played. An answer leaving one
                    // combo is played in the three-seat variant if the answer itself cannot be
                    // beaten. In the larger variant it is played if it is a rocket or a bomb of
                    // over five cards.
                    if (candidate != null) {
                        int after = this.countCombos(Player.removeCombo(counts, candidate));
                        if (after == 0) {
                            return candidate;
                        }
                        if (after == 1) {
                            if (phase == 3) {
                                if (this.isWinningPlay(candidate)) {
                                    return candidate;
                                }
                            } else if (candidate[0] == 1 || candidate[0] == 2 && candidate[2] > 5) {
                                return candidate;
                            }
                        }
                    }
                    // candidate may be null here, in which case removeCombo copies the counts and
                    // the test asks whether any cards remain at all.
                    if (this.canTarget(landlord) && this.findCombo(Player.removeCombo(counts, candidate)) != null) {
                        return null;
                    }
                    int after = this.countCombos(Player.removeCombo(counts, this.findMoves(counts, this.game.lastPlayedCards, 0)));
                    // Side 1 passes when answering would not lower its combo count and the side-0
                    // player still holds over 15 cards, or over 20 in the larger variant.
                    if (after >= before && DdzGame.players[landlord].handSize > (phase == 3 ? 15 : 20)) {
                        move = null;
                        break;
                    }
                    // With the side-0 player under four cards, side 1 passes when someone else
                    // played and canPlayOn holds for the side-0 player. Otherwise it answers
                    // through pickMove.
                    if (DdzGame.players[landlord].handSize < 4) {
                        if (this.game.lastPlayer != landlord && this.canPlayOn(landlord)) {
                            return null;
                        }
                        move = this.pickMove(counts, this.game.lastPlayedCards, 0);
                        break;
                    }
                    move = this.pickMove(counts, this.game.lastPlayedCards, 0);
                    break;
                }
                return null;
            }
            case 2: {
                byte[] candidate = this.pickMove(counts, this.game.lastPlayedCards, 0);
                byte landlord = Player.findFreeSide();
                byte lastSide = DdzGame.players[this.game.lastPlayer].side;
                // Side 2 passes when a side-3 seat played last and now holds one card. It
                // otherwise follows side 1's rules without the three-seat rush, passing on an
                // answer that does not loosen the hand while the side-0 player holds over 10
                // cards.
                if (lastSide == 3 && DdzGame.players[this.game.lastPlayer].handSize == 1) {
                    return null;
                }
                if (candidate != null) {
                    int after = this.countCombos(Player.removeCombo(counts, candidate));
                    if (after == 0) {
                        return candidate;
                    }
                    if (after == 1) {
                        if (phase == 3) {
                            if (this.isWinningPlay(candidate)) {
                                return candidate;
                            }
                        } else if (candidate[0] == 1 || candidate[0] == 2 && candidate[2] > 5) {
                            return candidate;
                        }
                    }
                }
                if (this.canTarget(landlord) && this.findCombo(Player.removeCombo(counts, candidate)) != null) {
                    return null;
                }
                int after = this.countCombos(Player.removeCombo(counts, this.findMoves(counts, this.game.lastPlayedCards, 0)));
                if (after >= before && DdzGame.players[landlord].handSize > 10) {
                    move = null;
                    break;
                }
                if (DdzGame.players[landlord].handSize < 4) {
                    if (this.game.lastPlayer != landlord && this.canPlayOn(landlord)) {
                        return null;
                    }
                    move = this.pickMove(counts, this.game.lastPlayedCards, 0);
                    break;
                }
                move = this.pickMove(counts, this.game.lastPlayedCards, 0);
                break;
            }
            case 3: {
                // Side 3 asks pickMove for answers with tops above 4, or above 7 with four
                // players.
                byte[] candidate = this.pickMove(counts, this.game.lastPlayedCards, DdzGame.playerCount == 4 ? 7 : 4);
                if (candidate != null) {
                    int after = this.countCombos(Player.removeCombo(counts, candidate));
                    if (after == 0) {
                        return candidate;
                    }
                    if (after == 1) {
                        if (phase == 3) {
                            if (this.isWinningPlay(candidate)) {
                                return candidate;
                            }
                        } else if (candidate[0] == 1 || candidate[0] == 2 && candidate[2] > 5) {
                            return candidate;
                        }
                    }
                }
                byte landlord = Player.findFreeSide();
                // Side 3 passes when a seat other than the side-0 player played last, now holds
                // one card, and shows a card count different from the side-0 player's hand size.
                if (DdzGame.players[this.game.lastPlayer].side != 0 && DdzGame.players[this.game.lastPlayer].handSize == 1 && DdzGame.players[this.game.lastPlayer].discardCount != DdzGame.players[Player.findFreeSide()].handSize) {
                    return null;
                }
                if (DdzGame.players[landlord].handSize < 4) {
                    if (this.game.lastPlayer != landlord && this.canPlayOn(landlord)) {
                        return null;
                    }
                    move = this.pickMove(counts, this.game.lastPlayedCards, DdzGame.playerCount == 4 ? 7 : 4);
                } else {
                    if (this.canTarget(landlord) && this.findCombo(Player.removeCombo(counts, candidate)) != null) {
                        return null;
                    }
                    // With the side-0 player under 15 cards and holding the last play, side 3 may
                    // fall back to bombs or the rocket through pickMove. Otherwise only
                    // findMoves's direct answers are considered.
                    if (DdzGame.players[landlord].handSize < 15 && this.game.lastPlayer == landlord) {
                        move = this.pickMove(counts, this.game.lastPlayedCards, DdzGame.playerCount == 4 ? 7 : 4);
                    } else {
                        move = this.findMoves(counts, this.game.lastPlayedCards, DdzGame.playerCount == 4 ? 7 : 4);
                    }
                }
                // When the side-0 player holds one card, a single answer is replaced by pickMove
                // with minRank 13: a single above rank 13 if one is among the best options, else
                // the highest of them.
                if (move != null && DdzGame.players[landlord].handSize == 1 && move[0] == 3) {
                    move = this.pickMove(counts, this.game.lastPlayedCards, 13);
                }
                break;
            }
        }
        return move;
    }

    /**
     * Reports whether a combo cannot be beaten by cards not yet seen. The rocket, bombs, runs and
     * types 9, 11, 13 and 14 always count as winning. For the other types, unseen counts are 4 per
     * rank below 13 and 1 for ranks 13 and 14, minus the tally and this hand. The combo wins when
     * findMoves finds no answer among them. Holding rank 14 with tally[13] at 1 leaves nothing
     * above 12 unseen, so {3, 12} wins.
     */
    private boolean isWinningPlay(byte[] combo) {
        switch (combo[0]) {
            case 1:
            case 2:
            case 5:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14: {
                return true;
            }
            case 3: 
            case 4: 
            case 6: 
            case 7: 
            case 10: {
                byte[] cards = new byte[this.handSize];
                for (int i = 0; i < this.handSize; ++i) {
                    cards[i] = this.hand[i][0];
                }
                byte[] counts = DdzGame.sortHand(cards, this.handSize);
                // cards neither played yet nor held by this player
                byte[] unseen = new byte[tally.length];
                for (int i = 0; i < tally.length; ++i) {
                    unseen[i] = (byte) ((i < 13 ? 4 : 1) - tally[i] - counts[i]);
                }
                if (this.findMoves(unseen, combo, 0) == null) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Sorts in place, ascending by entry 2 and then entry 1, and returns the same array. For bombs
     * this means fewer cards first, then the lower rank, so {2, 9, 4} comes before {2, 3, 5}.
     */
    private static byte[][] sortCombos(byte[][] combos) {
        for (int i = 1; i < combos.length; ++i) {
            for (int j = i - 1; j >= 0; --j) {
                if (combos[j + 1][2] >= combos[j][2] && (combos[j + 1][2] != combos[j][2] || combos[j + 1][1] >= combos[j][1])) continue;
                byte[] swap = combos[j + 1];
                combos[j + 1] = combos[j];
                combos[j] = swap;
            }
        }
        return combos;
    }

    /**
     * Returns the first combo with a larger entry 2 than last, or an equal entry 2 and a higher
     * entry 1. On a sortCombos result, that is the weakest combo that beats last.
     */
    private static byte[] firstGreater(byte[][] combos, byte[] last) {
        for (int i = 0; i < combos.length; ++i) {
            if (combos[i][2] <= last[2] && (combos[i][2] != last[2] || combos[i][1] <= last[1])) continue;
            return combos[i];
        }
        return null;
    }

    /**
     * Works like findMoves but will escalate. Nothing beats a rocket. Against a bomb it tries a
     * bigger bomb and then the rocket. Against anything else it tries the same type, then any bomb
     * (every bomb beats {2, 0, 0}), then the rocket.
     */
    private byte[] pickMove(byte[] counts, byte[] last, int minRank) {
        switch (last[0]) {
            case 1: {
                return null;
            }
            case 2: {
                byte[] move = this.findMoves(counts, last, minRank);
                if (move == null && Player.findSpecial(counts) != null) {
                    move = Player.findSpecial(counts)[0];
                }
                return move;
            }
            default: {
                byte[] move = this.findMoves(counts, last, minRank);
                if (move == null) {
                    move = this.findMoves(counts, new byte[]{2, 0, 0}, minRank);
                }
                if (move == null && Player.findSpecial(counts) != null) {
                    move = Player.findSpecial(counts)[0];
                }
                return move;
            }
        }
    }

    /**
     * Returns one answer to last from counts, or null. Against a bomb it returns the weakest bomb
     * that beats it. For triples and runs of triples with attachments, it takes the first best
     * triple or run, then adds pairs or singles one at a time from the remaining counts. For a
     * single triple, attachments above rank 11 are refused. Other types go through the
     * two-argument findMoves, with minRank steering singles and pairs.
     */
    private byte[] findMoves(byte[] counts, byte[] last, int minRank) {
        switch (last[0]) {
            case 2: {
                byte[][] bombs = this.findCombosOfType(counts, last[0]);
                if (bombs == null) {
                    return null;
                }
                return Player.firstGreater(Player.sortCombos(bombs), last);
            }
            case 7: {
                byte[][] triples = this.findMoves(counts, new byte[]{6, last[1]});
                if (triples == null) {
                    return null;
                }
                byte[] triple = triples[0];
                // {4, -1} asks for every pair, because every rank beats -1. The first of the
                // options leaving the fewest combos is used.
                byte[][] pairs = this.findMoves(Player.removeCombo(counts, triple), new byte[]{4, -1});
                if (pairs != null && pairs[0][1] <= 11) {
                    return new byte[]{7, triple[1], pairs[0][1]};
                }
                return null;
            }
            case 9: {
                // The run of triples must match last's length, found through the two-argument
                // findMoves with type 8.
                byte[][] planes = this.findMoves(counts, new byte[]{8, last[1], last[2]});
                if (planes == null) {
                    return null;
                }
                byte[] plane = planes[0];
                byte[] wings = new byte[last[2]];
                byte[] rest = Player.removeCombo(counts, plane);
                for (int i = 0; i < last[2]; ++i) {
                    byte[][] options = this.findMoves(rest, new byte[]{4, -1});
                    if (options == null) {
                        return null;
                    }
                    wings[i] = options[0][1];
                    rest = Player.removeCombo(rest, options[0]);
                }
                byte[] result = new byte[3 + last[2]];
                result[0] = 9;
                result[1] = plane[1];
                result[2] = plane[2];
                for (int i = 0; i < last[2]; ++i) {
                    result[i + 3] = wings[i];
                }
                return result;
            }
            case 10: {
                byte[][] triples = this.findMoves(counts, new byte[]{6, last[1]});
                if (triples == null) {
                    return null;
                }
                byte[] triple = triples[0];
                byte[][] singles = this.findMoves(Player.removeCombo(counts, triple), new byte[]{3, -1});
                if (singles != null && singles[0][1] <= 11) {
                    return new byte[]{10, triple[1], singles[0][1]};
                }
                return null;
            }
            case 11: {
                byte[][] planes = this.findMoves(counts, new byte[]{8, last[1], last[2]});
                if (planes == null) {
                    return null;
                }
                byte[] plane = planes[0];
                byte[] wings = new byte[last[2]];
                byte[] rest = Player.removeCombo(counts, plane);
                for (int i = 0; i < last[2]; ++i) {
                    byte[][] options = this.findMoves(rest, new byte[]{3, -1});
                    if (options == null) {
                        return null;
                    }
                    wings[i] = options[0][1];
                    rest = Player.removeCombo(rest, options[0]);
                }
                byte[] result = new byte[3 + last[2]];
                result[0] = 11;
                result[1] = plane[1];
                result[2] = plane[2];
                for (int i = 0; i < last[2]; ++i) {
                    result[i + 3] = wings[i];
                }
                return result;
            }
            case 13: {
                byte[][] quads = this.findCombosOfType(counts, last[0]);
                if (quads == null) {
                    return null;
                }
                byte[] quad = Player.firstGreater(Player.sortCombos(quads), last);
                if (quad == null) {
                    return null;
                }
                byte[] extras = new byte[2];
                byte[] rest = Player.removeCombo(counts, quad);
                for (int i = 0; i < last[2]; ++i) {
                    byte[][] options = this.findMoves(rest, new byte[]{3, -1});
                    if (options == null) {
                        return null;
                    }
                    extras[i] = options[0][1];
                    rest = Player.removeCombo(rest, options[0]);
                }
                byte[] result = new byte[5];
                result[0] = 13;
                result[1] = quad[1];
                result[2] = quad[2];
                for (int i = 0; i < 2; ++i) {
                    result[i + 3] = extras[i];
                }
                return result;
            }
            case 14: {
                byte[][] quads = this.findCombosOfType(counts, last[0]);
                if (quads == null) {
                    return null;
                }
                byte[] quad = Player.firstGreater(Player.sortCombos(quads), last);
                if (quad == null) {
                    return null;
                }
                byte[] extras = new byte[2];
                byte[] rest = Player.removeCombo(counts, quad);
                for (int i = 0; i < last[2]; ++i) {
                    byte[][] options = this.findMoves(rest, new byte[]{4, -1});
                    if (options == null) {
                        return null;
                    }
                    extras[i] = options[0][1];
                    rest = Player.removeCombo(rest, options[0]);
                }
                byte[] result = new byte[5];
                result[0] = 14;
                result[1] = quad[1];
                result[2] = quad[2];
                for (int i = 0; i < 2; ++i) {
                    result[i + 3] = extras[i];
                }
                return result;
            }
            default: {
                byte[][] options = this.findMoves(counts, last);
                if (options == null) {
                    return null;
                }
                switch (last[0]) {
                    case 3:
                    case 4: {
                        // With minRank set, the lowest best option topped above minRank is
                        // returned, or else the highest best option, since options come in rising
                        // rank order. Tops 3, 8 and 12 give 8 with minRank 7 and 12 with minRank
                        // 13.
                        if (minRank > 0) {
                            for (int i = 0; i < options.length; ++i) {
                                if (options[i][1] > minRank) {
                                    return options[i];
                                }
                            }
                            return options[options.length - 1];
                        }
                        return options[0];
                    }
                    default: {
                        return options[0];
                    }
                }
            }
        }
    }

    /**
     * Lists every combo of last's type in counts whose top beats last[1], keeping only those that
     * leave the fewest combos when removed, in rising rank order. Returns null when none beats
     * last. Only entries 0 and 1 of last are read, plus entry 2 for runs.
     */
    private byte[][] findMoves(byte[] counts, byte[] last) {
        byte[][] found = this.findCombosOfType(counts, last[0]);
        if (last[0] == 12 || last[0] == 5 || last[0] == 8) {
            // split longer runs into runs of the required length
            byte length = last[2];
            byte[][] split;
            // Each maximal run yields every window of last[2] ranks. A straight over ranks 3 to 9
            // with length 5 gives 1 + 7 - 5 = 3 windows, topped at 7, 8 and 9.
            if (found != null) {
                int total = 0;
                for (int i = 0; i < found.length; ++i) {
                    if (found[i][2] >= length) {
                        total += 1 + found[i][2] - length;
                    }
                }
                if (total == 0) {
                    split = null;
                } else {
                    split = new byte[total][];
                    int k = 0;
                    for (int i = 0; i < found.length; ++i) {
                        for (int j = 0; j < 1 + found[i][2] - length; ++j) {
                            split[k] = new byte[]{found[i][0], (byte) (found[i][1] - found[i][2] + length + j), length};
                            k++;
                        }
                    }
                }
            } else {
                split = null;
            }
            found = split;
        }
        if (found == null) {
            return null;
        }
        byte minTop = last[1];
        int higherCount = 0;
        for (int i = 0; i < found.length; ++i) {
            if (found[i][1] > minTop) {
                higherCount++;
            }
        }
        if (higherCount == 0) {
            return null;
        }
        byte[][] higher = new byte[higherCount][];
        int k = 0;
        for (int i = 0; i < found.length; ++i) {
            if (found[i][1] > minTop) {
                higher[k] = found[i];
                k++;
            }
        }
        // keep the options that leave the fewest combos behind
        int fewest = 100;
        byte[] scores = new byte[higher.length];
        for (int i = 0; i < higher.length; ++i) {
            // Each option is scored by a fresh greedy split of what it leaves, which overwrites
            // comboCount.
            this.comboCount = 0;
            this.searchCombos(Player.removeCombo(counts, higher[i]));
            scores[i] = (byte) this.comboCount;
            if (this.comboCount < fewest) {
                fewest = this.comboCount;
            }
        }
        byte bestCount = 0;
        for (int i = 0; i < scores.length; ++i) {
            if (scores[i] == fewest) {
                bestCount++;
            }
        }
        byte[][] best = new byte[bestCount][];
        byte b = 0;
        for (int i = 0; i < scores.length; ++i) {
            if (scores[i] == fewest) {
                best[b] = higher[i];
                b++;
            }
        }
        return best;
    }

    /**
     * Lists every combo of one type in rising rank order, counting the matches first so the result
     * array is exactly sized. Returns null when there is no match or the type is not handled.
     * Singles, pairs, pair runs and straights use only ranks holding at most three cards, so
     * four-card ranks stay whole as bombs. Runs are maximal stretches below rank 12: pairs need at
     * least 3 ranks, triples 2 and straights 5.
     */
    private byte[][] findCombosOfType(byte[] counts, int type) {
        switch (type) {
            case 1: {
                return Player.findSpecial(counts);
            }
            case 2: {
                return Player.findHighCards(counts);
            }
            case 3: {
                int total = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] > 0 && counts[i] < 4) {
                        total++;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int k = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] > 0 && counts[i] < 4) {
                        result[k] = new byte[]{3, (byte) i};
                        k++;
                    }
                }
                return result;
            }
            case 4: {
                int total = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] > 1 && counts[i] < 4) {
                        total++;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int k = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] > 1 && counts[i] < 4) {
                        result[k] = new byte[]{4, (byte) i};
                        k++;
                    }
                }
                return result;
            }
            case 5: {
                byte total = 0;
                byte end = 0;
                byte run = 0;
                // The loop runs to rank 12 and treats it as a break, so a run reaching rank 11 is
                // still closed and recorded.
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] >= 2 && counts[i] < 4 && i < 12) {
                        run++;
                    } else {
                        if (run > 2) {
                            total++;
                        }
                        run = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte k = 0;
                run = 0;
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] >= 2 && counts[i] < 4 && i < 12) {
                        end = (byte) i;
                        run++;
                    } else {
                        if (run > 2) {
                            result[k] = new byte[]{5, end, run};
                            k++;
                        }
                        run = 0;
                    }
                }
                return result;
            }
            case 6: {
                int total = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] == 3) {
                        total++;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int k = 0;
                for (int i = 0; i < counts.length; ++i) {
                    if (counts[i] == 3) {
                        result[k] = new byte[]{6, (byte) i};
                        k++;
                    }
                }
                return result;
            }
            case 8: {
                byte total = 0;
                byte end = 0;
                byte run = 0;
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] == 3 && i < 12) {
                        run++;
                    } else {
                        if (run > 1) {
                            total++;
                        }
                        run = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte k = 0;
                run = 0;
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] == 3 && i < 12) {
                        end = (byte) i;
                        run++;
                    } else {
                        if (run > 1) {
                            result[k] = new byte[]{8, end, run};
                            k++;
                        }
                        run = 0;
                    }
                }
                return result;
            }
            case 12: {
                byte total = 0;
                byte end = 0;
                byte run = 0;
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] >= 1 && counts[i] < 4 && i < 12) {
                        run++;
                    } else {
                        if (run > 4) {
                            total++;
                        }
                        run = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte k = 0;
                run = 0;
                for (int i = 0; i < 13; ++i) {
                    if (counts[i] >= 1 && counts[i] < 4 && i < 12) {
                        end = (byte) i;
                        run++;
                    } else {
                        if (run > 4) {
                            result[k] = new byte[]{12, end, run};
                            k++;
                        }
                        run = 0;
                    }
                }
                return result;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Lists every rank with four or more cards as a bomb {2, rank, count}, lowest rank first, or
     * returns null. aiTurn counts these when bidding.
     */
    private static byte[][] findHighCards(byte[] counts) {
        int total = 0;
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] > 3) {
                total++;
            }
        }
        if (total == 0) {
            return null;
        }
        byte[][] result = new byte[total][];
        int k = 0;
        for (int i = 0; i < counts.length; ++i) {
            if (counts[i] > 3) {
                result[k] = new byte[]{2, (byte) i, counts[i]};
                k++;
            }
        }
        return result;
    }

    /**
     * The rocket test from findCombo, returned as a one-element list or null.
     */
    private static byte[][] findSpecial(byte[] counts) {
        if (phase == 3) {
            if (counts[13] == 1 && counts[14] == 1) {
                return new byte[][]{{1}};
            }
        } else if (counts[13] == 2 && counts[14] == 2) {
            return new byte[][]{{1}};
        }
        return null;
    }

    /**
     * Places the portrait anchor for the seat's screen position: bottom at (104, 208), left at
     * (30, 138), top at (104, 86) and right at (178, 138).
     */
    public final void setScreenPos() {
        switch (seatTable[phase - 3][this.seat]) {
            case 0: {
                this.screenX = 104;
                this.screenY = 208;
                return;
            }
            case 1: {
                this.screenX = 30;
                this.screenY = 138;
                return;
            }
            case 2: {
                this.screenX = 104;
                this.screenY = 86;
                return;
            }
            case 3: {
                this.screenX = 178;
                this.screenY = 138;
                return;
            }
        }
    }

    /**
     * Advances the portrait animation by one tick. A new request resets the timer. State 0 shows
     * frame 0. States 1 and 2 show frames 1 and 2 for nine ticks, then request state 0, so
     * setAnimState(1) shows frame 1 on the next nine calls and frame 0 from the tenth.
     */
    public final void animate() {
        if (this.animState != this.nextState) {
            this.animState = this.nextState;
            this.timer = 0;
        }
        switch (this.animState) {
            case 0: {
                this.frame = 0;
                return;
            }
            case 1: {
                this.frame = 1;
                ++this.timer;
                if (this.timer < 9) return;
                this.setAnimState(0);
                return;
            }
            case 2: {
                this.frame = 2;
                ++this.timer;
                if (this.timer < 9) return;
                this.setAnimState(0);
                return;
            }
        }
    }

    /**
     * Only records the request, which shows from the next animate call. Repeating a request
     * restarts its timer.
     */
    private void setAnimState(int state) {
        this.nextState = (byte) state;
        this.timer = 0;
    }

    /**
     * Queues the portrait for the current kind and frame at the seat anchor. A flipped portrait
     * mirrors its horizontal offset about the anchor. Kind 0's offsets 55 and -28 start it at x -
     * 28 normally and at x - 27 when flipped, since dx becomes -(55 - 28).
     */
    public final void draw() {
        int x = this.screenX;
        int dx = this.flipped ? -(Player.offsets[this.kind][this.frame][0] + Player.offsets[this.kind][this.frame][2]) : Player.offsets[this.kind][this.frame][2];
        int y = this.screenY + Player.offsets[this.kind][this.frame][3];
        byte k = this.kind;
        byte f = this.frame;
        DrawQueue.addImageShorts(Player.spriteIds[k], x + dx, y, Player.sprites[k][f], 36, this.flipped ? (byte) 1 : (byte) 0, 20);
    }

    static {
        // With three seats, seat 1 sits right and seat 2 left. With four seats, seats 1, 2 and 3
        // sit right, top and left.
        seatTable = new byte[][]{{0, 3, 1, 2}, {0, 3, 2, 1}};
        // Ten kinds with three frames each, matching the frames that animate selects.
        sprites = new short[][][]{
                {{0, 134, 55, 67}, {0, 67, 55, 67}, {0, 0, 55, 67}},
                {{0, 0, 62, 57}, {0, 57, 62, 57}, {0, 114, 62, 57}},
                {{0, 67, 83, 67}, {0, 0, 83, 67}, {0, 134, 83, 67}},
                {{0, 0, 61, 65}, {0, 65, 61, 65}, {0, 130, 61, 65}},
                {{0, 0, 54, 66}, {0, 66, 54, 66}, {0, 132, 54, 66}},
                {{0, 0, 58, 66}, {0, 132, 58, 66}, {0, 66, 58, 66}},
                {{0, 0, 59, 62}, {0, 62, 59, 62}, {0, 124, 59, 62}},
                {{0, 0, 73, 62}, {0, 62, 73, 62}, {0, 124, 73, 62}},
                {{0, 0, 67, 65}, {0, 65, 67, 65}, {0, 130, 67, 65}},
                {{0, 0, 55, 60}, {0, 60, 55, 60}, {0, 120, 55, 60}}};
        offsets = new byte[][][]{
                {{55, 67, -28, 0}, {55, 67, -28, 0}, {55, 67, -28, 0}},
                {{62, 57, -33, 0}, {62, 57, -33, 0}, {62, 57, -33, 0}},
                {{83, 67, -40, 0}, {83, 67, -40, 0}, {83, 67, -40, 0}},
                {{61, 65, -26, 0}, {61, 65, -26, 0}, {61, 65, -26, 0}},
                {{54, 66, -26, 0}, {54, 66, -26, 0}, {54, 66, -26, 0}},
                {{58, 66, -30, 0}, {58, 66, -30, 0}, {58, 66, -30, 0}},
                {{59, 62, -23, 0}, {59, 62, -23, 0}, {59, 62, -23, 0}},
                {{73, 62, -18, 0}, {73, 62, -18, 0}, {73, 62, -18, 0}},
                {{67, 65, -21, 0}, {67, 65, -21, 0}, {67, 65, -21, 0}},
                {{55, 60, -10, 0}, {55, 60, -10, 0}, {55, 60, -10, 0}}};
        // One id per kind, matching the ten rows of sprites and offsets.
        spriteIds = new short[]{64, 65, 66, 67, 68, 69, 70, 71, 72, 73};
    }
}
