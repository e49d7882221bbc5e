package galnofen.android.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity that is current: set when it is created or resumed, cleared when destroyed.
 */
public class ActivityLifecycleHandler {

    /**
     * The weak reference does not keep a finished activity from being collected. Volatile, because
     * lifecycle calls and readers may be on different threads.
     */
    private volatile WeakReference<Activity> current = new WeakReference<Activity>(null);

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    public void clearCurrentActivity(Activity activity) {
        // Clears only if it is still current, so a late destroy of an older activity leaves a
        // newer one in place.
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }
}
