/*
 * Keeps one process-wide download manager on top of GeneralDownloadManager. Callers create, start,
 * stop or delete DownloadRequest objects by URL, and the base class reports each step back through
 * the on* hooks overridden here. Each hook sets the request's state and keeps the in-memory list
 * mDownloadRequests in step: requests are added on create and recover and removed on destroy and
 * finish. The hooks also start or stop the thumbnail task of the request. State events and
 * progress go to registered listeners on new threads, and every state event except the thumbnail
 * one is also written to the request's database record through mDbId.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.stat.WinStatUtils;

public class DownloadManager extends
		GeneralDownloadManager<DownloadRequest>
{
	private static final String TAG = DownloadManager.class
			.getSimpleName();

	/**
	 * Application context, used for broadcasts, shared preferences, tags, statistics and alarms;
	 * it is set after initReceivers has already run in the constructor.
	 */
	private Context mContext;

	/**
	 * Requests the manager currently tracks: added by onCreate (on success) and onRecover, removed
	 * by onDestroy and onFinish. Every access synchronizes on the list itself.
	 */
	private final List<DownloadRequest> mDownloadRequests = new LinkedList<DownloadRequest>();

	private final List<DownloadEventListener> mDownloadEventListeners = new LinkedList<DownloadEventListener>();

	/**
	 * Keyed by the request's actual download URL, not by the model URL, so a listener only hears
	 * about the request whose actual URL matched when it was added.
	 */
	private final Map<String, List<DownloadProgressListener>> mDownloadProgressListeners = new HashMap<String, List<DownloadProgressListener>>();

	private final ThumbnailDownloadCallback mThumbnailDownloadCallback;

	/**
	 * One thumbnail task per actual download URL; an entry stays after a stop so it can be
	 * restarted, and is removed only on destroy or when every thumbnail succeeded.
	 */
	private final Map<String, DownloadImageTask> mThumbnailsTasks;

	private static DownloadManager sDownloadManager;

	private final DownloadReceiver mReceiver;

	/**
	 * The receiver is registered on the given context here, so destoryManager must later be called
	 * with the same context to unregister it.
	 */
	private DownloadManager(Context context)
	{
		super(context);
		mThumbnailsTasks = new HashMap<String, DownloadImageTask>();
		mThumbnailDownloadCallback = new ThumbnailDownloadCallback();
		mReceiver = new DownloadReceiver();
		initReceivers(context);
		mContext = context.getApplicationContext();
	}

	/**
	 * Lazily builds the single instance under the class lock and runs recoverTasks once, right
	 * after construction, so recovered requests come back through onRecover before the first
	 * caller gets the manager.
	 */
	public static synchronized DownloadManager getDownLoadManager(Context ctx)
	{
		if (sDownloadManager == null)
		{
			sDownloadManager = new DownloadManager(ctx.getApplicationContext());
			sDownloadManager.recoverTasks();
		}

		return sDownloadManager;
	}

	/**
	 * Returns true only when the listener was newly added; null and duplicate listeners are
	 * ignored.
	 */
	public boolean addDownloadEventListener(DownloadEventListener listener)
	{
		boolean ret = false;

		if (listener != null)
		{
			synchronized (mDownloadEventListeners)
			{
				if (!mDownloadEventListeners.contains(listener))
				{
					mDownloadEventListeners.add(listener);
					ret = true;
				}
			}
		}

		return ret;
	}

	public boolean removeDownloadEventListener(DownloadEventListener listener)
	{
		boolean ret = false;

		if (listener != null)
		{
			synchronized (mDownloadEventListeners)
			{
				if (mDownloadEventListeners.contains(listener))
				{
					mDownloadEventListeners.remove(listener);
					ret = true;
				}
			}
		}

		return ret;
	}

	//发出下载监听事件，在另一个线程中启动
	private void PostDownloadEvent(final DownloadRequest downloadRequest, final int action, final int result)
	{
		// Each event gets its own thread, so listeners are never called on the caller's thread;
		// the listener lock serializes deliveries, but this code sets no order between the
		// threads.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mDownloadEventListeners)
				{
					// Thumbnail events are not task states, so they skip the database state update
					// that every other action gets through the model's mDbId.
					if (STATE_TASK_GET_THUMBNAIL != action)
					{
						boolean res = mDownloadDBOps.updateTaskRecordState(downloadRequest.getModel().mDbId, action);
						Log.d(TAG, "update state " + action + " for: " + downloadRequest.getModel().mReplace + " " + res);
					}

					for (DownloadEventListener eventListener : mDownloadEventListeners)
					{
						eventListener.onReceiveDownloadEvent(downloadRequest, action, result);
					}
				}
			}
		}).start();
	}

	/**
	 * Listeners are grouped under the request's actual download URL; the first listener for a URL
	 * creates its list. Returns false for null arguments or a listener already in the list.
	 */
	public boolean addDownloadProgressListener(DownloadRequest serviceRequest,
	        DownloadProgressListener progressListener)
	{
		boolean ret = false;

		if (serviceRequest != null && progressListener != null)
		{
			synchronized (mDownloadProgressListeners)
			{
				if (mDownloadProgressListeners.containsKey(serviceRequest.getActualDownloadURL()))
				{
					List<DownloadProgressListener> list = mDownloadProgressListeners.get(serviceRequest.getActualDownloadURL());

					if (!list.contains(progressListener))
					{
						list.add(progressListener);
						ret = true;
					}
				}
				else {
					List<DownloadProgressListener> list = new ArrayList<DownloadProgressListener>();
					list.add(progressListener);
					mDownloadProgressListeners.put(serviceRequest.getActualDownloadURL(), list);

					ret = true;
				}
			}
		}

		return ret;
	}
	public void removeAllDownloadProgressListener()
	{
		synchronized (mDownloadProgressListeners)
		{
			mDownloadProgressListeners.clear();
		}
	}

	/**
	 * Drops every progress listener of the request's actual download URL at once, unlike the
	 * two-argument overload.
	 */
	public void removeDownloadProgressListener(DownloadRequest serviceRequest)
	{
		synchronized (mDownloadProgressListeners)
		{
			mDownloadProgressListeners.remove(serviceRequest.getActualDownloadURL());
		}
	}

	/**
	 * Removes only this listener of the request's actual download URL; the URL's other listeners stay.
	 */
	public boolean removeDownloadProgressListener(DownloadRequest serviceRequest,
	        DownloadProgressListener progressListener)
	{
		boolean ret = false;

		if (serviceRequest != null && progressListener != null)
		{
			synchronized (mDownloadProgressListeners)
			{
				List<DownloadProgressListener> list = mDownloadProgressListeners.get(serviceRequest.getActualDownloadURL());

				if (list != null && list.remove(progressListener))
				{
					// An emptied list is removed so that containsKey in PostDownloadProgress stays
					// false for URLs with no listeners.
					if (list.isEmpty())
					{
						mDownloadProgressListeners.remove(serviceRequest.getActualDownloadURL());
					}
					ret = true;
				}
			}
		}

		return ret;
	}
	/**
	 * Like PostDownloadEvent, each progress update runs on a new thread and holds the listener map
	 * lock while it calls the listeners of the request's actual download URL.
	 */
	private void PostDownloadProgress(final DownloadRequest downloadRequest, final long total,
			final long completed, final long avgSpeed, final long remainTimes)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mDownloadProgressListeners)
				{
					if (mDownloadProgressListeners.containsKey(downloadRequest.getActualDownloadURL()))
					{
						List<DownloadProgressListener> list = mDownloadProgressListeners.get(downloadRequest.getActualDownloadURL());

						Iterator<DownloadProgressListener> it = list.iterator();

						while(it.hasNext())
						{
							DownloadProgressListener listener = it.next();

							listener.updateProgress(downloadRequest, total, completed, avgSpeed, remainTimes);
						}
					}
				}
			}

		}).start();
	}

	/**
	 * Matches the model URL (mUrl), not the actual download URL that getObj uses. When no tracked
	 * request matches, the first database row whose res_url equals the URL is mapped into a
	 * request, and that request is returned without being added to mDownloadRequests.
	 */
	public DownloadRequest getDownloadRequestByUrl(String url) {

		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (rqst.getModel().mUrl.equals(url)) {
					return rqst;
				}
			}
		}

		String selection = "res_url=?";
		String[] selectionArgs = { url };
		Cursor c = mDownloadDBOps.getDownloadBySelection(selection,
				selectionArgs);
		DownloadRequest request = null;

		if (c != null) {
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				request = mDownloadDBOps.mappingToRequest(c);
			}
			c.close();
		}

		return request;
	}

	/**
	 *
	 * @param request
	 * @param isImmediately 立即下载
	 */
	public void startDownloadRequest(DownloadRequest request, boolean isImmediately) {
		// Created, stopped and recovered requests are started, while started, running and paused
		// ones are resumed. The force variants are used when isImmediately is true; a request
		// already in STATE_TASK_RESUME, or in any other state, is left alone.
		switch (request.getState())
		{
		case STATE_TASK_CREATE:
		{
			if (isImmediately)
			{
				forceStartTask(request);
			}
			else
			{
				startTask(request);
			}
		}
			break;

		case STATE_TASK_START:
		case STATE_TASK_RUN:
		case STATE_TASK_PAUSE:
		{
			if (isImmediately)
			{
				forceResumeTask(request);
			}
			else
			{
				resumeTask(request);
			}
		}
			break;

		case STATE_TASK_STOP:
		case STATE_TASK_RECOVER:
        {
            if (isImmediately)
            {
                forceStartTask(request);
            }
            else
            {
                startTask(request);
            }
        }
            break;

		default:
			break;
		}
	}

	/**
	 * Holds the list lock for the whole loop, so the start calls run while the lock is held.
	 */
	public void startAllDownloadTasks(boolean isImmediately) {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				startDownloadRequest(rqst, isImmediately);
			}
		}
	}

	/**
	 * Only requests that are started, running, paused or resuming are stopped; other states are
	 * left unchanged.
	 */
	public void stopDownloadRequest(DownloadRequest request) {
		switch (request.getState())
		{
			case STATE_TASK_START:
			case STATE_TASK_RUN:
			case STATE_TASK_PAUSE:
			case STATE_TASK_RESUME:
			{
				stopTask(request);
			}
			break;

			default:
			break;
		}
	}

	public void stopAllDownloadTasks() {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				stopDownloadRequest(rqst);
			}
		}
	}

	/**
	 * Requests whose type is DOWNLOAD_TYPE_IMM are skipped. Unlike startDownloadRequest, recovered
	 * requests are not started here and the non-forced start and resume are always used.
	 */
	public void startAllNoImmTasks() {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (DownloadItemModel.DOWNLOAD_TYPE_IMM != rqst
						.getRequestType()) {
					switch (rqst.getState()) {
					case STATE_TASK_CREATE:
					case STATE_TASK_STOP:
						startTask(rqst);
						break;

					case STATE_TASK_START:
					case STATE_TASK_RUN:
					case STATE_TASK_PAUSE:
						resumeTask(rqst);
						break;
					default:
					break;
					}
				}
			}
		}

	}

	public void stopAllNoImmTasks() {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (DownloadItemModel.DOWNLOAD_TYPE_IMM != rqst
						.getRequestType()) {
					switch (rqst.getState()) {
					case STATE_TASK_START:
					case STATE_TASK_RUN:
					case STATE_TASK_PAUSE:
					case STATE_TASK_RESUME:
						stopTask(rqst);
						break;

					default:
					break;
					}
				}
			}
		}
	}

	/**
	 * Acts only on requests whose model network type is wifi and whose request type equals
	 * reqType. Paused requests are not stopped here, unlike in stopAllNoImmTasks.
	 */
	public void stopWifiDownloadTasks(int reqType) {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (DownloadItemModel.NETWORK_TYPE_WIFI == rqst.getModel().mNw) {
					// 停止该类下的该模式的wifi任务
					if (reqType == rqst.getRequestType()) {
						switch (rqst.getState()) {
						case STATE_TASK_START:
						case STATE_TASK_RUN:
							stopTask(rqst);
							break;

						case STATE_TASK_RESUME:
							stopTask(rqst);
							break;

						default:
						break;
						}
					}
				}
			}
		}
	}

	/**
	 * Starts wifi-only requests of type reqType that are in STATE_TASK_NO, STATE_TASK_CREATE or
	 * STATE_TASK_STOP; every other state is skipped.
	 */
	public void startWifiDownloadTasks(int reqType) {
		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (DownloadItemModel.NETWORK_TYPE_WIFI == rqst.getModel().mNw) {
					if (reqType == rqst.getRequestType()) {
						switch (rqst.getState()) {
						case STATE_TASK_NO:
						case STATE_TASK_CREATE:
							startTask(rqst);
							break;

						case STATE_TASK_STOP:
							startTask(rqst);
							break;

						default:
						break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a new list copied under the lock, so callers can iterate it without holding
	 * mDownloadRequests; the request objects themselves are shared.
	 */
	public List<DownloadRequest> getAllDownloadRequest()
	{
		List<DownloadRequest> list = new LinkedList<DownloadRequest>();

		synchronized (mDownloadRequests)
		{
			for (DownloadRequest rqst : mDownloadRequests)
			{
				list.add(rqst);
			}
		}

		return list;
	}

	/**
	 * The request may come from the database lookup in getDownloadRequestByUrl; destroyTask then
	 * leads to onDestroy, which deletes the stored file.
	 */
	public void deleteDownloadItem(String url) {

		DownloadRequest req = getDownloadRequestByUrl(url);

		if (req != null) {
			destroyTask(req);
		}
	}

	/**
	 * Counts a request as downloading when it is running, started or resuming; paused requests are
	 * not included.
	 */
	public List<DownloadRequest> getDownloadingTask() {
		List<DownloadRequest> list = new LinkedList<DownloadRequest>();

		synchronized (mDownloadRequests) {
			for (DownloadRequest rqst : mDownloadRequests) {
				if (STATE_TASK_RUN == rqst
						.getState()
						|| STATE_TASK_START == rqst
								.getState()
						|| STATE_TASK_RESUME == rqst
								.getState())
					list.add(rqst);
			}
		}

		return list;
	}
	public List<String> getTaskThumbnails(long id, String url)
	{
		return mDownloadDBOps.getDownloadItemThumbnails(id, url);
	}

	/**
	 * The context must be the one the receiver was registered on in the constructor, which for the
	 * singleton is the application context.
	 */
	public void destoryManager(Context context)
	{
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * The lookup and createTask run under the list lock, so a second call with the same URL can
	 * find the first request once it is tracked. The new request joins mDownloadRequests only in
	 * onCreate, and only when the result is STATE_ERR_OK.
	 */
	public DownloadRequest createConfirmedTask(String url, int fileType, String path)
	{
		DownloadRequest rqst;

		synchronized (mDownloadRequests)
		{
			rqst = getDownloadRequestByUrl(url);

			if (null == rqst)
			{
				DownloadItemModel m = new DownloadItemModel();
				m.mFileType = fileType;
				m.mUrl = url;
				rqst = new DownloadRequest(m, path,
						DownloadItemModel.DOWNLOAD_TYPE_CONFIRM, fileType);
				createTask(rqst);
			}
		}

		return rqst;
	}

	/**
	 * The request's own type decides the rest: onCreate calls startTask only for DOWNLOAD_TYPE_IMM
	 * requests.
	 */
	void startImmediateTask(DownloadRequest request)
	{
		createTask(request);
	}

	public DownloadRequest startImmediateTask(String url, int fileType, String path)
	{
		return startImmediateTask(url, fileType, path, null);
	}

	/**
	 * A new request has its model type set to DOWNLOAD_TYPE_IMM, so onCreate starts it as soon as
	 * creation succeeds.
	 */
	public DownloadRequest startImmediateTask(String url, int fileType, String path, String name)
	{
		DownloadRequest rqst;

		synchronized (mDownloadRequests)
		{
			rqst = getDownloadRequestByUrl(url);

			if (null == rqst)
			{
				DownloadItemModel m = new DownloadItemModel();
				m.mDownloadType = DownloadItemModel.DOWNLOAD_TYPE_IMM;
				m.mFileType = fileType;
				m.mUrl = url;
				rqst = new DownloadRequest(m, path, DownloadItemModel.DOWNLOAD_TYPE_IMM, fileType, name);

				createTask(rqst);
			}
			else
			{
				// An existing request is started now whatever its current state, past its policy
				// (a wifi-only upgrade queued by the sync), as startDownloadRequest does when immediate.
				forceStartTask(rqst);
			}
		}

		return rqst;
	}

	/**
	 * Registers for connectivity changes, the wifi pick action and the box status action on the
	 * given context.
	 */
	private void initReceivers(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		filter.addAction(BoxConstants.getActionBoxStatus());

		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * Restarts the task of each stored key whose request can still be found through
	 * getDownloadRequestByUrl; keys with no request are left in the map.
	 */
	public void restartAllThumbnailsDownload()
	{
		synchronized (mThumbnailsTasks) {
			if (!mThumbnailsTasks.isEmpty()) {

				Set<String> keys = mThumbnailsTasks.keySet();
				Iterator<String> rqsts = keys.iterator();

				while (rqsts.hasNext()) {
					String str = rqsts.next();
					DownloadRequest rqst = getDownloadRequestByUrl(str);
					if (rqst != null)
					{
						startThumbnailDownload(rqst);
					}

				}
			}
		}
	}

	/**
	 * Does nothing when the model has no thumbnails. Otherwise an existing task for the URL is
	 * reused and started again, and a new task is created only for an unseen URL.
	 */
	private void startThumbnailDownload(DownloadRequest rqst) {
		DownloadItemModel m = rqst.getModel();

		if (m.mThumbnails.size() > 0) {
			synchronized (mThumbnailsTasks) {
				DownloadImageTask task = mThumbnailsTasks.get(rqst
						.getActualDownloadURL());
				if (task == null) {
					task = new DownloadImageTask(rqst.getActualDownloadURL(),
							m.mThumbnails, mDownloadDBOps);
					task.setListener(mThumbnailDownloadCallback);
					mThumbnailsTasks.put(rqst.getActualDownloadURL(), task);
				}
				task.start();
			}
		}
	}

	/**
	 * The task stays in the map after stopping so that a later startThumbnailDownload reuses it.
	 */
	private void stopThumbnailDownload(DownloadRequest rqst) {
		synchronized (mThumbnailsTasks) {
			DownloadImageTask task = mThumbnailsTasks.get(rqst.getActualDownloadURL());
			if (task != null) {
				task.stop();
			}
		}
	}


	private void destroyThumbnailDownload(DownloadRequest rqst)
	{
		if (mThumbnailsTasks != null)
		{
			synchronized (mThumbnailsTasks)
			{
				DownloadImageTask task = mThumbnailsTasks.get(rqst
						.getActualDownloadURL());
				if (task != null) {
					task.stop();
					mThumbnailsTasks.remove(rqst.getActualDownloadURL());
				}
			}
		}
	}

	private class ThumbnailDownloadCallback implements
			IThumbnailDownloadTaskCallback
	{
		@Override
		public void notify(String actualDownloadUrl, int total, int completed)
		{
			// Thumbnails count as failed only when some were expected and fewer completed: total 3
			// with completed 2 fails, while total 3 with 3 completed, or total 0, succeeds.
			boolean failed = (total != 0 && completed != total);

			// The request is first looked up among tracked requests by actual URL, then by model
			// URL through getDownloadRequestByUrl, which can also reach the database.
			DownloadRequest rqst = getObj(actualDownloadUrl);
			if (rqst == null)
			{
				rqst = getDownloadRequestByUrl(actualDownloadUrl);
			}

			if (rqst != null)
			{
				// Result 5 is posted for success and 0 for failure; the thumbnail event skips the
				// database state update in PostDownloadEvent.
				int res = failed ? 0 : 5;

				PostDownloadEvent(rqst,
						STATE_TASK_GET_THUMBNAIL, res);

				//只有都成功时，才删除缩略图队列
				if (!failed)
				{
					destroyThumbnailDownload(rqst);
				}
			}
		}
	}

	/**
	 * The tag is always handled. The new-download broadcast and the version update happen only
	 * when isStart is true, which is the case on creation but not on finish.
	 */
	private void handleNewDownload(DownloadRequest request,boolean isStart)
	{
		TagHandler.getInstance(mContext).handleNewTag(request.getModel().mItemId, request.getModel().mTag);

		if(isStart)
		{
			Intent intent = new Intent();
			intent.setAction(DownloadConstants.getNewDownloadAction());
			intent.putExtra("path", request.getStoredFilePath());
			mContext.sendBroadcast(intent);

			// 保存下载元素版本号
			int version = request.getModel().mVersion;
			int old = DownloadSharedHelper.getDownloadVersion(mContext);

			// The stored version only grows: with 3 stored, a model version of 5 saves 5, while a
			// version of 2 keeps 3.
			if (version > old)
			{
				DownloadSharedHelper.saveDownloadVersion(mContext, version);
			}
		}
	}

	@Override
    protected String getResURL(DownloadRequest obj)
    {
        return obj.getActualDownloadURL();
    }

    @Override
    protected String getMd5(DownloadRequest obj)
    {
        return obj.getModel().mMd5;
    }

    @Override
    protected void setResURL(DownloadRequest obj, String url)
    {
    	if (obj != null) {
			obj.setActualDownloadURL(url);
		}
    }

    /**
     * Searches only tracked requests and compares actual download URLs; returns null when none
     * matches.
     */
    @Override
    protected DownloadRequest getObj(String url)
    {
    	synchronized (mDownloadRequests)
    	{
    		for (DownloadRequest obj : mDownloadRequests)
    		{
    			if (obj.getActualDownloadURL().equals(url))
    			{
    				return obj;
    			}
    		}
    	}

    	return null;
    }

    @Override
    protected String getStoragePath(DownloadRequest obj)
    {
        return obj.getStoredFilePath();
    }

    @Override
    protected List<DownloadRequest> getRecoverObjs()
    {
        return mDownloadDBOps.recoverAllRequest();
    }

    @Override
    protected void onCreate(DownloadRequest obj, int result)
    {
    	super.onCreate(obj, result);

    	Log.d(TAG, "DownloadManager onCreate + " + result);

        // On success the path and total size come from the base class task for this request.
        // Failed creation marks the request STATE_TASK_NO, and it is never added to the list.
        if (result == STATE_ERR_OK)
        {
        	obj.setStoredFilePath(getTask(obj).getPath());
        	obj.setSizeTotal(getTask(obj).getTotal());

        	obj.setState(STATE_TASK_CREATE);

        	synchronized (mDownloadRequests)
            {
        		mDownloadRequests.add(obj);
            }

        	startThumbnailDownload(obj);

        	//立即下载
        	if (obj.getRequestType() == DownloadItemModel.DOWNLOAD_TYPE_IMM)
        	{
        		startTask(obj);
        	}
        	handleNewDownload(obj, true);
        }
        else
        {
        	obj.setState(STATE_TASK_NO);
        }

        // Posted for both success and failure, with the base result passed through to listeners.
        PostDownloadEvent(obj,
				STATE_TASK_CREATE, result);
    }

    @Override
    protected void onStart(DownloadRequest obj, int result)
    {
    	super.onStart(obj, result);

    	Log.d(TAG, "DownloadManager onStart + " + result);

    	// The state becomes STATE_TASK_START even when result is an error; only the thumbnail
    	// start depends on success.
    	if (result == STATE_ERR_OK)
    	{
    		startThumbnailDownload(obj);
    	}

    	obj.setState(STATE_TASK_START);

    	PostDownloadEvent(obj,
				STATE_TASK_START, result);
    }

    @Override
    protected void onPause(DownloadRequest obj, int result)
    {
    	super.onPause(obj, result);

    	Log.d(TAG, "DownloadManager onPause + " + result);

    	// As in onStart, the state and event follow whatever the result is, and only the thumbnail
    	// stop is conditional.
    	if (result == STATE_ERR_OK)
    	{
    		stopThumbnailDownload(obj);
    	}

        obj.setState(STATE_TASK_PAUSE);

        PostDownloadEvent(obj,
				STATE_TASK_PAUSE, result);
    }

    @Override
    protected void onResume(DownloadRequest obj, int result)
    {
    	super.onResume(obj, result);

    	Log.d(TAG, "DownloadManager onResume + " + result);

    	// Thumbnails resume only on success; the state still changes to STATE_TASK_RESUME.
    	if (result == STATE_ERR_OK)
    	{
    		startThumbnailDownload(obj);
    	}

    	obj.setState(STATE_TASK_RESUME);

    	PostDownloadEvent(obj,
				STATE_TASK_RESUME, result);
    }

    @Override
    protected void onStop(DownloadRequest obj, int result)
    {
    	super.onStop(obj, result);

    	Log.d(TAG, "DownloadManager onStop + " + result);

        // Thumbnails are stopped only on success, but the task stays in the map so it can be
        // restarted later.
        if (result == STATE_ERR_OK)
        {
        	stopThumbnailDownload(obj);
        }

        obj.setState(STATE_TASK_STOP);

        PostDownloadEvent(obj,
				STATE_TASK_STOP, result);
    }

    @Override
    protected void onDestroy(DownloadRequest obj, int result)
    {
    	super.onDestroy(obj, result);

    	Log.d(TAG, "DownloadManager onDestroy + " + result);

        // The thumbnail task is removed entirely here, and the stored file is deleted while the
        // request leaves the list.
        obj.setState(STATE_TASK_DESTROY);

        destroyThumbnailDownload(obj);
        //删除存储文件
        synchronized (mDownloadRequests)
        {
        	mDownloadRequests.remove(obj);
        	File tmpFile = new File(obj.getStoredFilePath());
			tmpFile.delete();
        }

        PostDownloadEvent(obj,
				STATE_TASK_DESTROY, result);
    }

    @Override
    protected void onFinish(DownloadRequest obj, int result)
    {
    	super.onFinish(obj, result);

    	Log.d(TAG, "DownloadManager onFinish + " + result);

    	boolean fire = true;

    	// A request that was never created or has already finished does not repeat
    	// handleNewDownload at the end of this method.
    	if (obj.getState() == STATE_TASK_NO ||
    			STATE_TASK_FINISHED == obj.getState())
        {
    		fire = false;
        }
    	obj.setState(STATE_TASK_FINISHED);

    	String replace = obj.getModel().mReplace;

		 String path = obj.getStoredFilePath();
		 String str = replace;
		 // Renames the file to the replace name only when both share the final extension: path
		 // /d/x.tmp.apk gives .apk, so a replace of game.apk renames it to /d/game.apk. The rename
		 // must stay inside the same directory, and the new path is then saved to res_dst.
		 if (replace != null && replace.endsWith(path.substring(path.lastIndexOf("."))))
		 {
			 File file = new File(path);
			 String fPath = file.getParent();
			 File nfile = new File(fPath,str);
			 if(isInsideDir(fPath, nfile) && true==file.renameTo(nfile)){

				 path = nfile.getPath();
				 obj.setStoredFilePath(path);

				//修改存储的文件路径
				ContentValues cvs = new ContentValues();
				cvs.put("res_dst", path);
				String where = "res_url=?";
				String[] args = { obj.getActualDownloadURL() };

				mDownloadDBOps.updateTaskRecord(where, args, cvs);
			 }
		 }

		 // Requests in the resource category send no download statistic; the others report the
		 // replace name when it is set, or else the stored path.
		 if(!"resource".equals(obj.getModel().mCategory)){
			 //增加文件下载数据到统计服务
			 String name = path;
			 if (replace!=null){
			 	name=replace;
			 }
			 WinStatUtils.AddFileDownloadedEvent(mContext,name);
		 }

        // Marks the bytes as complete and stops tracking the request; later lookups by URL fall
        // back to the database.
        obj.setByteCompleted(obj.getSizeTotal());
        synchronized (mDownloadRequests)
        {
        	mDownloadRequests.remove(obj);
        }

        //通过downloadid来赋值
        obj.getModel().mDbId = mDownloadDBOps.getDownloadId(obj.getActualDownloadURL());
        PostDownloadEvent(obj,
				STATE_TASK_FINISHED, result);

		//停止定时下载提醒
		if (obj.getModel().mActive != 0) {
			DownloadAlarmManager.stopDownloadAlarm(mContext, DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), true, false);
		}

		//停止时段下载提醒
		if (obj.getModel().mStart != -1 && obj.getModel().mEnd != -1) {
			DownloadAlarmManager.stopDownloadAlarm(mContext,DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), true, true);
			DownloadAlarmManager.stopDownloadAlarm(mContext,DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), false, true);
		}

        // Thumbnails are started once more after finishing, so thumbnails that are still missing
        // keep downloading.
        startThumbnailDownload(obj);

        if (fire) {
            handleNewDownload(obj, false);
        }
    }

    @Override
    protected void onRecover(DownloadRequest obj, int result)
    {
    	super.onRecover(obj, result);

    	Log.d(TAG, "DownloadManager onRecover + " + result);

        // The state and event are posted before the request is added to the list. The request is
        // tracked even when recovery failed.
        obj.setStoredFilePath(getTask(obj).getPath());

        obj.setState(STATE_TASK_RECOVER);

        PostDownloadEvent(obj,
				STATE_TASK_RECOVER, result);

        synchronized (mDownloadRequests)
        {
            mDownloadRequests.add(obj);
        }

    	if (result == STATE_ERR_OK)
    	{
    		startThumbnailDownload(obj);

    		// Recovered immediate and policy requests start again by themselves; other types wait
    		// for a caller.
    		switch (obj.getModel().mDownloadType)
        	{
        		case DownloadItemModel.DOWNLOAD_TYPE_IMM:
        		case DownloadItemModel.DOWNLOAD_TYPE_POLICY:
        		{
        			startTask(obj);
        		}
        		break;

        		default:
        		break;
        	}
    	}
    }

    @Override
    protected void onProgress(DownloadRequest obj, int result, long total,
            long completed, int avgSpeed, int remainTimes)
    {
    	super.onProgress(obj, result, total, completed, avgSpeed, remainTimes);

        // Only successful progress updates the request and reaches the progress listeners; errors
        // are passed to the base class and nothing else.
        if (result == STATE_ERR_OK)
        {
            obj.setSizeTotal(total);
            obj.setByteCompleted(completed);
            obj.setSpeed(avgSpeed);
            obj.setRemainTimes(remainTimes);

            PostDownloadProgress(obj, total, completed, avgSpeed, remainTimes);
        }
    }

    @Override
    protected DownloadPolicy getPolicy(DownloadRequest obj)
    {
        // Builds a new policy from the model's type, active flag, time window and network type on
        // every call.
        DownloadPolicy policy = new DownloadPolicy();

        policy.mDownloadType = obj.getModel().mDownloadType;
        policy.mActive = obj.getModel().mActive;
        policy.mStart = obj.getModel().mStart;
        policy.mEnd = obj.getModel().mEnd;
        policy.mNetworkType = obj.getModel().mNw;

        return policy;
    }

    @Override
    protected long createTaskRecord(DownloadRequest obj, String path, int total)
    {
        // Keeps the new record id in the model, because later state updates and events find the
        // record through mDbId.
        long id = mDownloadDBOps.createTaskRecord(obj.getModel(), path, total);
        obj.getModel().mDbId = id;
        return id;
    }

    @Override
    protected FileStat getFileStat(DownloadRequest obj, int total) {
        FileStat exist = FileStat.NOT_EXIST;
        File file;

        String sPath = obj.getStoredFilePath();
        file = new File(sPath);
        // With a total of 1000 bytes, a file of 1000 bytes is EXACTLY_SAME, and one of 400 bytes
        // is EXIST.
        if (file.exists()) {
            if (file.length() == total)
                exist = FileStat.EXACTLY_SAME;
            else
                exist = FileStat.EXIST;
        } else {

            // If the stored file is missing, a file with the replace name in the same directory
            // counts instead, and the request's stored path is switched to it as a side effect.
            if (obj.getModel().mReplace != null) {
                String rPath = file.getParent();
                File file1 = new File(rPath,obj.getModel().mReplace);
                if (isInsideDir(rPath, file1) && file1.exists()) {

                    obj.setStoredFilePath(file1.getPath());

                    if (file1.length()==total) {
                        exist = FileStat.EXACTLY_SAME;
                    }
                    else {
                        exist = FileStat.EXIST;
                    }
                }
            }

        }
        return exist;

    }

    @Override
    protected void updateRecord(Long id, DownloadRequest obj)
    {

        // Writes the whole model back to the row with this id, then writes each thumbnail for the
        // same id.
        String where = "_id=" + id;

        obj.getModel().mDbId = id;

        mDownloadDBOps.updateTaskRecord(where, null, mDownloadDBOps.mapptingToContentValues(obj.getModel()));

        if (obj.getModel().mThumbnails.size() > 0)
        {
            for (String str : obj.getModel().mThumbnails)
            {
                mDownloadDBOps.updateThumbnails(id, str);
            }
        }
    }


    @Override
	protected void deleteRecord(DownloadRequest obj){
    	// Without a replace name there is nothing to match, so no file or record is deleted.
    	if(TextUtils.isEmpty(obj.getModel().mReplace))return ;
    	Cursor c = null;
    	try {

			String selection = "res_replace=?";
			String[] selectionArgs = {obj.getModel().mReplace};
			c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
			if (c != null && c.getCount() > 0) {

				// Every row that shares the replace name loses its unzip directory, its stored
				// file and then its record. Any exception is logged and the cursor is still
				// closed.
				while (c.moveToNext()) {
					String str  = c.getString(c.getColumnIndex("res_unzip_dir"));
					if(str!=null){
						deleteFile(new File(str));
					}

					 str  = c.getString(c.getColumnIndex("res_dst"));
					if(str!=null){
						deleteFile(new File(str));
					}

					long id = c.getLong(c.getColumnIndex("_id"));
					mDownloadDBOps.deleteTaskRecord(id);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "deleteRecord error: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
    }

	/**
	 * Compares canonical paths, so names like ../x are resolved before the check. A separator is
	 * appended to the base, so /sdcard/dl2/a is not counted inside /sdcard/dl. A path that cannot
	 * be resolved counts as outside.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir == null ? "." : dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes depth-first, emptying each directory before deleting it, because File.delete removes
	 * only empty directories.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {

				File[] files = file.listFiles();

				for (File f : files) {
					if (f.isDirectory()) {
						deleteFile(f);
					} else{
						f.delete();
					}
				}
				file.delete();
			} else {
				file.delete();
			}
		}
	}

    @Override
    protected int getTotalSize(DownloadRequest obj)
    {
        // The expected size comes from the model, as given when the request was created.
        return obj.getModel().mSize;
    }

}
