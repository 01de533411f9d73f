package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 8: a hand at the table with the keys: deal, bid 3 分 to be the landlord, mark and play a
// card, the AI seats answer, and the hand ends in the results panel with the scores.
public class HandTest {
    @Test
    public void bidPlayAndResults() throws Exception {
        Phone.startToMenu();
        Phone.toTable();
        CardGame game = Phone.game;
        for (int i = 0; i < 600 && game.turnState < 3; i++) {
            Thread.sleep(50);
        }
        for (int seat = 0; seat < 3; seat++) {
            assertEquals("dealt", 17, game.actors[seat].cardCount);
        }
        assertNotNull("the table's board, loaded while loading", Phone.get(Phone.canvas(), "uiBoard1Image"));
        assertNotNull("the speech bubbles", Phone.get(Phone.canvas(), "speakTopImage"));
        for (int i = 0; i < 600 && game.turnState == 3 && (game.currentActor != 0 || game.pendingTurn); i++) {
            Thread.sleep(50);
        }
        // Seat 0 bids unless a seat before it has bid 3 分.
        boolean bid = game.turnState == 3;
        if (bid) {
            Phone.press(Phone.RIGHT, 3);
            assertEquals("3 分", 3, game.selectedIndex);
            Phone.press(Phone.FIRE);
        }
        for (int i = 0; i < 600 && game.turnState != 5; i++) {
            Thread.sleep(50);
        }
        if (bid) {
            assertEquals("the landlord", 0, game.landlord);
            assertEquals("with the bottom cards", 20, game.actors[0].cardCount);
            assertEquals(3, game.highestBid);
        }
        // Seat 0's turn: it leads a single, or answers with what the hint (key 0) marks, and passes
        // (FIRE, then FIRE on the prompt) when the hint marks nothing.
        game.hintsOn = true;
        int held = -1;
        int marked = 0;
        for (int i = 0; i < 400 && held == -1 && game.turnState == 5; i++) {
            if (game.currentActor != 0 || game.animating || game.endingTurn) {
                Thread.sleep(50);
            } else if (game.skillOpen) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.press(game.lastCombo == null ? Phone.UP : Phone.KEY_0);
                marked = Phone.selected();
                if (marked > 0) {
                    held = game.actors[0].cardCount;
                }
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals("the marked cards played", held - marked, game.actors[0].cardCount);
        for (int i = 0; i < 600 && game.currentActor != 0 && game.turnState == 5; i++) {
            Thread.sleep(50);
        }
        assertTrue("the AI seats answered", game.comboOwner != 0 || game.currentActor == 0);
        Phone.playHand();
        assertNotNull("the results panel", Phone.get(Phone.canvas(), "scoreBoardImage"));
        assertTrue("scores changed", game.actors[0].totalScore != 0);
    }
}
