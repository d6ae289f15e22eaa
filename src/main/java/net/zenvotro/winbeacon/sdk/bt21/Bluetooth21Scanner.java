/*
 * Runs repeated Bluetooth classic discovery, keeps a list of matching devices and tells listeners
 * when one is found, seen again or lost. start registers a broadcast receiver and a timeout
 * thread, then begins discovery; each finished discovery asks the handler to restart it, either at
 * once or after a delay that doubles while nothing is found. The receiver adds to the shared
 * device list and the timeout thread prunes it, both under a lock on that list. stop undoes start
 * and clears the list.
 */
package net.zenvotro.winbeacon.sdk.bt21;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbeacon.sdk.BluetoothHelper;
import net.zenvotro.winbeacon.sdk.ble.BluetoothNotSupportException;

public class Bluetooth21Scanner  {
	public final static  long BLE_CHECK_INTERVAL     = 40*1000;
	public final static  long BLE_RESTART_INTERVAL   = 20*1000;
	protected  long            mTimeout              = BLE_CHECK_INTERVAL;
	protected  long            mRestartInterval      = BLE_RESTART_INTERVAL;
	/**
	 * Delay used for the next queued restart; reset to mRestartInterval on activity and doubled by
	 * the receiver while the phone is idle.
	 */
	protected  long            mIncreaseRestartInterval = BLE_RESTART_INTERVAL;
	protected boolean          isStopped;
	/**
	 * For two hours after start, a finished discovery always restarts at once, with no back-off.
	 */
	public final static long   INCREASE_VALID_INTERVAL =  2 * 60 * 60 * 1000;
	public final static int    RESTART_SCAN_ACTION = 1;
	private long               mStartupStamp;
	/**
	 * Matching devices seen since the last doRestart; zero at discovery end is what can trigger
	 * back-off.
	 */
	private int                mFoundDevices = 0;
	public final static String TAG = Bluetooth21Scanner.class.getName();
	
	protected Context                 mContext;
	protected BluetoothAdapter		  mBluetoothAdapter;

	private    List<Bluetooth21DeviceInfo> mBT21Devices = new ArrayList<Bluetooth21DeviceInfo>();
	private    List<Bluetooth21ScanListener> mBT21ScanListeners = new ArrayList<Bluetooth21ScanListener>();
	
	public static boolean isPlatformSupported() {
		return true;
	}
	
