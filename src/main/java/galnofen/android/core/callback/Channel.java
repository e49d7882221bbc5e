package galnofen.android.core.callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named set of callbacks, kept in the order they were added.
 */
public class Channel {

    private final String name;
    /**
     * Loops iterate over a snapshot, so callbacks added or removed during a dispatch do not
     * disturb it.
     */
    private final List<GalnofenCallback> callbacks = new CopyOnWriteArrayList<GalnofenCallback>();

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private: only the callback package changes the list.
     */
    List<GalnofenCallback> getCallbacks() {
        return callbacks;
    }

    @Override
    public String toString() {
        return "Channel " + name;
    }
}
