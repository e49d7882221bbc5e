package galnofen.android.message;

import java.io.Serializable;

import galnofen.android.Attachment;

import org.json.JSONObject;

/**
 * A message the server sends in an answer's "messages" list:
 * {"ty": type, "source": ..., "cargo": {...}, "attachment": {...}}; "attachment" is optional.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String source;
    /**
     * Kept as a string so that the message stays Serializable.
     */
    private final String cargo;
    private final Attachment attachment;

    public Message(JSONObject msg) {
        source = msg.optString("source", null);
        JSONObject cargoJson = msg.optJSONObject("cargo");
        // A missing cargo, or one that is not an object, becomes "{}".
        cargo = cargoJson == null ? "{}" : cargoJson.toString();
        JSONObject attachmentJson = msg.optJSONObject("attachment");
        // Only a JSON object counts; any other value leaves the attachment null.
        attachment = attachmentJson == null ? null : new Attachment(attachmentJson);
    }

    public String getSource() {
        return source;
    }

    /** Never null. */
    public JSONObject getCargo() {
        // A new copy on each call, so changes by the caller do not touch the message.
        try {
            return new JSONObject(cargo);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The file the message brings, or null. */
    public Attachment getAttachment() {
        return attachment;
    }
}
