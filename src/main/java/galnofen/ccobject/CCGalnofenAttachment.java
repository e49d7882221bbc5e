/*
 * Snapshots an attachment's cargo, checksum, file name and URL as strings when constructed, then
 * writes them as a flat JSON object.
 */
package galnofen.ccobject;

import galnofen.android.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenAttachment implements CCGalnofenObject {

	private String cargoJson;
	private String checksum;
	private String fileName;
	private String url;
	
	public CCGalnofenAttachment(Attachment attachment){
		this.cargoJson=attachment.getCargo().toString();
		this.checksum=attachment.getChecksum();
		this.fileName=attachment.getFileName();
		this.url=attachment.getUrl();
	}
	
	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			// The cargo was stored as its JSON text, so the output holds it as a string value
			// rather than a nested object.
			json.put("cargo", cargoJson);
			json.put("checksum", checksum);
			json.put("fileName", fileName);
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
