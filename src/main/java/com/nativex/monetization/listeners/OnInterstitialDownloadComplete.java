/*
 * Single callback telling whether an interstitial download succeeded.
 */
package com.nativex.monetization.listeners;

public interface OnInterstitialDownloadComplete {
	void downloadComplete(boolean success);
}
