package galnofen.android.virtualstore.impl.message;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds product messages for MessageRouter, as the server would send them.
 */
public class ProductMessageFactory {

    /** The message type ("ty") of product messages. */
    public static final String MESSAGE_TYPE = "pr";
    private static final Logger log = new Logger(ProductMessageFactory.class);

    /**
     * @param text the text for the user, may be null
     * @param source who grants it, e.g. "w3i"
     */
    public static JSONObject createProductMessageJson(String productId, int quantity, String text, String source) {
        JSONObject msg = new JSONObject();
        try {
            // The type "pr" routes the message to ProductMessageHandler, which returns the same
            // constant.
            msg.put("ty", MESSAGE_TYPE);
            msg.put("productId", productId);
            msg.put("qty", quantity);
            // putOpt leaves out a null text or source, so the key is absent rather than null.
            msg.putOpt("text", text);
            msg.putOpt("source", source);
        } catch (JSONException e) {
            // On failure the message is logged and returned with what was put so far.
            log.e(e);
        }
        return msg;
    }
}
