/*
 * Single callback telling whether a response completed successfully.
 */
package com.nativex.monetization.listeners;

public interface ResponseListener {
	void onComplete(boolean success);
}
