package galnofen.android.takeover;

import android.view.View;

/**
 * The answer to a takeover load: the plugin shows its own view only if the load callback asks
 * for it; a plugin may also offer a view of its own for the app to place.
 */
public class TakeoverResponse {

    /**
     * Volatile, so a flag set by the callback on another thread is seen by the plugin. It stays
     * false until asked.
     */
    private volatile boolean showBuiltInView = false;
    private View customView;

    public void showBuiltInView() {
        showBuiltInView = true;
    }

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }
}
