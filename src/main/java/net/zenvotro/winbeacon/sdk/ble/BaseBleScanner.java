/*
 * Runs a BLE scan, either once or repeatedly on a background thread. It keeps a list of the
 * devices seen and reports each one to registered listeners as found, changed or lost. Subclasses
 * supply startScan and stopScan and pass each scan result into processBleDeviceInfo, which adds a
 * new device or replaces its entry with a fresh timestamp. A separate timeout thread wakes every
 * mTimeout milliseconds, drops entries not seen within mTimeout and reports them as lost. Pass
 * stop the same cycle flag that start used, so it shuts down the matching scan thread or single
 * scan.
 */
package net.zenvotro.winbeacon.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseBleScanner {
	public static final String TAG = BaseBleScanner.class.getName();

	public static final boolean DEBUG = false;

	// 默认扫描超时时间为30秒
	public static final long BASE_BLE_CHECK_INTERVAL = 30000;

	// 默认扫描间隔时间为10秒
	public static final long BASE_BLE_SCAN_INTERVAL = 10000;

	/**
	 * Restarts the scan every mScanInterval milliseconds while running, and stops the scan on its
	 * own thread once the loop ends.
	 */
	public class BleCycleScanThread extends Thread {

		AtomicBoolean isRunning = new AtomicBoolean();

		/**
		 * Null means startScan is called without a service UUID filter.
		 */
		UUID[] serviceUuids = null;

		public BleCycleScanThread() {

		}

		public BleCycleScanThread(UUID[] uuids) {
			serviceUuids = uuids;
		}

		/**
		 * The flag is set before start so run's first check sees true; a Thread can be started
		 * only once, so start creates a new instance each time.
		 */
		public void safeStart() {
			isRunning.set(true);
			this.start();
		}

		/**
		 * The interrupt wakes a thread sleeping in its interval at once; the 1 ms busy-wait
		 * returns only after run has finished, so stopScan has already executed.
		 */
		public void safeStop() {
			isRunning.set(false);
			interrupt();
			while (isAlive()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void run() {
			while (isRunning.get()) {
				startScan(serviceUuids);
				try {
					Thread.sleep(mScanInterval);
				} catch (Exception e) {
					e.printStackTrace();
					// An interrupt during the sleep ends the loop at once instead of starting
					// another scan.
					break;
				}
			}
			stopScan();
		}
	}

	/**
	 * Sweeps mBleDevices for entries whose last sighting is older than mTimeout and reports them
	 * lost.
	 */
	protected class BleTimeoutCheckThread extends Thread {

		AtomicBoolean isRunning = new AtomicBoolean();

		public void safeStart() {
			isRunning.set(true);
			this.start();
		}

		public void safeStop() {
			isRunning.set(false);
			interrupt();
			while (isAlive()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void run() {
			Set<BleDeviceInfo> timeoutSet = new HashSet<BleDeviceInfo>();
			while (isRunning.get()) {
				long currTime = SystemClock.elapsedRealtime();
				timeoutSet.clear();
				synchronized (mBleDevices) {
					for (BleDeviceInfo info : mBleDevices) {
						// With mTimeout 30000, a device last seen at 10000 expires once currTime
						// passes 40000; because sweeps are mTimeout apart, removal can take up to
						// about twice mTimeout.
						if (info.getLifeTime() + mTimeout < currTime) {
							timeoutSet.add(info);
						}
					}
				}
				// Expired entries are collected under the lock but reported outside it, so onLost
				// listeners run without holding mBleDevices.
				for (BleDeviceInfo info : timeoutSet) {
					onLost(info);
				}
				synchronized (mBleDevices) {
					mBleDevices.removeAll(timeoutSet);
				}
				try {
					Thread.sleep(mTimeout);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * Read by the timeout thread on each sweep and sleep, so setTimeout takes effect on the next
	 * cycle.
	 */
	protected long mTimeout = BASE_BLE_CHECK_INTERVAL;

	protected long mScanInterval = BASE_BLE_SCAN_INTERVAL;

	protected abstract boolean startScan(UUID[] uuids);

	protected abstract void stopScan();

	protected BleCycleScanThread mBleScanThread = null;

	protected BleTimeoutCheckThread mBleTimeoutCheckThread = null;

	private List<BleScanListener> mBleScanListeners = new ArrayList<BleScanListener>();

	/**
	 * Holds one entry per Bluetooth device, because BleDeviceInfo.equals compares only the device;
	 * it is guarded by synchronizing on the list itself.
	 */
	private List<BleDeviceInfo> mBleDevices = new ArrayList<BleDeviceInfo>();

	public boolean start() {
		return start(null, false);
	}

	public boolean start(UUID[] uuids) {
		return start(uuids, false);
	}

	public boolean start(boolean isCycleScan) {
		return start(null, isCycleScan);
	}

	/**
	 * Acts only when no timeout thread is alive, otherwise returns false. In single-scan mode a
	 * failed startScan calls stop() to end the timeout thread just started, then returns false.
	 */
	public boolean start(UUID[] uuids, boolean isCycleScan) {
		boolean ret = false;
		mBleDevices.clear();
		if (mBleTimeoutCheckThread == null || !mBleTimeoutCheckThread.isAlive()) {
			mBleTimeoutCheckThread = new BleTimeoutCheckThread();
			mBleTimeoutCheckThread.safeStart();
			if (isCycleScan) {
				mBleScanThread = new BleCycleScanThread(uuids);
				mBleScanThread.safeStart();
			} else {
				ret = startScan(uuids);
				if (!ret) {
					stop();
					return ret;
				}
			}
			// In cycle mode the result does not depend on whether the thread's scans succeed.
			ret = true;
		}
		return ret;
	}

	public void stop() {
		stop(false);
	}

	public void stop(boolean isCycleScan) {
		// Acts when no timeout thread exists or it is still alive.
		if (mBleTimeoutCheckThread == null || mBleTimeoutCheckThread.isAlive()) {

			if (mBleTimeoutCheckThread != null) {
				mBleTimeoutCheckThread.safeStop();
				mBleTimeoutCheckThread = null;
			}
			if (isCycleScan) {
				if (mBleScanThread != null) {
					mBleScanThread.safeStop();
					mBleScanThread = null;
				}
			} else {
				stopScan();
			}
		}
	}

	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}
	
	public void setScanInterval(long timeout) {
		mScanInterval = timeout;
	}
	
	/**
	 * Stamps the sighting with elapsedRealtime, the same clock the timeout thread compares
	 * against; listeners are notified while the device lock is held.
	 */
	protected void processBleDeviceInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BleDeviceInfo din = new BleDeviceInfo(device, rssi, scanRecord);
		long currTime = SystemClock.elapsedRealtime();
		din.setLifeTime(currTime);
		synchronized (mBleDevices) {
			if (!mBleDevices.contains(din)) { // first detection of this BLE device
				mBleDevices.add(din);
				onFound(din);
			} else { // refresh BLE device's life time
				// The old entry is swapped for the new one so the list carries the latest RSSI,
				// scan record and timestamp; onChanged fires on every repeat sighting, even when
				// the data match, which isInfoSame can check.
				BleDeviceInfo olddin = getExistedBleDeviceInfo(mBleDevices, din);
				mBleDevices.remove(olddin);
				mBleDevices.add(din);
				onChanged(olddin, din);
			}
		}
	}

	/**
	 * Linear search by equals; returns null when no entry matches.
	 */
	public BleDeviceInfo getExistedBleDeviceInfo(List<BleDeviceInfo> list, BleDeviceInfo din) {
		BleDeviceInfo olddin = null;
		for (BleDeviceInfo info : list) {
			if (info.equals(din)) {
				olddin = info;
				break;
			}
		}
		return olddin;
	}

	/**
	 * Adding a listener that is already registered has no effect.
	 */
	public void addScanListener(BleScanListener listener) {
		synchronized (mBleScanListeners) {
			if (!mBleScanListeners.contains(listener)) {
				mBleScanListeners.add(listener);
			}
		}
	}

	public void removeScanListener(BleScanListener listener) {
		synchronized (mBleScanListeners) {
			mBleScanListeners.remove(listener);
		}
	}

	/**
	 * Listeners run on the calling thread: the one delivering the scan result for onFound and
	 * onChanged, and the timeout thread for onLost.
	 */
	protected void onFound(BleDeviceInfo dev) {
		Log.d(TAG, " onFound " + dev.toString());
		synchronized (mBleScanListeners) {
			for (BleScanListener listener : mBleScanListeners) {
				listener.onFound(dev);
			}
		}
	}

	protected void onLost(BleDeviceInfo dev) {
		Log.d(TAG, " onLost " + dev.toString());
		synchronized (mBleScanListeners) {
			for (BleScanListener listener : mBleScanListeners) {
				listener.onLost(dev);
			}
		}
	}

	protected void onChanged(BleDeviceInfo olddev, BleDeviceInfo newdev) {
		synchronized (mBleScanListeners) {
			for (BleScanListener listener : mBleScanListeners) {
				listener.onChanged(olddev, newdev);
			}
		}
	}
}
