package galnofen.android;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A file a message brings along: what DownloadManager.download takes to fetch it.
 * On the wire: {"fileName": ..., "url": ..., "checksum": ..., "cargo": {...}}.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String fileName;
    private final String url;
    private final String checksum;
    private final String cargo;

    public Attachment(JSONObject json) {
        fileName = json.optString("fileName", null);
        url = json.optString("url", null);
        checksum = json.optString("checksum", null);
        JSONObject cargoJson = json.optJSONObject("cargo");
        cargo = cargoJson == null ? "{}" : cargoJson.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    /** Never null. */
    public JSONObject getCargo() {
        try {
            return new JSONObject(cargo);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
