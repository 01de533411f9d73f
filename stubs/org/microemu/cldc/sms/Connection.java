/*
 * Billing stand-in: MicroEmulator's sms:// connection, used in place of microemu-jsr-120's empty
 * one. It makes text messages, but no SMS gateway stands behind it, so every send is refused with
 * an IOException and a purchase by SMS never goes through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, final String to) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		return new TextMessage() {
			private String target = to;
			private String text;

			public String getAddress() {
				return target;
			}

			public void setAddress(String value) {
				target = value;
			}

			public Date getTimestamp() {
				return null;
			}

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String value) {
				text = value;
			}
		};
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("no SMS gateway");
	}

	public void send(Message message) throws IOException {
		throw new IOException("SMS refused: no SMS gateway");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
	}

	public void close() throws IOException {
	}
}
