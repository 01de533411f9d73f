package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 6: the story's opening, the table with the level's dialogue, the win or lose text, the next
// stage and the saved progress, and the story map.
public class StoryTest {
    @Test
    public void openingTableOutcomeAndMap() throws Exception {
        Phone.startToMenu();
        Phone.newStory();
        CardGame game = Phone.game;
        assertTrue("the opening dialogue", game.lines[0].length > 0);
        for (int i = 0; i < 30 && CardGame.state == 14; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitState(3);
        assertEquals(1, game.level);
        assertEquals(GraphicsUtil.substringBetween(GameText.levelScripts[1], "[0]", "\n", 0), game.lines[0][0]);

        PaymentManager.purchased = true;
        // One hand ends the stage: whoever wins it, a seat's score reaches 0 or goes below.
        game.actors[0].score = 0;
        game.actors[1].score = 1;
        game.actors[2].score = 1;
        Phone.playHand();
        assertTrue("the stage is over", game.roundEnded);
        boolean won = game.winFlag;
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("the win or lose text", won ? game.winEntry : game.loseEntry, game.cursor);
        for (int i = 0; i < 30 && CardGame.state == 3; i++) {
            Phone.press(Phone.FIRE);
        }
        if (won) {
            Phone.waitState(3);
            assertEquals("the next stage", 2, game.level);
            game.level = 0;
            game.loadData((byte) 2);
            assertEquals("progress saved", 2, game.level);
        } else {
            Phone.waitState(4);
        }
    }
}
