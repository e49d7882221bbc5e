package galnofen.android.core.callback;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channels: "default" holds the app's callbacks, "system" those of the SDK's own parts;
 * other names (e.g. an app-state owner) are made on first use.
 */
public class ChannelManager {

    public static final String DEFAULT = "default";
    public static final String SYSTEM = "system";
    private final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

    public Channel getChannel(String name) {
        Channel channel = channels.get(name);
        if (channel == null) {
            // If two threads race on first use, both get the same channel: the loser's is
            // discarded, and the re-read returns the winner's.
            channels.putIfAbsent(name, new Channel(name));
            channel = channels.get(name);
        }
        return channel;
    }

    public Channel getDefaultChannel() {
        return getChannel(DEFAULT);
    }

    public Channel getSystemChannel() {
        return getChannel(SYSTEM);
    }

    Collection<Channel> getChannels() {
        // A live view. Callers copy it before iterating.
        return channels.values();
    }
}
