/*
 * Watches beacons reported by WinBeaconManager, decides which ones to look up, fetches their
 * content and shows it as a dialog activity when the app is running or as a notification
 * otherwise. Scan callbacks pass through filterBeacon, which marks a cache entry as requesting and
 * posts a message. RequestHandler then runs requestBeacon on a private HandlerThread, using a
 * buffered device or a blocking server call. Two maps keyed by beacon hold the shared state until
 * onLost or a Bluetooth stop clears them. Two receivers follow Bluetooth state and tune the
 * classic scan interval.
 */
package net.zenvotro.winbeacon.indoornavi;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbeacon.indoornavi.model.BeaconDevice;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.indoornavi.model.WinBeaconInfoGetReqProtocol;
import net.zenvotro.winbeacon.indoornavi.model.WinBeaconInfoGetRespProtocol;
import net.zenvotro.winbeacon.sdk.BluetoothHelper;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconListener;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

public class IndoorNaviDetectService extends Service {

	private static final String TAG = IndoorNaviDetectService.class.getSimpleName();
		/**
		 * Taken from ParserManager.getReqCode() in onCreate and passed to every blockGetInfo call.
		 */
		int mReqCode;
	private NaviHelper mNaviHelper;
	IndoorNaviInfoCenter mInfoCenter;
	IndoorNaviShowManager mShowManager;
	ParserManager mParserManager;
	WinBeaconManager mWinBeaconManager;
	/**
	 * An entry means a lookup is queued or running (requesting flag) or has finished with a
	 * message. isBeaconBusyOrCompleted reads it to skip repeat lookups. Hashtable's synchronized
	 * methods matter here because requestBeacon on the request thread and the scan callbacks both
	 * use the maps.
	 */
	Map<WinBeacon, IndoorNaviDetectorInfo> mCacheInDoorNaviDetectorInfos;
	/**
	 * Beacons whose server reply had a non-zero error other than -1. filterBeacon skips them until
	 * onLost or stopBeaconManager removes them.
	 */
	Map<WinBeacon, IndoorNaviDetectorInfo> mErrorInDoorNaviDetectorInfos;
	/**
	 * Runs the blocking blockGetInfo call away from the thread that delivers scan callbacks and
	 * broadcasts.
	 */
	HandlerThread mRequestThread;
	/**
	 * 在请求线程中获取 beacon 信息
	 */
	Handler mHandler;
	private static final int OBTAIN_WINBEACON_INFO_MSG_WHAT = 1;
	/**
	 * Loaded at the end of onCreate and used as the large icon of every notification.
	 */
	private Bitmap icon;
	
	WinBeaconListener mBeaconsListener = new WinBeaconListener() {


		@Override
		public void onNearestChanged(WinBeacon oldOne, WinBeacon newOne) {
			// newOne may be null; only a non-null beacon is filtered.
			if (newOne != null)
				filterBeacon(newOne);
		}

		@Override
		public void onLost(WinBeacon beacon) {
			
			// Clearing both maps and the show manager lets a beacon that comes back be filtered
			// and requested again from scratch. Both branches of the isBle check do the same
			// removal.
			removeWinBeacon(beacon);
			if (beacon.isBle()) {
				mErrorInDoorNaviDetectorInfos.remove(beacon);
			} else {
				mErrorInDoorNaviDetectorInfos.remove(beacon);
			}
			mShowManager.remove(beacon);
		}

		@Override
		public void onFound(WinBeacon beacon) {

			filterBeacon(beacon);
		}

		@Override
		public void onChanged(WinBeacon oldOne, WinBeacon newOne) {

			filterBeacon(newOne);
		}

	};


