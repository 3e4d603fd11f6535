// Plain stand-in for the QQ billing SDK, which no registry serves: it bills nothing and never
// reports a payment. Every answer is read from the MIDlet's application properties (the JAD),
// one attribute per answer under the prefix "QQSMS-"; a missing attribute answers "" (fee mode 0).
// A code and its port are written "code,port".
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {

	private static final String PREFIX = "QQSMS-";

	private final MIDlet midlet;

	public QQSMS(MIDlet midlet) {
		this.midlet = midlet;
	}

	private String attribute(String name) {
		String value = midlet.getAppProperty(PREFIX + name);
		return value == null ? "" : value.trim();
	}

	// { 计费代码, 端口号 }
	private String[] codeAndPort(String name) {
		String value = attribute(name);
		int comma = value.indexOf(',');
		if (comma < 0) {
			return new String[] { value, "" };
		}
		return new String[] { value.substring(0, comma).trim(), value.substring(comma + 1).trim() };
	}

	public String[] requestSMS(int type) {
		return codeAndPort("RequestSMS-" + type);
	}

	public String[] getFreeCode() {
		return codeAndPort("FreeCode");
	}

	public String[] getDoFeeCode(int type, int appId) {
		return codeAndPort("DoFeeCode-" + type + "-" + appId);
	}

	public String getGameCenterName() {
		return attribute("GameCenterName");
	}

	public String getGameCenterUrl() {
		return attribute("GameCenterUrl");
	}

	public String getTerm() {
		return attribute("Term");
	}

	public String getChannelFirst() {
		return attribute("ChannelFirst");
	}

	public String getChannelSecond() {
		return attribute("ChannelSecond");
	}

	public String getInterChannel() {
		return attribute("InterChannel");
	}

	public String getQQ() {
		return attribute("QQ");
	}

	public int getFeeMode() {
		String mode = attribute("FeeMode");
		return mode.length() == 0 ? 0 : Integer.parseInt(mode);
	}

}
