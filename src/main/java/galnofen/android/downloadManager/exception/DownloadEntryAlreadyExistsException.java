package galnofen.android.downloadManager.exception;

import galnofen.android.GalnofenException;

/** A download entry of that file name exists already. */
public class DownloadEntryAlreadyExistsException extends GalnofenException {

    private static final long serialVersionUID = 1L;

    public DownloadEntryAlreadyExistsException(String fileName) {
        // Thrown by download(). The file name is the entry's key.
        super("download entry exists: " + fileName);
    }
}