	/**
	 * Runs on the request thread via RequestHandler. Once the cache entry is found, every exit
	 * path clears the requesting flag, so the beacon can be filtered again later. The only path
	 * that records an error is a non-zero mError other than -1.
	 */
	private void requestBeacon(WinBeacon beacon) {
		if (beacon == null) {
			return;
		}
		IndoorNaviDetectorInfo info = mCacheInDoorNaviDetectorInfos.get(beacon);
		// The entry is gone when onLost or stopBeaconManager removed it after the message was
		// queued, so the lookup is dropped.
		if (info == null) {
			return;
		}

		BeaconDevice deviceDest = mInfoCenter.getBufferedBeaconDevice(beacon);
		if (deviceDest == null) {
			Log.d(TAG, "no buffered matched device");
			// Read once into a local because onDestroy sets the field to null. A lookup that reads
			// it afterwards stops here instead of calling through null.
			ParserManager parserManager = mParserManager;
			if (parserManager == null) {
				info.setRequesting(false);
				return;
			}
			Response resp = parserManager.blockGetInfo(mReqCode, 372, mNaviHelper.getQueryUrl(),
					 getRequestJsonByBeacon(beacon));
			
			// A null response, mType 0 or mError -1 only clears the flag without recording an
			// error, so the next sighting tries again.
			if (resp == null || resp.mType == 0 || -1 == resp.mError) {
				info.setRequesting(false);
				return;
	        }

			// Any other non-zero error blocks this beacon in filterBeacon until it is lost or
			// scanning stops.
			if (resp.mError != 0) {
				info.setRequesting(false);
				mErrorInDoorNaviDetectorInfos.put(beacon, info);
				return;
			}
			
			WinBeaconInfoGetRespProtocol getResp = new WinBeaconInfoGetRespProtocol(this);
			List<BeaconDevice> beaconDevices = getResp.parseSuccessResponse(resp.mContent);
			if (beaconDevices == null || beaconDevices.isEmpty()) {
				info.setRequesting(false);
				return;
			}

			// Only the first device of the reply is used.
			deviceDest = beaconDevices.get(0);
		}

		if (deviceDest == null) {
			info.setRequesting(false);
			return;
		}

		try {
			String title = deviceDest.getTitle();
			String msg = deviceDest.getMessage();
			String bgMsg = deviceDest.getBgmessage();
			// Stored before the display check below, so a non-empty background message alone makes
			// isBeaconBusyOrCompleted treat the beacon as completed, even if nothing is shown.
			info.setBgMessage(deviceDest.getBgmessage());
			String treecode = deviceDest.getTreecode();
			String imgurl = deviceDest.getImgurl();
	
			// Content is shown only if title, image URL or treecode is non-empty. For example, a
			// reply with only a message "hi" stores no message and shows nothing, so the beacon
			// can be requested again.
			if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(imgurl) || !TextUtils.isEmpty(treecode)) {
				info.setTitle(title);
				info.setMessage(msg);
				info.setBgMessage(bgMsg);
				info.setTreecode(treecode);
				info.setImageUrl(imgurl);
				info.setInterval(deviceDest.getInterval());
				showForeground(beacon, info);
			}
		} catch (Exception e) {
			info.setRequesting(false);
			return;
		}
		

