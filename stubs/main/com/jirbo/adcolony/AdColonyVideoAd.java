/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony), outside code the project cannot carry.
 * A video of one zone: ready once AdColony is configured with that zone. Showing it plays the
 * video (no real playback here): started, finished, then the zone's reward (one unit named
 * after the zone) goes to every V4VC listener. Callbacks arrive on the main thread.
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdColonyVideoAd {

	private final String zone;

	public AdColonyVideoAd(String zone) {
		this.zone = zone;
	}

	public boolean isReady() {
		return AdColony.isConfigured() && AdColony.zones.contains(zone);
	}

	public void showV4VC(final AdColonyVideoListener listener) {
		final boolean ready = isReady() && AdColony.activity != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A video that cannot play (zone not ready, app paused) only finishes, unrewarded.
				if (ready) {
					listener.onAdColonyVideoStarted();
				}
				listener.onAdColonyVideoFinished();
				for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners)) {
					l.onV4VCResult(ready, zone, ready ? 1 : 0);
				}
			}
		});
	}
}
