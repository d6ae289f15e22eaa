/*
 * Loads the images of ResourceObject entries, or of plain URLs, as batches: each load call starts
 * one job whose per-file records track status, and results go to a single ImageLoaderCallback. For
 * each URL the code first looks for a cached local file. When resources are encrypted it may
 * instead copy a cached file stored under an encrypted name into a temporary directory. Failing
 * both, it downloads the file into the cache path on a background ImageDownloadThread. Local files
 * are decoded through the Universal Image Loader, whose listener updates the active job's record
 * and posts a message to InnerHandler, which calls the callback and, once every record of the
 * active job has failed or succeeded, reports the job as complete. Only one job runs at a time; a
 * start request during a running job is answered with a busy result instead.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;

public class ResourceImageLoader{
	private static final String TAG = "ResourceImageLoader";
    /**
     * Result codes handed to ImageLoaderCallback and used as Handler message what values: 150 to
     * 153 for single images or downloads, 160 to 163 for a job as a whole.
     */
    public static final int RESULT_LOAD_BASE = 150;
    public static final int RESULT_LOAD_IMAGE_SUCCESS = RESULT_LOAD_BASE;
    public static final int RESULT_LOAD_IMAGE_FAILED = RESULT_LOAD_BASE + 1;
    public static final int RESULT_LOAD_DOWNLOAD_IMAGE_FAILED = RESULT_LOAD_BASE + 2;
    public static final int RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS = RESULT_LOAD_BASE + 3;
    public static final int RESULT_LOAD_LOADER_BUSY = RESULT_LOAD_BASE + 10;
    public static final int RESULT_LOAD_NO_NETWORK = RESULT_LOAD_BASE + 11;
    public static final int RESULT_LOAD_DOWNLOAD_FINISH = RESULT_LOAD_BASE + 12;
    public static final int RESULT_LOAD_NO_VALID_IMAGE = RESULT_LOAD_BASE + 13;

    /**
     * Values of mLoaderState; only LOADING blocks a new job, so IDLE and FINISH behave alike in
     * startImageLoadJob.
     */
    public static final int RES_LOAD_STATE_BASE = 0;
    public static final int RES_LOAD_STATE_IDLE = RES_LOAD_STATE_BASE + 1;
    public static final int RES_LOAD_STATE_LOADING = RES_LOAD_STATE_BASE + 2;
    public static final int RES_LOAD_STATE_FINISH = RES_LOAD_STATE_BASE + 3;

    /**
     * Per-file statuses kept in ImageFileLoadRecoder, ordered so that any value at or above
     * RES_IMAGE_LOADING_FAILED (182) counts as settled in ImageLoadJob.isFinished.
     */
    public static final int RES_IMAGE_DOWNLOAD_BASE = 180;
    public static final int RES_IMAGE_BEFORE_LOADING = RES_IMAGE_DOWNLOAD_BASE;
    public static final int RES_IMAGE_LOADING = RES_IMAGE_DOWNLOAD_BASE + 1;
    public static final int RES_IMAGE_LOADING_FAILED = RES_IMAGE_DOWNLOAD_BASE + 2;
    public static final int RES_IMAGE_LOADING_SUCCESS = RES_IMAGE_DOWNLOAD_BASE + 3;

    private Context mContext;
    protected ImageLoader mImageLoader;
    protected BaseImageDownloader mDownloader;

	/**
	 * Timeouts in milliseconds for each ImageDownloadThread's own downloader; they are read when a
	 * thread is constructed, so changing them affects only later downloads.
	 */
	public int CONNECT_TIMEOUT = 10000;
	public int READ_TIMEOUT = 30000;
    /**
     * Set to LOADING by startImageLoadJob and back to FINISH by CheckJob or InnerHandler when the
     * active job ends.
     */
    private int mLoaderState;

    /**
     * Jobs keyed by their flag; a new job with the same flag replaces the old entry, while jobs of
     * other flags stay so getImageDownloadStatus and getLoadedImage can still find their records.
     */
    private HashMap<String, ImageLoadJob> mLoadJobs;
    
    private ResourceUtils mResourceUtils;
    private InnerHandler mHandler;
    /**
     * Job whose records the listener and download paths update; null while no job is running.
     */
    private ImageLoadJob mActiveJob;
    private ImageLoaderCallback mCallback;

	/**
	 * Receives the result of every decode started by loadLocalImage, stores it in the active job
	 * and forwards it to InnerHandler, so the callback is always called from there.
	 */
	protected ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            LOG.D(TAG, "loaded failed image uri is: " + imageUri);
            // The active job may already have been cleared by InnerHandler; changeStatus also
            // ignores a URI whose file name has no record.
            if (mActiveJob != null) {
                mActiveJob.changeStatus(imageUri, RES_IMAGE_LOADING_FAILED, null);
            }
            sendLoadFailedMessage(imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            LOG.D(TAG, "loaded success image uri is: " + imageUri);
            if (mActiveJob != null) {
                mActiveJob.changeStatus(imageUri, RES_IMAGE_LOADING_SUCCESS, loadedImage);
            }
            sendLoadSuccessMessage(imageUri);
            if (Project.isResEncrypted()) {
                if (imageUri.contains(DirConstants.DEFAULT_BUSINESS_RESTMP_DIR)) {
                    String orignalPath = imageUri.substring(TAG_FILE.length());
                    File orignalFile = new File(orignalPath);
                    if (orignalFile.exists()) {
                        orignalFile.delete();
                    }
                }
            }
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

    /**
     * Must be constructed on a thread with a Looper, since InnerHandler binds to the creating
     * thread's Looper and every handled message runs there; only the application context is kept.
     */
    public ResourceImageLoader(Context context) {
    	mContext = context.getApplicationContext();
        mImageLoader = ImageLoader.getInstance();
        mDownloader = new BaseImageDownloader(mContext);
        mLoadJobs = new HashMap<String, ImageLoadJob>();
        mHandler = new InnerHandler();
        mLoaderState = RES_LOAD_STATE_IDLE;
        mResourceUtils = new ResourceUtils();
    }

    /**
     * Only one callback is held; a new one replaces the previous, and results arriving while it is
     * null are dropped though job state still advances.
     */
    public void setImageLoaderCallback(ImageLoaderCallback callback) {
        mCallback = callback;
    }

    public void removeImageLoaderCallback() {
        mCallback = null;
    }
    
    /**
     * Runs after a load method has dispatched its loads: a job without records, e.g. a resource
     * with no image URL, would never be ended by a message, so it is ended here with
     * RESULT_LOAD_NO_VALID_IMAGE.
     */
    private void CheckJob(){
    	// call onLoadJobComplete(RESULT_LOAD_NO_VALID_IMAGE) if there is no image need to load at current moment
        if (mActiveJob == null || !mActiveJob.isValidJob()) {
            if (mCallback != null) {
                mCallback.onLoadJobComplete(RESULT_LOAD_NO_VALID_IMAGE);
            }
            mLoaderState = RES_LOAD_STATE_FINISH;
            mActiveJob = null;
        }
    }
    
    /**
     * An empty URL is reported as one failed image with a null URI, without starting a job; when
     * the loader is busy startImageLoadJob reports it and nothing is loaded.
     */
    public void loadImageByType(ResourceObject resobj, int imagetype, ImageSize imagesize, DisplayImageOptions options) {
        String url = mResourceUtils.getImageUrl(resobj, imagetype);
        if ((url == null) || (url.equals(""))) {
            sendLoadFailedMessage(null);
            return;
        }

        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        if(startImageLoadJob(ImageLoadJob.LOAD_ONE_IMAGE, urls)) {
        	loadImage(resobj, imagetype, imagesize, options);
        	CheckJob();
        }
    }
    
    /**
     * Loads each type from RES_IMAGE_TYPE_RES up to, not including, RES_IMAGE_TYPE_ALL; only
     * non-empty URLs become records, while loadImage is still called for every type and returns
     * early on an empty URL.
     */
    public void loadAllImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {
        ArrayList<String> urls = new ArrayList<String>();
        // image types 100 to 103
        for (int t = ResourceUtils.RES_IMAGE_TYPE_RES; t < ResourceUtils.RES_IMAGE_TYPE_ALL; t++) {
            String url = mResourceUtils.getImageUrl(resobj, t);
            if ((url != null) && !(url.equals(""))){
                urls.add(url);
            }
        }
        if(startImageLoadJob(ImageLoadJob.LOAD_ALL_IMAGE, urls)) {
        	for (int t = ResourceUtils.RES_IMAGE_TYPE_RES; t < ResourceUtils.RES_IMAGE_TYPE_ALL; t++){
        		loadImage(resobj, t, imagesize, options);
        	}
        	CheckJob();
        }
    }
    
    /**
     * Like the other loadAllImage, but each type takes its own size from sizemap; a type without
     * an entry gets null, which makes loadLocalImage measure the file.
     */
    public void loadAllImage(ResourceObject resobj, SparseArray<ImageSize> sizemap, DisplayImageOptions options) {
        ArrayList<String> urls = new ArrayList<String>();

        for (int t = ResourceUtils.RES_IMAGE_TYPE_RES; t < ResourceUtils.RES_IMAGE_TYPE_ALL; t++) {
            String url = mResourceUtils.getImageUrl(resobj, t);
            if ((url != null) && !(url.equals(""))) {
                urls.add(url);
            }
        }

        if(startImageLoadJob(ImageLoadJob.LOAD_ALL_IMAGE, urls)) {
            for (int t = ResourceUtils.RES_IMAGE_TYPE_RES; t < ResourceUtils.RES_IMAGE_TYPE_ALL; t++) {
            	ImageSize imagesize = sizemap.get(t);
                loadImage(resobj, t, imagesize, options);
            }
        	CheckJob();
        }
    }
    
    /**
     * One job for imagetype across all children of resobj; children sharing an image file name
     * share one record, since records are keyed by file name.
     */
    public void loadAllChildsImage(ResourceObject resobj, int imagetype, ImageSize imagesize, DisplayImageOptions options) {
        int c = resobj.getAllChilds().size();
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < c; i++) {
        	String url = mResourceUtils.getImageUrl(resobj.getAllChilds().get(i), imagetype);
            if ((url != null) && !(url.equals(""))){
                urls.add(url);
        	}
        	  
        }
        if(startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_IMAGE, urls)) {
        	for (int i = 0; i < c; i++){
                loadImage(resobj.getAllChilds().get(i), imagetype, imagesize, options);
        	}
        	CheckJob();
        }
    }

    /**
     * Loads the normal and pressed action images of resobj itself under the
     * LOAD_ALL_CHILD_ACTION_IMAGE flag, which loadAllChildsActionImage also uses, so each replaces
     * the other's entry in mLoadJobs.
     */
    public void loadAllActionImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {

        ArrayList<String> urls = new ArrayList<String>();
        // action image types 105 and 106
        String url = mResourceUtils.getImageUrl(resobj, ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL);
        if ((url != null) && !(url.equals(""))) {
            urls.add(url);
        }

        url = mResourceUtils.getImageUrl(resobj, ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED);
        if ((url != null) && !(url.equals(""))) {
            urls.add(url);
        }

        if(startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_ACTION_IMAGE, urls)) {

            loadImage(resobj, ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL, imagesize, options);
            loadImage(resobj, ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED, imagesize, options);
            CheckJob();

        }

    }

    /**
     * Up to two records per child, normal and pressed; e.g. three children with both URLs give six
     * records, and the job ends only when all six have settled.
     */
    public void loadAllChildsActionImage(ResourceObject resobj, ImageSize imagesize, DisplayImageOptions options) {
        int c = resobj.getAllChilds().size();
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < c; i++) {
            String url = mResourceUtils.getImageUrl(resobj.getAllChilds().get(i), ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL);
            if ((url != null) && !(url.equals(""))){
                urls.add(url);
            }

            url = mResourceUtils.getImageUrl(resobj.getAllChilds().get(i), ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED);
            if ((url != null) && !(url.equals(""))){
                urls.add(url);
            }

        }
        if(startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_ACTION_IMAGE, urls)) {
            for (int i = 0; i < c; i++){
                loadImage(resobj.getAllChilds().get(i), ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL, imagesize, options);
                loadImage(resobj.getAllChilds().get(i), ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED, imagesize, options);
            }
            CheckJob();
        }
    }
    
    /**
     * Loads arbitrary URLs under the LOAD_ALL_IMAGE flag; when Utils.isEmpty reports the list
     * empty it returns without any callback.
     */
    public void loadImageByUrl(ArrayList<String> urls, ImageSize imagesize, DisplayImageOptions options) {
        if (Utils.isEmpty(urls)) {
            return;
        }
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_IMAGE, urls)) {
            int c = urls.size();
            for (int i = 0; i < c; i++) {
                loadImageByUrl(urls.get(i), imagesize, options);
            }
            CheckJob();
        }
    }
    
    public String getImageUrl(ResourceObject resobj, int imagetype) {
    	return mResourceUtils.getImageUrl(resobj, imagetype);
    }
    
    public String getImagePath(ResourceObject resobj, int imagetype) {
    	return mResourceUtils.getCachedImagePath(resobj, imagetype);
    }

    public String getImagePath(String url) {
        return mResourceUtils.getCachedImagePath(url);
    }

    // 获取图片下载状态
    public int getImageDownloadStatus(String uri) {
        // Searches every stored job for the file name and returns the first match's status; with
        // no record anywhere the file counts as RES_IMAGE_BEFORE_LOADING, and HashMap order
        // decides which job wins when several hold the name.
        int result = RES_IMAGE_BEFORE_LOADING;
        String key = mResourceUtils.getFileName(uri);
        Iterator iterator = mLoadJobs.keySet().iterator();
        while(iterator.hasNext()) {
        	ImageLoadJob job = mLoadJobs.get(iterator.next());
            if(job.getLoadedRecords().containsKey(key)) {
                result = job.getLoadedRecords().get(key).getFileStatus();
                break;
            }
        }
        return result;
    }
    
    // 获取已经下载图片的bitmap
    public Bitmap getLoadedImage(String uri) {
        // A bitmap is stored only on RES_IMAGE_LOADING_SUCCESS, so a pending, failed or unknown
        // file yields null; as in getImageDownloadStatus, the first job in HashMap order holding
        // the name wins.
        Bitmap bmp = null;
        String key = mResourceUtils.getFileName(uri);
        Iterator iterator = mLoadJobs.keySet().iterator();
        while(iterator.hasNext()) {
        	ImageLoadJob job = mLoadJobs.get(iterator.next());
            if(job.getLoadedRecords().containsKey(key)) {
                bmp = job.getLoadedRecords().get(key).getLoadedImage();
                break;
            }
        }
        return bmp;
    }
    
    private static final String TAG_FILE = "file://"; // local file tag
    
    /**
     * Loads one URL of the active job, so mActiveJob must be set; preference is the cached file,
     * then with encrypted resources a copy of the file cached under the encrypted name, then a
     * network download.
     */
    private void loadImageByUrl(String url, ImageSize imagesize, DisplayImageOptions options) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String imageurifilepath = mResourceUtils.getCachedImagePath(url);

        // Marked LOADING before any branch so isFinished stays false until the listener or a
        // download failure settles the record.
        mActiveJob.changeStatus(url, RES_IMAGE_LOADING, null);
        // 判读文件是否存在
        if (!TextUtils.isEmpty(imageurifilepath)) {
            loadLocalImage(imageurifilepath, imagesize, options);
        } else {
            // 图片本地不存在，需要到服务器下载
            // 判断网络情况
            if (Project.isResEncrypted()) {
                // The encrypted file name appended to a fixed host prefix forms a URL used only to
                // find its cached path; if that path is missing or the copy into the temporary
                // directory under the plain name fails, control falls through to the network
                // check.
                String fileName = mResourceUtils.getFileName(url);
                fileName = CryptoUtils.fileNameEncryptString(fileName);
                String newUrl = "http://10.10.10.1/" + fileName;
                String tmpPath = mResourceUtils.getCachedImagePath(newUrl);
                if (!TextUtils.isEmpty(tmpPath)) {
                    tmpPath = copyFile(tmpPath, DirConstants.DEFAULT_BUSINESS_RESTMP_DIR + mResourceUtils.getFileName(url));
                    if (tmpPath != null) {
                        loadLocalImage(tmpPath, imagesize, options);
                        return;
                    }
                }
            }
            if (!NetworkUtils.isNetworkConnected(mContext.getApplicationContext())) {
                // Called on the caller's thread, so the record is already failed before CheckJob
                // runs; InnerHandler later reports the error code as the job result.
                sendDownloadFailedMessage(url, RESULT_LOAD_NO_NETWORK);
            } else {
                // 用线程的方式加载网络资源图片
                ImageDownloadThread t = new ImageDownloadThread(url, imagesize, options);
                t.start();
            }
        }
    }
    
    private void loadImage(ResourceObject resobj, int imagetype, ImageSize imagesize, DisplayImageOptions options) {
        // 取图片网络路径
        String loadingurl = mResourceUtils.getImageUrl(resobj, imagetype);
        loadImageByUrl(loadingurl, imagesize, options);
    }
    
    private void loadLocalImage(String imageurifilepath, ImageSize imagesize, DisplayImageOptions options) {
        // 加载本地图片
        String loadingurl = WinUtils.getFileUri(imageurifilepath);
        Log.d(TAG, "loading url:" + loadingurl);
        ImageSize localsize = imagesize;
        // A size with height 0 keeps its width and gets a height derived by WinUtils.getImageSize
        // from the file; a null size lets it derive both.
        if (localsize != null) {
            if (localsize.getHeight() == 0) {
            	localsize = WinUtils.getImageSize(mContext.getResources(),
            			localsize.getWidth(), imageurifilepath);
            }
        } else {
        	localsize = WinUtils.getImageSize(mContext.getResources(), imageurifilepath);
        }
        if (options == null) {
            mImageLoader.loadImage(loadingurl, localsize, mImageLoadingListener);
        } else {
        	mImageLoader.loadImage(loadingurl, localsize, options,
        			mImageLoadingListener);
        }
    }

    private static String copyFile(String src, String dst) {
        // Returns dst's absolute path, or null when the copy fails.
        InputStream in = FileHelper.getFileInputStream(WinCRMApp.getApplication(), src);
        return copyFile(in, new File(dst));
    }

    // copies the stream to the target file, xor-ing the first block
    private static String copyFile(InputStream is, File targetFile) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff= null;
        String path = targetFile.getAbsolutePath();
        try {
            inBuff = new BufferedInputStream(is);
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Only the first read, up to 1024 bytes, goes through CryptoUtils.xorEncryptBytes; the
            // whole buffer is transformed but only len bytes are written, e.g. a 300-byte file
            // writes 300 transformed bytes, and the rest is copied unchanged in 5 KB chunks.
            int len = 0;
            byte[] encryptb = new byte[1024];
            len = inBuff.read(encryptb);
            if (len != -1) {
                encryptb = CryptoUtils.xorEncryptBytes(encryptb,
                        "01234567890123450123456789012345012345678901234501234567890123450123456789012345012345678901234501234567890123450123456789012345");
                Log.d(TAG, "read " + len + "byte content!! total " + encryptb.length + "byte after encrypt");
                outBuff.write(encryptb, 0, len);
            }
            byte[] b = new byte[5 * 1024];
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } catch (IOException e) {
            // the streams are closed below and no path is returned
            Log.e(TAG, "copy file failed: " + e.toString());
            path = null;
            // The partial target is removed so a half-written copy is not loaded later.
            targetFile.delete();
        }
        finally {
            if (inBuff != null) {
                try {
                    inBuff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outBuff != null) {
                try {
                    outBuff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Per-image messages carry the URI as obj, which InnerHandler passes to the callback along
     * with any stored bitmap.
     */
    private void sendLoadFailedMessage(String imageuri) {
    	Message msg = mHandler.obtainMessage(RESULT_LOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    private void sendLoadSuccessMessage(String imageuri) {
    	Message msg = mHandler.obtainMessage(RESULT_LOAD_IMAGE_SUCCESS);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    /**
     * Both variants mark the record failed on the calling thread before posting; the errorCode
     * variant stores the code in arg1, which InnerHandler reports as the job result in place of
     * RESULT_LOAD_DOWNLOAD_FINISH when nonzero.
     */
    private void sendDownloadFailedMessage(String imageuri) {
        mActiveJob.changeStatus(imageuri, RES_IMAGE_LOADING_FAILED, null);
        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    private void sendDownloadFailedMessage(String imageuri, int errorCode) {
        mActiveJob.changeStatus(imageuri, RES_IMAGE_LOADING_FAILED, null);
        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }

    /**
     * The thread itself is the message object so the handler can read its URI, size and options.
     */
    private void sendDownloadSuccessMessage(ImageDownloadThread thread) {
        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS);
        msg.obj = thread;
        mHandler.sendMessage(msg);
    }

    /*
     * return true when start the image loading job
     * return false when don't start the image loading job
     */ 
    private boolean startImageLoadJob(String flag, ArrayList<String> files) {
    	// While a job is LOADING, reports RESULT_LOAD_LOADER_BUSY and returns false; otherwise the
    	// new job becomes active with one BEFORE_LOADING record per file name, duplicates
    	// collapsing into one, and is stored under flag.
    	boolean ret = false;

        if (mLoaderState == RES_LOAD_STATE_LOADING ) {
            if (mCallback != null){
                mCallback.onLoadJobComplete(RESULT_LOAD_LOADER_BUSY);
                
            }
    		ret = false;
        } else {
        	ImageLoadJob job = new ImageLoadJob(flag);

            mLoaderState = RES_LOAD_STATE_LOADING;
            mActiveJob = job;
            for (int i = 0; i < files.size(); i++) {
            	mActiveJob.addRecorde(files.get(i));
            }
            mLoadJobs.put(flag, job);
    		ret = true;
        }
        return ret;
    }
    
    public void release(){
    	// Stops the instance from ImageLoader.getInstance(), which other users of that instance
    	// share, and drops the callback; job state is left as it is.
    	mImageLoader.stop();
    	mCallback = null;
    }
    
    

    // 图片下载线程
    public class ImageDownloadThread extends Thread {
    	/**
    	 * Downloads one URL into mResourceUtils.getImagePath on its own thread with its own
    	 * downloader and reports only through the outer handler's messages.
    	 */
    	private String mUri;
    	private ImageSize mImageSize;
    	private DisplayImageOptions mOptions;
		private BaseImageDownloader mDownloader;
        public ImageDownloadThread(String uri, ImageSize imageSize, DisplayImageOptions options) {
            super();
            this.mUri = uri;
            this.mDownloader = new BaseImageDownloader(
            		mContext, CONNECT_TIMEOUT, READ_TIMEOUT);
            this.mOptions = options;
            this.mImageSize = imageSize;
        }

        @Override
        public void run() {

            InputStream inputstream = null;
            OutputStream outputstream = null;
            try {
            	inputstream = mDownloader.getStream(mUri, null);
                File fs = new File(mResourceUtils.getImagePath(mUri));
                outputstream = new FileOutputStream(fs);

                byte[] buffer = new byte[4096];
                int n;

                while ((n = inputstream.read(buffer)) != -1) {
                	outputstream.write(buffer, 0, n);
                }
                outputstream.flush();
                LOG.D(TAG, "save file: " + mResourceUtils.getImagePath(mUri) + " success !!");
                sendDownloadSuccessMessage(this);
                outputstream.close();

            } catch (Exception e) {
                LOG.E(TAG, e.toString());
                // A partial file is deleted only if it was opened, so a failure in getStream
                // leaves none; the failure settles the record and may end the job, but gives no
                // per-image callback.
                if (outputstream != null) {
                    try {
                        outputstream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    new File(mResourceUtils.getImagePath(mUri)).delete();
                }
                sendDownloadFailedMessage(mUri);
            } finally {
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputstream != null) {
                    try {
                        outputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs every callback except the busy and no-valid-image results, which startImageLoadJob and
     * CheckJob call directly.
     */
    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_LOAD_IMAGE_SUCCESS:
                case RESULT_LOAD_IMAGE_FAILED:
                    if (mCallback != null) {
                        String key = (String) msg.obj;
                        mCallback.onLoadImageComplete(msg.what, key, getLoadedImage(key));
                    }

                    // Failed and loaded records both count as settled, so the job ends with its
                    // last image; e.g. two records, one failed and one loaded, end with
                    // RESULT_LOAD_DOWNLOAD_FINISH.
                    if(mActiveJob != null && mActiveJob.isFinished()) {
                        if(mCallback != null) {
                            mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                        }
                        mLoaderState = RES_LOAD_STATE_FINISH;
                        mActiveJob = null;
                    }

                    break;
                case RESULT_LOAD_DOWNLOAD_IMAGE_FAILED:{
                	// Download failures give no per-image callback; they can only end the job,
                	// using the arg1 code when set, e.g. RESULT_LOAD_NO_NETWORK (161).
                	if(mActiveJob != null && mActiveJob.isFinished()) {
                		if(mCallback != null) {
		                    int errorCode = RESULT_LOAD_DOWNLOAD_FINISH;
		                    if (msg.arg1 != 0) {
		                        errorCode = msg.arg1;
		                    }
                			mCallback.onLoadJobComplete(errorCode);
                		}
                		mLoaderState = RES_LOAD_STATE_FINISH;
                		mActiveJob = null;
                	}

                    break;
                }
                case RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS:{
                	// A finished download does not settle the record yet: the saved file is
                	// decoded here and its record settles when the listener reports.
                	ImageDownloadThread t = (ImageDownloadThread) msg.obj;
                	String path = mResourceUtils.getImagePath(t.mUri);
                    loadLocalImage(path, t.mImageSize, t.mOptions);
                	break;
                }
            }
        }
    };
    
    /**
     * onLoadImageComplete gets RESULT_LOAD_IMAGE_SUCCESS or RESULT_LOAD_IMAGE_FAILED with the URI
     * and the stored bitmap, null unless loaded; onLoadJobComplete gets a job-level RESULT_LOAD_*
     * code.
     */
    public interface ImageLoaderCallback {
    	public void onLoadImageComplete(int result, String uri, Bitmap bmp);
    	public void onLoadJobComplete(int result);
    }
    
    /*
     * Records the load status of every image file of one load job, keyed by file name.
     * The job is finished once every record has reached a stable state
     * (load success or load failed).
     */
    public class ImageLoadJob {
    	
        /**
         * Job flags, which are also the keys of mLoadJobs, so at most one job per flag is kept.
         */
        public static final String LOAD_ONE_IMAGE = "one";
        public static final String LOAD_ALL_IMAGE = "all";
        public static final String LOAD_ALL_CHILD_IMAGE = "all_child";
        public static final String LOAD_ALL_CHILD_ACTION_IMAGE = "all_child_action";
    	
        
    	private HashMap<String, ImageFileLoadRecoder> mLoadedRecords;

        public ImageLoadJob(String loadingJobType){
        	mLoadedRecords = new HashMap<String, ImageFileLoadRecoder>();
        }

        /**
         * Starts a record at BEFORE_LOADING; adding the same file name again replaces the earlier
         * record.
         */
        public void addRecorde(String uri) {
            String key = mResourceUtils.getFileName(uri);
        	ImageFileLoadRecoder record = new ImageFileLoadRecoder();
        	record.setFileStatus(RES_IMAGE_BEFORE_LOADING);
        	mLoadedRecords.put(key, record);
        }
        
        /**
         * URIs whose file name has no record are ignored; the bitmap is set only on success, so a
         * later failure status leaves an earlier bitmap in place.
         */
        public void changeStatus(String imageuri, int fileStatus, Bitmap bmp) {
        	String key = mResourceUtils.getFileName(imageuri);
        	if(mLoadedRecords.containsKey(key)){
        		ImageFileLoadRecoder record = mLoadedRecords.get(key);
        		record.setFileStatus(fileStatus);
        		if(fileStatus == RES_IMAGE_LOADING_SUCCESS) {
            		record.setLoadedImage(bmp);
        		}
        	}
        }
        
        /**
         * Any record below RES_IMAGE_LOADING_FAILED, that is before loading or loading, keeps the
         * job open; a job with no records counts as finished.
         */
        public boolean isFinished() {
        	boolean finished = true;
            Iterator iterator = mLoadedRecords.keySet().iterator();
            while(iterator.hasNext()) {
    		    ImageFileLoadRecoder record = mLoadedRecords.get(iterator.next());
    		    if(record.getFileStatus() < RES_IMAGE_LOADING_FAILED){
    		    	finished = false;
    		    	break;
    		    }
            }
            return finished;
        }

        public HashMap<String, ImageFileLoadRecoder> getLoadedRecords() {
            return mLoadedRecords;
        }

        /**
         * A job without records is not valid, and CheckJob ends it straight away.
         */
        public boolean isValidJob() {
            return !mLoadedRecords.isEmpty();
        }
    }
    
    /**
     * Status, an RES_IMAGE_* value, and the decoded bitmap of one file; the status is 0 until set,
     * though addRecorde always sets it.
     */
    public class ImageFileLoadRecoder {

        private int mStatus;
        private Bitmap mBmp;

        public void setFileStatus(int status) {
            mStatus = status;
        }

        public void setLoadedImage(Bitmap bmp) {
        	mBmp = bmp;
        }

        public int getFileStatus() {
            return mStatus;
        }

        public Bitmap getLoadedImage() {
        	return mBmp;
        }
    }
    
    
}
