/*
 * Checks that hiding the game stops key handling until key 5 resumes it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 14: the phone hides the game, it pauses with 暂停中，5键继续, and 5 resumes it.
public class HideNotifyTest {
    @Test
    public void pausesWhileHiddenAndFiveResumes() throws Exception {
        Phone.startToMenu();
        // Called by reflection, as the platform would call it on hiding the screen.
        Phone.call(Phone.canvas(), "hideNotify", new Object[0]);
        assertTrue(((Boolean) Phone.get(Phone.canvas(), "hiddenFlag")).booleanValue());
        Phone.press(Phone.RIGHT);
        // While hiddenFlag is set, RIGHT leaves game.step at 0.
        assertEquals("keys do not reach the menu", 0, Phone.game.step);
        Phone.press(Phone.KEY_5);
        assertFalse(((Boolean) Phone.get(Phone.canvas(), "hiddenFlag")).booleanValue());
        // Once resumed, the same key moves it.
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.game.step);
    }
}
