/*
 * Builds an owner-tagged message that carries an app-state conflict, an exception, or neither,
 * depending on which constructor is used. toJsonString writes all three keys every time. An absent
 * conflict or exception becomes an empty string, and a present one becomes its own JSON text,
 * nested as a string value.
 */
package galnofen.ccobject;

import galnofen.android.appstate.AppStateConflict;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAppStateMessage implements CCGalnofenObject {

	private String owner;
	private CCGalnofenAppStateConflict conflict;
	private CCGalnofenException ccexception;
	
	public CCGalnofenAppStateMessage(String owner, Exception exception) {
		this.owner=owner;
		conflict=null;
		this.ccexception=new CCGalnofenException(exception);
	}

	public CCGalnofenAppStateMessage(String owner, AppStateConflict conflict) {
		this.owner=owner;
		this.conflict=new CCGalnofenAppStateConflict(conflict);
		this.ccexception=null;
	}

	public CCGalnofenAppStateMessage(String owner) {
		this.owner=owner;
		conflict=null;
		ccexception=null;
	}

	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("owner", owner);
			if(conflict==null)
				json.put("conflict", "");
			else
				json.put("conflict", conflict.toJsonString());
			if(ccexception==null)
				json.put("exception", "");
			else
				json.put("exception", ccexception.toJsonString());			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
