package meldevio;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {

	// 消息类型
	private final String type;
	// 接收地址
	private final String address;
	// 短信内容
	private String payloadText;

	public TextMessageImpl(String type, String address) {
		this.type = type;
		this.address = address;
		payloadText = null;
	}

	public void setPayloadText(String data) {
		payloadText = data;
	}

}
