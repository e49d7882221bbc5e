/*
 * Keeps one DownloadEntry per file name in an insertion-ordered map and persists each state change
 * to the Store under that name. download() and resume() call start(), which marks the entry
 * DOWNLOADING, posts onDownloadStart and hands fetch() to a daemon worker unless one is still
 * attached. pause() and cancel() only change the status under the manager's lock, and the worker
 * reads it through goOn() before each buffer, so it stops at the next read. fetch() resumes with a
 * Range header from the partial file's length, posts progress, verifies the checksum and ends in
 * DOWNLOADED or FAILED.
 */
package galnofen.android.downloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.services.Store;
import galnofen.android.downloadManager.DownloadEntry.STATUS;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.downloadManager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadManager.exception.DownloadEntryNotFoundException;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Downloads files into the app's files directory, off the UI thread, one entry per file name.
 * The entries are kept in the Store across restarts (one that was downloading comes back paused).
 * A paused download resumes where it stopped (an HTTP Range request). A file counts as downloaded
 * only when it matches the entry's checksum. The DownloadManagerCallbacks hear of each step on
 * the callback handler.
 */
public class DownloadManager {

    private static final Logger logger = new Logger(DownloadManager.class);
    private static final int TIMEOUT = 30000;
    private final Store store;
    private final GalnofenServices galnofenServices;
    private final File directory;
    /**
     * Guarded by this manager's monitor; insertion order makes query() with no names list entries
     * in the order they were added or loaded.
     */
    private final Map<String, DownloadEntry> entries = new LinkedHashMap<String, DownloadEntry>();
    /**
     * A cached pool gives each running download its own thread and reuses idle ones; daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galnofen-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    public DownloadManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
        this.galnofenServices = galnofenServices;
        this.store = galnofenServices.getStore();
        this.directory = new File(galnofenContext.getContext().getFilesDir(), "galnofen-downloads");
        // Entries are rebuilt from every key this class saved in the Store, each paired with its
        // file in the downloads directory.
        for (String fileName : store.getKeys(DownloadManager.class)) {
            try {
                DownloadEntry entry = new DownloadEntry(new JSONObject((String) store.get(fileName, DownloadManager.class)), new File(directory, fileName));
                // No worker survives a restart, so an interrupted download is shown as PAUSED;
                // this is set in memory only, and the stored JSON keeps DOWNLOADING until the next
                // set().
                if (entry.status == STATUS.DOWNLOADING) {
                    entry.status = STATUS.PAUSED;
                }
                entries.put(fileName, entry);
            } catch (Exception e) {
                // A stored entry that cannot be parsed is logged and left out of the map.
                logger.e("bad download entry %s: %s", fileName, e);
            }
        }
    }

    /**
     * Starts downloading url into the file fileName.
     *
     * @param checksum the file's MD5, in hex; null or empty takes any file
     */
    public synchronized void download(String fileName, String url, String checksum, JSONObject cargo) throws DownloadEntryAlreadyExistsException {
        // Any existing entry blocks the name, whatever its status; cancel() is what frees it.
        if (entries.containsKey(fileName)) {
            throw new DownloadEntryAlreadyExistsException(fileName);
        }
        DownloadEntry entry = new DownloadEntry(fileName, url, checksum, cargo, new File(directory, fileName));
        // Removes any leftover file so fetch() sees length 0 and does not send a Range request for
        // stale bytes.
        entry.getFile().delete();
        entries.put(fileName, entry);
        start(entry);
    }

