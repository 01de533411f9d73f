package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 7: free mode, a character and a stage, loading, the table.
public class FreeModeTest {
    // Each step slides the row; keys are taken again once the slide is over.
    private static void slide(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            Phone.press(Phone.RIGHT);
            for (int j = 0; j < 600 && Phone.flag(Phone.canvas(), "slidingNext"); j++) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void characterAndStageLeadToTheTable() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(4);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitState(6);
        slide(3);
        assertEquals("third character", 3, Phone.game.leaderId);
        Phone.press(Phone.FIRE);
        slide(2);
        assertEquals("second stage", 2, Phone.game.stage);
        Phone.press(Phone.FIRE);
        Phone.waitState(12);
        Phone.waitState(3);
        assertEquals(2, Phone.game.playStyle);
        assertEquals("the chosen character sits at seat 0", 3, Phone.game.actors[0].character);
    }
}
