package galnofen.android.downloadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download, named by its file name: where it comes from, its checksum and cargo, its state,
 * and what the HTTP answer said of the file (content type, expiry).
 */
public class DownloadEntry {

    public enum STATUS {
        CANCELED, PAUSED, DOWNLOADING, DOWNLOADED, FAILED
    }

    private final String fileName;
    private final String url;
    private final String checksum;
    private final String cargo;
    private final File file;
    volatile STATUS status;
    volatile String contentType;
    /** The HTTP answer's expiry time (ms), 0 when it gave none. */
    volatile long expires;
    /** True while a worker thread downloads it. */
    boolean running;

    DownloadEntry(String fileName, String url, String checksum, JSONObject cargo, File file) {
        this.fileName = fileName;
        this.url = url;
        this.checksum = checksum;
        this.cargo = cargo == null ? "{}" : cargo.toString();
        this.file = file;
    }

    /** An entry as toJson wrote it. */
    DownloadEntry(JSONObject json, File file) throws JSONException {
        this(json.getString("fileName"), json.getString("url"), json.optString("checksum", null), json.optJSONObject("cargo"), file);
        status = STATUS.valueOf(json.getString("status"));
        contentType = json.optString("contentType", null);
        expires = json.optLong("expires");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("fileName", fileName).put("url", url).putOpt("checksum", checksum)
                .put("cargo", getCargo()).put("status", status.name()).putOpt("contentType", contentType)
                .put("expires", expires);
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
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Where the file is (or will be) on disk; never null. */
    public File getFile() {
        return file;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isExpired() {
        return expires > 0 && System.currentTimeMillis() > expires;
    }
}
