/*
 * Runs as a started service that turns broadcast download-model batches into DownloadManager tasks
 * and reacts to the task events that come back. Incoming model strings are parsed on a background
 * handler thread, filtered by a stored truncate version and by box connection, and recorded in
 * mRequests keyed by URL. Task events then start, retry or release each request. A finished file
 * goes to the resource unzip path, the self-upgrade notification, an unzip broadcast or a generic
 * finished broadcast. When the device is on a box and no downloads remain, the service sends a
 * try-disconnect probe, waits WAITING_TIME and then offers a Wi-Fi switch or disconnect by dialog
 * or notification. onStartCommand must run before any broadcast or event, because it creates the
 * manager, database operator, handler, box manager and icon that every later path uses.
 */
package net.zenvotro.winbase.download;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.box.WinboxFastSwitcher;
import net.zenvotro.winbase.box.protocol.Box11305Protocol;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.upgrade.AppUpNtfHandler;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.protocol.WinProtocal387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbase.utils.ThreadUtil;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.ZipUtils;

/**
 * Download request sync adapter.
 */
public class DownloadService extends Service {

    /**
     * Used both as the log tag and as the name of the background handler thread created in
     * initHandler.
     */
    private static final String TAG = DownloadService.class.getSimpleName();
    
	/**
	 * Message codes for mHandler: ADD_MODELS carries the raw model string from a broadcast, and
	 * NEW_DOWNLOADED carries a finished DownloadRequest to be announced.
	 */
	private static final int ADD_MODELS         = 0;
    private static final int NEW_DOWNLOADED     = 1;
	
    /**
     * Only gates log output; no control flow depends on it.
     */
    private boolean DEBUG = true;
    /**
     * A model whose mCategory equals this exact string goes to handleResourceDownloaded. It skips
     * the vote query, the per-file-type handling and the box end-of-sync check in
     * handleDownloaded.
     */
    private static final String RESOURCE_CATEGORY = "resource";
    
    // service looper and handler
    private Handler mHandler;
    /**
     * Kept so onDestroy can quit the handler thread started in initHandler.
     */
    private Looper mLooper;
    
    // download manager
    private DownloadManager mDownloadManager;
    
    // download requests used to maintain all live download requests
    private Map<String, DownloadRequest> mRequests = new HashMap<String, DownloadRequest>();
    
    // document database operator
    private DownloadDBOperator mDownloadDBOperator = null;
     
    // alert dialog to show the alert message
    private AlertDialog mAlertDialog = null;
    /**
     * Text of the last alert built by showAlert. dismissAlert compares a new message against it,
     * so an identical message is not shown again while the dialog is still up.
     */
    private String mAlertOldMessage = null;
    
    /**
     * While this dialog is showing, dismissAlert reports that no new alert should be shown.
     */
    private ProgressDialog mWifiSwitchProgressDialog = null;
    
    /**
     * Static, so the value is shared by every instance in the process. sendTryDisBoxAction sets it
     * to true just before broadcasting the probe, and any ACTION_CAN_DISCONNECT_BOX reply
     * overwrites it with its "can" extra. disBoxConnection and tryConnectOtherWifi act only while
     * it is true (or, for the switch, while the app is running).
     */
    private static boolean sCanDisBox = false;
    
    /**
     * Stays -1 until the first background alert notification is shown. After that the returned id
     * is reused, so later alerts replace that notification instead of adding new ones.
     */
    private int mNotificationId = -1;
    
