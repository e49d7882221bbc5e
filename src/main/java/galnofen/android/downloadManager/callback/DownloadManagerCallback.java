/*
 * Receives DownloadManager's events for one entry per call: start, progress percent, pause,
 * cancel, completion and failure with its exception. Each call is posted to the callback handler.
 */
package galnofen.android.downloadManager.callback;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.downloadManager.DownloadEntry;

public interface DownloadManagerCallback extends GalnofenCallback {

    void onDownloadStart(DownloadEntry entry);

    /** @param progress the part downloaded, in percent */
    void onDownloadProgressChange(DownloadEntry entry, int progress);

    void onDownloadPause(DownloadEntry entry);

    void onDownloadCancel(DownloadEntry entry);

    void onDownloadComplete(DownloadEntry entry);

    void onDownloadFail(DownloadEntry entry, Exception exception);
}
