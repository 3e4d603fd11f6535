/*
 * Simulates a send-only wireless messaging connection: it builds text or binary messages, counts
 * each message as one segment, refuses to receive, and sends by printing a notice, pausing
 * TIMER_LENGTH milliseconds and printing a completion notice.
 */
package meldevio;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {

	/* 连接类型 */
	private final String type;
	/* 消息监听器 */
	private MessageListener listener;
	/* 发送短信时延时的时间 */
	private static final long TIMER_LENGTH = 500;

	public MessageConnectionImpl(String type) {
		this.type = type;
		listener = null;
	}

	public Message newMessage(String type) {
		return newMessage(type, null);
	}

	public Message newMessage(String type, String address) {
		// Only the exact strings "text" and "binary" produce a message; any other type, including
		// null, returns null.
		if ("text".equals(type))
			return new TextMessageImpl(type, address);
		else if ("binary".equals(type))
			return new BinaryMessageImpl(type, address);
		return null;
	}

	// 每条消息都整条发出
	public int numberOfSegments(Message message) {
		return 1;
	}

	// 这个连接只发送短信，没有可接收的短信
	public Message receive() throws IOException, InterruptedIOException {
		throw new IOException("this connection only sends messages");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		this.listener = listener;
	}

	public void send(Message message) throws IOException,
			InterruptedIOException {
		if (message == null) {
			throw new IllegalArgumentException("parameter can not be null");
		}
		System.out.println("开始发送短信,请等待" + TIMER_LENGTH + "毫秒...");
		try {
			// An interrupt ends the pause early, and the completion notice still prints.
			Thread.sleep(TIMER_LENGTH);
		} catch (InterruptedException e) {
		}
		System.out.println("发送完毕，请查看模拟器所显示的结果");
	}

	public void close() throws IOException {

	}

}
