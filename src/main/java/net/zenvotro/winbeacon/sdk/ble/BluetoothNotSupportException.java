package net.zenvotro.winbeacon.sdk.ble;

/**
 * @addtogroup BLE 蓝牙BLE部分
 * @{
 */
/**
 * @brief 蓝牙不支持Exception
 * 
 */
public class BluetoothNotSupportException extends Exception {
	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -7001317906937419871L;

}
/// @} addtogroup BLE
