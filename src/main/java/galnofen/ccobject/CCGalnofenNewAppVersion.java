/*
 * Captures whether an update is critical and its store URL, then writes both as JSON under
 * "critical" and "storeUrl". The URL comes from a non-public field. If finding or reading that
 * field throws one of the three caught exceptions, the trace is printed and storeUrl stays an
 * empty string.
 */
package galnofen.ccobject;

import java.lang.reflect.Field;

import galnofen.android.appversioncheck.NewAppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenNewAppVersion implements CCGalnofenObject {
	boolean isCritialUpdate;
	String storeUrl;

	public CCGalnofenNewAppVersion(NewAppVersion app) {
		isCritialUpdate=app.isCriticalUpdate();
		storeUrl="";
		Field privateStringField;
		try {
			// read the non-public appStoreUrl field via reflection
			privateStringField = NewAppVersion.class.getDeclaredField("appStoreUrl");
			privateStringField.setAccessible(true); 
			storeUrl= (String) privateStringField.get(app);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}	 
	}

	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("critical", isCritialUpdate);
			obj.put("storeUrl", storeUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
