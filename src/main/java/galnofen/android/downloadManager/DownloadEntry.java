package galnofen.android.downloadManager;

import java.io.File;

import galnofen.android.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download, named by its file name: the attachment it fetches (where it comes from, its
 * checksum and cargo), its state, and what the HTTP answer said of the file (content type, expiry).
 */
public class DownloadEntry extends Attachment {

    private static final long serialVersionUID = 1L;

    public enum STATUS {
        CANCELED, PAUSED, DOWNLOADING, DOWNLOADED, FAILED
    }

    private final File file;
    /**
     * Volatile because it is read without the DownloadManager's lock (getStatus) while the worker
     * and callers change it.
     */
    volatile STATUS status;
    volatile String contentType;
    /** The HTTP answer's expiry time (ms), 0 when it gave none. */
    volatile long expires;
    /** True while a worker thread downloads it. */
    boolean running;

    DownloadEntry(String fileName, String url, String checksum, JSONObject cargo, File file) {
        super(fileName, url, checksum, cargo);
        this.file = file;
    }

    /** An entry as toJson wrote it. */
    DownloadEntry(JSONObject json, File file) throws JSONException {
        // fileName, url and status must be present. An absent checksum or contentType reads back
        // as null.
        this(json.getString("fileName"), json.getString("url"), json.optString("checksum", null), json.optJSONObject("cargo"), file);
        // An unknown status name throws here, so the entry does not load.
        status = STATUS.valueOf(json.getString("status"));
        contentType = json.optString("contentType", null);
        // A missing expires reads as 0, meaning no expiry.
        expires = json.optLong("expires");
    }

    JSONObject toJson() throws JSONException {
        // put with a null cargo drops the key, and optJSONObject then reads it back as null.
        return new JSONObject().put("fileName", getFileName()).put("url", getUrl()).putOpt("checksum", getChecksum())
                .put("cargo", getCargo()).put("status", status.name()).putOpt("contentType", contentType)
                .put("expires", expires);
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
        // Example: with expires 1000, the entry is expired once the clock reads 1001. Zero never
        // expires.
        return expires > 0 && System.currentTimeMillis() > expires;
    }
}
