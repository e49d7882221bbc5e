/*
 * Declares one method per activity lifecycle event plus onActivityResult, each given the activity
 * concerned; BasePlugin provides empty versions with matching signatures.
 */
package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The game activity's lifecycle, as the app hands it to Galnofen.
 */
public interface ActivityLifecycleCallback extends GalnofenCallback {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
