/*
 * Keeps a live table of nearby beacons, one WinBeacon per BluetoothDevice, built from a BLE
 * scanner, a classic Bluetooth scanner, or both, and forwards found, lost, changed and
 * nearest-changed events to registered WinBeaconListeners. The constructor probes BLE support and
 * chooses scanners from the requested mode. start() and stop() are reference counted: the first
 * start attaches the two inner scan listeners and starts scanning, and the matching last stop
 * detaches them and clears the table. Both inner listeners parse each scan result, update the
 * table, then recompute the cached nearest beacon, where a lower average accuracy means nearer.
 */
package net.zenvotro.winbeacon.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbeacon.sdk.ble.BaseBleScanner;
import net.zenvotro.winbeacon.sdk.ble.BleDeviceInfo;
import net.zenvotro.winbeacon.sdk.ble.BleScanListener;
import net.zenvotro.winbeacon.sdk.ble.BleScanner;
import net.zenvotro.winbeacon.sdk.ble.compat.HtcBleCompatScanner;
import net.zenvotro.winbeacon.sdk.ble.compat.MotoBleCompatScanner;
import net.zenvotro.winbeacon.sdk.ble.compat.SamsungBleCompatScanner;
import net.zenvotro.winbeacon.sdk.bt21.Bluetooth21DeviceInfo;
import net.zenvotro.winbeacon.sdk.bt21.Bluetooth21ScanListener;
import net.zenvotro.winbeacon.sdk.bt21.Bluetooth21Scanner;

public class WinBeaconManager {

    public static final String TAG = WinBeaconManager.class.getSimpleName();

    /**
     * The mode constants pick scanners in the constructor. AUTO or BLE uses only BLE when the
     * probe succeeds. BOTH adds the classic scanner. NO_BLE, or any other value, uses only classic
     * scanning. Without BLE, AUTO, NO_BLE and BOTH fall back to classic scanning, and BLE gets no
     * scanner at all.
     */
    public static final int BT_MODE_AUTO = 0;

    public static final int BT_MODE_BLE = 1;

    public static final int BT_MODE_NO_BLE = 2;

    public static final int BT_MODE_BOTH = 3;

    public static WinBeaconManager sManager;

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument. The instance is always built in BT_MODE_AUTO.
     */
    public static synchronized WinBeaconManager getInstance(Context context) throws Exception {
        if (sManager == null) {
            sManager = new WinBeaconManager(context);
        }
        return sManager;
    }

    /**
     * Hashtable methods are synchronized individually; getBeacons also locks the table itself so
     * that iterating over values is not interleaved with puts and removes.
     */
    private Map<BluetoothDevice, WinBeacon> mWinBeacons = new Hashtable<BluetoothDevice, WinBeacon>();

    /**
     * Guarded by locking the list itself, both when registering listeners and while dispatching
     * events.
     */
    private List<WinBeaconListener> mBeaconListeners = new ArrayList<WinBeaconListener>();

    /**
     * An empty set accepts every BLE beacon. Only the BLE listener consults it, matching
     * getProximityUuid() by exact string equality.
     */
    private Set<String> mBleListenBeaconUUIDs = new HashSet<String>();

    /**
     * Cached result of the nearest-beacon logic in the listeners; it is reset to null only in
     * stop().
     */
    private WinBeacon mNearestBeacon = null;

    BaseBleScanner mBleScanner = null;

