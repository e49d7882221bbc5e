/*
 * Reports session creation success, the AFPP offerwall flag and the session id.
 */
package com.nativex.monetization.listeners;

public interface SessionListener {
	void createSessionCompleted(boolean success, boolean isAFPPOfferwallEnabled, long sessionId);
}
