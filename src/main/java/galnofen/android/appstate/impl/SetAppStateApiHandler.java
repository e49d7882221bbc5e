/*
 * Applies a successful "setAppState" response to local storage and tells the owner's
 * AppStateCallback how it went. handleResponse reads the owner, the "replace" flag and the
 * appState.data map from the request params. It wraps each entry as a Journal keyed by owner and
 * entry key, then hands the whole list to openHelper.removeJournalAndApplyAppState. The "replace"
 * flag decides whether the result is reported as a restore or a backup. handleFailure maps server
 * errors onto the same callbacks, and getCallback resolves every callback through the owner,
 * default and system channels.
 */
package galnofen.android.appstate.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflictException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class SetAppStateApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger log = new Logger(SetAppStateApiHandler.class);
	
	private final AppStateSQLiteOpenHelper	openHelper;
	private CallbackCenter					callbackCenter;
	private Encryptor						encryptor;

	public SetAppStateApiHandler(CallbackCenter callbackCenter, AppStateSQLiteOpenHelper openHelper,
			Encryptor encryptor) {
		super();
		this.openHelper = openHelper;
		this.callbackCenter = callbackCenter;
		this.encryptor = encryptor;
	}

	@Override
	public String getApiMethod() {
		return "setAppState";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {

		String owner = null;
		JSONObject appstate = apiPayload.getApiParams().getParams();
		// Without params no owner is known, so the failure goes only to the default and system
		// channels, and it is reported as a backup failure even when the call was a restore.
		if (appstate != null) {
			owner = getOwner(appstate.optString("owner"));
		} else {
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
			return;
		}

		// A missing appState or data path yields an empty object, so no journals are built and an
		// empty list is still applied.
		JSONObject data = JsonHelper.traverse(appstate, "appState", "data").asJSONObject(
				new JSONObject());

		List<Journal> journals = new LinkedList<Journal>();
		Iterator<String> iterator = data.keys();
		// Read once, this flag picks the restore or the backup callback on every outcome below.
		boolean replace = appstate.optBoolean("replace",false);
		
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value;
				// A JSON null is kept as a Java null rather than passed through optString.
				if (data.isNull(key))
					value = null;
				else
					value = data.optString(key);
				
				journals.add(new Journal(new Key(owner, key), new
						ValueHolder(value, encryptor, false)));
			}

			// The storage call's boolean result alone chooses between the complete and the fail
			// callback.
			if (openHelper.removeJournalAndApplyAppState(journals)) {
				if (replace) {
					getCallback(owner).onAppStateRestoreComplete(owner);
				} else {				
					getCallback(owner).onAppStateBackupComplete(owner);
				}
			} else {
				if (replace) {
					getCallback(owner).onAppStateRestoreFail(owner,
							new AppStateException("Restore Fail"));
				} else {			
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateException("Backup Fail"));
				}
			}
		} catch (AppStateException e) {
			// An AppStateException thrown while building or applying journals is reported exactly
			// like a false return from storage.
			if (replace) {
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {			
				getCallback(owner).onAppStateBackupFail(owner,
						new AppStateException("Backup Fail"));
			}
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
	
		JSONObject json = apiPayload.getApiParams().getParams();
		if (json != null) {
			// handleFailure takes the owner as sent, without the trimming that getOwner applies in
			// handleResponse.
			String owner = json.optString("owner");
			boolean replace = json.optBoolean("replace");
			if (replace) {
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {
				String errorSubType = apiPayload.getApiError().getSubtype();
				// Only backups tell a checksum mismatch apart, surfacing it as
				// AppStateConflictException; restores always get a plain AppStateException.
				if ("MISMATCHED_CHECKSUM".equals(errorSubType)) {
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateConflictException("Backup Fail"));
				} else {
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateException("Backup Fail"));
				}
			}
		} else {
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
		}
	}

	private AppStateCallback getCallback(String... channel) {
		// The array has room for the named channels plus default and system; for one owner it is
		// [owner, default, system], and for no argument [default, system].
		Channel[] channels = new Channel[channel.length + 2];
		int i;
		for (i = 0; i < channel.length; i++) {
			channels[i] = callbackCenter.getChannel(channel[i]);
		}
		channels[i] = callbackCenter.getChannelManager().getDefaultChannel();
		channels[i + 1] = callbackCenter.getChannelManager().getSystemChannel();

		return callbackCenter.getCallback(AppStateCallback.class, channels);
	}

	private String getOwner(String owner) {
		// Surrounding whitespace is trimmed, so " user1 " and "user1" share keys, and a null owner
		// becomes the empty string.
		return owner == null ? "" : owner.trim();
	}

}
