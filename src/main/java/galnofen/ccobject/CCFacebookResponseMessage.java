/*
 * Pairs a raw response string with the generic cargo-and-exception message and serializes both
 * into one JSON object.
 */
package galnofen.ccobject;

import galnofen.android.GalnofenException;

import org.json.JSONException;
import org.json.JSONObject;

public class CCFacebookResponseMessage extends CCGalnofenGenericMessage {
	private String responseJson;

	public CCFacebookResponseMessage(String response, JSONObject cargo,
			GalnofenException exp) {
		super(cargo, exp);
		this.responseJson = response;
	}
    @Override
    public String toJsonString() {
            JSONObject json=new JSONObject();
            try {
                    json.put("response", responseJson);
                    // The parent's output is put as text, so "super" holds a JSON string rather
                    // than a nested object.
                    json.put("super", super.toJsonString());
            } catch (JSONException e) {
                    e.printStackTrace();
            }
            return json.toString();
    }
}
