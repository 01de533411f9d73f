/*
 * Mutable per-player state for a card game, read and written directly through its public fields by
 * other code. setCharacter picks one of eight fixed parameter sets and fills six three-slot tables
 * with it. setCards loads a new hand of byte-coded cards and zeroes the per-hand counters,
 * including the counters, grid and weights arrays, which other code must allocate first.
 * removeCards then shrinks the active part of that hand as cards leave it. setState and tick run a
 * small timed state machine over currentState, advancing one step per tick call.
 */
package main;

public final class ScanState {

    public byte character;

    public byte highRank;

    public byte lowRank;

    public int count;

    public int score;

    public byte highSource;

    public String[] names;

    public byte[] skills;

    public byte[] skillCosts;

    public byte energyPoints;

    public byte energy;

    public boolean aggressive;

    public int handsLeft;

    /**
     * Only the first cardCount entries are the live hand; removeCards swaps each removed byte
     * behind that boundary, so bytes past it are stale.
     */
    public byte[] cards;

    public int cardCount;

    public byte[] opponents;

    public byte[] allies;

    /**
     * Not allocated in this class; setCards zeroes this, grid and weights in place, so all three
     * must exist before the first setCards call.
     */
    public byte[] counters;

    public byte[][] grid;

    public byte[][] table;

    public byte[][] matrix;

    public byte[] weights;

    public boolean hasRocket;

    public int totalScore;

    public boolean frozen;

    public byte lowSource;

    public byte singles;

    public byte pairs;

    public byte frozenTurns;

    public byte lastKind;

    public byte bid;

    public byte strength;

    public byte bombs;

    public byte lastRank;

    /**
     * Starts in state 3, from which tick can only move to state 0.
     */
    public byte currentState = 3;

    // Ticks spent in the current state
    private byte ticks;

    /**
     * Set by setCharacter; for characters 1 to 7 it equals every entry of bases, for character 8
     * it does not.
     */
    public int baseValue;

    /**
     * Six parallel three-slot tables: index i of bases, starts, spans, steps, delays and levels
     * together describe slot i for the current character.
     */
    private int[] bases;

    private int[] starts;

    private int[] spans;

    private int[] steps;

    private int[] delays;

    private int[] levels;

    /**
     * Allocates fresh tables on every call, so values from an earlier character never carry over.
     * A character outside 1 to 8 leaves all six tables zeroed and baseValue as it was.
     */
    public final void setCharacter(byte character) {
        this.character = character;
        bases = new int[3];
        starts = new int[3];
        spans = new int[3];
        steps = new int[3];
        delays = new int[3];
        levels = new int[3];
        switch (this.character) {
            case 1:
                baseValue = 73;
                bases[0] = 73;
                starts[0] = 0;
                spans[0] = 23;
                steps[0] = 12;
                delays[0] = 31;
                levels[0] = 30;
                bases[1] = 73;
                starts[1] = 13;
                spans[1] = 24;
                steps[1] = 25;
                delays[1] = 29;
                levels[1] = 26;
                bases[2] = 73;
                starts[2] = 39;
                spans[2] = 23;
                steps[2] = 22;
                delays[2] = 30;
                levels[2] = 26;
                return;
            case 2:
                baseValue = 64;
                bases[0] = 64;
                starts[0] = 0;
                spans[0] = 19;
                steps[0] = 28;
                delays[0] = 41;
                levels[0] = 40;
                bases[1] = 64;
                starts[1] = 28;
                spans[1] = 30;
                steps[1] = 31;
                delays[1] = 25;
                levels[1] = 11;
                bases[2] = 64;
                starts[2] = 60;
                spans[2] = 30;
                steps[2] = 31;
                delays[2] = 25;
                levels[2] = 11;
                return;
            case 3:
                baseValue = 72;
                bases[0] = 72;
                starts[0] = 1;
                spans[0] = 24;
                steps[0] = 19;
                delays[0] = 37;
                levels[0] = 37;
                bases[1] = 72;
                starts[1] = 21;
                spans[1] = 27;
                steps[1] = 34;
                delays[1] = 33;
                levels[1] = 36;
                bases[2] = 72;
                starts[2] = 56;
                spans[2] = 40;
                steps[2] = 29;
                delays[2] = 23;
                levels[2] = 28;
                return;
            case 4:
                baseValue = 70;
                bases[0] = 70;
                starts[0] = 0;
                spans[0] = 18;
                steps[0] = 23;
                delays[0] = 28;
                levels[0] = 26;
                bases[1] = 70;
                starts[1] = 23;
                spans[1] = 18;
                steps[1] = 23;
                delays[1] = 28;
                levels[1] = 26;
                bases[2] = 70;
                starts[2] = 46;
                spans[2] = 20;
                steps[2] = 23;
                delays[2] = 27;
                levels[2] = 26;
                return;
            case 5:
                baseValue = 59;
                bases[0] = 59;
                starts[0] = 0;
                spans[0] = 21;
                steps[0] = 20;
                delays[0] = 21;
                levels[0] = 23;
                bases[1] = 59;
                starts[1] = 21;
                spans[1] = 21;
                steps[1] = 20;
                delays[1] = 21;
                levels[1] = 23;
                bases[2] = 59;
                starts[2] = 42;
                spans[2] = 21;
                steps[2] = 20;
                delays[2] = 21;
                levels[2] = 23;
                return;
            case 6:
                baseValue = 62;
                bases[0] = 62;
                starts[0] = 0;
                spans[0] = 27;
                steps[0] = 23;
                delays[0] = 28;
                levels[0] = 35;
                bases[1] = 62;
                starts[1] = 24;
                spans[1] = 27;
                steps[1] = 23;
                delays[1] = 28;
                levels[1] = 35;
                bases[2] = 62;
                starts[2] = 48;
                spans[2] = 27;
                steps[2] = 23;
                delays[2] = 28;
                levels[2] = 35;
                return;
            case 7:
                baseValue = 82;
                bases[0] = 82;
                starts[0] = 0;
                spans[0] = 28;
                steps[0] = 15;
                delays[0] = 32;
                levels[0] = 12;
                bases[1] = 82;
                starts[1] = 16;
                spans[1] = 28;
                steps[1] = 31;
                delays[1] = 32;
                levels[1] = 12;
                bases[2] = 82;
                starts[2] = 48;
                spans[2] = 28;
                steps[2] = 31;
                delays[2] = 32;
                levels[2] = 12;
                return;
            case 8:
                baseValue = 53;
                bases[0] = 55;
                starts[0] = 1;
                spans[0] = 7;
                steps[0] = 7;
                delays[0] = 32;
                levels[0] = 47;
                bases[1] = 54;
                starts[1] = 9;
                spans[1] = 29;
                steps[1] = 28;
                delays[1] = 22;
                levels[1] = 25;
                bases[2] = 54;
                starts[2] = 38;
                spans[2] = 28;
                steps[2] = 25;
                delays[2] = 22;
                levels[2] = 28;
                // This break ends the switch just as the return does in the other cases.
                break;
        }
    }