    /** Stops the download and forgets the entry and its file. */
    public synchronized void cancel(String fileName) throws DownloadEntryNotFoundException {
        final DownloadEntry entry = get(fileName);
        // The entry leaves the map first; the CANCELED status then tells a running worker to stop
        // at its next goOn() check, and the partial file is removed here.
        entries.remove(fileName);
        set(entry, STATUS.CANCELED);
        entry.getFile().delete();
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                callback().onDownloadCancel(entry);
            }
        });
    }

    public synchronized void pause(String fileName) throws DownloadEntryNotFoundException {
        final DownloadEntry entry = get(fileName);
        // Only a DOWNLOADING entry pauses; for any other status nothing changes and no callback is
        // posted.
        if (entry.status == STATUS.DOWNLOADING) {
            set(entry, STATUS.PAUSED);
            galnofenServices.getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback().onDownloadPause(entry);
                }
            });
        }
    }

    /** Continues a paused or failed download from where it stopped. */
    public synchronized void resume(String fileName) throws DownloadEntryNotFoundException {
        DownloadEntry entry = get(fileName);
        // DOWNLOADED entries are not restarted; start() continues from the bytes already on disk.
        if (entry.status == STATUS.PAUSED || entry.status == STATUS.FAILED) {
            start(entry);
        }
    }

    public synchronized void pauseAll() {
        // Every entry goes through pause(), so only downloading ones change, and each gets its own
        // onDownloadPause.
        for (String fileName : new ArrayList<String>(entries.keySet())) {
            try {
                pause(fileName);
            } catch (DownloadEntryNotFoundException e) {
                logger.d(e);
            }
        }
    }

    public synchronized void resumeAll() {
        for (String fileName : new ArrayList<String>(entries.keySet())) {
            try {
                resume(fileName);
            } catch (DownloadEntryNotFoundException e) {
                logger.d(e);
            }
        }
    }

    /** The entries of those names (names without an entry are left out); no names: all entries. */
    public synchronized List<DownloadEntry> query(String... fileNames) {
        // A null array, as in query((String[]) null), also returns all; the list is new, but the
        // entries in it are the live objects.
        if (fileNames == null || fileNames.length == 0) {
            return new ArrayList<DownloadEntry>(entries.values());
        }
        List<DownloadEntry> found = new ArrayList<DownloadEntry>();
        for (String fileName : fileNames) {
            if (entries.containsKey(fileName)) {
                found.add(entries.get(fileName));
            }
        }
        return found;
    }

    private DownloadEntry get(String fileName) throws DownloadEntryNotFoundException {
        DownloadEntry entry = entries.get(fileName);
        if (entry == null) {
            throw new DownloadEntryNotFoundException(fileName);
        }
        return entry;
    }

    /**
     * Looked up on each use, inside the Runnables run on the callback handler.
     */
    private DownloadManagerCallback callback() {
        return galnofenServices.getCallbackCenter().getCallback(DownloadManagerCallback.class);
    }

    /** Sets the status and keeps the entry (a canceled one is forgotten). */
    private synchronized void set(DownloadEntry entry, STATUS status) {
        // The in-memory status changes even if saving fails, because that failure is only logged.
        entry.status = status;
        try {
            // A canceled entry saves null under its key; every other status saves the entry's
            // JSON.
            store.save(entry.getFileName(), status == STATUS.CANCELED ? null : entry.toJson().toString(), DownloadManager.class);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Callers hold the manager's lock, since download() and resume() are synchronized, so the
     * running check below cannot race goOn().
     */
    private void start(final DownloadEntry entry) {
        set(entry, STATUS.DOWNLOADING);
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                callback().onDownloadStart(entry);
            }
        });
        // a worker that has not yet seen the pause goes on; otherwise a new one starts
        if (!entry.running) {
            // Set before execute, so a second resume() before the worker's first goOn() check does
            // not queue another worker.
            entry.running = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetch(entry);
                }
            });
        }
    }

    /** True while the entry is to be downloaded; otherwise the worker is done with it. */
    private synchronized boolean goOn(DownloadEntry entry) {
        // Called before each read; once the status leaves DOWNLOADING, running becomes false, so
        // the next start() schedules a new worker instead of relying on this one.
        entry.running = entry.status == STATUS.DOWNLOADING;
        return entry.running;
    }

    private void fetch(final DownloadEntry entry) {
        File file = entry.getFile();
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // Bytes already on disk decide where to continue; for example, 4096 bytes give the
            // header "Range: bytes=4096-".
            long offset = file.length();
            connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any other code, such as 404 or 416, is thrown and handled below as a failure.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + entry.getUrl());
            }
            // 200 means the server sent the whole file despite the Range header, so writing
            // restarts from byte 0 and overwrites the file.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            entry.contentType = connection.getContentType();
            entry.expires = connection.getExpiration();
            // For example, offset 4096 plus a Content-Length of 6144 gives total 10240; an unknown
            // length gives -1, and progress then stays at 0.
            long total = connection.getContentLength() < 0 ? -1 : offset + connection.getContentLength();
            InputStream in = connection.getInputStream();
            // Appends only when continuing a partial file (a 206 answer with offset above 0).
            OutputStream out = new FileOutputStream(file, offset > 0);
            int n = 0;
            try {
                byte[] buffer = new byte[8192];
                long done = offset;
                int progress = -1;
                while (goOn(entry) && (n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, done 5120 of total 10240 gives 50; a callback is posted only
                    // when the whole percent changes.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != progress) {
                        progress = percent;
                        galnofenServices.getCallbackHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback().onDownloadProgressChange(entry, percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Reaching the end of the stream leaves n at -1; any other value means goOn() ended
            // the loop, including n still 0 when no read happened.
            if (n >= 0) {
                // stopped by a pause or a cancel before the end
                return;
            }
            // The status is checked again under the lock, because a pause or cancel after the last
            // read must win over completion.
            synchronized (this) {
                entry.running = false;
                if (entry.status != STATUS.DOWNLOADING) {
                    return;
                }
                // A mismatched file is deleted and the error is reported as FAILED below, so a
                // later resume() starts again from byte 0.
                if (!checksumMatches(entry)) {
                    file.delete();
                    throw new GalnofenException("checksum mismatch for " + entry.getFileName());
                }
                set(entry, STATUS.DOWNLOADED);
            }
            galnofenServices.getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback().onDownloadComplete(entry);
                }
            });
        } catch (final Exception e) {
            logger.w("download of %s failed: %s", entry.getFileName(), e);
            // A failure after a pause or cancel is not reported, and running is cleared so
            // resume() can start a new worker.
            synchronized (this) {
                entry.running = false;
                if (entry.status != STATUS.DOWNLOADING) {
                    return;
                }
                set(entry, STATUS.FAILED);
            }
            galnofenServices.getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback().onDownloadFail(entry, e);
                }
            });
        } finally {
            // Runs on every exit path, including the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The one checksum rule: the file's MD5 in hex, any case; no checksum takes any file. */
    static boolean checksumMatches(DownloadEntry entry) throws Exception {
        // With no checksum, any downloaded file is accepted.
        if (entry.getChecksum() == null || entry.getChecksum().length() == 0) {
            return true;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(entry.getFile());
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                md5.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // Each digest byte becomes two lowercase hex digits (for example, byte -1 becomes
            // "ff"), giving 32 characters for MD5.
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(entry.getChecksum());
    }
}
