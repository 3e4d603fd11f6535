// Stand-in for the WMA (JSR 120) API that a phone provides: only what this project uses.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
