/*
 * Callbacks reporting how a restore ended; failures carry their error on the IapRestore.
 */
package galnofen.android.iap.impl.plugin.interfaces;

import galnofen.android.iap.impl.data.IapRestore;

public interface IapRestoreListener {

	void onIapRestoreFailed(IapRestore iapRestore);

	void onIapRestoreSuccess(IapRestore iapRestore);

}
