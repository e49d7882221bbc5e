package galnofen.android.message;

import galnofen.android.TextSupport;

import org.json.JSONObject;

/**
 * A message of type "t", with a "text" for the user.
 */
public class TextMessage extends Message implements TextSupport {

    private static final long serialVersionUID = 1L;
    private final String text;

    public TextMessage(JSONObject msg) {
        super(msg);
        // A missing "text" stays null, so getText gives the caller's default.
        text = msg.optString("text", null);
    }

    @Override
    public String getText(String defaultText) {
        return text == null ? defaultText : text;
    }
}
