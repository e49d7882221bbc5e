package galnofen.android.downloadManager.exception;

import galnofen.android.GalnofenException;

/** No download entry has that file name. */
public class DownloadEntryNotFoundException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public DownloadEntryNotFoundException(String fileName) {
        // Thrown when a call names a file with no entry.
        super("no download entry: " + fileName);
    }
}
