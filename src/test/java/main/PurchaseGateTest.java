package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Job 12: after a finished hand, 继续 opens the SMS purchase dialog; through the billing stand-in
 * the SMS is refused, 支付失败！ shows, and the table does not go on to a second hand.
 * PayCodes reads /dcn.bin in a way that only MicroEmulator's MIDlet class loader serves, so this
 * test runs the game as the emulator loads it and reaches its classes by name.
 */
public class PurchaseGateTest {
    private ClassLoader loader;

    private Object game() throws Exception {
        return Phone.get(loader.loadClass("main.GameCanvas"), "gameState");
    }

    private Object canvas() throws Exception {
        return Phone.get(loader.loadClass("main.CardGame"), "gameView");
    }

    private void press(int key) throws Exception {
        Phone.press(canvas(), key);
    }

    private void waitFor(String what, int payState) throws Exception {
        Class payment = loader.loadClass("main.PaymentManager");
        for (int i = 0; i < 600 && Phone.number(payment, "state") != payState; i++) {
            Thread.sleep(50);
        }
        assertEquals(what, payState, Phone.number(payment, "state"));
    }

    // Pages the dialog's text to its end, as the player reads it with the fire key.
    private void readDialog() throws Exception {
        for (int i = 0; i < 40 && !((Boolean) Phone.call(loader.loadClass("unnamed.DialogUi"), "isTextShown", new Object[0])).booleanValue()
                || ((Boolean) Phone.call(loader.loadClass("unnamed.DialogUi"), "hasMorePages", new Object[0])).booleanValue(); i++) {
            press(Phone.FIRE);
        }
    }

    @Test
    public void refusedSmsKeepsTheGameLocked() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml", "main.cMIDlet"});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (int i = 0; i < 600 && (game() == null || Phone.number(game(), "splashStep") != 1); i++) {
            Thread.sleep(50);
        }
        Object game = game();
        press(Phone.SOFT_RIGHT);
        press(Phone.FIRE);
        press(Phone.FIRE);
        press(Phone.FIRE);
        press(Phone.DOWN);
        press(Phone.FIRE);
        press(Phone.SOFT_LEFT);
        Phone.playHand(game, canvas());
        Class payment = loader.loadClass("main.PaymentManager");

        press(Phone.SOFT_RIGHT);
        assertTrue("继续 opens the purchase dialog", Phone.flag(payment, "active"));
        readDialog();
        press(Phone.SOFT_LEFT);
        waitFor("支付失败！", 4);
        readDialog();
        readDialog();
        waitFor("back to the price prompt, its 是/否 keys shown", 1);
        press(Phone.SOFT_RIGHT);
        for (int i = 0; i < 40 && Phone.flag(payment, "active"); i++) {
            press(Phone.FIRE);
        }
        assertFalse("否 closes the dialog", Phone.flag(payment, "active"));
        assertFalse(Phone.flag(payment, "purchased"));
        press(Phone.SOFT_RIGHT);
        assertTrue("the gate opens again", Phone.flag(payment, "active"));
        assertEquals("no second hand", 7, Phone.number(game, "turnState"));
    }
}
