package meldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class ConnectorTest {

	@Test
	public void sendsTextAndBinaryMessagesOverSms() throws Exception {
		MessageConnection connection = (MessageConnection) Connector.open("sms://10661");
		TextMessage text = (TextMessage) connection.newMessage("text");
		text.setPayloadText("hello");
		assertTrue(connection.newMessage("binary") instanceof BinaryMessage);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		long start = System.currentTimeMillis();
		try {
			connection.send(text);
		} finally {
			System.setOut(out);
		}
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertEquals(2, printed.toString("UTF-8").trim().split("\n").length);
		connection.close();
	}

	@Test
	public void unknownTypeNullMessageAndOtherSchemes() throws Exception {
		MessageConnection connection = (MessageConnection) Connector.open("sms://10661");
		assertNull(connection.newMessage("multipart"));
		try {
			connection.send(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			Connector.open("nosuch://10661");
			fail();
		} catch (IOException expected) {
		}
	}
}
