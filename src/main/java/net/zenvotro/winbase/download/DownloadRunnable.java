/*
 * Runs a download worker driven by jobs passed in through setDownloadJob, each of which releases a
 * semaphore that starts at zero. The run loop blocks in waitForNewJob, then fetches the job's byte
 * range over HTTP and hands the data to the callback one buffer-sized chunk at a time. The
 * callback's answer decides whether reading goes on. Errors go through the same callback as codes
 * 1 and 2, and code 3 is sent when isPolicy() is true.
 */
package net.zenvotro.winbase.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

public class DownloadRunnable extends IDownloadRunnable {
	private Semaphore mDownloadJobSemaphore = new Semaphore(0);
	
	@Override
	public void setDownloadJob(DownloadJob downloadJob)
	{
		super.setDownloadJob(downloadJob);
		// Released after the job is stored, so the woken loop reads the new job.
		mDownloadJobSemaphore.release();
	}
	
	DownloadRunnable(IDownloadRunnableCallback callback
			, String resurl, int buffersize)
	{
		super(callback, resurl, buffersize);
	}

	@Override
	public void run() {
		try {
			while(waitForNewJob())
			{
				boolean policy = isPolicy();
				// Code 3 is sent and the loop exits, which ends the thread without connecting.
				if(true == policy)
				{
					//需要延迟，提示外部
					mDownloadJobResult.setRespCode(3);
					mCallback.NotifyResult(mDownloadJobResult);
					break;
				}
				URL url = new URL(mResURL);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				// The end is inclusive: start 1000 and length 500 give bytes=1000-1499.
				conn.setRequestProperty("Range", "bytes=" + mDownloadJob.getStart()
						+ "-" + (mDownloadJob.getStart() + mDownloadJob.getLength() - 1));
				InputStream instream = null;
				try
				{
					conn.connect();
					mDownloadJobResult.setStart(mDownloadJob.getStart());
					instream = conn.getInputStream();
					//收数据
					if(true == doReceiveData(instream))
					{
						instream.close();
					}
					else
					{
						// False means the stream ended early or a read failed.
						mDownloadJobResult.setRespCode(1);
						mDownloadJobResult.setValidDataLen(0);
						instream.close();
						mCallback.NotifyResult(mDownloadJobResult);
					}
					conn.disconnect();
				}
				catch(IOException e)
				{
					if(null != instream)
					{
						instream.close();
					}
					e.printStackTrace();
					conn.disconnect();
					// A failure to connect or open the stream sends code 2, and the loop then
					// waits for the next job.
					mDownloadJobResult.setRespCode(2);
					mDownloadJobResult.setValidDataLen(0);
					mCallback.NotifyResult(mDownloadJobResult);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any other exception ends the thread after this code 1.
			mDownloadJobResult.setRespCode(1);
			mDownloadJobResult.setValidDataLen(0);
			mCallback.NotifyResult(mDownloadJobResult);
		}
	}
	
	/**
	 * Reads chunks of at most the buffer's length. With a 32768-byte buffer and 70000 bytes
	 * wanted, the chunks are 32768, 32768 and 4464, each sent as code 0 with start = job start +
	 * bytes already read. Returns true when done, when the callback answers false or when the
	 * sleep is interrupted.
	 */
	private boolean doReceiveData(InputStream inStrm)
	{
		byte[] buffer = mDownloadJobResult.getBuffer();
		long wanted = mDownloadJob.getLength();

		try {
			int totalHasRead = 0;
			int onceHasRead = 0;
			int onceTotalHasRead = 0;
			int onceWanted = 0;
			int offset = 0;
			//循环接收
			BufferedInputStream bfInStream = new BufferedInputStream(inStrm, 65536);
			while(wanted > totalHasRead)
			{
				if(wanted - totalHasRead > buffer.length)
				{
					onceWanted = buffer.length;
				}
				else
				{
					onceWanted = (int)(wanted - totalHasRead);
				}
				onceTotalHasRead = 0;
				offset = 0;
				do
				{
					// Short reads are repeated until the chunk is full.
					onceHasRead = bfInStream.read(buffer,  offset, onceWanted - onceTotalHasRead);
					if(-1 == onceHasRead)
					{
						return false;
					}
					else
					{
						onceTotalHasRead += onceHasRead;
						offset += onceHasRead;
					}
				} while(onceTotalHasRead != onceWanted);
				if(onceTotalHasRead != onceWanted)
				{
					return false;
				}
				//通知上层
				mDownloadJobResult.setRespCode(0);
				mDownloadJobResult.setStart(mDownloadJob.getStart() + totalHasRead);
				mDownloadJobResult.setValidDataLen(onceWanted);
				totalHasRead += onceTotalHasRead;
				//通知结果
				boolean bcont = mCallback.NotifyResult(mDownloadJobResult);
				if(false == bcont)
				{
					return true;
				}
				//等待时间
				long delay = mDownloadJob.getDelay();
				if(0 != delay)
				{
					try
					{
						Thread.sleep(delay);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return true;
					}
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Action 2 waits again; actions 1 and 3 return true; action 4 or an interrupt returns false.
	 */
	private boolean waitForNewJob()
	{
		boolean bret = true;
		boolean bwait = true;
		while(bwait)
		{
			try
			{
				mDownloadJobSemaphore.acquire();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				bret = false;
				bwait = false;
			}
			switch(mDownloadJob.getAction())
			{
			case 1:
			case 3:
				//通知多线程，开始干活
				bwait = false;
				break;
			case 2:
				//通知多线程，待命
				break;
			case 4:
				//通知多线程，线程终结
				bret = false;
				bwait = false;
				break;
			}
		}
		return bret;
	}
}
