/*
 * Interface through which the app is told of a NewAppVersion.
 */
package galnofen.android.appversioncheck;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppVersionCallback extends GalnofenCallback {

    void onNewAppVersionAvailable(NewAppVersion newAppVersion);
}
