/*
 * Keeps an in-memory queue of beacons, each paired with its detector info, together with
 * per-device "pressed" flags and timestamps stored in shared preferences. put appends to the end,
 * while getTop and removeTop work on the head, so entries are handled in arrival order. The queue
 * is guarded by locking on the list itself. The pressed state lives in preferences, so it outlasts
 * the queue. Each device is stored under two keys, BT21 and BT40, and reads check both.
 */
package net.zenvotro.winbeacon.indoornavi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.sdk.WinBeacon;

public class IndoorNaviShowManager {
    private static IndoorNaviShowManager sMgr;

    /**
     * Each operation on this list synchronizes on the list itself. Entries are unique by beacon,
     * because put skips any beacon that is already queued.
     */
    ArrayList<EncapIndoorNaviShowInfo> mEncapInfoQueue = new ArrayList<EncapIndoorNaviShowInfo>();
    Context mContext;
    SharedPreferences mNaviShowPrefs;

    public IndoorNaviShowManager(Context c) {
        // Stores the application context, not the caller's context.
        mContext = c.getApplicationContext();

        mNaviShowPrefs = mContext.getSharedPreferences("indoor_navi_show_prefs",
        		Context.MODE_PRIVATE);
    }

    public static IndoorNaviShowManager getInstance(Context c) {
        if (sMgr == null) {
            sMgr = new IndoorNaviShowManager(c);
        }
        return sMgr;
    }

    /**
     * If the beacon is already queued, the new info is dropped and the earlier entry keeps its
     * place and its info.
     */
    public void put(WinBeacon b, IndoorNaviDetectorInfo info) {
        synchronized (mEncapInfoQueue) {
            EncapIndoorNaviShowInfo encapInfo = new EncapIndoorNaviShowInfo(b, info);
            if (!mEncapInfoQueue.contains(encapInfo)) {
                mEncapInfoQueue.add(encapInfo);
            }
        }
    }

    public int getCount() {
        synchronized (mEncapInfoQueue) {
            return mEncapInfoQueue.size();
        }
    }

    public void removeTop() {
        synchronized (mEncapInfoQueue) {
            if (mEncapInfoQueue.isEmpty()) {
                return;
            }
            mEncapInfoQueue.remove(0);
        }
    }

    public void remove(WinBeacon b) {
        synchronized (mEncapInfoQueue) {
            // entries compare by beacon, so wrap it to find the matching entry
            mEncapInfoQueue.remove(new EncapIndoorNaviShowInfo(b, null));
        }
    }
    public WinBeacon getTop() {
        if (getCount() == 0) {
            return null;
        }
        synchronized (mEncapInfoQueue) {
            return mEncapInfoQueue.get(0).beacon;
        }
    }

    public IndoorNaviDetectorInfo getInfo(WinBeacon b) {
        IndoorNaviDetectorInfo ret = null;
        synchronized (mEncapInfoQueue) {
            // Calling getCount here takes the same monitor again, which Java allows because
            // monitors are reentrant.
            if (getCount() == 0) {
                return null;
            }
            for (EncapIndoorNaviShowInfo encapInfo : mEncapInfoQueue) {
                if (encapInfo.beacon.equals(b)) {
                    ret = encapInfo.info;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The BT21 key is marked when the device has a MAC, the BT40 key when its major and minor are
     * not -1, so a lookup by either key finds the press and no other device shares it.
     */
    public void setPressed(SimpleBeaconDevice bd) {
        if (!TextUtils.isEmpty(bd.getMac())) {
            mNaviShowPrefs.edit().putBoolean(bd.getBT21Key(), true).commit();
        }
        if (-1 != bd.getMajor() && -1 != bd.getMinor()) {
            mNaviShowPrefs.edit().putBoolean(bd.getBT40Key(), true).commit();
        }
        // Marking a device as pressed also records when it happened, under the same key or keys.
        setPressedTime(bd);
    }

    public void setPressedTime(SimpleBeaconDevice bd) {
        if (!TextUtils.isEmpty(bd.getMac())) {
            // The timestamp is stored in seconds, so a time of 1,700,000,000,123 ms is stored as
            // 1,700,000,000.
            mNaviShowPrefs.edit().putLong(bd.getBT21Key() + "_timestamp", System.currentTimeMillis() / 1000).commit();
        }
        if (-1 != bd.getMajor() && -1 != bd.getMinor()) {
            mNaviShowPrefs.edit().putLong(bd.getBT40Key() + "_timestamp", System.currentTimeMillis() / 1000).commit();
        }
    }

    /**
     * Checks the BT40 timestamp first and falls back to the BT21 one. Returns -1 when neither was
     * recorded.
     */
    public long getPressedTime(SimpleBeaconDevice bd) {
        long ret = mNaviShowPrefs.getLong(bd.getBT40Key() + "_timestamp", -1);
        if (-1 == ret) {
            ret = mNaviShowPrefs.getLong(bd.getBT21Key() + "_timestamp", -1);
        }
        return ret;
    }

    /**
     * A device counts as pressed if either of its two keys was marked.
     */
    public boolean getPressed(SimpleBeaconDevice bd) {
        if (mNaviShowPrefs.getBoolean(bd.getBT40Key(), false)) {
            return true;
        }

        return mNaviShowPrefs.getBoolean(bd.getBT21Key(), false);
    }

    /**
     * equals and hashCode use only the beacon, so the paired info plays no part in the duplicate
     * checks in put and remove.
     */
    private static class EncapIndoorNaviShowInfo {
        WinBeacon beacon;
        IndoorNaviDetectorInfo info;

        public EncapIndoorNaviShowInfo(WinBeacon b, IndoorNaviDetectorInfo i) {
            beacon = b;
            info = i;
        }

        @Override
        public boolean equals(Object o) {
            boolean ret = false;

            EncapIndoorNaviShowInfo rhs = (EncapIndoorNaviShowInfo) o;
            try {
                // If comparing throws, for example because beacon is null, the exception is
                // printed and the entries are treated as not equal.
                ret = beacon.equals(rhs.beacon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  ret;
        }

        @Override
        public int hashCode() {
            return beacon.hashCode();
        }
    }
}
