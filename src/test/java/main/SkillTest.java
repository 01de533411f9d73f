package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 9: the skill screen during a hand: the seat's skills with their descriptions, the pick,
// and the skill used, paid for with energy points. A key that the game loop overwrites while it
// is busy is pressed again, as a player would.
public class SkillTest {
    @Test
    public void pickAndUseASkill() throws Exception {
        Phone.startToMenu();
        Phone.toTable();
        Phone.toOwnTurn();
        CardGame game = Phone.game;
        for (int i = 0; i < 5 && !game.skillScreenOpen; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        assertTrue("the skill screen", game.skillScreenOpen);
        for (int i = 0; i < 1500 && (game.textBlocks == null || game.textBlocks[game.textBlocks.length - 1] == null); i++) {
            Thread.sleep(20);
        }
        assertEquals("刘帆's three skills", 3, game.textBlocks.length);
        assertTrue(game.textBlocks[2][0].startsWith(game.skillNames[10]));
        for (int i = 0; i < 6 && game.actorCursor != 2; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(2, game.actorCursor);
        int energy = game.actors[0].energy;
        for (int i = 0; i < 5 && game.skillScreenOpen; i++) {
            Phone.press(Phone.FIRE);
        }
        assertFalse("back at the table", game.skillScreenOpen);
        assertEquals("月光销毁 in use", 11, game.actionKind);
        // The cost is taken once the animation has ended, on the thread that paints it.
        for (int i = 0; i < 600 && game.actors[0].energy == energy; i++) {
            Thread.sleep(50);
        }
        assertEquals("月光销毁 costs 2", energy - 2, game.actors[0].energy);
    }
}
