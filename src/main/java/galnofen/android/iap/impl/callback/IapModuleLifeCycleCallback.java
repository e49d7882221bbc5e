/*
 * Callback pair that reports whether the IAP module is ready or not.
 */
package galnofen.android.iap.impl.callback;

import galnofen.android.core.callback.GalnofenCallback;

public interface IapModuleLifeCycleCallback extends GalnofenCallback {

	public void onIapReady();
	public void onIapNotReady();
}
