/*
 * Holds one Bluetooth classic discovery result: the device, its class, name, RSSI and the
 * elapsed-realtime stamp of when it was last seen; equality depends only on the wrapped device.
 */
package net.zenvotro.winbeacon.sdk.bt21;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import net.zenvotro.winbeacon.sdk.Bluetooth21CorrectTable;

public class Bluetooth21DeviceInfo {
	private BluetoothDevice btDevice;
	private BluetoothClass btClass;
	private String btName; 
	private short btRssi;
	private long btLifeTime; 
	
	public BluetoothDevice getBtDevice() {
		return btDevice;
	}
	public void setBtDevice(BluetoothDevice btDevice) {
		this.btDevice = btDevice;
	}
	public BluetoothClass getBtClass() {
		return btClass;
	}
	public void setBtClass(BluetoothClass btClass) {
		this.btClass = btClass;
	}
	public String getBtName() {
		return btName;
	}
	public void setBtName(String btName) {
		this.btName = btName;
	}
	public short getBtRssi() {
		return btRssi;
	}
	public void setBtRssi(short btRssi) {
		this.btRssi = btRssi;
	}
	public long getBtLifeTime() {
		return btLifeTime;
	}
	public void setBtLifeTime(long btLifeTime) {
		this.btLifeTime = btLifeTime;
	}
	
	/**
	 * Equal only when both wrap equal BluetoothDevice objects; a null or other-typed argument, or
	 * a null device in the argument, ends in the catch and gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		Bluetooth21DeviceInfo other;
		try {
			other = (Bluetooth21DeviceInfo)o;
			res = other.btDevice.equals(this.btDevice);
		} 
		catch (Exception e) {	
		}
		return res;
	}
	@Override
	public String toString() {
		return "name=" + btName + " mac=" + btDevice.getAddress() + " rssi=" + (int)btRssi; 
	}
	/**
	 * Looks up a value for this phone's own brand, lowercased, not for the scanned device.
	 */
	public int getTxPower() {
		String brand = Build.BRAND;
		return Bluetooth21CorrectTable.getTxPower(brand.toLowerCase());
	}
}
