/*
 * Captures a download entry's metadata at construction, including the absolute path of its file.
 * It maps the entry's status enum onto small integer codes. toJsonString writes every field flat
 * under fixed keys, with the cargo as JSON text and the status as a number.
 */
package galnofen.ccobject;

import galnofen.android.downloadManager.DownloadEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenDownloadEntry implements CCGalnofenObject {

	/**
	 * Status codes written under "status" are canceled 1, paused 2, downloading 3 and downloaded
	 * 4; readers of the JSON depend on these numbers.
	 */
	private final int GalnofenDownloadEntryStatusCanceled=1;
	private final int GalnofenDownloadEntryStatusPaused=2;
	private final int GalnofenDownloadEntryStatusDownloading=3;
	private final int GalnofenDownloadEntryStatusDownloaded=4;
	

	private String checksum;
	private String cargoJson;
	private String url;
	private String fileName;
	private String contentType;
	private boolean isExpired;
	private String filePath;
	private int GalnofenDownloadEntryStatus;
	
	public CCGalnofenDownloadEntry(DownloadEntry entry){
		this.checksum=entry.getChecksum();
		this.url=entry.getUrl();
		this.cargoJson=entry.getCargo().toString();
		this.fileName=entry.getFileName();
		this.contentType=entry.getContentType();
		this.isExpired=entry.isExpired();
		this.filePath=entry.getFile().getAbsolutePath();

		// Each of the four listed enum cases sets its code; for example, PAUSED becomes 2. A
		// status not listed leaves the field at its default of 0.
		switch (entry.getStatus()) {
		case CANCELED:
			this.GalnofenDownloadEntryStatus=GalnofenDownloadEntryStatusCanceled;
			break;
		case DOWNLOADED:
			this.GalnofenDownloadEntryStatus=GalnofenDownloadEntryStatusDownloaded;
			break;
		case DOWNLOADING:
			this.GalnofenDownloadEntryStatus=GalnofenDownloadEntryStatusDownloading;
			break;
		case PAUSED:
			this.GalnofenDownloadEntryStatus=GalnofenDownloadEntryStatusPaused;
			break;

		}
	}
	
	@Override
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("checksum", checksum);
			json.put("cargo", cargoJson);
			json.put("url", url);
			json.put("fileName", fileName);
			json.put("contentType", contentType);
			json.put("isExpired", isExpired);
			json.put("filePath", filePath);
			json.put("status", GalnofenDownloadEntryStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
