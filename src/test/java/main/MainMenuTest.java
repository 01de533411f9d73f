/*
 * Opens each main-menu item in turn and ends with exit.
 */
package main;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

// Job 2: the main menu's five items.
public class MainMenuTest {
    @Test
    public void eachItemOpensItsScreenAndExitEndsTheMidlet() throws Exception {
        Phone.startToMenu();
        // States opened by the first four items; SOFT_RIGHT returns each to the menu, state 2, and
        // RIGHT moves on.
        int[] screens = {4, 9, 10, 11};
        for (int item = 0; item < screens.length; item++) {
            Phone.press(Phone.FIRE);
            Phone.waitState(screens[item]);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(2);
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        // Polls up to 600 times at 50 ms for the MIDlet to stop.
        for (int i = 0; i < 600 && cMIDlet.running; i++) {
            Thread.sleep(50);
        }
        assertFalse("退出 ends the MIDlet", cMIDlet.running);
    }
}
