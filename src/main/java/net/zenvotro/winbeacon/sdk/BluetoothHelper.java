/*
 * Wraps calls on the device's Bluetooth adapter: state queries, switching it on or off, a name
 * check for classic devices, a BLE feature check and an adapter lookup. isEnabled,
 * isBT21Discovering and setEnable go straight to BluetoothAdapter.getDefaultAdapter(), while
 * getBluetoothAdapter chooses its source by API level.
 */
package net.zenvotro.winbeacon.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BluetoothHelper {

    public static boolean isEnabled(Context context) {
        // Callers need a device with a Bluetooth adapter, because getDefaultAdapter returns null
        // where there is none.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static boolean isBT21Discovering(Context context) {
        return BluetoothAdapter.getDefaultAdapter().isDiscovering();
    }

    /**
     * The result of enable or disable reports whether the state change was started, not whether it
     * has finished.
     */
    public static boolean setEnable(boolean enabled) {
        if (enabled) {
            return BluetoothAdapter.getDefaultAdapter().enable();
        }
        return BluetoothAdapter.getDefaultAdapter().disable();
    }

    /**
     * 判断是Beacon
     * BT21广播波束判断是否属于Beacon相关
     *
     * @param device 待判断的蓝牙设备
     * @return 是否属于Beacon相关的判断结果
     */
    public static boolean isWinBeaconByBT21Device(BluetoothDevice device) {
        // A null or empty name gives false. Otherwise the lower-cased name must equal one of three
        // fixed names exactly, so a name with a trailing space does not match.
        boolean isWinBeacon = false;
        String deviceName = device.getName();
        if (deviceName != null && !"".equals(deviceName)) {
            if (!isWinBeacon) {
                isWinBeacon = (deviceName.toLowerCase().equals("rtrivr") ||
                    deviceName.toLowerCase().equals("spp") ||
                    deviceName.toLowerCase().equals("winbeacon"));
            }
        }
        return isWinBeacon;
    }

    @SuppressLint("InlinedApi")
    public static boolean isBleFeatureSupported(Context context) {
        // The answer comes from the package manager's FEATURE_BLUETOOTH_LE flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @SuppressLint("NewApi")
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // Below API 18 the static default adapter is returned. From API 18 on, the adapter comes
        // from the BluetoothManager system service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
