/*
 * Opens the pause menu from the table and follows each item there and back.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 11: the pause menu from the table.
public class PauseMenuTest {
    @Test
    public void itemsLeadToTheirScreensAndBack() throws Exception {
        Phone.startToMenu();
        Phone.toTable();
        // SOFT_LEFT at the table opens the pause menu, state 8.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(8);
        // Waits up to 30 s for the cursor to rest on step 1.
        for (int i = 0; i < 1500 && Phone.game.step != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals("继续游戏 first: 开启宝盒 only once bought", 1, Phone.game.step);
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        // Screens reached with one and two DOWN presses; two SOFT_RIGHT presses go back to the
        // menu, then to the table.
        int[] screens = {9, 10};
        for (int i = 0; i < screens.length; i++) {
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitState(8);
            Phone.press(Phone.DOWN, i + 1);
            Phone.press(Phone.FIRE);
            Phone.waitState(screens[i]);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(8);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(3);
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(8);
        // UP then FIRE leads to the main menu, state 2.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
    }
}
