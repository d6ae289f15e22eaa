package net.zenvotro.winbeacon.sdk.ble;

import java.util.UUID;

/**
 * GATT ids of the Bluetooth specification used here.
 */
public class GattInfo {

	/**
	 * Client Characteristic Configuration descriptor (0x2902): turns notifications of a
	 * characteristic on or off.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
