/*
 * Runs a modal SMS payment dialog that unlocks a paid feature; paint draws it frame by frame as a
 * state machine driven by state. openItem restores the saved order and counters from a record
 * store, asks OrderFactory for a new order when none is saved, and shows the dialog. When a free
 * first message is configured, the dialog starts at the free-message prompt (state 6) before
 * moving to the priced prompt (states 0 and 1). The sending steps (2 and 7) wait until SmsState is
 * idle; on success, completePurchase marks the item used, clears the order and saves. The string
 * "wj" marks every phone number and message field as unset.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class UnlockFlow {
    /**  短信发送状态*/
    private static SmsState smsSender = new SmsState();

    /**
     * True while the dialog owns the screen; when it is false, paint draws nothing and returns
     * false.
     */
    static boolean visible = false;
    /**
     * While these fields hold the placeholder "wj", no order is held; every check compares against
     * it with equals.
     */
    private static String tel = "wj", message = "wj";//实际需要发送的信息
    private static String primaryTel = "wj", primaryMessage = "wj";//第一条短信的内容和号码
    private static String serviceNote = "wj";
    /**
     * Set once the free-message prompt has been entered, so beginRequest and openItem do not show
     * it again; cleared on cancel or purchase.
     */
    private static boolean freeSmsPending = false;
    /**
     * Set after the free message succeeds; it also keeps the free prompt from showing again until
     * the flow ends.
     */
    private static boolean receiving = false;
    static boolean bought = false;

    /**
     * In the success step, the first key press only sets this flag; a later press with key code -5
     * or -6 closes the dialog.
     */
    private static boolean waitingConfirm = false;
    /** 当前功能使用剩余次数（-1为不限使用次数，0为已开启）*/
    private static int[] uses = {-1, -1, -1, 1, -1};
    /** 需发送的短信条数 */
    private static int smsCount = 0;
    /** 每条短信话费 */
    private static int unitPrice = 0;
    /**
     * Prompt prefix per item; only entry 3 has text, and openItem always selects item 3.
     */
    private static String[] titles = {"",  "","", "月光宝盒将刘帆传送到哪里呢？能否从新回到属于他的时空？立即激活游戏。","" };

    /**
     * Message count per item passed to OrderFactory, as a string, when a new order is created.
     */
    private static int[] smsCounts = {2, 2, 2, 2, 2};
    private static int itemIndex = 0;
    /**
     * Dialog step: 0 and 1 priced prompt, 2 sending, 3 success, 4 failure, 5 cancel, 6
     * free-message prompt, 7 receiving, 8 free-message failure.
     */
    private static int state = 0;
    /**
     * Fixed dialog area used to size and centre the panel and its text.
     */
    private static int panelWidth = 208, panelHeight = 208;

    /**
     * Shows the dialog again, starting at the priced prompt, or at the free-message prompt if that
     * prompt has not been shown yet and a free number and text are set.
     */
    private static void beginRequest() {
        DialogKeys.setActive(false);
        state = 0;
        if (!freeSmsPending && !receiving && !primaryTel.equals("wj") && !primaryMessage.equals("wj")) {

            state = 6;
            freeSmsPending = true;
        }
        visible = true;
    }

    /**
     * itemId is not read; the item is always slot 3. Saved data is loaded before the order check,
     * so a stored order is reused rather than a new one being created.
     */
    public static void openItem(int itemId) {
        DialogKeys.setActive(false);
        itemIndex = 3;
        state = 0;
        SmsState.sentCount = SmsState.queryCount();
        { //从存储中恢复数据
            try {
                RecordStore store;
                // Record 1 holds five use counters, the bought flag, smsCount, unitPrice and five
                // strings, in the same order saveState writes them; a change to one side needs the
                // same change to the other.
                store = RecordStore.openRecordStore("Tiger_DL_V1.0", true);
                if (store.getNumRecords() > 0) {
                    byte[] bytes = store.getRecord(1);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    for (int i = 0; i < uses.length; i++) {
                        uses[i] = dataInputStream.readInt();
                    }
                    bought = dataInputStream.readBoolean();
                    smsCount = dataInputStream.readInt();
                    unitPrice = dataInputStream.readInt();
                    primaryTel = dataInputStream.readUTF();
                    primaryMessage = dataInputStream.readUTF();
                    tel = dataInputStream.readUTF();
                    message = dataInputStream.readUTF();
                    serviceNote = dataInputStream.readUTF();


                    System.out.println("load:Tel0 = " + primaryTel);
                    System.out.println("load:M_Text0 = " + primaryMessage);
                    System.out.println("load:Tel = " + tel);
                    System.out.println("load:M_Text = " + message);
                    System.out.println("load:MessageLike = " + smsCount);
                    System.out.println("load:buyPrice = " + unitPrice);
                    inputStream.close();
                    dataInputStream.close();
                }
                store.closeRecordStore();
            } catch (Exception exception) {
                System.out.println(exception.toString());
            }
        }
        // Only a missing order, with both fields still "wj", creates a new one, which is saved at
        // once so a restart reuses it.
        if (tel.equals("wj") && message.equals("wj")) {
            OrderInfo orderInfo = OrderFactory.create("491", "018", "01",
                    "101", String.valueOf(smsCounts[itemIndex]));
            primaryTel = orderInfo.getPrimaryTel();
            primaryMessage = orderInfo.getPrimaryMessage();
            tel = orderInfo.getTel();
            message = orderInfo.getMessage();
            smsCount = orderInfo.getSmsCount();
            unitPrice = orderInfo.getUnitPrice();
            serviceNote = orderInfo.getServiceNote();
            saveState();
        }
        // Same free-message check as beginRequest, so a configured free message is offered before
        // the price.
        if (!freeSmsPending && !receiving && !primaryTel.equals("wj") && !primaryMessage.equals("wj")) {
            state = 6;
            freeSmsPending = true;
        }
        visible = true;
    }


    /**
     * Draws the current step and advances it on key input; returns whether the dialog is still
     * visible after this frame.
     */
    public static boolean paint(Graphics g) {
        if (visible) {

            CardGameCanvas.fillScreen(g, 0x083048);
            int textHeight;
            // Example: with panelHeight 208 the text box is 168 high and starts at (208 - 168) >>
            // 1 = 20.
            if (panelHeight > 220) {
                textHeight = 200;
            } else {
                textHeight = panelHeight - 40;
            }
            // This local shadows the static message field, which is why the code below writes
            // UnlockFlow.message to reach the field.
            String message = "";
            String tips = "";
            switch (state) {
                case 0:
                case 1:
                    // A use count of 0 means the item is already unlocked, so only a notice is
                    // shown, and any press closes the dialog.
                    if (uses[itemIndex] == 0) {
                        tips = "此功能已经开启，不用再次开启。                    ";
                        drawDialog(tips, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                        if (DialogKeys.wasPressed()) {
                            state = 0;
                            UnlockFlow.visible = false;
                            DialogKeys.setActive(false);
                        }
                        break;
                    }
                    StringBuffer dialogMsgBuffer = new StringBuffer();
                    dialogMsgBuffer.append(titles[itemIndex]);
                    // The total is smsCount times unitPrice; for example, 2 messages at 2 each
                    // shows a total of 4.
                    dialogMsgBuffer.append("需支付信息费" + (smsCount * unitPrice) + "元，需发送" + smsCount
                            + "条短信，" + unitPrice + "元/条（不含通信费），合计" + (smsCount * unitPrice) + "元。是否支付？");
                    dialogMsgBuffer.append("客服电话010-55500100。");
                    dialogMsgBuffer.append(serviceNote);
                    //已发送计数>=0时说明已经发送成功0条或多条
                    if (SmsState.sentCount >= 0) {
                        // Remaining messages are smsCount minus sentCount; with 2 required and 1
                        // already sent, it asks for 1 more.
                        dialogMsgBuffer.append("您已成功发送" + SmsState.sentCount + "条短信。只需再发送" + (smsCount - SmsState.sentCount) + "条短信便可支付成功。");
                    }
                    if (freeSmsPending) {
                        dialogMsgBuffer.append("第一条为免费短息是用来接收游戏信息。");
                    }
                    drawDialog(dialogMsgBuffer.toString(), panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    // The first qualifying press only moves state 0 to 1. In state 1, key code -6
                    // confirms, -7 goes to the cancel step, and any other key leaves the state
                    // unchanged.
                    if (DialogKeys.wasPressed() && !DialogKeys.isHeld()) {
                        DialogKeys.drawOptions(g, "是", "否");
                        if (state == 1) {
                            boolean condition = false;
                            if (CardGameCanvas.lastKey == -6) {
                                condition = true;
                            } else {
                                if (CardGameCanvas.lastKey == -7) {
                                    state = 5;
                                    break;
                                }
                                break;
                            }
                            if (condition) {
                                // Messages counted from an earlier attempt may already cover the
                                // price, in which case no new message is sent.
                                if (smsCount - SmsState.sentCount <= 0) {
                                    //以前就发送了足够的短信就可以直接解开了
                                    completePurchase();
                                    state = 3;


                                } else {
                                    //发足够短信
                                    smsSender.send(smsCount - SmsState.sentCount, tel, UnlockFlow.message);
                                    state = 2;
                                }
                            }
                            DialogKeys.setActive(false);
                        } else {
                            state = 1;
                        }
                    }
                    break;
                case 2:
                    message = "发送中……";
                    drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    // Acts on a key press only while the sender is idle; status 0 is treated as
                    // success and any other value as failure.
                    if (DialogKeys.wasPressed() && !SmsState.isBusy()) {
                        DialogKeys.setActive(false);
                        if (SmsState.getStatus() == 0) {
                            // If fewer messages went through than required, beginRequest returns
                            // to the prompt, which then shows the remaining count.
                            if (SmsState.sentCount >= smsCount) {
                                completePurchase();
                            } else {
                                beginRequest();
                            }
                        } else {
                            state = 4;
                        }
                    }
                    break;
                case 3:
                    message = "支付成功！祝您游戏愉快。";
                    drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    if (DialogKeys.wasPressed()) {
                        boolean condition = false;
                        if (waitingConfirm) {
                            if (CardGameCanvas.lastKey == -5) {
                                condition = true;
                            } else {
                                if (CardGameCanvas.lastKey == -6) {
                                    condition = true;
                                }
                            }
                        } else {
                            waitingConfirm = true;
                        }
                        if (condition) {
                            state = 0;
                            visible = false;
                            DialogKeys.setActive(false);
                            waitingConfirm = false;
                            receiving = false;
                        }
                    }
                    break;
                case 4:
                    message = "支付失败！          ";
                    drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    // A failure keeps the dialog visible and returns it to the priced prompt.
                    if (DialogKeys.wasPressed()) {
                        state = 0;
                        receiving = false;
                        DialogKeys.setActive(false);
                    }
                    break;
                case 5:
                    if (DialogKeys.wasPressed()) {
                        // Only screenState 1 switches to screen 21 with exitRequested set; on
                        // other screens the dialog simply closes.
                        switch (CardGameCanvas.screenState) {
                            case 1: {
                                CardGameCanvas.setScreen((byte) 21);
                                CardGameCanvas.gameState.exitRequested = true;
                                break;
                            }
                            default:
                                break;
                        }
                        state = 0;
                        UnlockFlow.visible = false;
                        freeSmsPending = false;
                        receiving = false;
                        // The order is kept if any message was already sent, so a later attempt
                        // asks only for the remainder; otherwise every field returns to "wj", and
                        // the next openItem creates a fresh order.
                        if (SmsState.sentCount <= 0) {
                            primaryTel = "wj";
                            primaryMessage = "wj";
                            tel = "wj";
                            UnlockFlow.message = "wj";
                            smsCount = 0;
                            unitPrice = 0;
                        }
                        // Clearing lastKey keeps the key that closed the dialog from matching
                        // later lastKey checks.
                        CardGameCanvas.lastKey = 0;
                        saveState();
                        DialogKeys.setActive(false);
                    }
                    break;
                case 6:
                    if (uses[itemIndex] == 0) {
                        tips = "此功能已经开启，不用再次开启。                    ";
                        drawDialog(tips, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                        if (DialogKeys.wasPressed()) {
                            state = 0;
                            UnlockFlow.visible = false;
                            CardGameCanvas.lastKey = 0;
                            DialogKeys.setActive(false);
                        }
                        break;
                    } else {
                        message = "《囧哥爆笑斗地主》请求许可接收游戏信息，需发送一条短信，此条短信免费。是否继续？";
                        drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                        if (DialogKeys.wasPressed() && !DialogKeys.isHeld()) {
                            DialogKeys.drawOptions(g, "是", "否");
                            if (CardGameCanvas.lastKey == -6) {
                                smsSender.send(1, primaryTel, primaryMessage);
                                state = 7;
                            } else if (CardGameCanvas.lastKey == -7) {
                                state = 5;
                            }
                        }
                    }
                    break;
                case 7:
                    message = "接收中……";
                    drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    if (DialogKeys.wasPressed() && !SmsState.isBusy()) {
                        DialogKeys.setActive(false);
                        if (SmsState.getStatus() == 0) {
                            // The free message does not count toward the price, so sentCount is
                            // reduced by one before the priced prompt appears.
                            SmsState.setSentCount(--SmsState.sentCount);
                            beginRequest();
                            // Records that the free message succeeded; success, failure or cancel
                            // clears it again.
                            receiving = true;
                        } else {
                            state = 8;
                        }
                    }
                    break;
                case 8:
                    message = "接收游戏信息失败！          ";
                    drawDialog(message, panelWidth, textHeight, (panelHeight - textHeight) >> 1, g);
                    if (DialogKeys.wasPressed()) {
                        // A failed free message returns to its own prompt, not to the priced one.
                        state = 6;
                        DialogKeys.setActive(false);
                    }
                    break;
            }

        }

        return visible;
    }


    /**
     * Only item 3 sets bought. The sent counter is reduced by the order's message count, so 3 sent
     * against 2 required leaves 1 for a later purchase.
     */
    private static void completePurchase() {
        switch (itemIndex) {
            case 3:
                bought = true;
                break;
        }
        SmsState.sentCount -= smsCount;
        SmsState.setSentCount(SmsState.sentCount);
        // Limited counters count down and stop at 0, the already-unlocked value, while -1
        // (unlimited) is left alone; slot 3 starts at 1, so one purchase sets it to 0.
        if (uses[itemIndex] > 0) {
            --uses[itemIndex];
        }
        // Clearing the order means the next openItem asks OrderFactory for a new one.
        primaryTel = "wj";
        primaryMessage = "wj";
        tel = "wj";
        message = "wj";
        smsCount = 0;
        unitPrice = 0;
        receiving = false;
        freeSmsPending = false;
        state = 3;
        saveState();
    }


    /**
     * Writes all persistent fields as one record, in the order openItem reads them; null strings
     * become "wj" first because writeUTF cannot write null.
     */
    private static void saveState() {
        byte[] data = null;
        //把所有的数据写入到一个array中，然后保存
        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream outStream = new DataOutputStream(outputStream);
            int i = 0;
            while (i < uses.length) {
                outStream.writeInt(uses[i]);
                i++;
            }
            outStream.writeBoolean(bought);
            outStream.writeInt(smsCount);
            outStream.writeInt(unitPrice);
            if (primaryTel == null) {
                primaryTel = "wj";
            }
            if (primaryMessage == null) {
                primaryMessage = "wj";
            }
            if (tel == null) {
                tel = "wj";
            }
            if (message == null) {
                message = "wj";
            }
            if (serviceNote == null) {
                serviceNote = "wj";
            }
            outStream.writeUTF(primaryTel);
            outStream.writeUTF(primaryMessage);
            outStream.writeUTF(tel);
            outStream.writeUTF(message);
            outStream.writeUTF(serviceNote);

            data = outputStream.toByteArray();
            outputStream.close();
            outStream.close();
        } catch (Exception ignored) {
        }
        // Overwrites record 1 if the store already has a record, else adds the first one; any
        // exception returns without retrying, leaving the stored state as it was.
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("Tiger_DL_V1.0", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Draws a centred gradient panel with the text inside, then maps key codes -5 and -2 to cancel
     * and -1 to confirm while a press is pending; with no press pending, it clears the key state
     * instead.
     */
    private static void drawDialog(String text, int boxWidth, int boxHeight, int top, Graphics g) {
        CardGameCanvas.drawGradientBands(g, (panelWidth - boxWidth) >> 1, top, boxWidth, boxHeight,
                new int[]{0x410D48, 0xFEEDA5, 0xFEEDA5, 0x8C8000});
        // Because + binds before >>, x = (panelWidth - boxWidth + 2 + glyphWidth + 4) >> 1; with
        // both widths 208 and glyphWidth 12, that is 18 >> 1 = 9.
        DialogKeys.drawText(g, text, 0xEDFFA4, (panelWidth - (boxWidth - 2 - CardGameCanvas.glyphWidth)) + 4 >> 1, top + 6, boxWidth - CardGameCanvas.glyphWidth, boxHeight - 8);
        if (CardGameCanvas.lastKey == -5 || (CardGameCanvas.lastKey == -2)) {
            if (DialogKeys.wasPressed()) {
                DialogKeys.cancel();
            } else {
                DialogKeys.clear();
                CardGameCanvas.lastKey = 0;
            }
        } else if (CardGameCanvas.lastKey == -1) {
            if (DialogKeys.wasPressed()) {
                DialogKeys.confirm();
            } else {
                DialogKeys.clear();
            }
        }
    }
}
