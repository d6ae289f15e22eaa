// Stand-in for the Samsung BLE SDK for Android 4.2 (com.samsung.android.sdk.bt.gatt): hands out the GATT
// profile proxy. No Samsung stack here: the request is refused.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {

    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }
}
