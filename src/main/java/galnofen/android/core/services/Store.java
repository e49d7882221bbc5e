package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent key/value store. Keys live in a namespace given by the scope: a String names it, a
 * Class or any other object stands for its class name, so a new instance of the same class finds
 * what an earlier one saved. Values are kept as strings.
 */
public class Store {

    private static final String PREFIX = "galnofen.store.";
    private final Context context;

    public Store(Context context) {
        // Holds the application context so no activity is kept alive. Falls back to the given
        // context when there is none.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    private SharedPreferences prefs(Object scope) {
        String name;
        if (scope instanceof String) {
            name = (String) scope;
        } else if (scope instanceof Class) {
            name = ((Class<?>) scope).getName();
        } else {
            // e.g. a DeviceId instance and DeviceId.class both use the file
            // galnofen.store.galnofen.android.core.services.DeviceId.
            name = scope.getClass().getName();
        }
        return context.getSharedPreferences(PREFIX + name, Context.MODE_PRIVATE);
    }

    public void save(String key, Object value, Object scope) {
        save(key, value, scope, false);
    }

    /**
     * @param commitNow true writes to disk before returning, false writes in the background
     */
    public void save(String key, Object value, Object scope, boolean commitNow) {
        // A null value removes the key, so get() then returns null. Other values are stored as
        // String.valueOf(value), e.g. Boolean.TRUE as "true".
        SharedPreferences.Editor editor = value == null ? prefs(scope).edit().remove(key)
                : prefs(scope).edit().putString(key, String.valueOf(value));
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public Object get(String key, Object scope) {
        // Always a String or null, whatever type was saved.
        return prefs(scope).getString(key, null);
    }

    public void remove(String key, Object scope) {
        prefs(scope).edit().remove(key).apply();
    }

    public List<String> getKeys(Object scope) {
        return new ArrayList<String>(prefs(scope).getAll().keySet());
    }
}
