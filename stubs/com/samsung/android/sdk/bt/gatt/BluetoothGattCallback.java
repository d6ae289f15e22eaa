// Stand-in for the Samsung BLE SDK for Android 4.2 (com.samsung.android.sdk.bt.gatt): the callbacks of
// a registered GATT app.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    public void onAppRegistered(int status) {
    }
}
