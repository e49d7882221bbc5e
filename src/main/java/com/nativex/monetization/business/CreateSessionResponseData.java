/*
 * Response data holding a session ID, the device ID and the isAFPPOfferwallEnabled flag.
 */
package com.nativex.monetization.business;

public class CreateSessionResponseData extends ResponseData {
	private long sessionId;
	private boolean isAFPPOfferwallEnabled;
	private String deviceId;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Keeps the field's "is" in its name; the primitive reads false when unset.
	 */
	public boolean getIsAFPPOfferwallEnabled() {
		return isAFPPOfferwallEnabled;
	}

	public void setIsAFPPOfferwallEnabled(boolean isAFPPOfferwallEnabled) {
		this.isAFPPOfferwallEnabled = isAFPPOfferwallEnabled;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
