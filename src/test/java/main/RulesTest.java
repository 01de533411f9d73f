/*
 * Calls CardGame's rule methods directly, private ones through Phone.call, on one game started
 * once for the class. Cards are built from ranks with card and classified with classifyCombo, and
 * beats seeds the last combo before asking canBeatLast. Every test shares that game, so the
 * bidding test deals for itself through changeTurnState and the save test resets with setupGame.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules a hand rests on, through CardGame's own methods on a one-deck, three-seat table.
public class RulesTest {
    private static CardGame game;

    /**
     * Reaches the menu, then sets mode 1 and stage 1 on the game all tests use.
     */
    @BeforeClass
    public static void table() throws Exception {
        Phone.startToMenu();
        game = Phone.game;
        game.mode = 1;
        game.setupStage((byte) 1);
    }

    // The card of a rank (3 to 15, 15 being the 2) in one of the four suits; 16 and 17 are the jokers.
    private static byte card(int rank, int suit) {
        // Worked: rank 3 suit 0 gives 1, rank 15 suit 3 gives 52, and the jokers 16 and 17 give 53
        // and 54.
        return (byte) (rank < 16 ? (rank - 3) * 4 + 1 + suit : rank + 37);
    }

    private static byte[] cards(int[] ranks) {
        byte[] result = new byte[ranks.length];
        // Counts per rank give repeated ranks successive suits: {9, 9} becomes cards 25 and 26.
        int[] seen = new int[18];
        for (int i = 0; i < ranks.length; i++) {
            result[i] = card(ranks[i], seen[ranks[i]]++);
        }
        return result;
    }

    private static int kind(int[] ranks) throws Exception {
        return ((Byte) Phone.call(game, "classifyCombo", new Object[] {cards(ranks)})).intValue();
    }

    /**
     * Seeds lastKind and the last combo from last, as if it had just been played, then asks
     * whether ranks beats it.
     */
    private static boolean beats(int[] ranks, int[] last) throws Exception {
        Phone.set(game, "lastKind", Byte.valueOf((byte) kind(last)));
        Phone.call(game, "setLastCombo", new Object[] {cards(last)});
        return ((Boolean) Phone.call(game, "canBeatLast", new Object[] {cards(ranks), Byte.valueOf((byte) kind(ranks))})).booleanValue();
    }

    @Test
    public void everyComboKind() throws Exception {
        // Kinds 1 to 14 as classifyCombo numbers them; 0 means no combo.
        assertEquals("single", 1, kind(new int[] {9}));
        assertEquals("pair", 2, kind(new int[] {9, 9}));
        assertEquals("triple", 3, kind(new int[] {9, 9, 9}));
        assertEquals("triple with one", 4, kind(new int[] {9, 9, 9, 4}));
        assertEquals("triple with a pair", 5, kind(new int[] {9, 9, 9, 4, 4}));
        assertEquals("straight", 6, kind(new int[] {3, 4, 5, 6, 7}));
        assertEquals("pair chain", 7, kind(new int[] {5, 5, 6, 6, 7, 7}));
        assertEquals("plane", 8, kind(new int[] {8, 8, 8, 9, 9, 9}));
        assertEquals("plane with singles", 9, kind(new int[] {8, 8, 8, 9, 9, 9, 3, 4}));
        assertEquals("plane with pairs", 10, kind(new int[] {8, 8, 8, 9, 9, 9, 3, 3, 4, 4}));
        assertEquals("four with two", 11, kind(new int[] {6, 6, 6, 6, 3, 4}));
        assertEquals("four with two pairs", 12, kind(new int[] {6, 6, 6, 6, 3, 3, 4, 4}));
        assertEquals("bomb", 13, kind(new int[] {6, 6, 6, 6}));
        assertEquals("rocket", 14, kind(new int[] {16, 17}));
    }

    @Test
    public void setsThatAreNoCombo() throws Exception {
        assertEquals("two singles", 0, kind(new int[] {4, 9}));
        assertEquals("four in a row", 0, kind(new int[] {3, 4, 5, 6}));
        // With rank 15, the 2, in the run, no straight is found.
        assertEquals("a straight through the 2", 0, kind(new int[] {11, 12, 13, 14, 15}));
        assertEquals("triple with two singles", 0, kind(new int[] {9, 9, 9, 3, 4}));
        assertEquals("triples not in a row", 0, kind(new int[] {5, 5, 5, 9, 9, 9}));
    }

    @Test
    public void whatBeatsWhat() throws Exception {
        assertTrue("a higher pair", beats(new int[] {10, 10}, new int[] {9, 9}));
        assertFalse("a lower pair", beats(new int[] {8, 8}, new int[] {9, 9}));
        assertFalse("another kind", beats(new int[] {10, 10, 10}, new int[] {9, 9}));
        // A straight must match the last one's length to beat it.
        assertFalse("a longer straight", beats(new int[] {4, 5, 6, 7, 8, 9}, new int[] {3, 4, 5, 6, 7}));
        assertTrue("a bomb over a pair", beats(new int[] {3, 3, 3, 3}, new int[] {15, 15}));
        assertTrue("a higher bomb", beats(new int[] {5, 5, 5, 5}, new int[] {4, 4, 4, 4}));
        assertFalse("a lower bomb", beats(new int[] {4, 4, 4, 4}, new int[] {5, 5, 5, 5}));
        assertTrue("the rocket over a bomb", beats(new int[] {16, 17}, new int[] {15, 15, 15, 15}));
        assertFalse("nothing over the rocket", beats(new int[] {15, 15, 15, 15}, new int[] {16, 17}));
    }

    @Test
    public void bidsLandlordMultiplierAndScores() throws Exception {
        // States 0 then 1 deal the hand, 17 cards a seat.
        game.changeTurnState((byte) 0);
        game.changeTurnState((byte) 1);
        for (int seat = 0; seat < 3; seat++) {
            assertEquals("dealt", 17, game.actors[seat].cardCount);
        }
        // Copied before bidding so the cards can be sought in the landlord's hand later.
        byte[] bottom = (byte[]) game.bottomCards.clone();
        // placeBid takes the seat and its bid: seat 1 bids 2, seat 2 bids 3, which closes the
        // bidding.
        Phone.call(game, "placeBid", new Object[] {Byte.valueOf((byte) 1), Integer.valueOf(2)});
        Phone.call(game, "placeBid", new Object[] {Byte.valueOf((byte) 2), Integer.valueOf(3)});
        assertEquals(3, game.highestBid);
        assertTrue("a bid of 3 ends the bidding", ((Boolean) Phone.get(game, "finished")).booleanValue());
        // State 4 gives seat 2 the bottom cards: 17 + 3 = 20.
        game.changeTurnState((byte) 4);
        assertEquals("the landlord", 2, game.landlord);
        assertEquals("the landlord takes the bottom cards", 20, game.actors[2].cardCount);
        for (int i = 0; i < bottom.length; i++) {
            boolean held = false;
            for (int j = 0; j < 20; j++) {
                held |= game.actors[2].cards[j] == bottom[i];
            }
            assertTrue(held);
        }

        int multiplier = game.multiplier;
        byte[] bomb = new byte[4];
        for (int suit = 0; suit < 4; suit++) {
            // Rank 10 in all four suits: cards 29 to 32.
            bomb[suit] = card(10, suit);
        }
        // Seat 1 is given exactly these cards so that playCombo, with kind 13, has them to play.
        game.actors[1].setCards(bomb);
        Phone.call(game, "playCombo", new Object[] {Byte.valueOf((byte) 1), bomb.clone(), Byte.valueOf((byte) 13)});
        assertEquals("a bomb doubles", multiplier * 2, game.multiplier);
        assertEquals(1, game.actors[1].bombs);

        int[] before = {game.actors[0].totalScore, game.actors[1].totalScore, game.actors[2].totalScore};
        // Stake per farmer; e.g. bid 3 at multiplier 2 gives 6, so the landlord gains 12 and each
        // farmer loses 6.
        int delta = game.highestBid * game.multiplier;
        game.winner = 2;
        // State 7 settles the hand for winner 2, the landlord.
        game.changeTurnState((byte) 7);
        assertEquals("the landlord wins from both", before[2] + 2 * delta, game.actors[2].totalScore);
        assertEquals(before[0] - delta, game.actors[0].totalScore);
        assertEquals(before[1] - delta, game.actors[1].totalScore);
    }

    @Test
    public void progressIsSavedAndLoaded() throws Exception {
        // setupGame before loadData resets the fields, so the checks below read what saveData
        // wrote to slot 2.
        game.setupGame((byte) 2);
        game.level = 8;
        game.stage = 7;
        game.stages[7].visited = true;
        game.saveData((byte) 2);
        game.setupGame((byte) 2);
        game.loadData((byte) 2);
        assertEquals("the last level", 8, game.level);
        assertEquals(7, game.stage);
        assertTrue(game.stages[7].visited);
    }
}
