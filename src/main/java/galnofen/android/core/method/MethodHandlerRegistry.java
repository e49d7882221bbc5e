/*
 * Maps each method name to a single handler; a later registration under the same name replaces the
 * earlier one.
 */
package galnofen.android.core.method;

import java.util.concurrent.ConcurrentHashMap;

public class MethodHandlerRegistry {

    private final ConcurrentHashMap<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(String method, MethodHandler handler) {
        handlers.put(method, handler);
    }

    /** The handler of that method, or null. */
    public MethodHandler getMethodHandler(String method) {
        // The check is needed because ConcurrentHashMap throws on a null key.
        return method == null ? null : handlers.get(method);
    }
}
