package galnofen.android.core.messages;

import galnofen.android.util.Logger;

import org.json.JSONObject;

public class MessageRouter {

    private static final Logger logger = new Logger(MessageRouter.class);
    /** The type under which the handler of messages no other handler takes is registered. */
    public static final String UNTYPED = "*";

    /**
     * Hands the message to the handler of its type ("ty"); a message of no known type goes to the
     * UNTYPED handler, or is logged and dropped when there is none. A handler's exception is logged.
     */
    public static void routeMessage(JSONObject msg, MessageHandlerRegistry registry) {
        // A missing "ty" gives null, which finds no handler, so such messages go to the UNTYPED
        // handler.
        String type = msg.optString("ty", null);
        MessageHandler handler = registry.getMessageHandler(type);
        if (handler == null) {
            handler = registry.getMessageHandler(UNTYPED);
        }
        if (handler == null) {
            logger.w("no handler for message type %s", type);
            return;
        }
        // Caught here so one failing handler does not throw into the code that delivers messages.
        try {
            handler.handleMessage(msg);
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
