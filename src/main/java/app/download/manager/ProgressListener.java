package app.download.manager;

/**
 * No members; DownloadNotifier casts every registered listener to SearchFragment.
 */
public interface ProgressListener {
}
