package galnofen.android.appstate;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The outcomes of AppState's backup and restore, per owner.
 */
public interface AppStateCallback extends GalnofenCallback
{
	/**
	 * Register an implementation with Galnofen.addCallback or setCallback. A callback receives
	 * every callback type it implements.
	 */
	void onAppStateBackupComplete(String owner);

	void onAppStateBackupFail(String owner, AppStateException exception);

	void onAppStateRestoreComplete(String owner);

	void onAppStateRestoreFail(String owner, AppStateException exception);

	/**
	 * The server holds newer data while this device has changes it has not backed up; resolve
	 * with {@link AppStateConflict#restore()} or {@link AppStateConflict#replace()}.
	 */
	void onAppStateConflict(String owner, AppStateConflict conflict);
}
