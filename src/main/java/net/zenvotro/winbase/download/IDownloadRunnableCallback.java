package net.zenvotro.winbase.download;

/**
 * Callback of a IDownloadRunnable
 *
 */
public interface IDownloadRunnableCallback 
{
	public boolean NotifyResult(DownloadJobResult jobResult);
}
