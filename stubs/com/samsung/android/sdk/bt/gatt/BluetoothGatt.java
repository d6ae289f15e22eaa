// Stand-in for the Samsung BLE SDK for Android 4.2 (com.samsung.android.sdk.bt.gatt): the GATT profile
// proxy that scans for LE devices. No Samsung stack here: nothing is registered and no scan starts.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGatt {

    public boolean registerApp(BluetoothGattCallback callback) {
        return false;
    }

    public void unregisterApp() {
    }

    public boolean startScan() {
        return false;
    }

    public boolean startScan(UUID[] serviceUuids) {
        return false;
    }

    public void stopScan() {
    }
}
