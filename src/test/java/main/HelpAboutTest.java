/*
 * Drives the help and about screens with key presses and checks their page and scroll state.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 4: help and about are paged text; up and down scroll, left and right turn pages.
public class HelpAboutTest {
    @Test
    public void helpScrollsAndTurnsPagesAndAboutReturns() throws Exception {
        Phone.startToMenu();
        // The third menu item opens help, state 10.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitState(10);
        Phone.press(Phone.RIGHT);
        // Left and right turn pages, kept in selectedMenu.
        assertEquals("second page", 1, Phone.game.selectedMenu);
        Phone.press(Phone.DOWN);
        // Down and up move scrollOffset without turning the page.
        assertTrue("scrolled down", Phone.canvas().scrollOffset > 0);
        Phone.press(Phone.UP);
        assertEquals("scrolled back", 0, Phone.canvas().scrollOffset);
        Phone.press(Phone.LEFT);
        assertEquals("first page", 0, Phone.game.selectedMenu);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2);
        // The menu keeps its cursor on help, so one step right reaches about, state 11.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(11);
        assertTrue("about has its text", Phone.game.textBlocks[0].length > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2);
    }
}
