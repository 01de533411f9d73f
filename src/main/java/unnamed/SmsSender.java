/*
 * Sends one SMS at a time on a background thread and keeps a persisted count of successful sends.
 * startSend stores the number and text in static fields and starts a thread only when no send is
 * running. run calls sendSms, publishes its status and clears busy, so callers poll isBusy and
 * then read getResult. Each success increments sentCount and writes it to a record store through
 * saveCounter; readCounter reads it back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private static String phoneNumber;

    private static String messageText;

    private static boolean busy = false;

    /**
     * Status of the last finished send, 0, 1 or 2 as returned by sendSms, and meaningful only once
     * isBusy is false.
     */
    private static int result;

    public static int sentCount = 0;

    public SmsSender() {
    }

    /**
     * While a send is running, the request is dropped without notice, so callers should check
     * isBusy first.
     */
    public final void startSend(int port, String phone, String message) {
        if (!busy) {
            busy = true;
            phoneNumber = phone;
            messageText = message;
            new Thread(this).start();
        }
    }

    public final void run() {
        result = sendSms(phoneNumber, messageText);
        busy = false;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static int getResult() {
        return result;
    }

    // Returns 0 on success, 1 when permission is denied, 2 on I/O failure
    private static byte sendSms(String phone, String message) {
        int status;
        status = 2;
        MessageConnection connection = null;
        try {
            String address;
            connection = (MessageConnection) Connector.open(address = new StringBuffer("sms://").append(phone).toString());
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setAddress(address);
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            // Reached only when send returns without an exception, so only delivered messages are
            // counted.
            saveCounter(++sentCount);
            status = 0;
        } catch (SecurityException securityEx) {
            status = 1;
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ignore) {
            }
        }
        return (byte) status;
    }

    public static int readCounter() {
        int count = 0;
        RecordStore recordStore = null;
        try {
            // Opens the store, creating it if absent. With no records, or on any exception, the
            // result is 0. The count is a four-byte big-endian int in record 1.
            recordStore = RecordStore.openRecordStore("shaolin2MessBank", true);
            byte[] data;
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
                ByteArrayInputStream baInputStream = new ByteArrayInputStream(data);
                DataInputStream dInputStream = new DataInputStream(baInputStream);
                count = dInputStream.readInt();
                baInputStream.close();
                dInputStream.close();
                recordStore.closeRecordStore();
                recordStore = null;
            }
            recordStore.closeRecordStore();
        } catch (Exception ignore) {
        }
        return count;
    }

    /**
     * Overwrites record 1 when the store has records, else adds the first record, which gets id 1
     * in a new store. All exceptions are ignored, so a failed save goes unnoticed.
     */
    public static void saveCounter(int counter) {
        byte[] data = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(counter);
            data = outputStream.toByteArray();
            outputStream.close();
            dataOutputStream.close();
        } catch (Exception ignore) {
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("shaolin2MessBank", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ignore) {
        }
    }
}
