package main;

import org.junit.Test;

public class ExploreTest {
    static void show(String what) {
        CardGame g = Phone.game;
        System.out.println("EXPLORE " + what + " state=" + CardGame.state + " sub=" + g.subState + " level=" + g.level + " stage=" + g.stage
            + " cursor=" + g.cursor + " turn=" + g.turnState + " cur=" + g.currentActor + " pend=" + g.pendingTurn + " skillOpen=" + g.skillOpen + " kind=" + g.skillKind
            + " mapLoaded=" + g.mapLoaded + " inputLocked=" + g.inputLocked + " anim=" + g.animating + " cards=" + (g.actors == null ? -1 : g.actors[0].cardCount)
            + " bonus=" + g.bonusLevel + " mult=" + g.multiplier + " land=" + g.playerActor + " ended=" + g.roundEnded);
    }
    @Test
    public void explore() throws Exception {
        Phone.startToMenu();
        Phone.game.soundOn = true;
        Phone.press(Phone.FIRE);
        Phone.waitState(4);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(14);
        for (int i = 0; i < 250 && Phone.game.turnState != 7; i++) {
            show("step" + i);
            CardGame g = Phone.game;
            if (CardGame.state != 3 || g.inputLocked) { Phone.press(Phone.FIRE); continue; }
            if (g.turnState == 5 && g.currentActor == 0 && !g.skillOpen) { Phone.press(48); }
            Phone.press(Phone.FIRE);
        }
        show("end");
        for (int i = 0; i < 10; i++) { Thread.sleep(300); show("after" + i); }
    }
}
