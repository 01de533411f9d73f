package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Job 10: the hint (key 0, when 提示 is on), the sort order (key 9), deselect (key 7), and the
// seats' chatter (when 发言 is on).
public class TableHelpersTest {
    @Test
    public void hintSortDeselectAndChatter() throws Exception {
        Phone.startToMenu();
        Phone.toTable();
        Phone.toOwnTurn();
        CardGame game = Phone.game;
        game.hintsOn = false;
        Phone.press(Phone.KEY_0);
        assertEquals("no hint while 提示 is off", 0, Phone.selected());
        game.hintsOn = true;
        // The hint answers a combo only where the seat's own play would: until it marks one, seat
        // 0 passes (FIRE, then FIRE on the prompt).
        int hinted = 0;
        for (int i = 0; i < 20 && hinted == 0; i++) {
            Phone.press(Phone.KEY_0);
            hinted = Phone.selected();
            if (hinted == 0) {
                Phone.press(Phone.FIRE);
                Phone.press(Phone.FIRE);
                Phone.toOwnTurn();
            }
        }
        assertEquals("the hint marks a combo", true, hinted > 0);
        Phone.press(Phone.KEY_9);
        // Grouped order: the largest group of a rank first (17 cards hold a pair at least).
        assertEquals("the order turned", Phone.call(game, "cardRank", new Object[] {Integer.valueOf(game.actors[0].cards[0])}),
                Phone.call(game, "cardRank", new Object[] {Integer.valueOf(game.actors[0].cards[1])}));
        assertEquals("the marks follow the cards", hinted, Phone.selected());
        Phone.press(Phone.KEY_7);
        assertEquals("deselected", 0, Phone.selected());

        game.chatterOn = false;
        game.showChatter((byte) 1, 4);
        assertNull("no chatter while 发言 is off", game.messageLines);
        game.chatterOn = true;
        game.showChatter((byte) 1, 4);
        assertNotNull("a speech bubble", game.messageLines);
    }
}
