/*
 * Single callback telling whether a process finished successfully.
 */
package com.nativex.monetization.listeners;

public interface ProcessCompleteListener {
	void processComplete(boolean success);
}
