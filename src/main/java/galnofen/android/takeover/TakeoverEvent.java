package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One takeover request as its callbacks see it: the takeover name, the caller's cargo (may be
 * null) and activity, and the errors met on the way.
 */
public class TakeoverEvent {

    private final String event;
    private final JSONObject cargo;
    private final Activity activity;
    /**
     * Errors collected per request. addException is synchronized so that adds from several threads
     * keep the list intact.
     */
    private final List<Exception> exceptions = new ArrayList<Exception>();

    public TakeoverEvent(String event, JSONObject cargo, Activity activity) {
        this.event = event;
        this.cargo = cargo;
        this.activity = activity;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public Activity getActivity() {
        return activity;
    }

    public synchronized void addException(Exception exception) {
        exceptions.add(exception);
    }
}
