package meldevio;

import javax.wireless.messaging.BinaryMessage;

public class BinaryMessageImpl implements BinaryMessage {

	// 消息类型
	private final String type;
	// 接收地址
	private final String address;

	public BinaryMessageImpl(String type, String address) {
		this.type = type;
		this.address = address;
	}

}
