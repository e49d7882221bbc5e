/*
 * handleResponse reads the owner and the server checksum from the response parameters and compares
 * that checksum with the helper's stored last-backup checksum. It then checks the journal and the
 * shared cache for local changes, and this choice decides which of the three actions is posted.
 * The AppStateConflict is built from the same parameters, helper, API manager, cache and
 * encryptor, so restoring through it works on the shared state. Every user-facing step runs on the
 * callback handler. Callbacks are looked up across the owner's channel plus the default and system
 * channels.
 */
package galnofen.android.appstate.impl;

import android.os.Handler;

import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;

import org.json.JSONObject;

/**
 * Takes the server's answer to a restore. Nothing newer on the server than this device's last
 * backup or restore: the restore is complete. Newer data and no local changes that are not backed
 * up: the data is applied. Otherwise the owner's callbacks get the conflict to resolve. Callbacks
 * are posted to the callback handler.
 */
public class GetAppStateApiHandler extends BaseApiHandler implements ApiHandler {

	private final CallbackCenter callbackCenter;
	private final Handler callbackHandler;
	private final AppStateSQLiteOpenHelper openHelper;
	private final ApiManager apiManager;
	/**
	 * The value cache shared with other code, keyed by owner and name across all owners; an entry
	 * of this owner with dirty set counts as an unsaved local change.
	 */
	private final ConcurrentHashMap<Key, ValueHolder> cache;
	private final Encryptor encryptor;

	public GetAppStateApiHandler(CallbackCenter callbackCenter, Handler callbackHandler,
			AppStateSQLiteOpenHelper openHelper, ApiManager apiManager, ConcurrentHashMap<Key, ValueHolder> cache,
			Encryptor encryptor) {
		super();
		this.callbackCenter = callbackCenter;
		this.callbackHandler = callbackHandler;
		this.openHelper = openHelper;
		this.apiManager = apiManager;
		this.cache = cache;
		this.encryptor = encryptor;
	}

	@Override
	public String getApiMethod() {
		return "getAppState";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		final JSONObject params = apiPayload.getApiParams().getParams();
		// optString yields a string even when the field is absent, so owner is never null in the
		// checks and callbacks below.
		final String owner = params.optString("owner").trim();
		final AppStateConflict conflict = new AppStateConflict(params, callbackCenter, openHelper, apiManager, cache,
				encryptor);
		// getLastBackupChecksum returns null on a read error, and equals(null) is false, so a read
		// error never counts as "nothing newer" and falls through to the apply or conflict branch.
		if (!conflict.hasData() || params.optString("appChecksum").equals(openHelper.getLastBackupChecksum(owner))) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					getCallback(owner).onAppStateRestoreComplete(owner);
				}
			});
		} else if (!hasLocalChanges(owner)) {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					// The restore runs on the callback handler's thread, not on the thread that
					// delivered the response.
					conflict.restore();
				}
			});
		} else {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					getCallback(owner).onAppStateConflict(owner, conflict);
				}
			});
		}
	}

	/**
	 * Changes not yet backed up: saved ones in the journal, or unsaved ones in the cache.
	 */
	private boolean hasLocalChanges(String owner) {
		JSONObject journals = openHelper.getJournals(owner);
		// A null journal means the read failed; it is treated as having changes, so the server
		// data is handed over as a conflict instead of overwriting local data.
		if (journals == null || journals.length() > 0) {
			return true;
		}
		// The whole cache is scanned because it holds every owner's keys; iterating a
		// ConcurrentHashMap does not throw if other threads change it meanwhile.
		for (Entry<Key, ValueHolder> entry : cache.entrySet()) {
			if (owner.equals(entry.getKey().owner) && entry.getValue().dirty) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		final String owner = apiPayload.getApiParams().getParams().optString("owner").trim();
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				// The failure carries a fixed message; only the owner is taken from the request.
				getCallback(owner).onAppStateRestoreFail(owner, new AppStateException("Restore Fail"));
			}
		});
	}

	/**
	 * The channels array is the given channels in order, then the default channel, then the system
	 * channel. For example, one owner gives three entries: owner, default, system.
	 */
	private AppStateCallback getCallback(String... channel) {
		Channel[] channels = new Channel[channel.length + 2];
		int i;
		for (i = 0; i < channel.length; i++) {
			channels[i] = callbackCenter.getChannel(channel[i]);
		}
		channels[i] = callbackCenter.getChannelManager().getDefaultChannel();
		channels[i + 1] = callbackCenter.getChannelManager().getSystemChannel();

		return callbackCenter.getCallback(AppStateCallback.class, channels);
	}
}
