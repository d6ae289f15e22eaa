/*
 * Represents one sighted beacon, BLE or classic Bluetooth, with its identity (name, MAC, UUID,
 * major, minor), signal readings and a distance estimate. The two static parse methods build
 * instances from a BLE advertisement or a classic scan result. They compute accuracy through
 * WinBeaconLocationHelper and map it to a proximity band with calcProximity. Equality and hashing
 * use only the MAC, so two sightings of the same device compare equal whatever their readings.
 * feedAvgAccuracy keeps a running average that getAvgProximity turns into a band.
 */
package net.zenvotro.winbeacon.sdk;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

import net.zenvotro.winbeacon.sdk.ble.BleDeviceInfo;
import net.zenvotro.winbeacon.sdk.ble.HexStringUtils;
import net.zenvotro.winbeacon.sdk.bt21.Bluetooth21DeviceInfo;

public class WinBeacon implements Serializable {
    public static final String TAG = WinBeacon.class.getName();

    private static final long serialVersionUID = -4812955651226377638L;

    /**
     * 蓝牙设备名称
     */
    private String name;

    /**
     * 蓝牙设备Mac地址
     */
    private String mac;

    /**
     * BLE 设备判定
     */
    private boolean isBle = true;

    /**
     * 取得蓝牙设备名称
     *
     * @return 蓝牙设备名称
     */
    public String getName() {
        // A null name reads as "", so the request builder can put it into JSON without a null
        // check.
        return (name == null) ? "" : name;
    }

    /**
     * 设置蓝牙设备名称
     *
     * @param name 蓝牙设备名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 取得蓝牙设备Mac地址
     *
     * @return 蓝牙设备Mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * 设置蓝牙设备Mac地址
     *
     * @param mac 蓝牙设备Mac地址
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * accuracy is the estimate from the latest reading. avgAccuracy is the value smoothed by
     * feedAvgAccuracy.
     */
    private double accuracy;
    private double avgAccuracy;

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * 取得平均精度
     */
    public double getAvgAccuracy() {
        return avgAccuracy;
    }

    /**
     * 设置平均精度
     */
    public void setAvgAccuracy(double avgAccuracy) {
        this.avgAccuracy = avgAccuracy;
    }

    public void feedAvgAccuracy(double accuracy) {
        // A stored value of zero or less counts as no history, so the next value replaces it. This
        // covers the -1 returned for an rssi of 0.
        if (this.avgAccuracy <= 0) {
            this.avgAccuracy = accuracy;
        } else {
            // Each new value gets half the weight. For example, an average of 2.0 fed 4.0 becomes
            // 3.0, and then fed 1.0 becomes 2.0.
            this.avgAccuracy = (this.avgAccuracy + accuracy) / 2;
        }
    }

    /**
     * BLE major
     */
    private int major;

    /**
     * BLE minor
     */
    private int minor;

    /**
     * 距离不明
     */
    public static final int PROXIMITY_UNKNOWN = 0;

    /**
     * 超近距离
     */
    public static final int PROXIMITY_IMMEDIATE = 1;

    /**
     * 近距离
     */
    public static final int PROXIMITY_NEAR = 2;

    /**
     * 远距离
     */
    public static final int PROXIMITY_FAR = 3;

    /**
     * 距离开始值
     */
    private static final double PROXIMITY_DISTANCE_START = 0F;

    /**
     * 超近距离设定值
     */
    private static final double PROXIMITY_DISTANCE_IMMEDIATE = 0.5f;

    /**
     * 近距离设定值
     */
    private static final double PROXIMITY_DISTANCE_NEAR = 4.0f;

    /**
     * 距离值
     */
    private int proximity;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public int getAvgProximity() {
        // Uses the same bands as calcProximity, applied to the averaged distance.
        return calcProximity(this.avgAccuracy);
    }

    /**
     * BLE proximityUuid
     */
    private String proximityUuid;

    public String getProximityUuid() {
        return proximityUuid;
    }

    public void setProximityUuid(String proximityUuid) {
        this.proximityUuid = proximityUuid;
    }