    BleScanListener mBleScanListener = new BleScanListener() {

        // The entry is removed before the nearest is recomputed, so getNearestBeacon() cannot
        // return the lost beacon. The nearest-changed event fires even when the new nearest is
        // null because the table is empty.
        @Override
        public void onLost(BleDeviceInfo bdi) {
            WinBeacon beacon = WinBeacon.parse(bdi, bdi.getScanRecord(), bdi.getRssi());
            if (beacon != null) {
                if (beacon != null && !mBleListenBeaconUUIDs.isEmpty() && !mBleListenBeaconUUIDs.contains(beacon.getProximityUuid())) {
                    LOG.d(TAG, beacon.getProximityUuid() + "onLost not supported in " + mBleListenBeaconUUIDs.toString());
                }
                else if (beacon != null) {
                    mWinBeacons.remove(bdi.getBluetoothDevice());
                    onBeaconLost(beacon);

                    if (beacon.equals(mNearestBeacon)) {
                        WinBeacon tempBeacon = mNearestBeacon;
                        mNearestBeacon = getNearestBeacon();
                        onNearestChanged(tempBeacon, mNearestBeacon);
                    }
                }
            }            
        }

        @Override
        public void onFound(BleDeviceInfo bdi) {

            WinBeacon beacon = WinBeacon.parse(bdi, bdi.getScanRecord(), bdi.getRssi());
            if (beacon != null) {
                if (beacon != null && !mBleListenBeaconUUIDs.isEmpty() && !mBleListenBeaconUUIDs.contains(beacon.getProximityUuid())) {
                    LOG.d(TAG, beacon.getProximityUuid() + "onFound not supported in " + mBleListenBeaconUUIDs.toString());
                }
                else if (beacon != null) {
                    // A newly parsed beacon starts its running average from its own single
                    // accuracy reading.
                    beacon.feedAvgAccuracy(beacon.getAccuracy());

                    // put replaces any earlier entry for the same device. The classic-scan paths
                    // back off when the stored entry reports isBle().
                    mWinBeacons.put(bdi.getBluetoothDevice(), beacon);
                    onBeaconFound(beacon);

                    // Only a strictly smaller average takes over. For example, with the nearest at
                    // 2.5 and a found beacon at 1.0, the found beacon becomes nearest; at 2.5 the
                    // old one stays. The equals check suppresses the event when the same beacon is
                    // reported again.
                    if (mNearestBeacon == null) {
                        mNearestBeacon = beacon;
                        onNearestChanged(null, mNearestBeacon);
                    }
                    else if (mNearestBeacon.getAvgAccuracy() > beacon.getAvgAccuracy()) {
                        WinBeacon tempBeacon = mNearestBeacon;
                        mNearestBeacon = beacon;
                        if (!tempBeacon.equals(beacon)) {
                            onNearestChanged(tempBeacon, mNearestBeacon);
                        }
                    }
                }
            }
        }

        // The stored entry for the old device supplies the running average, which then takes the
        // new reading, so smoothing continues across changes. The entry is removed before the old
        // record's parse is checked, so if the old record does not parse, the device leaves the
        // table and no event fires.
        @Override
        public void onChanged(BleDeviceInfo oldBdi, BleDeviceInfo newBdi) {
            WinBeacon oldBeaconTmp = WinBeacon.parse(oldBdi, oldBdi.getScanRecord(), oldBdi.getRssi());
            WinBeacon newBeaconTmp = WinBeacon.parse(newBdi, newBdi.getScanRecord(), newBdi.getRssi());

            if (newBeaconTmp != null) {
                if (newBeaconTmp != null && !mBleListenBeaconUUIDs.isEmpty() && !mBleListenBeaconUUIDs.contains(newBeaconTmp.getProximityUuid())) {
                    LOG.d(TAG, newBeaconTmp.getProximityUuid() + "onChanged not supported in " + mBleListenBeaconUUIDs.toString());
                }
                else {

                    WinBeacon existedBeacon = mWinBeacons.remove(oldBdi.getBluetoothDevice());
                    if (existedBeacon != null) {
                        newBeaconTmp.setAvgAccuracy(existedBeacon.getAvgAccuracy());
                        newBeaconTmp.feedAvgAccuracy(newBeaconTmp.getAccuracy());
                    }

                    if (oldBeaconTmp != null && newBeaconTmp != null) {
                        mWinBeacons.put(newBdi.getBluetoothDevice(), newBeaconTmp);
                        onBeaconChanged(oldBeaconTmp, newBeaconTmp);

                        if (mNearestBeacon == null) {
                            mNearestBeacon = newBeaconTmp;
                            onNearestChanged(null, mNearestBeacon);
                        }
                        else if (mNearestBeacon.getAvgAccuracy() > newBeaconTmp.getAvgAccuracy()) {
                            WinBeacon tempBeacon = mNearestBeacon;
                            mNearestBeacon = newBeaconTmp;
                            if (!tempBeacon.equals(newBeaconTmp))
                                onNearestChanged(tempBeacon, mNearestBeacon);
                        }
                        else {
                            // If the changed beacon was the nearest but did not get closer, the
                            // nearest is taken again from the stored beacons, as another may now
                            // be nearer; the event fires only when it is another beacon.
                            WinBeacon tempBeacon = mNearestBeacon;
                            if (tempBeacon.equals(newBeaconTmp)) {
                                mNearestBeacon = getNearestBeacon();
                                if (!tempBeacon.equals(mNearestBeacon))
                                    onNearestChanged(tempBeacon, mNearestBeacon);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Null when classic scanning is not selected or its construction threw.
     */
    Bluetooth21Scanner mBT21Scanner;

    /**
     * Mirrors the BLE listener without the UUID filter. Each callback leaves a device alone when
     * its stored entry reports isBle(), so a BLE entry is never replaced or removed through this
     * path.
     */
    Bluetooth21ScanListener mBT21ScannerListener = new Bluetooth21ScanListener () {

        // A lost classic report for a BLE-tracked device returns early, keeping the BLE entry and
        // the current nearest unchanged.
        @Override
        public void onLost(Bluetooth21DeviceInfo oldBdi) {

            WinBeacon oldTempBeacon = WinBeacon.parse(oldBdi);

            if (oldTempBeacon != null) {

                WinBeacon existedbeacon = mWinBeacons.get(oldBdi.getBtDevice());

                if (existedbeacon != null && existedbeacon.isBle()) {
                    return;
                }

                mWinBeacons.remove(oldBdi.getBtDevice());
                onBeaconLost(oldTempBeacon);

                if (oldTempBeacon.equals(mNearestBeacon)) {
                    WinBeacon tempBeacon = mNearestBeacon;
                    mNearestBeacon = getNearestBeacon();
                    onNearestChanged(tempBeacon, mNearestBeacon);
                }
            }
            else {
                WinBeacon existedbeacon = mWinBeacons.get(oldBdi.getBtDevice());
            }
        }

        // The average is seeded before the BLE check; that work is discarded when the method
        // returns early.
        @Override
        public void onFound(Bluetooth21DeviceInfo newBdi) {

            WinBeacon beacon = WinBeacon.parse(newBdi);

            if (beacon != null) {

                beacon.feedAvgAccuracy(beacon.getAccuracy());

                WinBeacon existedbeacon = mWinBeacons.get(newBdi.getBtDevice());
                if (existedbeacon != null && existedbeacon.isBle()) {
                    return;
                }

                mWinBeacons.put(newBdi.getBtDevice(), beacon);
                onBeaconFound(beacon);

                if (mNearestBeacon == null) {
                    mNearestBeacon = beacon;
                    onNearestChanged(null, mNearestBeacon);
                }
                else if (mNearestBeacon.getAvgAccuracy() > beacon.getAvgAccuracy()) {
                    WinBeacon tempBeacon = mNearestBeacon;
                    mNearestBeacon = beacon;
                    if (!tempBeacon.equals(beacon))
                        onNearestChanged(tempBeacon, mNearestBeacon);
                }
            }
        }

        // Unlike the BLE path, the stored entry is looked up before any parse result is checked,
        // and the BLE guard applies even when neither record parses.
        @Override
        public void onChanged(Bluetooth21DeviceInfo oldBdi,
                Bluetooth21DeviceInfo newBdi) {
            WinBeacon oldTempBeacon = WinBeacon.parse(oldBdi);
            WinBeacon newBeaconTmp = WinBeacon.parse(newBdi);

            WinBeacon existedbeacon = mWinBeacons.get(oldBdi.getBtDevice());
            if (existedbeacon != null && existedbeacon.isBle()) {
                return;
            }
            mWinBeacons.remove(oldBdi.getBtDevice());

            if (existedbeacon != null && newBeaconTmp != null) {
                newBeaconTmp.setAvgAccuracy(existedbeacon.getAvgAccuracy());
                newBeaconTmp.feedAvgAccuracy(newBeaconTmp.getAccuracy());
            }

            if (oldTempBeacon != null && newBeaconTmp != null) {
                mWinBeacons.put(newBdi.getBtDevice(), newBeaconTmp);
                onBeaconChanged(oldTempBeacon, newBeaconTmp);

                if (mNearestBeacon == null) {
                    mNearestBeacon = newBeaconTmp;
                    onNearestChanged(null, mNearestBeacon);
                }
                else if (mNearestBeacon.getAvgAccuracy() > newBeaconTmp.getAvgAccuracy()) {
                    WinBeacon tempBeacon = mNearestBeacon;
                    mNearestBeacon = newBeaconTmp;
                    if (!tempBeacon.equals(newBeaconTmp))
                        onNearestChanged(tempBeacon, mNearestBeacon);
                }
                else {
                    WinBeacon tempBeacon = mNearestBeacon;
                    if (tempBeacon.equals(newBeaconTmp)) {
                        mNearestBeacon = getNearestBeacon();
                        if (!tempBeacon.equals(mNearestBeacon))
                            onNearestChanged(tempBeacon, mNearestBeacon);
                    }
                }
            }
        }
    };

    /**
     * Number of unmatched start() calls; scanning runs while it is above zero.
     */
    private AtomicInteger mStartedCount = new AtomicInteger(0);

    private class MyComparator implements Comparator<WinBeacon> {

        /**
         * Orders beacons by ascending average accuracy, so the nearest comes first: averages 3.0,
         * 0.7 and 1.2 sort as 0.7, 1.2, 3.0. Equal averages compare as 0.
         */
        public int compare(WinBeacon lhs, WinBeacon rhs)
        {
            // ascending by average accuracy
            return
                    (lhs.getAvgAccuracy() < rhs.getAvgAccuracy() ?
                        -1 : (lhs.getAvgAccuracy() > rhs.getAvgAccuracy() ? 1 : 0));
        }
    }

    /**
     * True only when the probing start of the chosen BLE scanner returned true without throwing.
     */
    private boolean mIsBleSupported = false;

    public WinBeaconManager(Context context) throws Exception {
        this(context, BT_MODE_AUTO);
    }

    /**
     * Checks the platform scanner first, then the Samsung, HTC and Moto compatibility scanners in
     * that order. Only the first one whose isPlatformSupported() is true is probed; if its start
     * fails, the others are not tried.
     */
    public WinBeaconManager(Context context, int btMode) throws Exception {

        // probe BLE support by starting and stopping the platform scanner once
        try {

            if (BleScanner.isPlatformSupported()) {
                mBleScanner = new BleScanner(context);
                mIsBleSupported = mBleScanner.start();
                mBleScanner.stop();
            }
            else if (SamsungBleCompatScanner.isPlatformSupported()) {
                mBleScanner = new SamsungBleCompatScanner(context);
                mIsBleSupported = mBleScanner.start(false);
                mBleScanner.stop(false);
            }
            else if (HtcBleCompatScanner.isPlatformSupported()) {
                mBleScanner = new HtcBleCompatScanner(context);
                mIsBleSupported = mBleScanner.start(false);
                mBleScanner.stop(false);
            }
            else if (MotoBleCompatScanner.isPlatformSupported()) {
                mBleScanner = new MotoBleCompatScanner(context);
                mIsBleSupported = mBleScanner.start(false);
                mBleScanner.stop(false);
            }
        }
        catch (Exception e) {

            // A throwing probe can leave mBleScanner assigned; the unsupported branch below sets
            // it back to null.
            mIsBleSupported = false;
        }

        if (mIsBleSupported) {
            // Keeps the probed BLE scanner as the only scanner.
            if (btMode == BT_MODE_BLE || btMode == BT_MODE_AUTO) {
            }
            else if (btMode == BT_MODE_BOTH) {
                try {
                    mBT21Scanner = new Bluetooth21Scanner(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mBT21Scanner = null;
                }
            }
            else {
                // Reached by NO_BLE or any unrecognised mode value; BLE is dropped even though it
                // works.
                mBleScanner = null;
                try {
                    mBT21Scanner = new Bluetooth21Scanner(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mBT21Scanner = null;
                }
            }
        }
        else {
            mBleScanner = null;

            // BT_MODE_BLE is missing here, so requesting BLE on a device without it leaves both
            // scanners null.
            if (btMode == BT_MODE_AUTO
                    || btMode == BT_MODE_NO_BLE
                    || btMode == BT_MODE_BOTH) {
                // A classic scanner that fails to construct is logged and left null instead of
                // failing the whole manager.
                try {
                    mBT21Scanner = new Bluetooth21Scanner(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mBT21Scanner = null;
                }
            }
        }

        mWinBeacons.clear();
    }

    public boolean isBleSupported() {
        return mIsBleSupported;
    }

    /**
     * Reports the scanners actually present, not the requested mode; AUTO here means no scanner
     * exists.
     */
    public int getBtMode() {
        if (mBleScanner != null && mBT21Scanner != null) {
            return BT_MODE_BOTH;
        }
        else if (mBleScanner != null) {
            return BT_MODE_BLE;
        }
        else if (mBT21Scanner != null) {
            return BT_MODE_NO_BLE;
        }
        else {
            return BT_MODE_AUTO;
        }
    }

    /**
     * Each timeout is forwarded only to a scanner that exists, so a value for an absent scanner is
     * dropped.
     */
    public void setTimeout(long bt40Timeout, long bt21Timeout) {

        if (mBleScanner != null)
            mBleScanner.setTimeout(bt40Timeout);

        if (mBT21Scanner != null)
            mBT21Scanner.setTimeout(bt21Timeout);
    }

    /**
     * Only the first start, with the count at 0, clears the table, attaches the inner listeners
     * and starts the scanners; later calls only raise the count.
     */
    public void start() {

        int old = mStartedCount.get();

        if (old != 0) {
            mStartedCount.incrementAndGet();
        }
        else {

            mWinBeacons.clear();

            if (mBleScanner != null) {

                mBleScanner.addScanListener(mBleScanListener);
                mBleScanner.start();
            }

            if (mBT21Scanner != null) {

                mBT21Scanner.addScanListener(mBT21ScannerListener);
                mBT21Scanner.start();
            }

            mStartedCount.incrementAndGet();
        }
    }

    public void setBT21ScanInterval(long interval) {

        if (mBT21Scanner != null)
            mBT21Scanner.setScanInterval(interval);
    }

    public long getBT21ScanInterval() {

        // Returns 0 when there is no classic scanner.
        return (mBT21Scanner != null ? mBT21Scanner.getScanInterval() : 0);
    }

    public boolean isStarted() {
        return mStartedCount.get() > 0;
    }

    /**
     * Scanning stops only when the count drops to zero. For example, start, start, stop leaves the
     * count at 1 with scanning still on, and a second stop shuts it down. A stop with the count
     * already at 0 does nothing.
     */
    public void stop() {

        int old = mStartedCount.get();

        if (old > 0 && mStartedCount.decrementAndGet() <= 0) {

            if (mBleScanner != null) {
                mBleScanner.stop();
                mBleScanner.removeScanListener(mBleScanListener);
            }

            if (mBT21Scanner != null) {
                mBT21Scanner.stop();
                mBT21Scanner.removeScanListener(mBT21ScannerListener);
            }
            mNearestBeacon = null;
            mWinBeacons.clear();
        }
    }

    public void addScanListener(WinBeaconListener beaconListener) {
        synchronized(mBeaconListeners) {
            // Duplicates are detected with equals, so a listener registered twice still receives
            // each event once.
            if (!mBeaconListeners.contains(beaconListener))
                mBeaconListeners.add(beaconListener);
        }
    }

    public void removeScanListener(WinBeaconListener beaconListener) {
        synchronized(mBeaconListeners) {
            mBeaconListeners.remove(beaconListener);
        }
    }

    /**
     * A malformed string makes UUID.fromString throw; the exception is printed and the string is
     * not added. The original text is stored, so it must match getProximityUuid() character for
     * character, case included.
     */
    public void addBleListenUUID(String uuid) {
        synchronized(mBleListenBeaconUUIDs) {
            try {
                if (UUID.fromString(uuid) != null) {
                    mBleListenBeaconUUIDs.add(uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeBleListenUUID(String uuid) {
        synchronized(mBleListenBeaconUUIDs) {
            try {
                if (UUID.fromString(uuid) != null) {
                    mBleListenBeaconUUIDs.remove(uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null array is ignored. The lock is held across the loop, and each per-item call re-enters
     * the same monitor, which Java allows.
     */
    public void addBleListenUUIDs(String[] uuids) {
        if (uuids != null) {
        synchronized(mBleListenBeaconUUIDs) {
                for (String uuid : uuids) {
                    addBleListenUUID(uuid);
                }
            }
        }
    }

    public void removeBleListenUUIDs(String[] uuids) {
        if (uuids == null) {
            return;
        }
        // Locking the same monitor twice is reentrant and changes nothing.
        synchronized(mBleListenBeaconUUIDs) {
            synchronized(mBleListenBeaconUUIDs) {
                for (String uuid : uuids) {
                    removeBleListenUUID(uuid);
                }
            }
        }
    }

    /**
     * Events are delivered on the caller's thread, in registration order, while the list is
     * locked. A listener must not add or remove listeners from inside a callback, because the
     * ArrayList is being iterated.
     */
    protected void onBeaconFound(WinBeacon beacon) {
        synchronized(mBeaconListeners) {
            for (WinBeaconListener bl : mBeaconListeners) {
                bl.onFound(beacon);
            }

        }
    }

    protected void onBeaconLost(WinBeacon beacon) {
        synchronized(mBeaconListeners) {
            for (WinBeaconListener bl : mBeaconListeners) {
                bl.onLost(beacon);
            }            
        }        
    }

    protected void onBeaconChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
        synchronized(mBeaconListeners) {
            for (WinBeaconListener bl : mBeaconListeners) {
                bl.onChanged(oldBeacon, newBeacon);
            }
        }
    }

    protected void onNearestChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
        synchronized(mBeaconListeners) {
            for (WinBeaconListener bl : mBeaconListeners) {
                bl.onNearestChanged(oldBeacon, newBeacon);
            }            
        }        
    }

    /**
     * Double.MAX_VALUE lets every finite average pass the strict less-than filter, giving the
     * whole table sorted nearest first.
     */
    public List<WinBeacon> getBeacons() {
        return getBeacons(Double.MAX_VALUE);
    }

    /**
     * Keeps beacons whose average accuracy is strictly below distDoor. For example, averages 0.8,
     * 3.2 and 1.5 with distDoor 2.0 return [0.8, 1.5].
     */
    public List<WinBeacon> getBeacons(double distDoor) {

        List<WinBeacon> ret = new ArrayList<WinBeacon>();

        synchronized(mWinBeacons) {
            Collection<WinBeacon> values = mWinBeacons.values();
            for (WinBeacon value : values) {
                if (value.getAvgAccuracy() < distDoor)
                    ret.add(value);
            }
        }

        MyComparator myComparator = new MyComparator();
        Collections.sort(ret, myComparator);

        return ret;
    }

    /**
     * Filters on getAvgProximity() strictly below the argument but still sorts by average
     * accuracy. An int literal argument selects this overload rather than the distance one.
     */
    public List<WinBeacon> getBeacons(int proximity) {

        List<WinBeacon> ret = new ArrayList<WinBeacon>();

        synchronized(mWinBeacons) {
            Collection<WinBeacon> values = mWinBeacons.values();
            for (WinBeacon value : values) {
                if (value.getAvgProximity() < proximity)
                    ret.add(value);
            }
        }

        MyComparator myComparator = new MyComparator();
        Collections.sort(ret, myComparator);

        return ret;
    }

    /**
     * Uses the full sorted list, so the result is the smallest average accuracy, or null when the
     * table is empty. Ties keep the Hashtable's iteration order, because Collections.sort is
     * stable.
     */
    public WinBeacon getNearestBeacon() {
        List<WinBeacon> ret = getBeacons();
        return ((ret != null && !ret.isEmpty()) ? ret.get(0) : null);
    }

}
