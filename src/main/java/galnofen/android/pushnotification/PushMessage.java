package galnofen.android.pushnotification;

import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message: its data (the push without its "galnofen" part) is the cargo; the source is
 * "push".
 */
public class PushMessage extends Message {

    private static final long serialVersionUID = 1L;

    /** From the routed message {"ty": "p", "body": data}. */
    public PushMessage(JSONObject msg) {
        super(asMessage(msg));
    }

    private static JSONObject asMessage(JSONObject msg) {
        JSONObject message = new JSONObject();
        try {
            message.put("source", "push");
            // optJSONObject gives null when body is missing or is not an object. A put with null
            // then leaves cargo out.
            message.put("cargo", msg.optJSONObject("body"));
        } catch (JSONException e) {
            // the keys are never null
        }
        return message;
    }
}
