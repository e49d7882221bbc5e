/*
 * Copies seven identifier strings and the source's own JSON form from a device-id object at
 * construction. It then writes them under fixed keys in a flat JSON object. Values are read once
 * in the constructor, so the output reflects the source as it was at that moment.
 */
package galnofen.ccobject;

import galnofen.android.core.services.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDeviceID implements CCGalnofenObject {
	
	private String androidID;
	private String installID;
	private String dictionary;
	private String macAddress;
	private String odin1;
	private String openudid;
	private String serialNo;
	private String telephonyDeviceID;
	
	public CCGalnofenDeviceID(DeviceId deviceID){
		androidID=deviceID.getAndroidId();
		installID=deviceID.getInstallId();
		// The dictionary field holds the whole JSON form of the device id as text, and it is
		// written as a string value.
		dictionary=deviceID.getJson().toString();
		macAddress=deviceID.getMacAddress();
		odin1=deviceID.getOdin1();
		openudid=deviceID.getOpenUdid();
		serialNo=deviceID.getSerialNo();
		telephonyDeviceID=deviceID.getTeleponyDeviceId();
	}

	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("androidID", androidID);
			obj.put("installID", installID);
			obj.put("dictionary", dictionary);
			obj.put("macAddress", macAddress);
			obj.put("odin1", odin1);
			obj.put("openudid", openudid);
			obj.put("serialNo", serialNo);
			obj.put("telephonyDeviceID", telephonyDeviceID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
