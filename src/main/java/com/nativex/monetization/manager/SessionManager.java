package com.nativex.monetization.manager;

import com.nativex.common.Log;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.listeners.SessionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher session: at most one at a time, created on request and ended when the app
 * leaves the SDK.
 */
public class SessionManager {
	/**
	 * 0 means no session, so a server id of 0 would read as none.
	 */
	private static long sessionId = 0;
	private static boolean afppOfferwallEnabled = false;
	private static boolean creating = false;
	private static final List<SessionListener> listeners = new ArrayList<SessionListener>();

	public static synchronized boolean hasSession() {
		return sessionId != 0;
	}

	/**
	 * @return the id of the session, 0 while there is none
	 */
	public static synchronized long getSessionId() {
		return sessionId;
	}

	public static void createSession() {
		createSession(null);
	}

	/**
	 * Asks the server for a session unless one exists or is being created; the listener hears
	 * of it either way.
	 */
	public static void createSession(SessionListener listener) {
		if (!MonetizationManager.isInitialized()) {
			Log.w("SessionManager: createSession called before MonetizationManager.initialize.");
			return;
		}
		boolean send;
		synchronized (SessionManager.class) {
			if (sessionId != 0) {
				if (listener != null) {
					// Called while the class lock is held. The listener must not wait on a thread
					// that calls into this class.
					listener.createSessionCompleted(true, afppOfferwallEnabled, sessionId);
				}
				return;
			}
			if (listener != null) {
				listeners.add(listener);
			}
			// Only the first caller sends a request. Later callers wait in listeners for the same
			// answer.
			send = !creating;
			creating = true;
		}
		if (send) {
			// Sent outside the lock.
			ServerRequestManager.getInstance().createSession();
		}
	}

	/**
	 * Takes the server's answer to a create-session request; an answer that comes after release
	 * is dropped.
	 */
	public static void sessionCreated(boolean success, boolean isAFPPOfferwallEnabled, long id) {
		if (!MonetizationManager.isInitialized()) {
			return;
		}
		List<SessionListener> waiting;
		synchronized (SessionManager.class) {
			// Cleared even on failure, so the next createSession asks the server again.
			creating = false;
			if (success) {
				sessionId = id;
				afppOfferwallEnabled = isAFPPOfferwallEnabled;
			}
			// Copied and cleared under the lock, then called outside it. A listener may call
			// createSession without changing the list being walked.
			waiting = new ArrayList<SessionListener>(listeners);
			listeners.clear();
		}
		for (SessionListener listener : waiting) {
			// On failure every waiting listener gets id 0.
			listener.createSessionCompleted(success, isAFPPOfferwallEnabled, success ? id : 0);
		}
		if (success) {
			// Only after success, since the pending requests need a session.
			ServerRequestManager.getInstance().executePendingRequests();
		}
	}

	public static void endSession() {
		if (!MonetizationManager.isInitialized()) {
			Log.w("SessionManager: endSession called before MonetizationManager.initialize.");
			return;
		}
		ServerRequestManager.getInstance().endSession();
	}

	/**
	 * Forgets the session; the caller has taken its id for the end-session request.
	 */
	public static synchronized void clearSession() {
		sessionId = 0;
	}

	public static synchronized void release() {
		sessionId = 0;
		creating = false;
		listeners.clear();
	}
}
