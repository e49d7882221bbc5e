/*
 * A process-wide singleton that answers whether the active network is connected, through
 * ConnectivityManager.
 */
package com.nativex.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManager {
	private static NetworkConnectionManager instance = null;
	private Context context;

	private NetworkConnectionManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetworkConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnectionManager(context);
		} else if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
