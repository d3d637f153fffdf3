package cn.teltaren.android.qtapplib.progress;

/**
 * Something whose transfer progress is followed through ProgressManager, keyed by its url. The
 * manager's progress bar for the same url shows getDownloadedSize() out of getFileSize().
 */
public interface ProgressObserver {

    /** Bytes transferred so far. */
    long getDownloadedSize();

    /** Total size in bytes, or 0 while still unknown. */
    long getFileSize();

    /** Current state of the transfer; the values are defined by the implementation. */
    int getState();
}
