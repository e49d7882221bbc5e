/*
 * Holds one downloadable file read from a JSON object: its name, URL, checksum and a free-form
 * cargo object. Missing fileName, url or checksum become null. The cargo is kept as JSON text
 * because JSONObject is not Serializable, and getCargo parses a fresh copy on each call.
 */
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
    /**
     * Cargo as JSON text; "{}" when the source had no cargo object.
     */
    private final String cargo;

    public Attachment(JSONObject json) {
        // optJSONObject gives null when cargo is missing or is not an object, and the next
        // constructor turns that into "{}".
        this(json.optString("fileName", null), json.optString("url", null), json.optString("checksum", null),
                json.optJSONObject("cargo"));
    }

    protected Attachment(String fileName, String url, String checksum, JSONObject cargo) {
        this.fileName = fileName;
        this.url = url;
        this.checksum = checksum;
        this.cargo = cargo == null ? "{}" : cargo.toString();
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
            // A new object is parsed on each call, so changes to the returned one never alter this
            // attachment.
            return new JSONObject(cargo);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
