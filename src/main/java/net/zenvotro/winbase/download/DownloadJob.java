package net.zenvotro.winbase.download;

/**
 * One job handed to a download worker: the byte range to fetch, the action to take and the policy
 * limits to check first.
 */
public class DownloadJob {
    // 1 开始，2 待命，3 继续，4 结束线程
    private int mAction;
    private long mStart;
    private long mLength;
    private long mDelay;
    private boolean mPolicy;
    private int mDownloadType;
    private long mActiveTime;
    private int mNetworkType;
    private int[] mWindowTime = {-1, -1};

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public boolean hasPolicy() {
        return mPolicy;
    }

    public void setPolicy(boolean policy) {
        mPolicy = policy;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int downloadType) {
        mDownloadType = downloadType;
    }

    public long getActiveTime() {
        return mActiveTime;
    }

    public void setActiveTime(long activeTime) {
        mActiveTime = activeTime;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    /**
     * Start and end hour of the download window; -1 means no window.
     */
    public void setWindowTime(int start, int end) {
        mWindowTime = new int[] {start, end};
    }

    public int[] getWindowTime() {
        return mWindowTime;
    }
}
