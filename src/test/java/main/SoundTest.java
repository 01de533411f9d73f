/*
 * Checks that the menu music follows the sound setting: once start-up reaches state 2 a started
 * Player must exist, and in state 9 successive FIRE presses are expected to turn it off (field
 * null) and then on (a started Player again).
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

// Job 13: the music plays while 声音 is on and stops when it is turned off.
public class SoundTest {
    /**
     * The field is fetched by name at each assertion, since switching sound off leaves it null.
     */
    private static Player music() throws Exception {
        return (Player) Phone.get(CardGame.class, "musicPlayer");
    }

    @Test
    public void musicFollowsTheSoundSetting() throws Exception {
        Phone.start();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(2);
        assertEquals("the menu music plays", Player.STARTED, music().getState());
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(9);
        Phone.press(Phone.FIRE);
        assertNull("声音 off stops the music", music());
        Phone.press(Phone.FIRE);
        assertEquals("声音 on plays it again", Player.STARTED, music().getState());
    }
}
