/*
 * Extends the generic message with the source message's sender and optional attachment, passing
 * the cargo up with no exception. Its JSON adds source, attachment and data keys and nests the
 * parent's JSON text under "super".
 */
package galnofen.ccobject;

import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenMessage extends CCGalnofenGenericMessage {

	private String source;
	private CCGalnofenAttachment attachment;
	private String dataJson;
	
	public CCGalnofenMessage(Message galnofenMessage){
		super(galnofenMessage.getCargo(), null);
		this.source=galnofenMessage.getSource();
		if(galnofenMessage.getAttachment()!=null)
			this.attachment=new CCGalnofenAttachment(galnofenMessage.getAttachment());
		else
			this.attachment=null;
		// The data field is set only here, to the text of an empty JSON object.
		this.dataJson="{}";
	}
	
	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("source", source);
			if(attachment!=null)
				json.put("attachment", attachment.toJsonString());
			else
				json.put("attachment", "");
			json.put("data", dataJson);
			json.put("super", super.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
