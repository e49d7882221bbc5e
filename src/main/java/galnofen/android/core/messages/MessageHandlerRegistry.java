/*
 * Maps each message type to a single handler; a later registration for the same type replaces the
 * earlier one.
 */
package galnofen.android.core.messages;

import java.util.concurrent.ConcurrentHashMap;

public class MessageHandlerRegistry {

    private final ConcurrentHashMap<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

    public void registerMessageHandler(MessageHandler handler) {
        handlers.put(handler.getMessageType(), handler);
    }

    /** The handler of that type, or null. */
    public MessageHandler getMessageHandler(String type) {
        // The check is needed because ConcurrentHashMap throws on a null key.
        return type == null ? null : handlers.get(type);
    }
}
