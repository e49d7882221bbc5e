/*
 * Hands a plugin the context and intent when onInstall is called.
 */
package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

public interface InstallReferralPlugin {

    void onInstall(Context context, Intent intent);
}
