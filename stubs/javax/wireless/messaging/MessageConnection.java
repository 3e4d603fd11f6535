// Stand-in for the WMA (JSR 120) API that a phone provides: only what this project uses and implements.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	Message newMessage(String type);

	Message newMessage(String type, String address);

	void send(Message message) throws IOException;

	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;

	int numberOfSegments(Message message);
}
