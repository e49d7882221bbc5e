/*
 * Extends the message wrapper with the source message's text and nests the parent's JSON as a
 * string under "super".
 */
package galnofen.ccobject;

import galnofen.android.TextSupport;
import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenTextMessage extends CCGalnofenMessage {

	private String text;
	
	public CCGalnofenTextMessage(Message textMessage) {
		super(textMessage);
		// The wrapped message must implement TextSupport; its text is read once here.
		this.text=((TextSupport)textMessage).getText("");
	}

	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("text", text);
			obj.put("super", super.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
