/*
 * Checks start-up: the game begins in state 0, and the left soft key on the first prompt reaches
 * state 2 with sound turned on.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 1: cMIDlet -> splash -> the sound prompt -> main menu.
public class StartTest {
    @Test
    public void soundPromptAnsweredOpensTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(0, CardGame.state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(2);
        assertTrue("开启 turns the sound on", CardGame.soundEnabled);
    }
}
