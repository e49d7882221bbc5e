package com.nativex.common;

/**
 * MonetizationManager treats any non-null result as success.
 */
public interface OnTaskCompletedListener {
	/**
	 * @param result the task's answer (a redirect URL, a receipt id or "SUCCESS"), null when it
	 *            failed
	 */
	void onTaskCompleted(String result);
}