	/**
	 * Throws BluetoothNotSupportException when there is no default adapter, so mBluetoothAdapter
	 * is non-null afterwards.
	 */
	public Bluetooth21Scanner(Context context) throws Exception {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			throw new BluetoothNotSupportException();
		}
	}
	
	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}
	
	public void start() {
		if (mBluetoothAdapter != null) {
			// Starts the two-hour window of immediate restarts.
			mStartupStamp = SystemClock.elapsedRealtime();
			isStopped = false;
			IntentFilter intent = new IntentFilter();     
			intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intent.addAction(BluetoothDevice.ACTION_FOUND);
	        mContext.registerReceiver(mBluetoothScanBroadcastReceiver, intent);    
	        
	        mBluetooth21TimeoutCheckThread = new Bluetooth21TimeoutCheckThread();
	        mBluetooth21TimeoutCheckThread.safeStart();
	        
	        // Any discovery already running is cancelled so doRestart starts a fresh one instead
	        // of only rescheduling.
	        mBluetoothAdapter.cancelDiscovery();
			doRestart();
		}
	}
	
	/**
	 * Starts discovery unless one is running, then queues one restart message after
	 * mIncreaseRestartInterval, replacing any pending one, so a scan still follows if no finish
	 * broadcast arrives. Returns false when stopped or when startDiscovery fails, and then nothing
	 * is queued.
	 */
	public boolean doRestart() {
		boolean res = false;
		if (!isStopped) {
			try {
				// Blocks the calling thread, often the handler's, for 100 ms before starting.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFoundDevices = 0;
			if (!mBluetoothAdapter.isDiscovering()) {
				Log.d(TAG, "setBT21ScanInterval 8888" + mBluetoothAdapter);
				if(!mBluetoothAdapter.startDiscovery()) {
					return res;
				}
			} 
			this.mHanlder.removeMessages(RESTART_SCAN_ACTION);
			Log.d(TAG, "do restart!!! next delay in" + mIncreaseRestartInterval/1000 + "s");
			this.mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, mIncreaseRestartInterval);
			res=true;
			
		}
		return res;
	}
	
	/**
	 * Setting isStopped first makes any restart message still delivered do nothing. The device
	 * list is cleared without onLost calls.
	 */
	public void stop() {
		if (mBluetoothAdapter != null) {
			isStopped = true;
			synchronized (mBT21Devices) {
				mBT21Devices.clear();
			}
			mHanlder.removeMessages(RESTART_SCAN_ACTION);
			mBluetoothAdapter.cancelDiscovery();
			// unregisterReceiver throws if the receiver is not registered, such as when stop runs
			// twice; the error is only logged.
			try {
				mContext.unregisterReceiver(mBluetoothScanBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// safeStop waits until the thread has ended, so no timeout-driven onLost runs after
			// stop returns.
			if (this.mBluetooth21TimeoutCheckThread != null) {
				this.mBluetooth21TimeoutCheckThread.safeStop();
				this.mBluetooth21TimeoutCheckThread = null;
			}
		}
	}

	/**
	 * A listener already present (by equals) is not added twice; removing an absent one does
	 * nothing.
	 */
	public void addScanListener(Bluetooth21ScanListener listener) {
		synchronized (mBT21ScanListeners) {
			if (!mBT21ScanListeners.contains(listener)) {
				mBT21ScanListeners.add(listener);
			}
		}
	}

	public void removeScanListener(Bluetooth21ScanListener listener) {
		synchronized (mBT21ScanListeners) {
			mBT21ScanListeners.remove(listener);
		}
	}

	private void onDiscovery(BluetoothDevice btDevice,BluetoothClass btClass, String btName, short btRssi) {
		if (BluetoothHelper.isWinBeaconByBT21Device(btDevice)) {
			mFoundDevices++;
			Log.d(TAG, "mac=" + btDevice.getAddress() + " name=" + btName +" rssi=" + (int)btRssi);
			Bluetooth21DeviceInfo info = new Bluetooth21DeviceInfo();
			info.setBtClass(btClass);
			info.setBtDevice(btDevice);
			info.setBtName(btName);
			// Positive readings are shifted into the negative range: 200 becomes -55. Zero and
			// negative values, including the Short.MIN_VALUE default, stay as they are.
			if (btRssi > 0) {
				info.setBtRssi((short)(btRssi - 255));
			} else {
				info.setBtRssi(btRssi);
			}
			
			info.setBtLifeTime(SystemClock.elapsedRealtime());

			// contains and remove match by device only, so an old entry for the same device is
			// swapped for the new one at the list end and listeners get both. Listener callbacks
			// run while this lock is held.
			synchronized (mBT21Devices) {
				if (!mBT21Devices.contains(info)) {
					mBT21Devices.add(info);
					onFound(info);
				} else {
					Bluetooth21DeviceInfo hisInfo = getExistedBleDeviceInfo(mBT21Devices, info);
					mBT21Devices.remove(info);
					mBT21Devices.add(info);
					onChanged(hisInfo, info);
				}
			}
		}
	}
	
	/**
	 * Returns the first entry equal to info, meaning the same device, or null.
	 */
	public Bluetooth21DeviceInfo getExistedBleDeviceInfo(List<Bluetooth21DeviceInfo> bleDevices,Bluetooth21DeviceInfo info) {
		Bluetooth21DeviceInfo res=null;
		for (Bluetooth21DeviceInfo bt21DInfo : bleDevices) {
			if (bt21DInfo.equals(info)) {
				res = bt21DInfo;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Callbacks run on the caller's thread, the receiver's thread for found and changed or the
	 * timeout thread for lost, under the listener lock.
	 */
	protected void onFound(Bluetooth21DeviceInfo info) {
		Log.d(TAG, " onFound " + info.toString());
		synchronized (mBT21ScanListeners) {
			for (Bluetooth21ScanListener listener : mBT21ScanListeners) {
				listener.onFound(info);
 			}
		}
	}

	protected void onLost(Bluetooth21DeviceInfo info) {
		Log.d(TAG, " onLost " + info.toString());
		synchronized (mBT21ScanListeners) {
			for (Bluetooth21ScanListener listener : mBT21ScanListeners) {
				listener.onLost(info);
 			}
		}
	}

	protected void onChanged(Bluetooth21DeviceInfo infoOld, Bluetooth21DeviceInfo infoNew) {
		Log.d(TAG, " onChanged  old=" + infoOld.toString() + " new=" + infoNew.toString());
		synchronized (mBT21ScanListeners) {
			for (Bluetooth21ScanListener listener : mBT21ScanListeners) {
				listener.onChanged(infoOld, infoNew);
 			}
		}
	}
	
	/**
	 * Returns the live list itself, which the receiver and the timeout thread change under its own
	 * lock, so callers iterating it need that lock too.
	 */
	public List<Bluetooth21DeviceInfo> getBT21Devices() {
		return mBT21Devices;
	}
	
	/**
	 * Created with the scanner, so it uses the Looper of the constructing thread; restart messages
	 * and their doRestart calls run there.
	 */
	Handler mHanlder = new MyHandler(this);
	
	public static class MyHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the scanner reachable.
		 */
		WeakReference<Bluetooth21Scanner> mRef;
		MyHandler(Bluetooth21Scanner ref) {
			mRef = new WeakReference<Bluetooth21Scanner>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTART_SCAN_ACTION:
				mRef.get().doRestart();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the base restart delay, raises mTimeout to at least three intervals (a 30 s interval
	 * makes it 90 s, above the 40 s default), resets the back-off and restarts at once. mTimeout
	 * is never lowered here.
	 */
	public void setScanInterval(long interval) {
		this.mRestartInterval = interval;
		
		if (mTimeout < this.mRestartInterval*3) {
			mTimeout = this.mRestartInterval*3;
		}
		
		mIncreaseRestartInterval = mRestartInterval;

		doRestart();
	}
	
	public long getScanInterval() {
		return this.mRestartInterval;
	}
	
	Bluetooth21TimeoutCheckThread mBluetooth21TimeoutCheckThread;
	
	/**
	 * Every mTimeout ms, drops devices not seen for more than mTimeout, so a device is lost
	 * between one and two timeouts after its last sighting.
	 */
	public class Bluetooth21TimeoutCheckThread extends Thread {	
		AtomicBoolean isRunning = new AtomicBoolean();
		public void safeStart() {
			isRunning.set(true);
			this.start();
		}
		
		public void safeStop() {
			isRunning.set(false);
			this.interrupt();
			// Waits in 1 ms steps until run returns; the interrupt breaks its sleep so run exits
			// through the catch.
			while (this.isAlive()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void run() {
			Set<Bluetooth21DeviceInfo> timeoutDevices = new HashSet<Bluetooth21DeviceInfo>();
			while (isRunning.get()) {
				long now = SystemClock.elapsedRealtime();
				
				timeoutDevices.clear();
				
				// Expired entries are collected under the lock, reported outside it, then removed,
				// so onLost listeners do not hold the list lock.
				synchronized (mBT21Devices) {
					for (Bluetooth21DeviceInfo info : mBT21Devices) {
						if (info.getBtLifeTime()+mTimeout < now) {
							timeoutDevices.add(info);
						}
					}
				}
				
				for (Bluetooth21DeviceInfo info: timeoutDevices) {
					onLost(info);
				}
				
				synchronized (mBT21Devices) {
					mBT21Devices.removeAll(timeoutDevices);
				}
				
				try {
					// mTimeout is read on each pass, so a change from setScanInterval takes effect
					// after the current sleep.
					Thread.sleep(mTimeout);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	BroadcastReceiver   mBluetoothScanBroadcastReceiver = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) { 
        	String action = intent.getAction();
        	 if (action != null) {         		
        		 if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
        			 //do nothing
        		 } else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
        			 // Something was found this round, so restart at once with the base delay.
        			 if (mFoundDevices != 0) {
        				 mIncreaseRestartInterval = mRestartInterval;
        				 mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, 0);
        			 } else {
        				 if (mStartupStamp + INCREASE_VALID_INTERVAL > SystemClock.elapsedRealtime()) {
        					 mIncreaseRestartInterval = mRestartInterval;
        					 mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, 0);
        				 } else {
        					 // Past the two-hour window with nothing found: if the screen is off
        					 // or the app is not running, restart after the current delay, then
        					 // double it while it is under 30 minutes. From 20 s that gives 40,
        					 // 80, up to 1280 s, then 2560 s, where doubling stops.
        					 PowerManager pm = (PowerManager)mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        					 if (!pm.isScreenOn()) {
        						mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, mIncreaseRestartInterval);
        						if (mIncreaseRestartInterval < 30 * 60 * 1000) {
        							mIncreaseRestartInterval *= 2;
        						}
        					 } else {
        						 if (!AppUtils.appIsRunning(mContext)) {
        							 mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, mIncreaseRestartInterval);
        							 if (mIncreaseRestartInterval < 30 * 60 * 1000) {
        								 mIncreaseRestartInterval *= 2;
        							 }
        						 } else {
        							 // Screen on and app running: restart at once with the
        							 // back-off reset.
        							 mIncreaseRestartInterval = mRestartInterval;
        							 mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, 0);
        						 }
        					 }	 
        				 }
        			 }
        		 } else if(action.equals(BluetoothDevice.ACTION_FOUND)) {
        			 BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        			 BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
        			 // A missing RSSI extra gives Short.MIN_VALUE, which onDiscovery stores
        			 // unchanged.
        			 short btRSSI = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
        			 onDiscovery(btDevice, btClass, btDevice.getName(), btRSSI);
        		 }
        	 }
        }  
	};  
}
