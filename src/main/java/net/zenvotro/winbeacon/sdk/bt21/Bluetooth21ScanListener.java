/*
 * Callbacks a scanner uses to report a device appearing, disappearing or being seen again.
 */
package net.zenvotro.winbeacon.sdk.bt21;

public interface Bluetooth21ScanListener {
	void onFound(Bluetooth21DeviceInfo info);
	
	void onLost(Bluetooth21DeviceInfo info);
	
	void onChanged(Bluetooth21DeviceInfo oldInfo, Bluetooth21DeviceInfo newInfo);
}
