/*
 * Builds the offer wall for TrialPay on top of the inherited web-view takeover, and only for the
 * "offerwall" feature. The main work is in getEnvars, which returns a copy of the inherited
 * settings with "baseUrl" rewritten. The URL template comes from the configured "baseUrl", or the
 * built-in default when none is set. The integration code is filled into it, and device
 * identifiers are appended as query parameters. Requests for any other feature are failed through
 * the request's callback instead of loaded.
 */
package galnofen.android.plugins;

import android.content.Context;
import android.telephony.TelephonyManager;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.DeviceId;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrialPay takeover plugin.
 */
@Plugin(version = "1.0")
public class TrialpayPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin {
	
	private static final Logger log = new Logger(TrialpayPlugin.class);
	
	private static final String KEY_INTEGRATION_CODE = "integrationCode";
	
	private static final String defaultURL = "https://www.trialpay.com/dispatch/%s?sid={installId}&androidid={androidId}";
	
	public TrialpayPlugin(){
		
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// Any feature other than "offerwall" is reported unavailable without asking the inherited
		// check.
		return takeoverRequest.getFeature().equals("offerwall") ? super.isAvailable(takeoverRequest) : false;
	}
	
	@Override
	protected JSONObject getEnvars(){
		try {
			String url = super.getEnvars().optString("baseUrl", null);
			
			if ( url == null ) {
				url = defaultURL;
			}
			
			// The settings are copied key by key into a new JSONObject, so the put below changes
			// only the copy and not the object returned by the parent.
			JSONObject superEnvars = super.getEnvars();
			JSONArray array = superEnvars.names();
			String[] keys = new String[array.length()];
			for (int i=0; i<array.length(); i++) {
				keys[i] = array.getString(i);
			}
			JSONObject envars = new JSONObject(superEnvars,keys);
			
			String deviceIdString ="";
			DeviceId deviceId = getGalnofenContext().getDeviceId();
			TelephonyManager tm = (TelephonyManager) getGalnofenContext().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The device id parameter depends on the radio type: CDMA phones get "&meid=", GSM
			// phones get "&imei=", and any other type (for example none) adds no device id.
			switch (tm.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_CDMA:
					deviceIdString = "&meid=" + deviceId.getTeleponyDeviceId();
					break;
				case TelephonyManager.PHONE_TYPE_GSM:
					deviceIdString = "&imei=" + deviceId.getTeleponyDeviceId();
					break;
			}
			if(getGalnofenContext().getMacAddress() != null) {
				// Colons are stripped, so a MAC of "aa:bb:cc" is sent as "&mac=aabbcc".
				deviceIdString += "&mac=" + getGalnofenContext().getMacAddress().replaceAll(":", "");
			}
			// The integration code fills the %s in the template, and the device parameters are
			// appended after it; a missing code is filled as an empty string by optString.
			return envars.put("baseUrl", String
					.format(url, envars.optString(KEY_INTEGRATION_CODE)) + deviceIdString);
		} catch (JSONException e) {
			log.d(e);
		}
		// Any JSON error is logged, and the plugin then gets an empty settings object.
		return new JSONObject();
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if ( takeoverRequest.getFeature().equals("offerwall")) {
			
			super.loadTakeover(takeoverRequest);
			
		} else {
			
			GalnofenException e = new GalnofenException("feature is not offerwall");
			// The exception is recorded on the takeover event before the failure callback fires,
			// so listeners see it on the event.
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onTakeoverFail(
					takeoverRequest.getTakeoverEvent(), e);
			
		}
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature()==null) {
			// A request with no feature defaults to the only feature this plugin accepts.
			takeoverRequest.setFeature("offerwall");
		}
		return takeoverRequest;
	}

}
