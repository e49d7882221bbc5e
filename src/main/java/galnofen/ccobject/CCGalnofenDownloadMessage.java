/*
 * Pairs a download entry, wrapped immediately, with a progress value and an optional exception.
 * The "exception" key is written only when an exception was given, so readers of the JSON must
 * treat it as optional. The entry's JSON text is nested as a string value.
 */
package galnofen.ccobject;

import galnofen.android.downloadManager.DownloadEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDownloadMessage implements CCGalnofenObject {

	private CCGalnofenDownloadEntry entry;
	private int progress;
	private CCGalnofenException exception;
	
	public CCGalnofenDownloadMessage(DownloadEntry entry, int progress, Exception exception){
		this.entry=new CCGalnofenDownloadEntry(entry);
		this.progress=progress;
		if(exception!=null)
			this.exception=new CCGalnofenException(exception);
		else
			this.exception=null;
	}
	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("entry",entry.toJsonString());
			json.put("progress",progress);
			if(exception!=null)
				json.put("exception", exception.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