    /**
     * Each element is nulled before the array is dropped, so any other holder of the same array
     * also sees empty slots. Does nothing when names is already null.
     */
    public final void clearNames() {
        if (this.names != null) {
            for (int idx = 0; idx < names.length; idx++) {
                names[idx] = null;
            }
            names = null;
        }
    }

    /**
     * The narrowing casts keep only the low eight bits, so arguments outside -128..127 wrap, e.g.
     * 200 becomes -56.
     */
    public final void reset(int energyArg, int pointsArg) {
        energy = (byte) energyArg;
        energyPoints = (byte) pointsArg;
    }

    /**
     * Copies buffer rather than keeping it, so later edits by the caller do not change the hand. A
     * null buffer throws NullPointerException.
     */
    public final void setCards(byte[] buffer) {
        cards = null;
        cards = new byte[buffer.length];
        System.arraycopy(buffer, 0, cards, 0, buffer.length);
        cardCount = cards.length;
        totalScore = 0;
        highRank = 0;
        count = 0;
        lowRank = 0;
        highSource = 0;
        lowSource = 0;
        singles = 0;
        pairs = 0;
        frozenTurns = 0;
        lastKind = 0;
        bid = 0;
        bombs = 0;
        // Unlike the other counters cleared here, lastRank restarts at 17, not 0.
        lastRank = 17;
        for (int idx = 0; idx < counters.length; idx++) {
            counters[idx] = 0;
        }
        // Every row of grid is cleared, so each row must be allocated as well as the outer array.
        for (int idx1 = 0; idx1 < grid.length; idx1++) {
            for (int idx2 = 0; idx2 < grid[idx1].length; idx2++) {
                grid[idx1][idx2] = 0;
            }
        }
        for (int idx = 0; idx < weights.length; idx++) {
            weights[idx] = 0;
        }
        // opponents, allies, table, matrix, skills, names, energy and currentState are not
        // touched, so they keep their values across hands.
        hasRocket = false;
        aggressive = false;
        handsLeft = 0;
    }

    // Moves each matching byte past the end of the frozen range and shrinks it
    public final void removeCards(byte[] target) {
        // Each target byte removes at most one card, the first match in cards[0..cardCount).
        // Duplicates in target remove that many copies, and bytes with no match are skipped. Order
        // changes: with cards {5,7,9} and target {5}, 5 swaps with 9, giving {9,7,5} and cardCount
        // 2.
        for (int idx1 = 0; idx1 < target.length; idx1++) {
            for (int idx2 = 0; idx2 < cardCount; idx2++) {
                if (target[idx1] == cards[idx2]) {
                    byte temp = cards[idx2];
                    cards[idx2] = cards[cardCount - 1];
                    cards[cardCount - 1] = temp;
                    cardCount--;
                    // Ends the inner search, so one target byte never removes two cards.
                    break;
                }
            }
        }
    }

    /**
     * Restarts the tick count, so each timed transition in tick is measured from the last state
     * change.
     */
    public final void setState(byte newState) {
        currentState = newState;
        ticks = 0;
    }

    /**
     * ticks is tested before the increment at the end. After an external setState(0), the third
     * call returns to 3. States 1 and 2 return to 3 on the eleventh call. State 3 tests first on
     * the twelfth call and then every eleventh. Any other state value only counts.
     */
    public final void tick() {
        switch (currentState) {
            case 0:
                if (ticks > 1) {
                    // setState zeroes ticks and the increment below then makes it 1, so a state
                    // entered from here has already counted one tick.
                    setState((byte) 3);
                }
                break;
            case 1:
            case 2:
                if (ticks == 10) {
                    setState((byte) 3);
                }
                break;
            case 3:
                if (ticks > 10) {
                    // Moving to state 0 depends on GraphicsUtil.randomInt(10) returning less than
                    // 5. The ticks reset below runs either way, so a failed draw waits another
                    // full period.
                    if (GraphicsUtil.randomInt(10) < 5) {
                        setState((byte) 0);
                    }
                    ticks = 0;
                }
                break;
        }
        ticks++;
    }
}
