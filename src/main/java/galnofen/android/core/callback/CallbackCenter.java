package galnofen.android.core.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

/**
 * Holds the registered callbacks by channel and hands out one object per callback type that
 * calls every registered implementer.
 */
public class CallbackCenter {

    private static final Logger logger = new Logger(CallbackCenter.class);
    private final ChannelManager channelManager = new ChannelManager();

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public Channel getChannel(String name) {
        return channelManager.getChannel(name);
    }

    /**
     * With no channels given, calls reach both the default and the system channel.
     */
    private Channel[] orDefault(Channel[] channels) {
        if (channels == null || channels.length == 0) {
            return new Channel[] { channelManager.getDefaultChannel(), channelManager.getSystemChannel() };
        }
        return channels;
    }

    /** The implementers of type in the channels, in channel order then in order added, each once. */
    private List<Object> implementers(Class<?> type, Channel... channels) {
        List<Object> found = new ArrayList<Object>();
        // Identity, not equals: a callback registered in several channels is called once.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (Channel channel : orDefault(channels)) {
            for (GalnofenCallback callback : channel.getCallbacks()) {
                if (type.isInstance(callback) && seen.add(callback)) {
                    found.add(callback);
                }
            }
        }
        return found;
    }

    /**
     * An object of type whose every call goes to each implementer of type registered in the
     * channels (no channels: the default and system channels). It is never null; with no
     * implementers its calls do nothing. An implementer that throws is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    public <T extends GalnofenCallback> T getCallback(final Class<T> type, final Channel... channels) {
        // Implementers are looked up on every call, so callbacks added after this proxy was made
        // still receive calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object's methods are answered by the proxy itself and never forwarded. equals is
                // identity.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName() + " proxy";
                }
                Object result = null;
                for (Object callback : implementers(type, channels)) {
                    try {
                        // With several implementers, the last one's result is returned. With none,
                        // null is returned.
                        result = method.invoke(callback, args);
                    } catch (InvocationTargetException e) {
                        logger.e(e.getCause());
                    }
                }
                return result;
            }
        });
    }

    /**
     * Looks only in the default and system channels.
     */
    public boolean hasCallback(Class<?> type) {
        return !implementers(type).isEmpty();
    }

    /**
     * Registers the callback in the channels (no channels: the default channel), then tells
     * every CallbackChangeCallback.
     */
    public void addCallback(GalnofenCallback callback, Channel... channels) {
        // Only the default channel, whereas getCallback with no channels also reads the system
        // channel.
        if (channels == null || channels.length == 0) {
            channels = new Channel[] { channelManager.getDefaultChannel() };
        }
        for (Channel channel : channels) {
            // Keeps a callback from being added twice to a channel.
            if (!channel.getCallbacks().contains(callback)) {
                channel.getCallbacks().add(callback);
            }
        }
        // Listeners in every channel are told, not just those in the channels changed.
        List<Channel> all = new ArrayList<Channel>(channelManager.getChannels());
        for (Object listener : implementers(CallbackChangeCallback.class, all.toArray(new Channel[all.size()]))) {
            // A listener is not told of its own addition.
            if (listener != callback) {
                try {
                    ((CallbackChangeCallback) listener).onCallbackAdd(callback);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        }
    }

    public void addCallbackToSystemChannel(GalnofenCallback callback) {
        addCallback(callback, channelManager.getSystemChannel());
    }

    /** Removes the callback from the channels, then tells every CallbackChangeCallback. */
    public void removeCallback(GalnofenCallback callback, Channel... channels) {
        // With no channels, nothing is removed, but the listeners are still told.
        for (Channel channel : channels) {
            channel.getCallbacks().remove(callback);
        }
        List<Channel> all = new ArrayList<Channel>(channelManager.getChannels());
        // Listeners are told even when the callback was in none of the channels.
        for (Object listener : implementers(CallbackChangeCallback.class, all.toArray(new Channel[all.size()]))) {
            try {
                ((CallbackChangeCallback) listener).onCallbackRemove(callback);
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }
}
