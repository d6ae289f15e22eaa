/*
 * Holds one scan sighting of a BLE device: the device, its signal strength, the raw advertisement
 * bytes and the time it was last seen. Identity is the Bluetooth device alone, so two sightings of
 * one device are equal whatever their RSSI or data. This lets the scanner's list keep a single
 * entry per device.
 */
package net.zenvotro.winbeacon.sdk.ble;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {
	private BluetoothDevice mBtDevice = null;
	private int mRssi = -1;
	private byte[] mScanRecord = null;

	/**
	 * Milliseconds of elapsedRealtime at the last sighting, set by the scanner; 0 until set.
	 */
	private long mLifeTime = 0;

	public long getLifeTime() {
		return mLifeTime;
	}

	public void setLifeTime(long mLifeTime) {
		this.mLifeTime = mLifeTime;
	}

	public BleDeviceInfo(BluetoothDevice btDevice, int rssi, byte[] record) {
		mBtDevice = btDevice;
		mRssi = rssi;
		mScanRecord = record;
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBtDevice;
	}

	public int getRssi() {
		return mRssi;
	}

	public void updateRssi(int rssi) {
		mRssi = rssi;
	}

	public byte[] getScanRecord() {
		return mScanRecord;
	}

	public void setScanRecord(byte[] record) {
		mScanRecord = record;
	}

	@Override
	public boolean equals(Object other) {
		boolean ret = false;
		// A null argument also lands here, since instanceof is false for null.
		if (!(other instanceof BleDeviceInfo)) {
			ret = false;
		} else {
			BleDeviceInfo din = (BleDeviceInfo) other;
			ret = (this.mBtDevice.equals(din.mBtDevice));
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return this.mBtDevice.hashCode();
	}

	/**
	 * Compares content rather than identity: the RSSI plus the scan bytes.
	 */
	public boolean isInfoSame(BleDeviceInfo other) {
		boolean ret = false;
		if (getRssi() == other.getRssi() && HexStringUtils.isByteArrayEquals(getScanRecord(), other.getScanRecord())) {
			ret = true;
		}
		return ret;
	}

	@Override
	public String toString() {
		// If getName throws, the result stays null.
		String ret = null;
		try {
			ret = "name=" + mBtDevice.getName();
			ret += " mac=" + mBtDevice.getAddress();
			ret += " rssi=" + mRssi;
			ret += " scanRecord=" + HexStringUtils.bytesToHex(mScanRecord);
		} catch (Exception e) {
			// keep whatever was built so far
		}
		return ret;
	}

}
