/*
 * Base message that holds a cargo object as JSON text and an optional wrapped exception;
 * subclasses nest its output under "super". A null cargo becomes an empty string, and a null
 * exception leaves the "exception" key out.
 */
package galnofen.ccobject;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenGenericMessage implements CCGalnofenObject {

	private String cargoJson;
	private CCGalnofenException ccexception;

	public CCGalnofenGenericMessage(JSONObject cargo, Exception exp) {
		this.cargoJson = "";
		if (cargo != null) {
			this.cargoJson = cargo.toString();
		}

		if (exp != null) {
			this.ccexception = new CCGalnofenException(exp);
		} else {
			ccexception = null;
		}
	}

	@Override
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("cargo", cargoJson);
			if (ccexception != null)
				json.put("exception", ccexception.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
