/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), outside code the project cannot carry.
 * Told when a video starts and when it has finished.
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoStarted();

	void onAdColonyVideoFinished();
}
