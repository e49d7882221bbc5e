package galnofen.android.core.messages;

import galnofen.android.util.Logger;

import org.json.JSONObject;

public class MessageRouter {

    private static final Logger logger = new Logger(MessageRouter.class);

    /**
     * Hands the message to the handler of its type ("ty"). A message of no known type is logged
     * and dropped; a handler's exception is logged.
     */
    public static void routeMessage(JSONObject msg, MessageHandlerRegistry registry) {
        String type = msg.optString("ty", null);
        MessageHandler handler = registry.getMessageHandler(type);
        if (handler == null) {
            logger.w("no handler for message type %s", type);
            return;
        }
        try {
            handler.handleMessage(msg);
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
