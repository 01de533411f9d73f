package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 3: the settings toggle and are kept in the record store for the next start.
public class SettingsTest {
    @Test
    public void togglesAreKeptForTheNextStart() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(9);
        boolean[] before = {Phone.game.chatterOn, Phone.game.hintsOn, Phone.game.skillsOn};
        for (int item = 1; item <= 3; item++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2);
        // What initGame does at the next start: the defaults, then the record store.
        Phone.game.setupGame((byte) 1);
        Phone.game.loadData((byte) 1);
        assertEquals("发言", !before[0], Phone.game.chatterOn);
        assertEquals("提示", !before[1], Phone.game.hintsOn);
        assertEquals("技能", !before[2], Phone.game.skillsOn);
    }
}
