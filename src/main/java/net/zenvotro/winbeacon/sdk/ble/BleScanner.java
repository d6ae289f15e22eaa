/*
 * Implements the scanner on the BluetoothAdapter LE scan API and routes every result through the
 * base class's device tracking. The adapter is fetched once in the constructor, which throws
 * BluetoothNotSupportException when the device has none.
 */
package net.zenvotro.winbeacon.sdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * @brief BLE扫描功能
 * 
 */
@SuppressLint("NewApi")
public class BleScanner extends BaseBleScanner {

	public static final String TAG = BleScanner.class.getName();

	protected Context mContext;
	protected BluetoothAdapter mBluetoothAdapter;

	/**
	 * Runs on the platform's callback thread and hands each result to the base class tracking.
	 */
	public class MyBleScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			processBleDeviceInfo(device, rssi, scanRecord);
		}
	}

	/**
	 * A single instance is reused so stopLeScan stops the scan started with it.
	 */
	private MyBleScanCallback mBleScanCallback = new MyBleScanCallback();

	public BleScanner(Context context) throws Exception {
		mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			throw new BluetoothNotSupportException();
		}
	}

	protected boolean startScan(UUID[] uuids) {
		boolean ret = false;
		if (mBluetoothAdapter == null) {
			return ret;
		}
		// Stops any scan on this callback, then waits one second before restarting; an interrupt
		// during the wait, as from safeStop, restores the flag and returns false without starting.
		mBluetoothAdapter.stopLeScan(mBleScanCallback);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return ret;
		}
		// Null uuids means an unfiltered scan.
		if (uuids != null)
			ret = mBluetoothAdapter.startLeScan(uuids, mBleScanCallback);
		else
			ret = mBluetoothAdapter.startLeScan(mBleScanCallback);
		return ret;
	}

	protected void stopScan() {
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mBleScanCallback);
	}

	public static boolean isPlatformSupported() {
		// API 18 is the level that introduced the LE scan calls used here.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

}
