/*
 * Runs a modal SMS payment dialog as a state machine that update advances once per frame. open
 * loads the saved payment record from a record store: remaining counts, a purchase flag, a message
 * count, a price, and five destination and command strings. It fills unset fields from PayCodes
 * and then picks the first state. Throughout, "wj" marks an unset destination, command or
 * description. update paints the dialog and moves between states on soft keys and SmsSender
 * results. chargeOrder grants the purchase, clears the order and persists it through saveRecord.
 * All state is static, so only one dialog can run at a time.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.DialogUi;
import unnamed.PayCodes;
import unnamed.PayInfo;
import unnamed.ScreenMetrics;
import unnamed.ScreenPainter;
import unnamed.SmsSender;

public final class PaymentManager {
    private static SmsSender sms = new SmsSender();
    /**
     * True while the dialog owns the screen; update returns it so the caller knows when to stop
     * calling.
     */
    static boolean active = false;
    private static String tel = "wj";
    private static String msgText = "wj";
    private static String primaryTel = "wj";
    private static String primaryMsg = "wj";
    private static String serviceInfo = "wj";
    /**
     * Set once the free receive-message prompt has been offered in this session.
     */
    private static boolean freeGranted = false;
    /**
     * Set after the free message is sent successfully; together with freeGranted it stops state 6
     * from repeating.
     */
    private static boolean received = false;
    static boolean purchased = false;
    /**
     * Indexed by productIndex; open always uses index 3, the only entry with text.
     */
    private static String[] descriptions = {
            "",
            "",
            "",
            "月光宝盒将刘帆传送到哪里呢？能否从新回到属于他的时空？立即激活游戏。",
            ""
    };
    private static int[] levelCounts = {2, 2, 2, 2, 2};
    /**
     * Per-product counts. A value of 0 means already unlocked, which states 0, 1 and 6 report.
     * chargeOrder decrements only positive values, so -1 entries never change.
     */
    private static int[] remaining = {-1, -1, -1, 1, -1};
    private static int msgCount = 0;
    private static int unitPrice = 0;
    private static int productIndex = 0;
    /**
     * 0 and 1 are the price prompt (0 for the frame on which the text finishes, 1 for accepting
     * keys), 2 is sending payment, 3 success, 4 failure, 5 cancel, 6 the free-message prompt, 7
     * sending the free message and 8 its failure.
     */
    private static int state = 0;
    /**
     * Requires at least one frame with the success text shown before a key can close it.
     */
    private static boolean confirmed = false;

    /**
     * Returns to state 0, or to state 6 when the free step has not yet been offered or received
     * and both primary strings are set. After a successful free send, freeGranted is already true,
     * so it selects state 0.
     */
    private static void startFreeOffer() {
        DialogUi.setTextShown(false);
        state = 0;
        if (!freeGranted && !received && !primaryTel.equals("wj") && !primaryMsg.equals("wj")) {
            state = 6;
            freeGranted = true;
        }
        active = true;
    }

    /**
     * productIndex is always 3 whatever product is passed. The send counter is reloaded before the
     * record is read.
     */
    public static void open(final int product) {
        DialogUi.setTextShown(false);
        productIndex = 3;
        state = 0;
        SmsSender.sentCount = SmsSender.readCounter();
        try {
            RecordStore store;
            // The layout is five ints, a boolean, two ints and five UTF strings, in this order,
            // read from record 1. It must match saveRecord exactly.
            if ((store = RecordStore.openRecordStore("Tiger_DL_V1.0", true)).getNumRecords() > 0) {
                final byte[] data = store.getRecord(1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int i = 0; i < PaymentManager.remaining.length; ++i) {
                    PaymentManager.remaining[i] = dataInputStream.readInt();
                }
                PaymentManager.purchased = dataInputStream.readBoolean();
                PaymentManager.msgCount = dataInputStream.readInt();
                PaymentManager.unitPrice = dataInputStream.readInt();
                PaymentManager.primaryTel = dataInputStream.readUTF();
                PaymentManager.primaryMsg = dataInputStream.readUTF();
                PaymentManager.tel = dataInputStream.readUTF();
                PaymentManager.msgText = dataInputStream.readUTF();
                PaymentManager.serviceInfo = dataInputStream.readUTF();
                System.out.println(new StringBuffer("load:Tel0 = ").append(PaymentManager.primaryTel).toString());
                System.out.println(new StringBuffer("load:M_Text0 = ").append(PaymentManager.primaryMsg).toString());
                System.out.println(new StringBuffer("load:Tel = ").append(PaymentManager.tel).toString());
                System.out.println(new StringBuffer("load:M_Text = ").append(PaymentManager.msgText).toString());
                System.out.println(new StringBuffer("load:MessageLike = ").append(PaymentManager.msgCount).toString());
                System.out.println(new StringBuffer("load:buyPrice = ").append(PaymentManager.unitPrice).toString());
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // A new PayInfo is requested and saved at once only when both tel and msgText are still
        // unset. The last argument is levelCounts[3], which is "2". msgCount takes getPrice and
        // unitPrice takes getParts.
        if (PaymentManager.tel.equals("wj") && PaymentManager.msgText.equals("wj")) {
            PayInfo info;
            PaymentManager.primaryTel = (info = PayCodes.createPayInfo("491", "018", "01", "101", String.valueOf(levelCounts[productIndex]))).getFreeDest();
            PaymentManager.primaryMsg = info.getFreeCommand();
            PaymentManager.tel = info.getSmsDest();
            PaymentManager.msgText = info.getSmsCommand();
            PaymentManager.msgCount = info.getPrice();
            PaymentManager.unitPrice = info.getParts();
            PaymentManager.serviceInfo = info.getDescription();
            saveRecord();
        }
        if (!PaymentManager.freeGranted && !PaymentManager.received && !PaymentManager.primaryTel.equals("wj") && !PaymentManager.primaryMsg.equals("wj")) {
            PaymentManager.state = 6;
            PaymentManager.freeGranted = true;
        }
        PaymentManager.active = true;
    }

    /**
     * Call once per frame while open. It fills the background, runs the current state and returns
     * whether the dialog is still active.
     */
    public static boolean update() {
        if (PaymentManager.active) {
            ScreenPainter.fillScreen(GameCanvas.graphics, 536648);
            switch (PaymentManager.state) {
                case 6: {
                    // The product is already unlocked: the notice is shown and the dialog closes
                    // once the text is shown.
                    if (PaymentManager.remaining[PaymentManager.productIndex] == 0) {
                        drawDialog("此功能已经开启，不用再次开启。                    ", 240, 200, 60);
                        if (DialogUi.isTextShown()) {
                            PaymentManager.state = 0;
                            PaymentManager.active = false;
                            DialogUi.setTextShown(false);
                            break;
                        }
                        break;
                    } else {
                        drawDialog("《囧哥爆笑斗地主》请求许可接收游戏信息，需发送一条短信，此条短信免费。是否继续？", 240, 200, 60);
                        // The soft keys appear only after the whole text has been paged through.
                        // Key code -6 accepts and -7 declines, matching the two labels.
                        if (DialogUi.isTextShown() && !DialogUi.hasMorePages()) {
                            DialogUi.drawSoftKeys(GameCanvas.graphics, "是", "否");
                            if (GameCanvas.isKeyHeld(-6)) {
                                // Sends one message to the primary destination.
                                sms.startSend(1, PaymentManager.primaryTel, PaymentManager.primaryMsg);
                                PaymentManager.state = 7;
                                break;
                            } else if (GameCanvas.isKeyHeld(-7)) {
                                PaymentManager.state = 5;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                case 7: {
                    drawDialog("接收中……", 240, 200, 60);
                    // Waits until the text is shown and the sender is idle before reading the
                    // result.
                    if (DialogUi.isTextShown() && !SmsSender.isBusy()) {
                        DialogUi.setTextShown(false);
                        if (SmsSender.getResult() == 0) {
                            // Takes one off the persisted send counter before returning to the
                            // prompt.
                            SmsSender.saveCounter(--SmsSender.sentCount);
                            startFreeOffer();
                            PaymentManager.received = true;
                            break;
                        }
                        PaymentManager.state = 8;
                        break;
                    } else {
                        break;
                    }
                }
                case 8: {
                    drawDialog("接收游戏信息失败！          ", 240, 200, 60);
                    if (DialogUi.isTextShown()) {
                        // Returns to state 6 so that the free message can be tried again.
                        PaymentManager.state = 6;
                        DialogUi.setTextShown(false);
                        break;
                    }
                    break;
                }
                // State 0 draws the prompt and switches to 1 once the text is complete. Keys are
                // read only in state 1, so the press that finishes the text cannot also confirm.
                case 0:
                case 1: {
                    if (PaymentManager.remaining[PaymentManager.productIndex] == 0) {
                        drawDialog("此功能已经开启，不用再次开启。                    ", 240, 200, 60);
                        if (DialogUi.isTextShown()) {
                            PaymentManager.state = 0;
                            PaymentManager.active = false;
                            DialogUi.setTextShown(false);
                            break;
                        }
                        break;
                    } else {
                        final StringBuffer sb;
                        (sb = new StringBuffer()).append(PaymentManager.descriptions[PaymentManager.productIndex]);
                        // The total is msgCount*unitPrice; 2 messages at 2 each shows 4.
                        sb.append(new StringBuffer("需支付信息费").append(PaymentManager.msgCount * PaymentManager.unitPrice).append("元，").append("需发送").append(PaymentManager.msgCount).append("条短信，").append(PaymentManager.unitPrice).append("元/条（不含通信费），").append("合计").append(PaymentManager.msgCount * PaymentManager.unitPrice).append("元。").append("是否支付？").toString());
                        sb.append("客服电话010-55501234。");
                        sb.append(PaymentManager.serviceInfo);
                        // Progress line: with sentCount 1 and msgCount 2 it reports 1 more message
                        // needed.
                        if (SmsSender.sentCount >= 0) {
                            sb.append(new StringBuffer("您已成功发送").append(SmsSender.sentCount).append("条短信。只需再发送").append(PaymentManager.msgCount - SmsSender.sentCount).append("条短信便可支付成功。").toString());
                        }
                        if (PaymentManager.freeGranted) {
                            sb.append("第一条为免费短息是用来接收游戏信息。");
                        }
                        drawDialog(sb.toString(), 240, 200, 60);
                        if (DialogUi.isTextShown() && !DialogUi.hasMorePages()) {
                            DialogUi.drawSoftKeys(GameCanvas.graphics, "是", "否");
                            if (PaymentManager.state == 1) {
                                if (GameCanvas.isKeyHeld(-6)) {
                                    // If enough messages are already counted, the order is charged
                                    // without sending. Otherwise only the shortfall is sent:
                                    // msgCount 2 with sentCount 1 sends 1.
                                    if (PaymentManager.msgCount - SmsSender.sentCount <= 0) {
                                        chargeOrder();
                                        PaymentManager.state = 3;
                                    }
                                    else {
                                        sms.startSend(PaymentManager.msgCount - SmsSender.sentCount, PaymentManager.tel, PaymentManager.msgText);
                                        PaymentManager.state = 2;
                                    }
                                    // Clears the shown flag so that the next dialog starts from
                                    // its first page.
                                    DialogUi.setTextShown(false);
                                }
                                else if (GameCanvas.isKeyHeld(-7)) {
                                    PaymentManager.state = 5;
                                }
                                break;
                            }
                            PaymentManager.state = 1;
                            break;
                        } else {
                            break;
                        }
                    }
                }
                case 2: {
                    drawDialog("发送中……", 240, 200, 60);
                    if (DialogUi.isTextShown() && !SmsSender.isBusy()) {
                        DialogUi.setTextShown(false);
                        if (SmsSender.getResult() == 0) {
                            // Once the counter reaches msgCount the order is charged; otherwise
                            // the flow goes back to the prompt for the rest.
                            if (SmsSender.sentCount >= PaymentManager.msgCount) {
                                chargeOrder();
                                break;
                            } else {
                                startFreeOffer();
                                break;
                            }
                        } else {
                            PaymentManager.state = 4;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 3: {
                    drawDialog("支付成功！祝您游戏愉快。", 240, 200, 60);
                    if (DialogUi.isTextShown()) {
                        if (PaymentManager.confirmed && (GameCanvas.isKeyHeld(-5) || GameCanvas.isKeyHeld(-6))) {
                            PaymentManager.state = 0;
                            PaymentManager.active = false;
                            DialogUi.setTextShown(false);
                            PaymentManager.confirmed = false;
                            PaymentManager.received = false;
                            // Clearing confirmed and received here lets a later open start from
                            // the beginning.
                            GameCanvas.fadeStep = 0;
                            break;
                        } else {
                            PaymentManager.confirmed = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 4: {
                    drawDialog("支付失败！          ", 240, 200, 60);
                    if (DialogUi.isTextShown()) {
                        // The dialog stays active and returns to the price prompt.
                        PaymentManager.state = 0;
                        PaymentManager.received = false;
                        DialogUi.setTextShown(false);
                        break;
                    }
                    break;
                }
                // Nothing is drawn in this state; it closes once DialogUi reports the text shown.
                case 5: {
                    if (DialogUi.isTextShown()) {
                        PaymentManager.state = 0;
                        PaymentManager.active = false;
                        PaymentManager.freeGranted = false;
                        PaymentManager.received = false;
                        // With no messages counted, the order strings are cleared so that the next
                        // open fetches a new PayInfo. With partial progress they are kept, so the
                        // order resumes.
                        if (SmsSender.sentCount <= 0) {
                            PaymentManager.tel = "wj";
                            PaymentManager.msgText = "wj";
                            PaymentManager.primaryTel = "wj";
                            PaymentManager.primaryMsg = "wj";
                            PaymentManager.msgCount = 0;
                            PaymentManager.unitPrice = 0;
                        }
                        GameCanvas.fadeStep = 0;
                        saveRecord();
                        DialogUi.setTextShown(false);
                        break;
                    }
                    break;
                }
            }
        }
        return PaymentManager.active;
    }

    /**
     * Product 3 sets purchased. msgCount is subtracted from the counter, so a counter of 3 and
     * msgCount 2 leave 1. The order fields are then reset to "wj" and 0.
     */
    private static void chargeOrder() {
        switch (PaymentManager.productIndex) {
            case 3: {
                PaymentManager.purchased = true;
                break;
            }
        }
        SmsSender.saveCounter(SmsSender.sentCount -= PaymentManager.msgCount);
        if (PaymentManager.remaining[PaymentManager.productIndex] > 0) {
            --PaymentManager.remaining[PaymentManager.productIndex];
        }
        PaymentManager.tel = "wj";
        PaymentManager.msgText = "wj";
        PaymentManager.primaryTel = "wj";
        PaymentManager.primaryMsg = "wj";
        PaymentManager.msgCount = 0;
        PaymentManager.unitPrice = 0;
        PaymentManager.received = false;
        PaymentManager.freeGranted = false;
        // Setting state 3 here means the path from state 2 also reaches the success screen.
        PaymentManager.state = 3;
        saveRecord();
    }

    /**
     * Writes the same layout that open reads. Null strings become "wj" first, because writeUTF
     * throws on null.
     */
    private static void saveRecord() {
        byte[] data = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < PaymentManager.remaining.length; ++i) {
                dataOutputStream.writeInt(PaymentManager.remaining[i]);
            }
            dataOutputStream.writeBoolean(PaymentManager.purchased);
            dataOutputStream.writeInt(PaymentManager.msgCount);
            dataOutputStream.writeInt(PaymentManager.unitPrice);
            if (PaymentManager.primaryTel == null) {
                PaymentManager.primaryTel = "wj";
            }
            if (PaymentManager.primaryMsg == null) {
                PaymentManager.primaryMsg = "wj";
            }
            if (PaymentManager.tel == null) {
                PaymentManager.tel = "wj";
            }
            if (PaymentManager.msgText == null) {
                PaymentManager.msgText = "wj";
            }
            if (PaymentManager.serviceInfo == null) {
                PaymentManager.serviceInfo = "wj";
            }
            dataOutputStream.writeUTF(PaymentManager.primaryTel);
            dataOutputStream.writeUTF(PaymentManager.primaryMsg);
            dataOutputStream.writeUTF(PaymentManager.tel);
            dataOutputStream.writeUTF(PaymentManager.msgText);
            dataOutputStream.writeUTF(PaymentManager.serviceInfo);
            data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        try {
            RecordStore store;
            // Overwrites record 1 when one exists; otherwise adds the first record, which in a new
            // store gets id 1.
            if ((store = RecordStore.openRecordStore("Tiger_DL_V1.0", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            }
            else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex2) {}
    }

    /**
     * The box is drawn at a fixed y of 60 and height 200 whatever is passed. The text x is (6 +
     * textMargin) >> 1, so a margin of 10 gives 8. Keys -5, -6 and -2 advance a page, or reveal
     * the text if it is not yet shown; -1 goes back a page.
     */
    private static void drawDialog(final String text, final int width, final int height, final int y) {
        ScreenPainter.drawColorBars(GameCanvas.graphics, 0, 60, 240, 200, new int[] { 4263240, 16706981, 16706981, 9207808 });
        DialogUi.drawText(GameCanvas.graphics, text, 15597476, 240 - (238 - ScreenMetrics.textMargin) + 4 >> 1, 66, 240 - ScreenMetrics.textMargin, 192);
        if (!GameCanvas.isKeyHeld(-5) && !GameCanvas.isKeyHeld(-6) && !GameCanvas.isKeyHeld(-2)) {
            if (GameCanvas.isKeyHeld(-1)) {
                if (DialogUi.isTextShown()) {
                    DialogUi.previousPage();
                    return;
                }
                DialogUi.showAllText();
            }
            return;
        }
        if (DialogUi.isTextShown()) {
            DialogUi.nextPage();
            return;
        }
        DialogUi.showAllText();
        // fadeStep is reset only on the press that first reveals the text.
        GameCanvas.fadeStep = 0;
    }
}
