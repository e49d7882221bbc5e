/*
 * Receives an action code and whether the positive choice was made.
 */
package com.nativex.monetization.listeners;

public interface ClickListenerV2 {
	void onClick(int action, boolean isPositive);
}
