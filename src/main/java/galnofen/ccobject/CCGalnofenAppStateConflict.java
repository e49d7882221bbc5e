/*
 * Copies an app-state conflict's data, device name, modification time and has-data flag into plain
 * fields at construction. It then writes them as a flat JSON object. The data is stored as its
 * string form, and the time as the getTime() value converted to decimal text.
 */
package galnofen.ccobject;

import galnofen.android.appstate.AppStateConflict;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAppStateConflict implements CCGalnofenObject {

	private String data;
	private String deviceName;
	private String lastModified;
	private Boolean hasData;
	
	public CCGalnofenAppStateConflict(AppStateConflict conflict){
		this.data=conflict.getData().toString();
		this.deviceName=conflict.getDeviceName();
		this.lastModified=String.valueOf(conflict.getLastModified().getTime());
		this.hasData=conflict.hasData();
	}
	
	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("data", data);
			json.put("deviceName", deviceName);
			json.put("lastModified", lastModified);
			json.put("hasData", hasData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
