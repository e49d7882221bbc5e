package com.nativex.monetization.business;

/**
 * What every request of a session carries.
 */
public class RequestData {
	/**
	 * Filled from SessionManager by ServerRequestManager.sessionData before each send.
	 */
	private long sessionId;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
