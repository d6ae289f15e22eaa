/*
 * Runs as a sticky background service that watches attendance beacons and tells the user when they
 * enter or leave the work area. Beacon found and lost callbacks are posted to a Handler. There the
 * attendance manager counts the matching beacons in the current list: a change from zero to some
 * records an enter, and a change from some to zero records an exit. Bluetooth state broadcasts
 * start and stop scanning. Screen, battery, minute-tick and fast-scan broadcasts move the
 * classic-Bluetooth scan interval between the info center's minimum and maximum. onCreate wires
 * the managers and receivers, and onStartCommand then acts on the start or stop action.
 */
package net.zenvotro.winbeacon.attendance;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.Calendar;

import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.BluetoothHelper;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconListener;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

public class BeaconAttendanceService extends Service {
	
	private final static String TAG = BeaconAttendanceService.class.getSimpleName();
	
	IndoorNaviInfoCenter mInfoCenter;
	NaviHelper mNaviHelper;
	BeaconAttendanceManager mBeaconAttendanceManager;
	WinBeaconManager mWinBeaconManager;
	Handler mHandler;
	/**
	 * Large notification icon, assigned at the end of onCreate after the try block, so it is set
	 * even when setup fails.
	 */
	Bitmap icon;
	
	/**
	 * Only onFound and onLost act. Both post to mHandler, so the attendance state is read and
	 * changed on the thread that ran onCreate.
	 */
	WinBeaconListener mBeaconsListener = new WinBeaconListener() {

        @Override
        public void onNearestChanged(WinBeacon leave, WinBeacon enter) {
        }

        @Override
        public void onLost(WinBeacon beacon) {
        	mHandler.post(new Runnable() {

				@Override
				public void run() {
					// filterBeacons returns how many matching beacons are among those currently
					// seen. Losing one of three leaves 2, so no exit is recorded; the exit fires
					// only when the count reaches 0 while the state is entered.
					int size = mBeaconAttendanceManager.filterBeacons(mWinBeaconManager.getBeacons());
					if (size == 0 && mBeaconAttendanceManager.isCurrentEnter()) {
						mBeaconAttendanceManager.trackExit();
						notifyExit();
					}
				}
        	});
        }

        @Override
        public void onFound(WinBeacon beacon) {
            mHandler.post(new Runnable() {

				@Override
				public void run() {
					int size = mBeaconAttendanceManager.filterBeacons(mWinBeaconManager.getBeacons());
					// The isCurrentEnter check stops a second beacon being found from recording
					// and notifying another enter.
					if (size > 0 && !mBeaconAttendanceManager.isCurrentEnter()) {
						mBeaconAttendanceManager.trackEnter();
						notifyEnter();
					}
				}
        	});
        }

        @Override
        public void onChanged(WinBeacon leave, WinBeacon enter) {
        }
    };
	
