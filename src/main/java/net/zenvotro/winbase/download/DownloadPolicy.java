package net.zenvotro.winbase.download;

/**
 * Download policy of one item, copied from its res_dt, res_active, res_start, res_end and res_nw
 * values.
 */
public class DownloadPolicy {
    // 下载类型：0 立即下载，1 按策略下载，2 需确认
    public int mDownloadType;
    // 激活时间(ms)，0 表示不限
    public long mActive;
    // 下载时间窗口的开始和结束小时，-1 表示不限
    public int mStart = -1;
    public int mEnd = -1;
    // 网络要求：0 任意，1 仅wifi，2 3G及wifi
    public int mNetworkType;
}
