/*
 * Callbacks a scanner uses to report each device found, refreshed or timed out.
 */
package net.zenvotro.winbeacon.sdk.ble;

public interface BleScanListener {

	public abstract void onFound(BleDeviceInfo dev);

	public abstract void onLost(BleDeviceInfo dev);

	public abstract void onChanged(BleDeviceInfo olddev, BleDeviceInfo newdev);
}
