// Test set-up (not a test): the beacons in the air around the phone. Robolectric's BluetoothAdapter is
// the radio; this hands iBeacon advertisements to the LE scan callbacks registered on it, which is where
// BleScanner passes them on to BaseBleScanner.processBleDeviceInfo, and answers a GATT connection to a
// beacon with its battery service.
package net.zenvotro.winbeacon.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class BeaconAir {

    /** The site's beacon region (config BEACON_REGIONS) and its hall beacon (stubs/server/beacons.json). */
    public static final String REGION = "6A3F1C2E-8B4D-4E7A-9C15-2D7E0B93A4F1";
    public static final String HALL = "C4:BE:84:00:00:01";

    /** Bluetooth on, and the scan and connect permissions granted, as a user would. */
    public static void switchOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Flags, then Apple's manufacturer data 4C 00 02 15, uuid, major, minor, measured power at 1 m. */
    public static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(30).put(new byte[] {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) txPower).array();
    }

    /**
     * The beacon's GATT server: the battery service 0x180F with its battery level 0x2A19 at this level
     * (%). A connection to it is made (and reported) at once.
     */
    public static void battery(String mac, int level) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            battery.setValue(new byte[] {(byte) level});
            service.addCharacteristic(battery);
            shadowOf(gatt).addDiscoverableService(service);
            // the connection comes after connectGatt has returned, as the radio reports it
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
    }

    /** One advertisement of the device received at rssi dBm. */
    public static void advertise(String mac, String name, byte[] record, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, record);
        }
    }
}