    // receives the intent informing of model change
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only forwards the raw string. Parsing, preference access and database
            // work happen in ADD_MODELS on the handler thread, in arrival order.
            if (DownloadConstants.getDownloadServiceAction().equals(intent.getAction())) {
                String content = intent.getStringExtra("model");
                
                // send message to the handler to add models for downloading
                mHandler.sendMessage(mHandler.obtainMessage(ADD_MODELS, content));
            }
            // notify timeout event occured
            else if (BoxConstants.getActionBoxNwTimeout().equals(intent.getAction())) {
                // The probe is sent only if nothing is downloading right now. The delayed recheck
                // below runs either way, and shows the timeout alert only if downloads are still
                // empty after WAITING_TIME (5000 ms).
                boolean has = mDownloadManager.hasDownloadRemaining();
                if (!has) {
                    sendTryDisBoxAction();
                }
                // wait before checking the remaining downloads again
                ThreadUtil.getQueueHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "received box network time out action");
                        if (!mDownloadManager.hasDownloadRemaining()) {
                            alertTimeout(true);
                        }
                    }
                }, WAITING_TIME);
            }
            else if (BoxConstants.ACTION_TRY_DISCONNECT_BOX.equals(intent.getAction())) {
                // An instance with pending downloads answers the probe with can=false. An idle
                // instance stays silent, so the true value set by sendTryDisBoxAction survives.
                // The service also receives its own probe, because it registers for this action.
                if (mDownloadManager.hasDownloadRemaining()) {
                    Intent ci = new Intent();
                    ci.setAction(BoxConstants.ACTION_CAN_DISCONNECT_BOX);
                    ci.putExtra("can", false);
                    sendBroadcast(ci);
                }
            }
            else if (BoxConstants.ACTION_CAN_DISCONNECT_BOX.equals(intent.getAction())) {
                // A reply without the extra counts as true.
                boolean can = intent.getBooleanExtra("can", true);
                DownloadService.sCanDisBox = can;
            }
            
        }
    };
    /**
     * message handler callback
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            /**
             * message when the downloading models come
             */
            case ADD_MODELS:                            
                String content = (String) msg.obj;
                
                // parse and get the model obj 
                G398DownloadModel models = new G398DownloadModel();
                // The batch is dropped when its model list is empty or its category contains
                // "box_"; otherwise each item is checked against the truncate version below.
                models.instance(content);
                
                // check if the model is empty, or the model belongs to the label of "box_", if so, ignore it
                if (!Utils.isEmpty(models.mModels) && !models.mCategory.contains("box_")) {
                    // The truncate version only ever grows: a nonzero batch mTruncate replaces the
                    // stored value only when it is larger. Items with mVersion not above it are
                    // skipped. Example: stored 3, batch mTruncate 5 gives a new value of 5; an
                    // item with mVersion 5 is then ignored and one with mVersion 6 is processed.
                    long truncateVersion = DownloadSharedHelper.getTruncateVersion(DownloadService.this);
                    if (0 != models.mTruncate && truncateVersion < models.mTruncate) {
                        DownloadSharedHelper.saveTruncateVersion(DownloadService.this, models.mTruncate);
                        truncateVersion = models.mTruncate;
                    }
                    // The event listener reads and replaces entries in mRequests too, so the whole
                    // batch is processed under this lock.
                    synchronized (mRequests) {
                        for (DownloadItemModel model : models.mModels) {
                            if(truncateVersion < model.mVersion) {
                                // only received models whose download url suits to the connection now,
                                // that is it's a normal download url and now connect to the router, or it's a box downloading type ,
                                // and it's connecting to the box now
                                if (BoxUtils.isBoxDownloadUrl(model.mUrl) || !mBoxManager.isConnectToBox()) {
                                    // Lookup order is the in-memory map first, then
                                    // DownloadManager by URL, and only if both miss is a new
                                    // request built from the model.
                                    DownloadRequest request = mRequests.get(model.mUrl);
                                    boolean requestExist = false;
                                    if (request != null) {
                                        requestExist = true;
                                    }
                                    else {
                                        // the request may be known to the download manager but missing in memory
                                        request = mDownloadManager.getDownloadRequestByUrl(model.mUrl);
                                        if (request != null) {
                                            requestExist = true;
                                        } else {
                                            request = new DownloadRequest(model, null, model.mDownloadType, model.mFileType);
                                        }
                                    }
    
                                    // For a known request: if the database marks it downloaded,
                                    // only its res_tag is updated. Otherwise only a policy-type
                                    // request is restarted through startDownloadRequest(request,
                                    // false), and other types are left untouched.
                                    if (true == requestExist) {
                                        // if this request has been downloaded, ignore it
                                        if (mDownloadDBOperator.getDownloadStatus(request.getModel().mDbId)) {
                                            // modify the tag of the downloaded request, if an resource updates its text
                                            String where = "res_url"
                                    		            + "=?";
                                            // The record is matched on the request's actual
                                            // download URL, not on model.mUrl.
                                            String[] whereArgs = new String[] { request.getActualDownloadURL()};
                                            ContentValues cvs = new ContentValues();
                                            cvs.put("res_tag", model.mTag);
                                            mDownloadDBOperator.updateTaskRecord(where, whereArgs, cvs);
                                            
                                        } else {
                                            switch (request.getRequestType()) {
                                            case DownloadItemModel.DOWNLOAD_TYPE_POLICY:
                                                // restart this task
                                                mDownloadManager.startDownloadRequest(request, false);
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        // A new request is routed by download type. Immediate
                                        // requests start at once. Policy and confirm requests go
                                        // through createTask, whose STATE_TASK_CREATE event later
                                        // reaches startDownload. Any other type gets no task but
                                        // is still stored below.
                                        switch (model.mDownloadType) {
                                        case DownloadItemModel.DOWNLOAD_TYPE_IMM:
                                            mDownloadManager.startImmediateTask(request);
                                            break;
                                        case DownloadItemModel.DOWNLOAD_TYPE_POLICY:
                                        case DownloadItemModel.DOWNLOAD_TYPE_CONFIRM:
                                            mDownloadManager.createTask(request);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                    
                                    // Stored under model.mUrl for every accepted item, known or
                                    // new, so the map always holds the latest request object for
                                    // that URL.
                                    mRequests.put(model.mUrl, request);
                                } else {
                                    Log.d(TAG, "Not box download url: " + model.mUrl + " and now connect to BOX: " 
                                                  + BoxUtils.getWifiSSID(getApplicationContext()) + ". Will ignore this item");
                                }
                            }
                        }
                    }
                }
                break;
            case NEW_DOWNLOADED:
                // Posted by handleDownloaded for file types that are neither on the app path nor
                // on the unzip path. The finished broadcast carries the stored file path and the
                // actual URL.
                DownloadRequest request = (DownloadRequest) msg.obj;
                
                // construct intent
                String path = request.getStoredFilePath();
                Intent di = new Intent();
                di.setAction(DownloadConstants.getDownloadFinishedAction());
                di.putExtra("path", path);
                di.putExtra("url",request.getActualDownloadURL());
                
                sendBroadcast(di);
                
                break;
            }
            
            // Returning true tells Handler the message is consumed, so Handler.handleMessage is
            // not called as well.
            return true;
        }
    };
    
    /**
     * download event listener
     */
    private DownloadEventListener mDownloadEventListener = new DownloadEventListener() {

        /**
         * handle the download event 
         */
        @Override
        public void onReceiveDownloadEvent(final DownloadRequest request, final int action, final int result) {
            if (DEBUG) {
                Log.d(TAG, "received onReceiveDownloadEvent: " + request.toString()
                           + " action: " + action + " result:" + result);

            }

            synchronized (mRequests) {
                // A tracked request is replaced by the object in this event, so later lookups see
                // its current state, and then the event is dispatched below. An untracked request
                // is never dispatched below: create and recover events start tracking it, a
                // finished event is handled at once, and all other events are ignored.
                if (mRequests.containsKey(request.getActualDownloadURL())) {
                    mRequests.put(request.getActualDownloadURL(), request);
                } else {
                    // a request not managed here is only tracked, or handled when finished
                    switch (action) {
                        // Tracking starts here, so the next event for this URL takes the managed
                        // path below.
                        case DownloadManager.STATE_TASK_CREATE:
                        case DownloadManager.STATE_TASK_RECOVER:
                            mRequests.put(request.getActualDownloadURL(), request);
                            break;
                        // For an untracked finished request, types 0 and 10 get FLAG_NO_CLEAR and
                        // every other type gets FLAG_AUTO_CANCEL. Unlike the managed path, there
                        // is no ticker gate, no file-type 99 replacement and no release.
                        case DownloadManager.STATE_TASK_FINISHED: {
                            int fileType = FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath());
                            int flag = Notification.FLAG_AUTO_CANCEL;
                            switch (fileType) {
                            case 0:
                            case 10:
                                flag = Notification.FLAG_NO_CLEAR;
                                break;
                            default:
                                break;
                            }
                            handleDownloaded(request, fileType, flag);
                            break;
                        }
                        default:
                            if (DEBUG) {
                                Log.d(TAG, "this request is not managed by the syncadapter: "
                                        + request.toString());
                            }
                            break;
                    }
                    return;
                }
                
                switch (action) {
                    case DownloadManager.STATE_TASK_CREATE: {
                        switch (result) {
                            // Result 0 starts the request through startDownload and queries the
                            // votes for its content item.
                            case 0: {
                                startDownload(request, action, result);
                                
                                handleContentVotes(request);
                                break;
                            }
                            // Result 4 gets one delayed retry 500 ms later on the handler thread.
                            // The retry passes result 4 to startDownload, so an immediate-type
                            // request also calls startTask there. Without a network the request is
                            // released instead.
                            case 4:
                            	//if the concurrent count reached to the max count, then request 
                            	//the download half a second later
                            	mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
											startDownload(request, action, result);
										} else {
											releaseDownload(request);
										}
									}
								}, 500);
                            	break;
                            // Any other creation result drops the request from tracking.
                            default:
                                releaseDownload(request);
                                break;
                        }
                        
                        break;
                    }
                    // Start, run and resume share one path. It can fire many times per download,
                    // and each time the progress listener is registered again for this app's own
                    // upgrade package.
                    case DownloadManager.STATE_TASK_START:
                    case DownloadManager.STATE_TASK_RUN:
                    case DownloadManager.STATE_TASK_RESUME: {
                        // app downloads get the upgrade notification
                        int fileType = FileHelper.getFileType(getApplicationContext(), request.getActualDownloadURL());
                        // The type is taken from the download URL here, while the finished case
                        // uses the stored file path.
                        switch (fileType) {
                        case 0:
                        case 10:
                            handleAppStartDownload(request);
                            break;
                        default:
                            break;
                        }
                        
                        break;
                    }
                    // promptStr only serves as a gate: the listed types reach handleDownloaded,
                    // and an unlisted type is only released. Example: type 1 gets the video ticker
                    // and FLAG_AUTO_CANCEL; type 10 gets the app ticker and FLAG_NO_CLEAR.
                    case DownloadManager.STATE_TASK_FINISHED: {                   
                        int fileType = FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath());
                        int promptStr = 0;
                        int flag = Notification.FLAG_AUTO_CANCEL;
                        switch (fileType) {
                        case 0:
                        case 10:
                            promptStr = R.string.download_app_ticker;
                            flag = Notification.FLAG_NO_CLEAR;
                            break;
                        case 1:
                            promptStr = R.string.download_video_ticker;
                            break;
                        case 2:
                            promptStr = R.string.download_audio_ticker;
                            break;
                        case 3:
                            promptStr = R.string.download_img_ticker;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                        case 99:
                            promptStr = R.string.download_other_ticker;
                            break;
                        default:
                            break;
                        }
                        
                        // A request typed 99 takes on the detected type before handleDownloaded,
                        // so handleUnzipFiles sends the detected value in its "type" extra.
                        if (99 == request.getFileType()) {
                            request.setFiletype(fileType);
                        }
                        
                        if (promptStr != 0) {
                            handleDownloaded(request, fileType, flag);
                        }  
                        
                        // Runs whether or not the type was handled, so every managed finished
                        // request leaves mRequests and loses its progress listener.
                        releaseDownload(request);
                        break;
                    }
                    case DownloadManager.STATE_TASK_STOP: {
                        switch (result) {
                            // With a network, result 5 passes back through startDownload. Without
                            // one, the request is dropped.
                            case 5: {
                                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                                    startDownload(request, action, result);
                                } else {
                                    releaseDownload(request);
                                }
                                
                                break;
                            }
                            // With a network, result 6 creates the task again, which comes back as
                            // a new STATE_TASK_CREATE event. Without one, the request is dropped.
                            case 6: {
                                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                                    mDownloadManager.createTask(request);
                                } else {
                                    releaseDownload(request);
                                }
                                
                                break;
                            }
                            // Any other stop result leaves the request tracked with nothing
                            // started.
                            default:
                            
                                break;
                        }
                        
                        break;
                    }
                    case DownloadManager.STATE_TASK_DESTROY: {
                        releaseDownload(request);
                        
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * listener to receive the app download progress info
     */
    private DownloadProgressListener mAppDownloadProgressListener = new DownloadProgressListener() {

        @Override
        public void updateProgress(
                DownloadRequest request, 
                long bytesTotal,
                long bytesCompleted, 
                long speed, 
                long remainTimes) {
            // The byte counts passed in are unused; handleAppDownloadProgress reads totals
            // straight from the request.
            handleAppDownloadProgress(request);
        }
        
    };
    
    // notification small icon
    private Bitmap icon;
    
    private AppUpNtfHandler mAppUpNtfHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService and broadcasts.
        return null;
    }
    
    @Override
    public void onCreate() {     
        super.onCreate();
        
        if (DEBUG) {
            Log.d(TAG, TAG + " onCreate");
        }
    }
    
    @Override
    public void onDestroy() {
        // Everything released here is created in onStartCommand. The receiver is unregistered
        // first, so no new ADD_MODELS message arrives after the pending ones are removed and the
        // looper quits.
        unregisterReceiver(mReceiver);
        
        // clear all pending messages
        mHandler.removeMessages(ADD_MODELS);
        mHandler = null;
        mLooper.quit();
        
        // destroy box manager
        mBoxManager.destory();
        
        // destroy download manager 
        mDownloadManager.destoryManager(getApplicationContext());
        
        // The check keeps a bitmap that was already recycled from being recycled again.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        
        super.onDestroy();
    }
    
    private BoxManager mBoxManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // get download manager
        mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());
        // All of onStartCommand runs on every start command. Only initHandler guards against
        // repeating its work.
        mDownloadManager.addDownloadEventListener(mDownloadEventListener);
        
        // get document database operator
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(getApplicationContext());
               
        // init handler
        initHandler();
        
        // register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadConstants.getDownloadServiceAction());
        filter.addAction(BoxConstants.getActionBoxNwTimeout());
        filter.addAction(BoxConstants.ACTION_TRY_DISCONNECT_BOX);
        filter.addAction(BoxConstants.ACTION_CAN_DISCONNECT_BOX);
        registerReceiver(mReceiver, filter);
        
        mBoxManager = BoxManager.getInstance(getApplicationContext());
        
        // build notification small icon
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mAppUpNtfHandler = AppUpNtfHandler.getInstance(getApplicationContext(), icon);
        
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return START_STICKY;
    }

    /** 
     * init handler
     */
    private void initHandler() {
        // Makes repeated start commands reuse the first thread and handler.
        if (mHandler != null) {
            return;
        }
        // One background-priority thread serializes all ADD_MODELS and NEW_DOWNLOADED work.
        HandlerThread thread = new HandlerThread(TAG, 
                                                 android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, mCallback);
    }
       
    /**
     * Handle downloaded resources
     * Send resource download action
     * <br />The callee will receive the intent of DownloadConstants.getResourceDownloadAction()
     * with the following params: 
     * <br />'path' means the json file path;
     * <br />'ver' is the resource's version
     * <br />'url' the resource's url
     */
    private void handleResourceDownloaded(DownloadRequest request) {
        // Unzipping is blocking file I/O, so it runs on a new thread. All errors are caught and
        // logged only when DEBUG is set, and no broadcast is sent on failure.
        final DownloadRequest dr = request;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                List<String> paths = null;
                try {
                    String path = dr.getStoredFilePath();
                    paths = ZipUtils.unZipFiles(path, DirConstants.DEFAULT_BUSINESS_RES_DIR);
                    
                    int version = dr.getModel().mVersion;
                    
                    // The broadcast is sent only when json1.txt is among the unzipped paths. The
                    // check is an exact string match on the joined directory path, so the unzip
                    // helper has to report paths in this same form.
                    if (paths.contains(DirConstants.DEFAULT_BUSINESS_RES_DIR + "json1.txt")) {
                        Intent intent = new Intent();
                        intent.setAction(DownloadConstants.getResourceDownloadAction());
                        intent.putExtra("path", DirConstants.DEFAULT_BUSINESS_RES_DIR + "json1.txt");
                        intent.putExtra("ver", version);
                        intent.putExtra("url", dr.getActualDownloadURL());
                        sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    if (DEBUG) {
                        Log.e(TAG, "failed to unzip the resource pkg", e);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, "failed to unzip the resource pkg", e);
                    }
                }
            }
        }).start();
    }
    
    /**
     * start handle the immediate downloading app
     * @param request request
     */
    private void handleAppStartDownload(DownloadRequest request) {
        String desc = request.getModel().mDesc;
        // Acts only when the model's mDesc equals this app's package name, so other app downloads
        // get no upgrade notification or progress listener.
        if (getPackageName().equals(desc)) {
            mAppUpNtfHandler.onStart();
            mDownloadManager.addDownloadProgressListener(request, mAppDownloadProgressListener);
        }
    }

    /**
     * handle the app downloading progress  
     * @param request request
     */
    private void handleAppDownloadProgress(DownloadRequest request) {
        String desc = request.getModel().mDesc;
        if (getPackageName().equals(desc)) {
            // Progress is reported in raw bytes from the request's own counters.
            mAppUpNtfHandler.onProgress(request.getSizeTotal(), request.getByteCompleted());
        }
    }

    /**
     * app download complete, prompt to install
     * @param request request
     */
    private void handleAppDownloaded(DownloadRequest request) {
        String name = null;
		AppInfo ai;
        // If the package cannot be read, the file and its database record are deleted only when
        // the detected type is 0. A type 10 file is kept, and in both cases no notification is
        // shown.
        try {
			ai = FileHelper.getAppInfo(getApplicationContext(), 
					new File(request.getStoredFilePath()), null);
		} catch (Exception e) {
			Log.w(TAG, "this is not a valid application file: " + request.getStoredFilePath());
			// if the file is an invalid application file, delete the file and the request in database
			if(0 == FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath())){
				File file = new File(request.getStoredFilePath());
		        if (file.exists()) {
		        	file.delete();
		        }
		        
		        // delete model info
		        mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId);
			}
			return;
		}
        // A null AppInfo leaves name null, so onDone below receives a null package name.
        if (ai != null) {
            name = ai.getPackageName();
        }
        // The progress listener registered in handleAppStartDownload is removed only for this
        // app's own package.
        if (getPackageName().equals(name)) {
            mDownloadManager.removeDownloadProgressListener(request);
        }
        // Called for every readable app file, not only this app's own package.
        mAppUpNtfHandler.onDone(request.getStoredFilePath(), name);
    }

    /**
     * Handle user votes for this item
     * @param request the voted content request
     */
    private void handleContentVotes(DownloadRequest request) {
        // query the votes of this item
        final DownloadRequest rqst = request;
        
        // The vote query uses the model's item id. A managed non-resource request is queried
        // twice: once on creation result 0 and again in handleDownloaded.
        final WinProtocal387 protocal387 =
            new WinProtocal387(getApplicationContext(),
            				   request.getModel().mItemId,
            				   "1");
        // The request is sent asynchronously. On mError 0, the vote items and total are stored
        // against both the item id and the database id; otherwise only a log line is written.
        protocal387.setCallback(new WinProtocolBase.onResultCallback() {
			
			@Override
			public void onProtocolResult(int protocolType, Response response,
					String message) {
				// parse the result
				if (response.mError == 0) {
					List<VoteItem> votes = protocal387.getVoteItems();
					int total = protocal387.getTotalRecord();
					
					// add, we ignore the result
					mDownloadDBOperator.addDownloadVotes(rqst.getModel().mItemId, rqst.getModel().mDbId, votes, total);
				} else {
					Log.v(TAG, "nothing votes along with this content:" + rqst.getModel().mInfo);
				}
			}
		});
        
        // query asynchronously
        protocal387.sendRequest(true);
    }
    
    /**
     * Offer some unzip actions
     * Sends out the intent
     * @param request the zip file request
     */
    private void handleUnzipFiles(DownloadRequest request) {
        // Only broadcasts; the actual unzip is left to whoever receives the unzip action.
        final DownloadRequest dr = request;
        Intent intent = new Intent();
        intent.setAction(DownloadConstants.getUnzipPkgAction());
        intent.putExtra("path", dr.getStoredFilePath());
        intent.putExtra("ver", dr.getModel().mVersion);
        // This is the request's file type, which has already been replaced by the detected type
        // when it was 99.
        intent.putExtra("type", dr.getFileType());
        intent.putExtra("url", dr.getActualDownloadURL());
        sendBroadcast(intent);
    }
    
    /**
     * Download complete handling. For general content, send notification;
     * For resource, notify the unzip or other updating action.
     * For app, send install prompt notification.
     * @param request the download request
     * @param type  the file type
     */
    private synchronized void handleDownloaded(DownloadRequest request, int type, int flag) {
        // Synchronized on the service, so completion handling for two requests never overlaps.
        // Types 0 and 10 go to the app path, 11 and 12 to the unzip broadcast, and every other
        // type to the handler thread for the finished broadcast.
        if (RESOURCE_CATEGORY.equals(request.getModel().mCategory)) {
            // resource can be handled
            handleResourceDownloaded(request);
        } else {        
            // handle the vote issue
            handleContentVotes(request);
            
            // handle different extension filetypes
            switch (type) {
	            case 0:
	            case 10:
	                handleAppDownloaded(request);
	                break;
	            case 11:
	            case 12:
	                handleUnzipFiles(request);
	                break;
	            default:
	                mHandler.sendMessage(mHandler.obtainMessage(NEW_DOWNLOADED, request));
	            
	            	break;
            }
            
            // if current there is no other downloads, broadcast the downloads complete event
            // and disconnect the GXB
            if (mBoxManager.isConnectToBox()) {
                // Only on a box, and only when nothing is left to download, does the
                // probe-and-wait sequence start. It is the same pattern the timeout broadcast
                // uses.
                boolean hasDownloads = mDownloadManager.hasDownloadRemaining();
                if (!hasDownloads) {
                    // 发送尝试断开GXB的ACTION，并且延迟5秒等待响应
                    sendTryDisBoxAction();  
                    // The recheck after WAITING_TIME lets any ACTION_CAN_DISCONNECT_BOX reply
                    // arrive first and lets late downloads cancel the alert.
                    ThreadUtil.getQueueHandler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (!mDownloadManager.hasDownloadRemaining()) {
                                // got response: this time we can dis GXB connection
                                int type = mBoxManager.getBoxType();
                                // Invalid-group and no-network boxes always get the sync-done
                                // alert. A box with network gets the timeout alert if the box
                                // manager reports a timeout, and the sync-done alert otherwise.
                                // Other box types get nothing.
                                switch (type) {
                                    case BoxConstants.BOX_TYPE_INVALID_GROUP:
                                    case BoxConstants.BOX_TYPE_NO_NETWORK:
                                        // alert user to change GXB when download complete
                                        // no matter wifi is handy, send the alert
                                        alertSyncDone(true);           
                                        break;
                                    case BoxConstants.BOX_TYPE_HAS_NETWORK:
                                        if (mBoxManager.isTimeOut()) {
                                            // alert timeout
                                            alertTimeout(true);
                                        } else {
                                            // alert user to change GXB when download complete
                                            // no matter wifi is handy, send the alert
                                            alertSyncDone(true);
                                        }
                                    break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }, WAITING_TIME);
                }
            }
        }   
    }

    /**
     * dismiss the popup alert
     * @param message message to be showed
     * @return judge whether the alert message is shown
     */
    private boolean dismissAlert(String message) {
        // The return value tells showAlert whether to build a new dialog. If a dialog is showing
        // with the same message, the result is false. If it shows a different message, that dialog
        // is dismissed and the result is true. If none is showing, the result is true unless the
        // Wi-Fi switch progress dialog is up.
        boolean showInMsgCentre = true;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            // Throws if message is null while a dialog is showing, so callers always pass a
            // string.
            if (!message.equals(mAlertOldMessage)) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            } else {
                // if is the same type of message, ignore it
                showInMsgCentre = false;
            }            
        } else {
            // Clears a dialog that was already dismissed, so the field only ever points to a
            // showing dialog or to null.
            mAlertDialog = null;
            
            // if showing progress dialog, don't show it in messge centre
            if (mWifiSwitchProgressDialog != null && mWifiSwitchProgressDialog.isShowing()) {
                showInMsgCentre = false;
            }
        }
        
        return showInMsgCentre;
    }

    /**
     * popup an alert in this service
     * @param title title
     * @param message message
     * @param okRunnable ok button run callback
     * @param cancelRunnable cancel button run callback
     */
    private void showAlert(String title, String message, final Runnable okRunnable, final Runnable cancelRunnable) {
        if (dismissAlert(message)) {
            // The dialog is built from the application context. It can only be shown because of
            // the TYPE_SYSTEM_ALERT window type set below, which Android grants only with the
            // system-alert-window permission.
            AlertDialog.Builder alb = new AlertDialog.Builder(getApplicationContext());
            alb.setTitle(title);
            alb.setMessage(message);
            
            // Recorded before the dialog is shown, so a repeat call with the same text is
            // suppressed.
            mAlertOldMessage = message;

            if (okRunnable != null) {
                alb.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first, and the callback is posted to the UI
                        // handler rather than run inside the click.
                        dialog.dismiss();
                        ThreadUtil.getUIHandler().post(okRunnable);
                    }
                });
            }
            if (cancelRunnable != null) {
                alb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ThreadUtil.getUIHandler().post(cancelRunnable);
                    }
                });
                
            }
            mAlertDialog = alb.create();
            
            // Has to be set before show(), since a service has no activity window to attach a
            // normal dialog to.
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            
            mAlertDialog.show();
        }    
    }    

    /**
     * Handle alerts when great job done.(e.g. for alert of wifi switch)
     * @param title alert title
     * @param msg alert message
     */
    private void handleAlerts(String title, String msg) {
        // The preference defaults to true, and a true value lets the alert through; storing false
        // under this key silences every box alert.
        boolean noAlert = WinBaseShared.getBooleanShared(getApplicationContext(), "alert_box_message", true);
        if (noAlert) {
            // if app is running in frond, just show the alert dialog
            if (AppUtils.appIsRunning(getApplicationContext())) {
                
                // While the app is running, the OK button tries a nearby Wi-Fi when the box
                // manager lists one and otherwise disconnects the box. Cancel does nothing.
                showAlert(getString(R.string.alert_title),
                          msg, 
                          new Runnable() {
                            @Override
                            public void run() {
                                List<Box11305Protocol.Wifi> nearwifis = mBoxManager.getNearWifis();
                                if (nearwifis != null && !nearwifis.isEmpty()) {
                                    tryConnectOtherWifi(nearwifis);
                                } else {
                                    disBoxConnection();
                                }
                            }
                            
                        }, 
                        new Runnable() {

                            @Override
                            public void run() {
                                
                            }
                        });
            } else {
                // When the app is not running, the same message goes out as an auto-cancelling
                // notification that alerts only once.
                WinNotificationManager nm = WinNotificationManager.getInstance(getApplicationContext());
                
                // build the intent
                Intent intent = AppUtils.getAppIntent();
                
                // build the notification
                Notification ntf = nm.createNotification(
                		icon, 
                		R.drawable.ic_launcher, 
                          msg,
                          100L, 
                          getString(R.string.alert_title),
                          msg,
                          intent,
                          Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE);

                // show this notification
                if (-1 == mNotificationId) {
                    // The first call stores the id the manager assigns, and later calls post under
                    // that id so they replace the earlier notification.
                    mNotificationId = nm.showNotification(ntf);
                } else {
                    nm.showNotification(mNotificationId, ntf);
                }
            }
        }
    }

    /**
     * 尝试连接其他的WIFI
     * @param nearwifis wifi列表
     */
    protected void tryConnectOtherWifi(final List<Box11305Protocol.Wifi> nearwifis) {
        // Posted to the UI handler because it creates and shows dialogs and toasts.
        ThreadUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Switching is allowed when the last probe left sCanDisBox true or when the app is
                // running.
                if (sCanDisBox || AppUtils.appIsRunning(getApplicationContext())) {
                    final WinboxFastSwitcher switcher = new WinboxFastSwitcher(getApplicationContext(), nearwifis);
                    
                    // Assigned to the field so dismissAlert can suppress other alerts while the
                    // switch is in progress.
                    mWifiSwitchProgressDialog = new ProgressDialog(getApplicationContext());
                    mWifiSwitchProgressDialog.setTitle(getString(R.string.alert_title));
                    mWifiSwitchProgressDialog.setMessage(getString(R.string.box_switch_msg));
                    mWifiSwitchProgressDialog.setIndeterminate(true);
                    mWifiSwitchProgressDialog.setCancelable(true);
                    
                    switcher.setFastSwitchListener(new WinboxFastSwitcher.WinboxFastSwitchListener() {
                        
                        @Override
                        public void onErrorTerminated() {
                            if (mWifiSwitchProgressDialog.isShowing()) {
                                mWifiSwitchProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.box_switch_failed_msg), Toast.LENGTH_SHORT).show();
                        }
                        
                        @Override
                        public void onConnected(final Box11305Protocol.Wifi wifi) {
                            if (mWifiSwitchProgressDialog.isShowing()) {
                                mWifiSwitchProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), 
                                    String.format(getString(R.string.box_switch_ok_msg), 
                                            wifi.getSsid()), 
                                    Toast.LENGTH_SHORT).show();
                            
                            // remove the old connection
                            if (mBoxManager.getLastNwId() != -1) {
                                // The box manager's last network id is removed only after a
                                // successful switch, and only when it is not -1.
                                WifiManager wifimanger = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                if (wifimanger != null) {
                                    wifimanger.removeNetwork(mBoxManager.getLastNwId());
                                }
                            }
                        }
                    });
                    
                    mWifiSwitchProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // The switcher starts only once the dialog is actually visible.
                            switcher.start();                    
                        }
                    });
                    
                    mWifiSwitchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel calls dismiss, which fires the dismiss listener, so stop can
                            // run twice on this path.
                            mWifiSwitchProgressDialog.dismiss();
                            switcher.stop();
                        }
                    });
                    
                    mWifiSwitchProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Stops the switcher on every dismissal, including the ones made by
                            // the success and error callbacks.
                            switcher.stop();
                        }
                    });
                    
                    mWifiSwitchProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    mWifiSwitchProgressDialog.show();
                } else {
                    Log.d(TAG, "can't change box now, there are active downloading now");
                }
            }
            
        });
    }

    /**
     * disconnect from BOX, disable the BOX wifi net
     */ 
    private void disBoxConnection() {
        // Disables box Wi-Fi only when no reply to the last probe reported pending downloads.
        if (sCanDisBox) {
            BoxUtils.disableBoxWifi(getApplicationContext());
        } else {
            Log.d(TAG, "can't dis box now, there are active downloading now");
        }
    }

    /**
     * sendTryDisBoxAction
     */
    private void sendTryDisBoxAction() {
        // 如果断开GXB网络时候有下载任务，则放弃断开GXB
        sCanDisBox = true;
        // The flag is set true before the broadcast goes out. Replies arrive asynchronously, so
        // callers wait WAITING_TIME before reading the result.
        Intent intent = new Intent();
        intent.setAction(BoxConstants.ACTION_TRY_DISCONNECT_BOX);
        sendBroadcast(intent);
        
    }

    /**
     * offer alerts to the end-user
     * @param disnw true if need to disnw, else else
     */
    private void alertSyncDone(final boolean disnw) {
        ThreadUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // With disnw false, nothing is shown.
                if (disnw) {
                    String message = "";
                    int type = BoxManager.getInstance(getApplicationContext()).getBoxType();
                    
                    // A no-network box always gets a message: msg3 when the box manager lists
                    // nearby Wi-Fi, otherwise msg1 with the app name and current SSID. A box with
                    // network gets msg4 only when nearby Wi-Fi exists and otherwise no alert.
                    // Other types get no alert.
                    switch (type) {
                    case BoxConstants.BOX_TYPE_NO_NETWORK:
                        List<Box11305Protocol.Wifi> nearwifis = mBoxManager.getNearWifis();
                        //if there is no box near around, just show message the download has finished
                        if (nearwifis != null && !nearwifis.isEmpty()) {
                            message = getString(R.string.dis_box_msg3);
                        } else {
                            message = getString(R.string.dis_box_msg1, WinBase.getAppnameString(), BoxUtils.getWifiSSID(getApplicationContext()));
                        }
                        
                        break;
                    case BoxConstants.BOX_TYPE_HAS_NETWORK:
                        nearwifis = mBoxManager.getNearWifis();
                        if (nearwifis != null && !nearwifis.isEmpty()) {
                            message = getString(R.string.dis_box_msg4);
                        } else {
                            return;
                        }
                        
                        break;
                    default:
                        return;
                    }
                    
                    handleAlerts(getString(R.string.alert_title), message);
                }
            }
        });
    }

    /**
     * offer timeout alert
     * @param disNw 是否断开网络
     */
    private void alertTimeout(final boolean disNw) {
        ThreadUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (disNw) {
                    int type = BoxManager.getInstance(getApplicationContext()).getBoxType();
                    // Only a box with network gets a timeout alert: timeout_msg3 when nearby Wi-Fi
                    // exists, otherwise timeout_msg1 formatted with the current SSID.
                    switch (type) {
                    case BoxConstants.BOX_TYPE_HAS_NETWORK:
                        //if there is near wifi, handle the alerts, or show the message
                        List<Box11305Protocol.Wifi>  nearwifis = mBoxManager.getNearWifis();
                        String message;
                        if (nearwifis != null && !nearwifis.isEmpty()) {
                            message = getString(R.string.timeout_msg3);
                        } else {
                            message = String.format(getString(R.string.timeout_msg1), BoxUtils.getWifiSSID(getApplicationContext()));
                        }
                        
                        handleAlerts(getString(R.string.alert_title), message);
                        break;
                    default:
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * Delay in milliseconds between sending the try-disconnect probe and rechecking remaining
     * downloads, used by both the timeout receiver and handleDownloaded.
     */
    private static final long WAITING_TIME = 5000;
    
    /**
     * 是否合适处理等待用户确认下载的请求
     * @param request 
     */
    private void handleConfirmDownload(DownloadRequest request) {  
        // put downloadurl in bundle
        Bundle params = new Bundle();
        params.putString("url", request.getActualDownloadURL());
        
    }
    
    /**
     * 发送启动下载的消息。
     * <br />下载项分类            处理结果
     * <br />立即下载              直接开始下载
     * <br />立即下载且之前挂起      唤醒下载任务
     * <br />下载后询问            忽略这个处理
     * <br />挂起待下载            忽略这个处理
     * @param request    下载请求
     * @param action     事件请求
     * @param result     事件结果
     */
    private void startDownload(DownloadRequest request,
                               int action,
                               int result) {
        // Immediate requests call startTask only for a nonzero result, such as the 500 ms retry
        // with result 4 or the restart after stop result 5. Policy requests always call startTask.
        // Confirm requests go to handleConfirmDownload.
        switch (request.getRequestType()) {
            case DownloadItemModel.DOWNLOAD_TYPE_IMM:
                if (result != 0) {
                    mDownloadManager.startTask(request);
                }
                break;
            case DownloadItemModel.DOWNLOAD_TYPE_POLICY:
                mDownloadManager.startTask(request);
                break;
            case DownloadItemModel.DOWNLOAD_TYPE_CONFIRM:         
                handleConfirmDownload(request);
                break;
            default:
            	break;
        }        
    }
    
    /**
     * Release this download request
     * @param request
     */
    private void releaseDownload(DownloadRequest request) {
        // Locked because the handler thread and the event listener both use the map. A request
        // whose map key is model.mUrl stays in the map if its actual download URL differs.
        synchronized (mRequests) {
            mRequests.remove(request.getActualDownloadURL());
        }
        // Runs outside the lock, for every release, including requests that never had a progress
        // listener.
        mDownloadManager.removeDownloadProgressListener(request);
    }

}
