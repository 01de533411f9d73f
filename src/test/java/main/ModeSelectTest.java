/*
 * Walks the two mode choices and the restart prompt by key.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 5: 单幅/双幅, 剧情/自由, then 继续游戏 or 重新开始 with the overwrite prompt.
public class ModeSelectTest {
    @Test
    public void choicesThenRestartAsksBeforeOverwriting() throws Exception {
        Phone.startToMenu();
        // FIRE on the first item opens mode select, state 4.
        Phone.press(Phone.FIRE);
        Phone.waitState(4);
        Phone.press(Phone.RIGHT);
        // Left and right set mode and, on the next step, playStyle to 1 or 2.
        assertEquals("双幅", 2, Phone.game.mode);
        Phone.press(Phone.LEFT);
        assertEquals("单幅", 1, Phone.game.mode);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        assertEquals("自由", 2, Phone.game.playStyle);
        Phone.press(Phone.LEFT);
        assertEquals("剧情", 1, Phone.game.playStyle);
        Phone.press(Phone.FIRE);
        assertTrue("继续游戏/重新开始", Phone.game.menuOpen);
        // DOWN picks the second entry, 重新开始, which asks before overwriting.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("the overwrite prompt", Phone.game.locked);
        assertEquals("将覆盖原有记录，是否继续？", Phone.game.textBlocks[0][0]);
        // SOFT_LEFT accepts and opens the story dialogue, state 14.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(14);
    }
}
