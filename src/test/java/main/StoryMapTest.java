package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 6, the story map and the ending: the stage cursor, a locked stage says 还不能进入, a visited
// one is entered; the ending dialogue pages back to the main menu.
public class StoryMapTest {
    @Test
    public void mapCursorLockedStageAndEnding() throws Exception {
        Phone.startToMenu();
        Phone.newStory();
        for (int i = 0; i < 30 && CardGame.state == 14; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitState(3);
        CardGame game = Phone.game;
        // The map as the table's 继续 opens it once the next stage is open (battleReady cleared).
        Phone.set(game, "battleReady", Boolean.FALSE);
        Phone.call(Phone.canvas(), "switchState", new Object[] {Byte.valueOf((byte) 5)});
        Phone.waitState(5);
        assertEquals("the map", 4, game.subState);
        game.inputLocked = false;
        Phone.press(Phone.DOWN);
        assertEquals("the cursor moves", 1, game.stage);
        Phone.press(Phone.FIRE);
        assertTrue("还不能进入", game.skillOpen && game.skillKind == 4);
        game.closeSkill();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(12);

        Phone.call(Phone.canvas(), "switchState", new Object[] {Byte.valueOf((byte) 15)});
        Phone.waitState(15);
        // The ending's own script, its first line as wrapped to the box.
        assertTrue("the ending", GraphicsUtil.substringBetween(GameText.levelScripts[6], "[0]", "\n", 0)
                .startsWith(game.lines[game.cursor][0]));
        for (int i = 0; i < 20 && CardGame.state == 15 && CardGame.nextState != 2; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitState(2);
    }
}
