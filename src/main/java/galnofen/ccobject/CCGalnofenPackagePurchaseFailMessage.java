/*
 * Combines an already wrapped product package and exception into one JSON object, each nested as
 * its own JSON text. Nothing is converted at construction; both are serialized when toJsonString
 * is called.
 */
package galnofen.ccobject;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenPackagePurchaseFailMessage implements CCGalnofenObject {
	CCGalnofenProductPackage m_package;
	CCGalnofenException exp;
	public CCGalnofenPackagePurchaseFailMessage(CCGalnofenProductPackage productPackage, CCGalnofenException exception){
		m_package=productPackage;
		exp=exception;
	}
	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("package", m_package.toJsonString());
			obj.put("exception", exp.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