		info.setRequesting(false);
	}

	private String getRequestJsonByBeacon(WinBeacon beacon) {

		WinBeaconInfoGetReqProtocol req = new WinBeaconInfoGetReqProtocol(this, 0, beacon);

		return req.getRequestInfo();
	}

	/**
	 * Checks run in order: busy or completed, then refused, then accuracy. While the cache is
	 * empty, the stricter first threshold applies with a strict less-than; otherwise the normal
	 * threshold applies with less-or-equal. For example, with both thresholds 1.0 and an average
	 * accuracy of 1.0, a beacon is ignored while the cache is empty but requested once another
	 * entry exists.
	 */
	private void filterBeacon(WinBeacon beacon) {
		if (isBeaconBusyOrCompleted(beacon)) {
			Log.d(TAG, "isBeaconBusyOrCompleted ok ignore!");
			return;
		}
		
		if (mErrorInDoorNaviDetectorInfos.containsKey(beacon)) {
			Log.d(TAG, "mErrorInDoorNaviDetectorInfos contained ignore!");
			return;
		}
		
		if (mCacheInDoorNaviDetectorInfos.isEmpty()) {
			if (beacon.getAvgAccuracy() < mInfoCenter.getIndoorNaviFirstAccuracy())
				redirectWinbeacon(beacon);
			else
				Log.d(TAG, "INDOOR_NAVI_FIRST_ACCURACY ignore!");
			return;
		} 

		if (beacon.getAvgAccuracy() <= mInfoCenter.getIndoorNaviNormalAccuracy())
			redirectWinbeacon(beacon);
		else
			Log.d(TAG, "INDOOR_NAVI_NORMAL_ACCURACY ignore!");
	}
	
	/**
	 * Both branches remove the same key.
	 */
	private void removeWinBeacon(WinBeacon beacon) {
		if (beacon.isBle()) {
			mCacheInDoorNaviDetectorInfos.remove(beacon);
		} else {
			mCacheInDoorNaviDetectorInfos.remove(beacon);
		}
	}

	private void redirectWinbeacon(WinBeacon beacon) {
		IndoorNaviDetectorInfo info = mCacheInDoorNaviDetectorInfos.get(beacon);	
		if (info == null) {
			info = new IndoorNaviDetectorInfo();
			mCacheInDoorNaviDetectorInfos.put(beacon, info);
		}
		
		// Set before posting so that further found or changed events for this beacon are ignored
		// until requestBeacon clears the flag.
		info.setRequesting(true);
		
		Message msg = mHandler.obtainMessage(OBTAIN_WINBEACON_INFO_MSG_WHAT);
		msg.obj = beacon;
		mHandler.sendMessage(msg);
	}

	/**
	 * Busy means a lookup is in flight. Completed means a background message or message was
	 * stored. Entries stay until onLost or stopBeaconManager, so content is shown at most once per
	 * sighting.
	 */
	private boolean isBeaconBusyOrCompleted(WinBeacon beacon) {
		boolean result = false;
		IndoorNaviDetectorInfo info = mCacheInDoorNaviDetectorInfos.get(beacon);
		if (info != null) {
			if (info.isRequesting()) {
				result = true;
			} else {
				if (!TextUtils.isEmpty(info.getBgMessage()) || !TextUtils.isEmpty(info.getMessage())) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The maps must exist before the listener is registered below, since every callback uses
		// them.
		mCacheInDoorNaviDetectorInfos = new Hashtable<WinBeacon, IndoorNaviDetectorInfo>();
		mErrorInDoorNaviDetectorInfos = new Hashtable<WinBeacon, IndoorNaviDetectorInfo>();
		mShowManager = IndoorNaviShowManager.getInstance(getApplicationContext());
		mInfoCenter = IndoorNaviInfoCenter.getInstance(getApplicationContext());
		mParserManager = ParserManager.getInstance(getApplicationContext());
		mReqCode = ParserManager.getReqCode();
		mNaviHelper = NaviHelper.getInstance(getApplicationContext());
		// The thread must be started before getLooper can give the looper that the handler runs
		// on.
		mRequestThread = new HandlerThread(TAG + "_request_thread");
		mRequestThread.start();
		mHandler = new RequestHandler(mRequestThread.getLooper(), this);
		
		// A failure while registering the listener or the receivers stops the service.
		try {
			mWinBeaconManager = WinBeaconManager.getInstance(getApplicationContext());
			mWinBeaconManager.addScanListener(mBeaconsListener);
			mWinBeaconManager.setTimeout(mInfoCenter.getBt40TimeoutInterval(), mInfoCenter.getBt21TimeoutInterval());
			IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBluetoothSwitherBroadcastReceiver, intent);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_BATTERY_LOW);
			filter.addAction(Intent.ACTION_BATTERY_OKAY);
			filter.addAction(Intent.ACTION_TIME_TICK);
			// Besides the system broadcasts, the receiver also listens for the info center's
			// fast-scan action.
			filter.addAction(mInfoCenter.getIndoorServiceFastScanAction());
			registerReceiver(mScanIntervalAdjustEventBroadcastReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		icon = mInfoCenter.getNotificationLargeIcon();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private void startIndoorNavi(Intent intent) {
		
		try {
			
			// With START_STICKY, the system can restart the service with a null intent, which is
			// handled like a start.
			String action = intent != null ? intent.getAction() : null;
			// action 为空时：蓝牙未开启则开启蓝牙，已开启则启动检测
			if (TextUtils.isEmpty(action)) {
				if (!BluetoothHelper.isEnabled(getApplicationContext())) {
					// Scanning then begins from mBluetoothSwitherBroadcastReceiver once the
					// adapter reports STATE_ON.
					BluetoothHelper.setEnable(true);
				} else {
					startBeaconManager();
				}
			}
			
			// The configured start action repeats the empty-action behaviour. The stop action
			// halts scanning and the service.
			if (mInfoCenter.getIndoorServiceStartAction().equals(action)) {
				if (!BluetoothHelper.isEnabled(getApplicationContext())) {
					BluetoothHelper.setEnable(true);
				} else {
					startBeaconManager();
				}
			} else if (mInfoCenter.getIndoorServiceStopAction().equals(action)) {
				stopBeaconManager(); 
				stopSelf();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIndoorNavi(intent);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared first so that lookups reading the field afterwards stop early. quit then ends
		// the request thread's looper.
		mParserManager = null;
		mRequestThread.quit();
		
		try {
		// Both are unregistered in one try, since onCreate may have failed before registering
		// them.
		unregisterReceiver(mBluetoothSwitherBroadcastReceiver);
		unregisterReceiver(mScanIntervalAdjustEventBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mWinBeaconManager != null) {
			
			// Detaches the listener so the manager stops calling into this destroyed service.
			mWinBeaconManager.removeScanListener(mBeaconsListener);
			
			mWinBeaconManager = null;
		}
		
		
	}
	
	BroadcastReceiver mBluetoothSwitherBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra defaults to STATE_OFF and stops scanning. Transitional states
				// such as turning on or off fall through the switch without effect.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				
				switch (state) {
					// 关闭蓝牙，暂停蓝牙扫描管理
					case BluetoothAdapter.STATE_OFF:
						stopBeaconManager();
						break;
					// 开启蓝牙，启动蓝牙扫描管理
					case BluetoothAdapter.STATE_ON:
						startBeaconManager();
						break;
				}
			}
		}

	};
	
	/**
	 * Adds the listen UUIDs and sets the fastest classic interval before start, so the first scan
	 * uses both.
	 */
	private void startBeaconManager() {
		
		mWinBeaconManager.addBleListenUUIDs(mInfoCenter.getListenUUIDs());
		
		//初次开启扫描间隔为最短
		setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
		
		mWinBeaconManager.start();
	}
	
	private void stopBeaconManager() {
		
		mWinBeaconManager.removeBleListenUUIDs(mInfoCenter.getListenUUIDs());
		
		mWinBeaconManager.stop();
		
		// Emptying both maps means every beacon is filtered afresh after Bluetooth comes back.
		mCacheInDoorNaviDetectorInfos.clear();
		mErrorInDoorNaviDetectorInfos.clear();
	}
	
	private void showForeground(WinBeacon beacon, IndoorNaviDetectorInfo info) {
		
		SimpleBeaconDevice device = new SimpleBeaconDevice(beacon.getProximityUuid(), 
			beacon.getMajor(), beacon.getMinor(), beacon.getMac());
		
		if (-1 != info.getInterval()) {
			long pressedTime = mShowManager.getPressedTime(device);
			// Both sides are in seconds. With an interval of 300 and a press time of 1000, a
			// beacon at 1200 is skipped, because 1300 is greater than 1200; from 1300 onward it is
			// shown. Either value at -1 disables this wait.
			if (-1 != pressedTime && info.getInterval() + pressedTime > System.currentTimeMillis() / 1000) {
				Log.d(TAG, "interval not satisfied, ingore!!!");
				return;
			}
		}
		
		boolean runningForeground = AppUtils.appIsRunning(getApplicationContext());
		if (runningForeground) {
			showDialogActivity(beacon, info);
		} else {
			postNotification(beacon, info);
		}
	}
	
	private void showDialogActivity(WinBeacon beacon, IndoorNaviDetectorInfo info) {
		
		// The dialog activity is started only when the show manager was empty before put and holds
		// entries after it. Later beacons are only added to the show manager.
		int oldSize = mShowManager.getCount();
		
		mShowManager.put(beacon,info);
		
		if (0 == oldSize && 0 != mShowManager.getCount()) {
			Intent intent = new Intent(getApplicationContext(),
					mInfoCenter.getForegroundJumpActivity());
			intent.putExtra(
					"content_title", info.getTitle());
			intent.putExtra(
					"content_message",
					info.getMessage()); 
			intent.putExtra(
				"content_image", info.getImageUrl()); 
			intent.putExtra(
				"content_treecode", info.getTreecode());  
			intent.putExtra(
				"content_beacon", beacon);  
			
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
				// context rather than an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	private void postNotification(WinBeacon beacon, IndoorNaviDetectorInfo info) {
		WinNotificationManager notifMgr = WinNotificationManager.getInstance(getApplicationContext());
		
		// The background message is preferred, with the normal message as the fallback.
		String msg = info.getBgMessage();
		if (TextUtils.isEmpty(msg)) {
			msg = info.getMessage();
		}
		
		Notification notification = notifMgr.createNotification(
				icon, 
				mInfoCenter.getNotificationIcon(), 
				info.getTitle(), 
				0L, 
				info.getTitle(), 
				msg, 
				getJumpTreeCodeIntent(info.getTreecode(), beacon),
				Notification.FLAG_AUTO_CANCEL,
				Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				);
		notifMgr.showNotification(notification);
	}
	
	BroadcastReceiver mScanIntervalAdjustEventBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (WinBeaconManager.BT_MODE_NO_BLE != mWinBeaconManager.getBtMode() && 
					WinBeaconManager.BT_MODE_BOTH == mWinBeaconManager.getBtMode()) {
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				
				// The screen-on branch resets to the shortest interval only when the mode includes
				// classic scanning (NO_BLE or BOTH).
				if (WinBeaconManager.BT_MODE_NO_BLE == mWinBeaconManager.getBtMode() || 
					WinBeaconManager.BT_MODE_BOTH == mWinBeaconManager.getBtMode()) {
					setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
				}
			} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
				// Battery recovery restores the short interval only while the screen is on and the
				// app is running.
				if (pm.isScreenOn() && AppUtils.appIsRunning(context)) {
					setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
				}
			}else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				//电量不足，扫描间隔设为最长
				setBT21ScanInterval(mInfoCenter.getMaxScanInterval(), true);
				
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				//每一分钟按当前时段调整扫描间隔
				Calendar calender = Calendar.getInstance();
				int nowHour = calender.getTime().getHours();
				// Hours 7 through 22 use the short interval only when the screen is on and the app
				// is running; otherwise the interval is left as it is. Hours 0 through 6 and 23
				// use the long interval. For example, hour 6 gives the maximum and hour 7 can give
				// the minimum.
				if (nowHour > 6 && nowHour < 23) {
					if (pm.isScreenOn() && AppUtils.appIsRunning(context)) {
						// bRequestCri is false on the minute tick, so the manager is only called
						// when the interval actually changes.
						setBT21ScanInterval(mInfoCenter.getMinScanInterval(), false);
					}
				} else {
					setBT21ScanInterval(mInfoCenter.getMaxScanInterval(), false);
				}
				
			} else {
				Log.d(TAG, action);
				//加速扫描
				if (mInfoCenter.getIndoorServiceFastScanAction().equals(action)) {
					try {
						setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * When bRequestCri is true, the interval is set even if it is unchanged. For example, with a
	 * current interval of 5000, a request of 5000 and false, nothing is called.
	 */
	private void setBT21ScanInterval(long millisec, boolean bRequestCri) {
		long fg21ScanInterval = mWinBeaconManager.getBT21ScanInterval();
		if (fg21ScanInterval != millisec || bRequestCri) {
			mWinBeaconManager.setBT21ScanInterval(millisec);
		}
	}
	
	/**
	 * Builds the notification's target, carrying the treecode and the beacon as extras for the
	 * background jump activity.
	 */
	private Intent getJumpTreeCodeIntent(String treeCode, WinBeacon beacon) {
		Intent redirectIntent = new Intent(getApplicationContext(), 
				IndoorNaviInfoCenter.getInstance(getApplicationContext()).getBackgroundJumpActivity());
		redirectIntent.putExtra("treecode", treeCode);
		redirectIntent.putExtra("content_beacon", beacon);
		return redirectIntent;
	}
	
	/**
	 * Static and holding a weak reference, so queued messages do not keep the service alive. A
	 * message that arrives after the service is collected is dropped.
	 */
	private static class RequestHandler extends Handler {

		public WeakReference<IndoorNaviDetectService> mRef;
		
		public RequestHandler(Looper looper, IndoorNaviDetectService service) {
			super(looper);
			mRef = new WeakReference<IndoorNaviDetectService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBTAIN_WINBEACON_INFO_MSG_WHAT:
				WinBeacon beacon = (WinBeacon) msg.obj;
				IndoorNaviDetectService service = mRef.get();
				if (beacon != null && service != null) {
					service.requestBeacon(beacon);
				}
				break;
			}
		}
	}
}
