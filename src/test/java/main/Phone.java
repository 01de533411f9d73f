package main;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator from cMIDlet, as the emulator runs it, and presses its keys.
 * Each test class runs in a JVM of its own (see the build file), so each starts one game.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, KEY_7 = 55, KEY_9 = 57;

    static CardGame game;

    // Starts the game with an empty record store and waits for the sound prompt.
    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "main.cMIDlet"});
        for (int i = 0; i < 600 && (GameCanvas.gameState == null || GameCanvas.gameState.splashStep != 1); i++) {
            Thread.sleep(50);
        }
        game = GameCanvas.gameState;
        assertEquals("the sound prompt", 1, game.splashStep);
    }

    // Starts the game, answers the sound prompt with 关闭 and waits for the main menu.
    static void startToMenu() throws Exception {
        start();
        press(SOFT_RIGHT);
        waitState(2);
    }

    // Main menu -> 开始游戏 -> 剧情 -> 重新开始, confirmed: the story's opening dialogue.
    static void newStory() throws Exception {
        press(FIRE);
        waitState(4);
        press(FIRE, 2);
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
        waitState(14);
    }

    // A new story, its dialogue paged through, up to the dealt hand at the table.
    static void toTable() throws Exception {
        newStory();
        for (int i = 0; i < 60 && (CardGame.state != 3 || game.inputLocked || game.turnState == 0); i++) {
            press(FIRE);
        }
        assertEquals(3, CardGame.state);
    }

    // From the dealt hand, bids nothing and waits for the play to come round to seat 0.
    static void toOwnTurn() throws Exception {
        for (int i = 0; i < 400 && (game.turnState != 5 || game.currentActor != 0 || game.animating || game.endingTurn
                || flag(canvas(), "inputBlocked")); i++) {
            if (game.turnState == 3 && game.currentActor == 0 && !game.pendingTurn) {
                press(FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals(5, game.turnState);
        assertEquals(0, game.currentActor);
    }

    // Plays the human seat as a player would: pages the dialogue, bids nothing, and plays what the
    // hint (key 0) picks, or passes when it picks nothing; the AI seats play themselves. Returns
    // when the hand is over (turnState 7).
    static void playHand() throws Exception {
        playHand(game, canvas());
    }

    // The same for a game loaded by any class loader, reached through reflection.
    static void playHand(Object game, Object canvas) throws Exception {
        set(game, "hintsOn", Boolean.TRUE);
        for (int i = 0; i < 600 && number(game, "turnState") != 7; i++) {
            if (number(game.getClass(), "state") == 3 && !flag(game, "inputLocked") && number(game, "turnState") == 5
                    && number(game, "currentActor") == 0 && !flag(game, "skillOpen")) {
                press(canvas, KEY_0);
            }
            press(canvas, FIRE);
        }
        assertEquals("the hand is over", 7, number(game, "turnState"));
        for (int i = 0; i < 600 && flag(canvas, "inputBlocked"); i++) {
            Thread.sleep(50);
        }
    }

    // How many of seat 0's cards are marked.
    static int selected() {
        int count = 0;
        for (int i = 0; i < game.actors[0].cardCount; i++) {
            count += game.selectedFlags[i] ? 1 : 0;
        }
        return count;
    }

    static GameCanvas canvas() throws Exception {
        return (GameCanvas) get(CardGame.class, "gameView");
    }

    static void press(int key) throws Exception {
        press(canvas(), key);
    }

    // One key press as the phone sends it, once the screen takes keys (the game drops them during
    // a screen's opening transition and while a seat speaks), and held until the game loop has
    // handled it. Works on a game loaded by any class loader, through reflection.
    static void press(Object canvas, int key) throws Exception {
        for (int i = 0; i < 1500 && (flag(canvas, "transitioning") || flag(canvas, "inputBlocked")); i++) {
            Thread.sleep(20);
        }
        call(canvas, "keyPressed", new Object[] {Integer.valueOf(key)});
        boolean dialog = flag(canvas.getClass().getClassLoader().loadClass("main.PaymentManager"), "active");
        if (dialog) {
            // The purchase dialog reads the key as it draws, and the loop clears it only once
            // released: held for two frames.
            Thread.sleep(160);
        } else {
            // The loop clears the key once its screen has handled it.
            for (int i = 0; i < 3000 && number(canvas.getClass(), "fadeStep") != 0; i++) {
                Thread.sleep(10);
            }
        }
        call(canvas, "keyReleased", new Object[] {Integer.valueOf(key)});
        // Under the dialog the release clears whatever key is down on the next frame: wait for it.
        Thread.sleep(dialog ? 100 : 20);
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void waitState(int state) throws InterruptedException {
        for (int i = 0; i < 600 && CardGame.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals("CardGame.state", state, CardGame.state);
    }

    static int number(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static Object get(Object target, String name) throws Exception {
        Field field = field(target, name);
        return field.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // Calls a method of the game's own, private ones too, by name.
    static Object call(Object target, String name, Object[] args) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Method[] methods = type.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