	/**
	 * STATE_OFF stops scanning and STATE_ON restarts it. Transitional states are ignored. A
	 * missing extra defaults to STATE_OFF, which also stops scanning.
	 */
	BroadcastReceiver mBluetoothSwitherBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        stopBeaconManager();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                    	startBeaconManager();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
	};
	
	BroadcastReceiver mScanIntervalAdjustEventBroadcastReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
	
	        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
	            if (WinBeaconManager.BT_MODE_NO_BLE != mWinBeaconManager.getBtMode()) {
	                if (WinBeaconManager.BT_MODE_BOTH == mWinBeaconManager.getBtMode()) {
	                }
	            }
	        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
	            // When the screen turns on, the interval is forced to the minimum, but only in the
	            // NO_BLE or BOTH modes.
	            if (WinBeaconManager.BT_MODE_NO_BLE == mWinBeaconManager.getBtMode() || WinBeaconManager.BT_MODE_BOTH == mWinBeaconManager.getBtMode()) {
	                setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
	            }
	        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
	            // Low battery forces the maximum interval, whatever the screen state.
	            setBT21ScanInterval(mInfoCenter.getMaxScanInterval(), true);
	        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
	            // The minimum interval is restored only when the screen is on and
	            // AppUtils.appIsRunning reports true.
	            if (pm.isScreenOn() && AppUtils.appIsRunning(context)) {
	            	setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
	            }
	        } else if (Intent.ACTION_TIME_TICK.equals(action)) {
	            Calendar calendarTmp = Calendar.getInstance();
	            // Hours 7 to 22 pick the minimum interval, and only when the screen is on and the
	            // app is running. At 23:30, nowHour is 23, so the maximum is used. The call is not
	            // forced, so an unchanged value is skipped.
	            int nowHour = calendarTmp.getTime().getHours();
	            // Scan fast during the day, slow at night
	            if (nowHour > 6 && nowHour < 23) {
	                if (pm.isScreenOn() && AppUtils.appIsRunning(context)) {
	                	setBT21ScanInterval(mInfoCenter.getMinScanInterval(), false);
	                }
	            } else {
	            	setBT21ScanInterval(mInfoCenter.getMaxScanInterval(), false);
	            }
	        } else {
	            Log.d(TAG, action);
	            // The custom fast-scan action is the one registered in onCreate from the info
	            // center; it forces the minimum interval.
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
	 * Writes the interval only if it differs or force is true. With an old value of 5000, new 5000
	 * and force false, the manager is not touched; with force true, it is set again.
	 */
	private void setBT21ScanInterval(long interval, boolean force) {
        long oldInterval = mWinBeaconManager.getBT21ScanInterval();
        if (oldInterval != interval || force) {
            mWinBeaconManager.setBT21ScanInterval(interval);
        }
    }

	/**
	 * Shows a system dialog when AppUtils.appIsRunning is true; otherwise posts a notification.
	 */
	protected void notifyEnter() {
		boolean dialog = AppUtils.appIsRunning(getApplicationContext());
		if(dialog){
			showDialogActivity("你进入了工作区域");
		}
		else{
			postNotification("你进入了工作区域");
		}
	}
	
	protected void notifyExit() {
		boolean dialog = AppUtils.appIsRunning(getApplicationContext());
		if(dialog){
			showDialogActivity("你离开了工作区域");
		}
		else{
			postNotification("你离开了工作区域");
		}
	}
	
	/**
	 * Builds the dialog from the application context and gives it TYPE_SYSTEM_ALERT, because a
	 * service has no activity window to attach a dialog to.
	 */
	private void showDialogActivity(String title) {
		AlertDialog mAlertDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle("提示");
		builder.setMessage(title);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		
		mAlertDialog = builder.create();
		mAlertDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		mAlertDialog.show();
	}

	/**
	 * The title is passed twice, along with the large icon field and the info center's small icon.
	 */
	private void postNotification(String title) {
		WinNotificationManager notifMgrDialogMsg = 
				WinNotificationManager.getInstance(getApplicationContext());
        
        Notification notification = notifMgrDialogMsg.createNotification(
		        icon,
		        mInfoCenter.getNotificationIcon(),
		        title,
		        0L, 
		        "提示", 
		        title,
		        null, 
		        16,
		        3
		        );
        notifMgrDialogMsg.showNotification(notification);
		
	}

	/**
	 * The Handler is created here, so it binds to the looper of the thread calling onCreate. Any
	 * exception during setup stops the service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		mInfoCenter = IndoorNaviInfoCenter.getInstance(getApplicationContext());
		mNaviHelper = NaviHelper.getInstance(getApplicationContext());
		mHandler = new Handler();
		
		try {
			mWinBeaconManager = WinBeaconManager.getInstance(getApplicationContext());
			mBeaconAttendanceManager = 
					BeaconAttendanceManager.getInstance(getApplicationContext());
			mBeaconAttendanceManager.init();
			
			mWinBeaconManager.addScanListener(mBeaconsListener);
			// Sets timeouts for both the BLE and the classic scans from the info center.
			mWinBeaconManager.setTimeout(
						mInfoCenter.getBt40TimeoutInterval(), 
						mInfoCenter.getBt21TimeoutInterval());
			IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBluetoothSwitherBroadcastReceiver, btFilter);
			
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
	        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
	        intentFilter.addAction(Intent.ACTION_TIME_TICK);
	        // Registering the fast-scan action is what lets it reach the final else branch of the
	        // interval receiver.
	        intentFilter.addAction(mInfoCenter.getIndoorServiceFastScanAction());
	        registerReceiver(mScanIntervalAdjustEventBroadcastReceiver, intentFilter);
			
			// Asks for the attendance beacon set for the listened UUIDs; the second argument is
			// null.
			mBeaconAttendanceManager.requestAttendanceBeacons(
					mInfoCenter.getListenUUIDs(), 
					null);
			
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		
		icon = mInfoCenter.getNotificationLargeIcon();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * A null intent, such as a sticky restart, or an empty action is handled like the start
	 * action. If Bluetooth is off, it is enabled, and the resulting STATE_ON broadcast starts
	 * scanning; otherwise scanning starts at once. The stop action stops scanning and then the
	 * service. Exceptions are printed and swallowed.
	 */
	private void startIndoorNavi(Intent intent) {
	    try {
	        String action = intent != null ? intent.getAction() : null;
	        if (TextUtils.isEmpty(action)) {
	            if (!BluetoothHelper.isEnabled(getApplicationContext())) {
	                BluetoothHelper.setEnable(true);
	            } else {
	            	startBeaconManager();
	            }
	        }
	        if (mInfoCenter.getBeaconAttendanceServiceStartAction()
	                .equals(action)) {
	            if (!BluetoothHelper.isEnabled(getApplicationContext())) {
	                BluetoothHelper.setEnable(true);
	            } else {
	            	startBeaconManager();
	            }
	        } else if (mInfoCenter.getBeaconAttendanceServiceStopAction()
	                .equals(action)) {
	        	stopBeaconManager();
	            stopSelf();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * START_STICKY makes the system recreate the service after it is killed, delivering a null
	 * intent, which startIndoorNavi treats as a start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIndoorNavi(intent);
        return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Wrapped in a try because onCreate may have failed before the receivers were registered.
		try {
			unregisterReceiver(mBluetoothSwitherBroadcastReceiver);
			unregisterReceiver(mScanIntervalAdjustEventBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mWinBeaconManager != null) {
			mWinBeaconManager.removeScanListener(mBeaconsListener);
			mWinBeaconManager = null;
		}
		// Drops pending found and lost runnables so they cannot run after the managers are
		// released.
		mHandler.removeCallbacksAndMessages(null);
		if (mBeaconAttendanceManager != null) {
			mBeaconAttendanceManager.uninit();
			mBeaconAttendanceManager = null;
		}
	}

	
	/**
	 * Adds the UUIDs and forces the minimum interval before start, so scanning begins at the fast
	 * rate.
	 */
	private void startBeaconManager() {
		mWinBeaconManager.addBleListenUUIDs(mInfoCenter.getListenUUIDs());
		setBT21ScanInterval(mInfoCenter.getMinScanInterval(), true);
		mWinBeaconManager.start();
	}
	
	private void stopBeaconManager() {
		mWinBeaconManager.removeBleListenUUIDs(mInfoCenter.getListenUUIDs());
		mWinBeaconManager.stop();
	}
	
}
