package com.nativex.monetization.listeners;

import com.nativex.monetization.nonreward.Interstitial;

/**
 * Gets the downloaded interstitial view itself, to show it in the caller's own screen.
 */
public interface OnInterstitialDownloadCompleteUnity extends OnInterstitialDownloadComplete {
	/**
	 * Gets the interstitial view itself, on top of downloadComplete from the parent interface.
	 */
	void downloadCompleteUnity(Interstitial interstitial);
}
