/*
 * Records the online, Wi-Fi and WWAN flags and the status's string form at construction, then
 * writes them as a flat JSON object with fixed keys.
 */
package galnofen.ccobject;

import galnofen.android.network.NetworkStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenNetworkStatus implements CCGalnofenObject {
	private Boolean isOnline;
	private Boolean isWifi;
	private Boolean isWWAN;
	private String status;
	
	public CCGalnofenNetworkStatus(NetworkStatus networkStatus){
		this.isOnline=networkStatus.isOnline();
		this.isWifi=networkStatus.isWifiAvailable();
		this.isWWAN=networkStatus.isWWANAvailable();
		// The status key carries whatever toString() of the network status returns.
		this.status=networkStatus.toString();
	}

	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("isOnline", isOnline);
			obj.put("isWifi", isWifi);
			obj.put("isWWAN", isWWAN);
			obj.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
