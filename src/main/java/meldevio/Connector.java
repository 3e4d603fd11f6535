package meldevio;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Connector {

	// 短信连接的协议
	private static final String SMS_SCHEME = "sms";

	// sms:// 的连接交给 MessageConnectionImpl，其他连接交给宿主的 Connector
	public static Connection open(String url) throws IOException {
		int end = url.indexOf("://");
		if (end > 0 && url.substring(0, end).equals(SMS_SCHEME)) {
			return new MessageConnectionImpl(SMS_SCHEME);
		}
		return javax.microedition.io.Connector.open(url);
	}

}
