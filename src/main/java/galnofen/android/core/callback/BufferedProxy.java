/*
 * Records callback invocations as method and argument pairs. It later replays them, in recorded
 * order, on an instance of the buffered type and then empties the record.
 */
package galnofen.android.core.callback;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import galnofen.android.util.Logger;

/**
 * Keeps the calls made to a callback type while no listener exists, and replays them, in order,
 * on the first listener added.
 */
public class BufferedProxy {

    private static final Logger logger = new Logger(BufferedProxy.class);
    private final Class<? extends GalnofenCallback> type;
    private final List<Method> methods = new ArrayList<Method>();
    /**
     * Runs parallel to methods: entry i holds the arguments of the call at index i.
     */
    private final List<Serializable[]> arguments = new ArrayList<Serializable[]>();

    public BufferedProxy(Class<? extends GalnofenCallback> type) {
        this.type = type;
    }

    public synchronized void cacheInvocation(Method method, Serializable[] args) {
        methods.add(method);
        arguments.add(args);
    }

    public synchronized void flushToInstance(GalnofenCallback callback) {
        // A callback of another type leaves the buffer untouched for a later flush.
        if (!type.isInstance(callback)) {
            return;
        }
        for (int i = 0; i < methods.size(); i++) {
            try {
                // The cast passes the array as the whole argument list. A replayed call that
                // throws is logged, and the rest still replay.
                methods.get(i).invoke(callback, (Object[]) arguments.get(i));
            } catch (Exception e) {
                logger.e(e);
            }
        }
        methods.clear();
        arguments.clear();
    }
}
