/*
 * Base for download jobs run on a thread: it holds the job settings, a result buffer sized at
 * construction, the callback that receives results, and the resource URL. Before running, a job
 * can ask isPolicy whether it must wait. When it must, isPolicy has already set alarms through
 * DownloadAlarmManager, keyed by the resource URL, so the job is retried at the right time.
 * setDownloadJob copies each setting into the runnable's own DownloadJob field by field.
 */
package net.zenvotro.winbase.download;

import java.util.Calendar;
import java.util.Date;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

/**
 * download runnable class
 *
 */
public abstract class IDownloadRunnable implements Runnable
{
	//download job info
	protected DownloadJob mDownloadJob = new DownloadJob();
	
	//download job result
	protected DownloadJobResult mDownloadJobResult;
	
	//result nofify callback
	protected IDownloadRunnableCallback mCallback;
	
	protected String mResURL;

	IDownloadRunnable(IDownloadRunnableCallback callback, String resURL, int bufferSize)
	{
		mDownloadJobResult = new DownloadJobResult(bufferSize);	
		mCallback = callback;
		mResURL = resURL;
	}
	
	/**
	 * Returns true when the job should not run now. Only policy-type jobs are checked, in this
	 * order: a future active time, then an hour window, then the network type. The first check
	 * that defers breaks out of the outer switch, so later checks are skipped. An active time of
	 * 0, or a window bound of -1, turns that check off.
	 */
	public boolean isPolicy()
	{
		boolean policy = false;
		if (mDownloadJob.hasPolicy() == true)
		{
			switch(mDownloadJob.getDownloadType())
			{
			case DownloadItemModel.DOWNLOAD_TYPE_POLICY:
				
				//check within the time that is set or not
				long activeTime = mDownloadJob.getActiveTime();
				if (0 != activeTime)
				{
					if (System.currentTimeMillis() < activeTime)
					{
						DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(), DownloadConstants.getTimeDownloadAction(), activeTime, mResURL, true, false);
						policy = true;
						break;
					}
				}
				
				//check within the time window that is set or not
				int[] wtime = mDownloadJob.getWindowTime();
				if (-1 != wtime[0] && -1 != wtime[1])
				{
					if (isCurrentInTimeWindow(wtime[0], wtime[1]) == false)
					{
						long[] times = getLongMsFromHours(wtime[0], wtime[1]);
						// Outside the window, one alarm is set for the next window start and one
						// for its end, each with its own flags.
						DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(), 
								DownloadConstants.getTimeDownloadAction(), times[0], mResURL, true, true);
						DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(), 
								DownloadConstants.getTimeDownloadAction(), times[1], mResURL, false, true);
						policy = true;
						break;
					}
				}
				
				//check network state
				int networkType = mDownloadJob.getNetworkType();
				switch(networkType)
				{
				// A Wi-Fi-only job is held while on mobile data, and a 3G-or-Wi-Fi job is held
				// only while on 2G.
				case DownloadItemModel.NETWORK_TYPE_WIFI: //middle network
					if (true == NetworkHelper.isMobileConnected(
							WinBase.getApplication()))
					{
						policy = true;
					}
					break;
				case DownloadItemModel.NETWORK_TYPE_3G_WIFI: //low network
					if (true == NetworkHelper.is2GConnected(
							WinBase.getApplication()))
					{
						policy = true;
					}
					break;
				default:
					//do nothing
					break;
				}				
				break;
			default:
				//do nothing
				break;
			}
		}
		
		return policy;
	}
		
	/**
	 * Out-of-range bounds count as inside the window. Example with start 22 and end 6: the
	 * wrapping branch matches hour 23 and hour 3 but not hour 12. Equal bounds also take that
	 * branch, where every hour matches.
	 */
	private boolean isCurrentInTimeWindow(int start, int end)
	{
		boolean ret = true;
		if (start >= 0 && start <= 23 &&
		    end >=0 && end <= 24)
		{
		   Calendar cld = Calendar.getInstance();
		   cld.setTime(new Date());
		   int hour = cld.get(Calendar.HOUR_OF_DAY);
			if (start < end)
			{
				if (start <= hour && end > hour)
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
			}
			else
			{
				//window wraps past midnight
				if (start <= hour || end > hour)
				{
					ret = true;
				}				
				else
				{
					ret = false;
				}	
			}
		}
		
		return ret;
	}
	
	/**
	 * Gives the next start hour (tomorrow if today's has passed) and the end hour on that same
	 * day, moved a day later when end is not after start. Example at 23:30 with 22 and 6: start is
	 * tomorrow 22:00, and end is tomorrow 06:00 plus 24 hours.
	 */
	private long[] getLongMsFromHours(int start, int end)
	{
		Calendar cld = Calendar.getInstance();
		cld.setTime(new Date());
		cld.set(Calendar.HOUR_OF_DAY, start);
		cld.set(Calendar.MINUTE, 0);
		cld.set(Calendar.SECOND, 0);
		cld.set(Calendar.MILLISECOND, 0);
		if (cld.getTimeInMillis() <= System.currentTimeMillis())
		{
			cld.add(Calendar.DAY_OF_MONTH, 1);
		}
		long ret[] = new long[2];
	    ret[0] = cld.getTimeInMillis();
	    cld.set(Calendar.HOUR_OF_DAY, end);
	    ret[1] += cld.getTimeInMillis();
	    if (end <= start)
	    {
	    	ret[1] += 24*60*60*1000;
	    }
	    
	    return ret;
	}
	
	public void setDownloadJob(DownloadJob downloadJob)
	{
		mDownloadJob.setPolicy(downloadJob.hasPolicy());
	    mDownloadJob.setDownloadType(downloadJob.getDownloadType());
	    mDownloadJob.setAction(downloadJob.getAction());
	    mDownloadJob.setDelay(downloadJob.getDelay());
	    mDownloadJob.setLength(downloadJob.getLength());
	    mDownloadJob.setStart(downloadJob.getStart());	    
	    mDownloadJob.setNetworkType(downloadJob.getNetworkType());
	    mDownloadJob.setActiveTime(downloadJob.getActiveTime());
	    mDownloadJob.setWindowTime(downloadJob.getWindowTime()[0], downloadJob.getWindowTime()[1]);    
	}
	
}
