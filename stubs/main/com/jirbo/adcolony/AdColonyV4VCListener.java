/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), outside code the project cannot carry.
 * Receives the reward result of a V4VC (video for virtual currency) view.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean success, String name, int amount);
}