    /**
     * Radio Signal Strength Indication
     */
    private int rssi;
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * TX POWER
     */
    private int txPower;

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    @Override
    public int hashCode() {
        // The mac field must be set before the object is hashed or placed in a hash collection.
        return mac.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // A null argument, a non-WinBeacon argument or a null mac makes the cast or the equals
        // call throw, and the catch turns that into false.
        try {
            WinBeacon beacon = (WinBeacon)o;
            result = this.mac.equals(beacon.mac);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Tries start positions 2 to 5 for one of two four-byte prefixes, and all four bytes must lie
     * inside the record. The first prefix leads to the full layout decode below. The second
     * returns at once with fixed fields and leaves rssi, accuracy and proximity at 0. Returns null
     * for a null record, when no prefix is found, or when the record is too short for the layout.
     */
    public static WinBeacon parse(BleDeviceInfo device, byte[] scanRecord, int rssi) {
        int startByte = 2;
        boolean patternFound = false;
        if (scanRecord == null) {
            return null;
        }
        // At each position the first prefix is checked before the second, so the earliest matching
        // position wins.
        while (startByte <= 5 && startByte + 3 < scanRecord.length) {
            if (((int) scanRecord[startByte] & 0xff) == 0x4c
                    && ((int) scanRecord[startByte + 1] & 0xff) == 0x00
                    && ((int) scanRecord[startByte + 2] & 0xff) == 0x02
                    && ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
                patternFound = true;
                break;
            }

            // 静态广播格式的Beacon
            if (((int) scanRecord[startByte] & 0xff) == 0x2d
                    && ((int) scanRecord[startByte + 1] & 0xff) == 0x24
                    && ((int) scanRecord[startByte + 2] & 0xff) == 0xbf
                    && ((int) scanRecord[startByte + 3] & 0xff) == 0x16) {
                WinBeacon beacon = new WinBeacon();
                beacon.setName(device.getBluetoothDevice().getName());
                beacon.setMac(device.getBluetoothDevice().getAddress());

                beacon.isBle = true;
                beacon.major = 0;
                beacon.minor = 0;

                beacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                beacon.txPower = -55; // 用于距离计算
                return beacon;
            }

            startByte++;
        }

        WinBeacon beacon = null;
        // The prefix, 16 UUID bytes, two major bytes, two minor bytes and one tx power byte make
        // 25 bytes, so the last index read is startByte + 24.
        if (patternFound && startByte + 24 < scanRecord.length) {
            beacon = new WinBeacon();
            beacon.isBle = true;
            beacon.setName(device.getBluetoothDevice().getName());
            beacon.setMac(device.getBluetoothDevice().getAddress());

            startByte += 4;
            byte[] profileUUID = new byte[16];
            System.arraycopy(scanRecord, startByte, profileUUID, 0, 16);
            beacon.proximityUuid = HexStringUtils.getUUIDByBytes(profileUUID);
            if (beacon.proximityUuid != null) {
                beacon.proximityUuid = beacon.proximityUuid.toUpperCase();
            }

            startByte  += 16;
            // Major and minor are big-endian unsigned 16-bit values. For example, the bytes 0x01
            // 0x02 give 258.
            beacon.major = (((int) scanRecord[startByte] & 0xff) << 8)
                                  + ((int) scanRecord[startByte + 1] & 0xff);
            startByte  += 2;
            beacon.minor = (((int) scanRecord[startByte] & 0xff) << 8)
                                  + ((int) scanRecord[startByte + 1] & 0xff);
            startByte  += 2;
            // The tx power byte is read as signed, so 0xC5 becomes -59.
            beacon.txPower = (int) scanRecord[startByte];
            beacon.rssi = rssi;

            beacon.accuracy = WinBeaconLocationHelper.calcAccuracy(beacon.txPower, beacon.rssi);
            beacon.proximity = beacon.calcProximity(beacon.accuracy);
        }
        return beacon;
    }

    public int calcProximity(double distance) {
        // A negative distance, including the -1 returned for an rssi of 0, is unknown. Below 0.5
        // is immediate, from 0.5 up to and including 4.0 is near, and above 4.0 is far. For
        // example, 4.0 is near and 4.01 is far.
        if (distance < PROXIMITY_DISTANCE_START) {
            return PROXIMITY_UNKNOWN;
        } else if (distance < PROXIMITY_DISTANCE_IMMEDIATE) {
            return PROXIMITY_IMMEDIATE;
        } else if (distance <= PROXIMITY_DISTANCE_NEAR) {
            return PROXIMITY_NEAR;
        }
        return PROXIMITY_FAR;
    }

    public boolean isBle() {
        return isBle;
    }

    public void setBle(boolean isBle) {
        this.isBle = isBle;
    }

    /**
     * Builds a beacon from a classic scan result, using the per-brand formula calcAccuracyBT21 for
     * accuracy.
     */
    public static WinBeacon parse(Bluetooth21DeviceInfo device) {

        BluetoothDevice bt21Device = device.getBtDevice();
        WinBeacon winBeacon = new WinBeacon();
        // With isBle false, the request builder sends the MAC in place of the UUID, major and
        // minor.
        winBeacon.isBle = false;
        winBeacon.rssi = device.getBtRssi();
        winBeacon.txPower = device.getTxPower();

        // The -1 values are the same ones SimpleBeaconDevice treats as meaning there is no major
        // or minor.
        winBeacon.major = -1;
        winBeacon.minor = -1;
        winBeacon.setName(bt21Device.getName());
        winBeacon.setMac(bt21Device.getAddress());
        winBeacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
        winBeacon.accuracy = WinBeaconLocationHelper.calcAccuracyBT21(winBeacon.txPower, winBeacon.rssi);
        winBeacon.proximity = winBeacon.calcProximity(winBeacon.accuracy);
        return winBeacon;
    }
}
