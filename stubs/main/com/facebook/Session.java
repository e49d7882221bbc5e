/*
 * Stand-in for Facebook's SDK (sign-in, Graph API, dialogs), outside code the project cannot
 * carry. A sign-in session: open() starts the sign-in screen (FacebookActivity) for a result;
 * the result, handed to onActivityResult, opens the session with the permissions asked for
 * (added to those of a session already open), or none when the player cancelled.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

	private static Session active;

	private final Set<String> permissions;
	private volatile boolean opened = true;

	private Session(Set<String> permissions) {
		this.permissions = permissions;
	}

	public static synchronized Session getActiveSession() {
		return active;
	}

	public static void open(Activity activity, int requestCode, List<String> permissions, boolean publish) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		intent.putExtra(FacebookActivity.EXTRA_PUBLISH, publish);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The session the sign-in screen's result opens, or null when it was cancelled. */
	public static synchronized Session onActivityResult(int resultCode, Intent data) throws FacebookException {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (data == null || data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN) == null) {
			throw new FacebookException("The sign-in answered without an access token");
		}
		Set<String> granted = new LinkedHashSet<String>(data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
		if (active != null && active.isOpened()) {
			granted.addAll(active.permissions);
		}
		active = new Session(granted);
		return active;
	}

	public boolean isOpened() {
		return opened;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void close() {
		synchronized (Session.class) {
			opened = false;
			if (active == this) {
				active = null;
			}
		}
	}
}
