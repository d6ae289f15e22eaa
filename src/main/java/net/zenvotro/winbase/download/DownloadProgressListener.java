package net.zenvotro.winbase.download;

public interface DownloadProgressListener {
    /** This callback interface will be invoked on the progress of the download task.
     *  */
    public void updateProgress(DownloadRequest request, 
            long bytesTotal, long bytesCompleted, long speed, long remainTimes);
}
