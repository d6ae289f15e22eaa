/*
 * Callback reporting, for a URL, a total and a completed count.
 */
package net.zenvotro.winbase.download;

/**
 * 下载任务回调接口
 *
 */
public interface IThumbnailDownloadTaskCallback 
{
	public void notify(String url, int total, int completed);
}
