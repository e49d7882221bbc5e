package galnofen.android.core.messages;

import org.json.JSONObject;

public interface MessageHandler {

    /** The message type ("ty") this handler takes, e.g. "p" for push. */
    String getMessageType();

    /**
     * Called by MessageRouter, which logs any exception this throws instead of passing it on.
     */
    void handleMessage(JSONObject msg);
}
