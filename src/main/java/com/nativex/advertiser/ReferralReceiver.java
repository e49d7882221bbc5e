package com.nativex.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nativex.common.Log;

/**
 * Keeps the install referrer of the app; AppWasRun sends it to the server.
 */
public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or a missing referrer extra stores nothing and keeps any earlier referrer.
		String referrer = intent == null ? null : intent.getStringExtra("referrer");
		if (referrer != null) {
			// Can run before any SDK entry point, so it hands over its own context first;
			// otherwise store would drop the referrer.
			SharedPreferenceManager.setContext(context);
			new SharedPreferenceManager().storeReferrer(referrer);
			Log.i("ReferralReceiver: referrer " + referrer);
		}
	}
}
