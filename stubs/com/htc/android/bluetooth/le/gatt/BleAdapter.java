// Stand-in for the HTC BLE API (com.htc.android.bluetooth.le.gatt): the type of a found device
// (2 LE, 3 dual mode). No HTC stack here: every device reads as type 0, unknown.
package com.htc.android.bluetooth.le.gatt;

import android.bluetooth.BluetoothDevice;

public class BleAdapter {

    public static int getDeviceType(BluetoothDevice device) {
        return 0;
    }
}
