package net.zenvotro.winbase.download;

/**
 * Listener of download events posted by DownloadManager.
 */
public interface DownloadEventListener {
    /**
     * Called on a new thread for each event of a request. Action 10 carries a thumbnail result.
     */
    public void onReceiveDownloadEvent(DownloadRequest request, int action, int result);
}
