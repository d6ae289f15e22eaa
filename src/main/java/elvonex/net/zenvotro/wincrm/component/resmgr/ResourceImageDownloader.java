/*
 * Downloads resource images to local files and tracks each request as the active job of per-URL
 * records keyed by file name. Each URL either reuses a cached file or gets its own thread; threads
 * mark their record and post to a Handler. On the handler's thread, the listener hears about each
 * image, then about job completion once every record is failed or succeeded, and the active job is
 * cleared. A new request replaces the active job. No network ends the job at once with NO_NETWORK.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;

public class ResourceImageDownloader {

	/**
	 * Created in the constructor with no Looper argument, so it binds to the constructing thread's
	 * Looper and delivers callbacks there.
	 */
	private class InnerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RESULT_DOWNLOAD_IMAGE_FAILED:
				case RESULT_DOWNLOAD_IMAGE_SUCCESS:
					{
						 String imgurl = (String) msg.obj;
						if (mImageDownloaderListener != null) {
							mImageDownloaderListener.onDownloadLoadImageComplete(
													imgurl, 
													mResourceUtils.getImagePath(imgurl));
						}
						// Reached after both success and failure, so a job finishes even when some
						// images failed.
						if (mActiveJob != null &&
							mActiveJob.isFinished()) {
							if (mImageDownloaderListener != null) {
								mImageDownloaderListener.onDownloadJobComplete(RESULT_DOWNLOAD_DOWNLOAD_FINISH);
							}
							mActiveJob = null;
						}
					}
					break;
				default:
					break;
			 }
		}
		 
	 }
	
	/**
	 * Order matters: `isFinished` treats any status below FAILED (2) as still pending.
	 */
	public final static int RES_IMAGE_BEFORE_DOWNLOADING = 0;
	public final static int RES_IMAGE_DOWNLOADING = 1;	
	public final static int RES_IMAGE_DOWNLOADING_FAILED = 2;
	public final static int RES_IMAGE_DOWNLOADING_SUCCESS = 3;
	
	public final static int RESULT_DOWNLOAD_NO_NETWORK = 100;
	public final static int RESULT_DOWNLOAD_DOWNLOAD_FINISH = 101;
	public final static int RESULT_DOWNLOAD_IMAGE_FAILED = 151;
	public final static int RESULT_DOWNLOAD_IMAGE_SUCCESS = 152;
	
	public final static int RES_IMAGE_DOWNLOAD_BASE = 0; 
	public final static int RESULT_DOWNLOAD_BASE = 150; 
	
	public final static String TAG = "ResourceImageDownloader";
	
	/**
	 * Milliseconds, passed to each thread's BaseImageDownloader: 10 s to connect, 30 s to read.
	 */
	public int CONNECT_TIMEOUT  = 10 * 1000;
	public int READ_TIMEOUT = 30 * 1000;
 	public Context mContext;
	private ResourceUtils mResourceUtils;
	private ImageLoadJob mActiveJob;
	private InnerHandler mHandler;
	private ImageDownloaderListener mImageDownloaderListener;
	private int mJobNumer;
	private HashMap<String, ImageLoadJob> mLoadJobs;
	
	public ResourceImageDownloader(Context context) {
		mContext = context;
		mResourceUtils = new ResourceUtils();
		mJobNumer = 0;
		mHandler = new InnerHandler();
		mLoadJobs = new HashMap<String,ImageLoadJob>();
	}

	public interface ImageDownloaderListener {
		void onDownloadLoadImageComplete(String uri, String filePath);
		void onDownloadJobComplete(int result);
	}
	
	public class ImageFileLoadRecoder {
		public void setFileStatus(int status) {
			mStatus = status;
		}
		
		public void setDownloadLoadedFile(String filePath) {
			mFilePath = filePath;
		}
		
		public int getFileStatus() {
			return mStatus; 
		}
		public String getLoadedImageFile() {
			return mFilePath;
		}
		private int mStatus;
		private String mFilePath;
	}
	
	public class ImageLoadJob {
		public final static String LOAD_ALL_CHILD_IMAGE  = "all_child";
		public final static String LOAD_ONE_IMAGE  = "one";
		public final static String LOAD_ALL_IMAGE  = "all";
		public final static String LOAD_ALL_CHILD_ACTION_IMAGE = "all_child_action";
		
		/**
		 * The name is not stored; jobs are identified only by their key in `mLoadJobs`.
		 */
		public ImageLoadJob(String name) {}
		public void addRecorde(String imageUrl) {
			// Keyed by file name, so two URLs with the same file name share one record, and the
			// later add replaces the earlier one.
			String key = mResourceUtils.getFileName(imageUrl);
			ImageFileLoadRecoder record = new ImageFileLoadRecoder();
			record.setFileStatus(RES_IMAGE_BEFORE_DOWNLOADING);
			LOG.D(TAG, "add record for key: " + key);
			mLoadedRecords.put(key, record);
		}
		
		public void changeStatus(String url, int status, String filePath) {
			String key = mResourceUtils.getFileName(url);
			// Results for URLs with no record in this job are ignored.
			if (mLoadedRecords.containsKey(key)) {
				ImageFileLoadRecoder record = mLoadedRecords.get(key);
				record.setFileStatus(status);
				if (status == RES_IMAGE_DOWNLOADING_SUCCESS) {
					record.setDownloadLoadedFile(filePath);
				}
				
			}
		}
		
		
		/**
		 * Example: statuses {a:3, b:1} give false because 1 < 2, while {a:2, b:3} give true. A job
		 * with no records counts as finished.
		 */
		public boolean isFinished() {
			boolean b = true;
			Iterator<String> it = mLoadedRecords.keySet().iterator();
			while(it.hasNext()) {
				ImageFileLoadRecoder record = mLoadedRecords.get(it.next());
				if(record.getFileStatus() < RES_IMAGE_DOWNLOADING_FAILED) {
					b =  false;
					break;
				}
			}
			return b;
		}
		
		public HashMap<String, ImageFileLoadRecoder> getLoadedRecords() {
			return mLoadedRecords;
		}
		
		public boolean isValidJob() {
			return !mLoadedRecords.isEmpty();
		}
		
		private HashMap<String, ImageFileLoadRecoder> mLoadedRecords = new HashMap<String, ImageFileLoadRecoder>();
	}
	
	public void setListener(ImageDownloaderListener listener) {
        mImageDownloaderListener = listener;
    }

    public void removeListener() {
        mImageDownloaderListener = null;
    }
	
    /**
     * Produces "1", "2", ... for successive jobs.
     */
    private String getJobName() {
        mJobNumer++;
        return String.valueOf(mJobNumer);
    }
    
	private boolean createImageLoadJob(String imageUrl) {
		String jobName = getJobName();
        ImageLoadJob job = new ImageLoadJob(jobName);
        // Becomes the active job before its records are added, replacing any earlier job whose
        // threads may still be running.
        mActiveJob = job;
        mActiveJob.addRecorde(imageUrl);
        mLoadJobs.put(jobName, job);
        return true;
	}
	
	private boolean createImageLoadJob(ArrayList<String> jobList) {
	    String jobName = getJobName();
        ImageLoadJob job = new ImageLoadJob(jobName);
        mActiveJob = job;
        for (int i = 0; i < jobList.size(); i ++) {
            mActiveJob.addRecorde(jobList.get(i));
        }
        mLoadJobs.put(jobName, job);
        return true;
	}
	
	public void downloadOneImageFile(String imageUrl) {
	    createImageLoadJob(imageUrl);
	    downloadImageFile(imageUrl);
    }
	
	public void downloadAllChildImage(ResourceObject obj, int typeStatus) {
	    int count = obj.getAllChilds().size();
	    ArrayList<String> jobList = new ArrayList<String>();
        for (int i = 0; i < count; i ++) {
            String url = mResourceUtils.getImageUrl(obj.getChild(i), typeStatus);
            // Children with no image URL, null or empty, are left out of the job.
            if (url == null ) {
                continue;
            } else if (url.equals("")) {
                continue;
            }
            jobList.add(url);
        }
        // With no usable URLs the job is empty and nothing is downloaded, so no listener callback
        // fires.
        createImageLoadJob(jobList);
	    for (int i =0; i < jobList.size(); i ++) {
	        downloadImageFile(jobList.get(i));
	    }
	}
	
	public void downloadAllImages(ArrayList<String> imageUrls) {
	    createImageLoadJob(imageUrls);
	    for(int i = 0; i < imageUrls.size(); i ++) {
	        downloadImageFile(imageUrls.get(i));
	    }
	}
	
	private void downloadImageFile(String imageUrl) {
	    // check whether the image file has been downloaded
	    String path = mResourceUtils.getCachedImagePath(imageUrl);
        // A non-empty cached path means the file already exists, so success is reported without a
        // download.
        if ( TextUtils.isEmpty(path) ) {
	        // if network is connected
            
            if (!NetworkUtils.isNetworkConnected(mContext.getApplicationContext())) {
            	if (mImageDownloaderListener != null) {
            		mImageDownloaderListener.onDownloadJobComplete(RESULT_DOWNLOAD_NO_NETWORK);
            	}
            	mActiveJob = null;
                return;
            }
            // start download thread
            ImageDownloadThread thread = new ImageDownloadThread(imageUrl);
            thread.start();
	    } else {
	        sendDownloadSuccessMessage(imageUrl);
	    }
    }
	
	public class ImageDownloadThread extends Thread {
		private String mUri;
		private BaseImageDownloader mDownloader;
		
		public ImageDownloadThread(String url) {
			super();
			mUri = url;
			// Each thread gets its own downloader built with the connect and read timeouts.
			mDownloader = new BaseImageDownloader(mContext, CONNECT_TIMEOUT, READ_TIMEOUT);
		}
		
		@Override
		public void run() {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = mDownloader.getStream(mUri, null);
	   			// The target file is the same path that success reports and that the handler
	   			// passes to the listener.
	   			File file = new File(mResourceUtils.getImagePath(mUri));
				os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len = -1;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.flush();
				os.close();
				LOG.D(TAG, "save file: " + mResourceUtils.getImagePath(mUri) + " success !!");
				sendDownloadSuccessMessage(mUri);
			} catch (Exception e) {
			    // Any exception, from opening the stream through writing, marks this URL failed so
			    // the job can still finish.
			    sendDownloadFailedMessage(mUri);
			    LOG.E(TAG, e.toString());
			} finally {
				closeQuietly(is);
				closeQuietly(os);
			}
		}
		
		private void closeQuietly(Closeable c) {
			if (c == null) {
				return;
			}
			try {
				c.close();
			} catch (Exception e) {
				LOG.E(TAG, e.toString());
			}
		}
		
	}
	private void sendDownloadFailedMessage(String imageuri) {
		// Read into a local once so the null check and the update use the same job, since the
		// handler thread may clear `mActiveJob`.
		ImageLoadJob job = mActiveJob;
		if (job != null) {
			job.changeStatus(imageuri, RES_IMAGE_DOWNLOADING_FAILED, null);
		}
		// The status is changed before the message is posted, so the handler's `isFinished` check
		// already sees it.
		Message message = mHandler.obtainMessage(RESULT_DOWNLOAD_IMAGE_FAILED);
		message.obj = imageuri;
		mHandler.sendMessage(message);
	}
	
	private void sendDownloadSuccessMessage(String imageuri) {
	    ImageLoadJob job = mActiveJob;
	    if (job != null) {
	        // The saved file path is stored only on success, matching `changeStatus`.
	        job.changeStatus(imageuri, RES_IMAGE_DOWNLOADING_SUCCESS, mResourceUtils.getImagePath(imageuri));
	    }
		Message message = mHandler.obtainMessage(RESULT_DOWNLOAD_IMAGE_SUCCESS);
		message.obj = imageuri;
		mHandler.sendMessage(message);
	}
}
