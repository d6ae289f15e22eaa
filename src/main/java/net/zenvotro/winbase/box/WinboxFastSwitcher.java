/*
 * Walks the wifis reported by the box one at a time, adding each as a network configuration and
 * asking WifiManager to connect to it. mTryNext advances mIndex. It moves on at once when a
 * network can't be added or enabled, and otherwise schedules itself again after CONNECT_TIMEOUT.
 * mReceiver watches network state broadcasts and finishes with onConnected once the device is
 * connected to the wifi at mIndex. start registers the receiver and posts the first try. stop runs
 * on success, when the list is used up, or when the caller calls it; it cancels any pending try
 * and unregisters the receiver.
 */
package net.zenvotro.winbase.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.box.protocol.Box11305Protocol;

/**
 * Switches to one of the wifis the box reported nearby: tries them in order, each until it
 * connects or CONNECT_TIMEOUT passes. The listener is called on the main thread.
 */
public class WinboxFastSwitcher {

    private static final String TAG = WinboxFastSwitcher.class.getSimpleName();

    /**
     * Per-network wait in milliseconds, counted from a successful enableNetwork; when it passes,
     * mTryNext runs again and moves to the next wifi.
     */
    private static final long CONNECT_TIMEOUT = 15 * 1000;

    public interface WinboxFastSwitchListener {
        /**
         * None of the wifis could be connected.
         */
        void onErrorTerminated();

        void onConnected(Box11305Protocol.Wifi wifi);
    }

    private final Context mContext;
    private final List<Box11305Protocol.Wifi> mWifis;
    private final WifiManager mWifiManager;
    /**
     * The tries and the listener calls they make run on this main-thread handler, and stop()
     * clears its pending tries.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WinboxFastSwitchListener mListener;
    /**
     * Set to -1 by start, so the first mTryNext run increments it to 0.
     */
    private int mIndex;
    private boolean mRunning = false;

    public WinboxFastSwitcher(Context context, List<Box11305Protocol.Wifi> wifis) {
        mContext = context.getApplicationContext();
        mWifis = wifis;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void setFastSwitchListener(WinboxFastSwitchListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mIndex = -1;
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        mHandler.post(mTryNext);
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mHandler.removeCallbacks(mTryNext);
        mContext.unregisterReceiver(mReceiver);
    }

    // 超时或连接失败时尝试下一个wifi
    private final Runnable mTryNext = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // With three wifis the runs use indexes 0, 1 and 2; the fourth run reaches 3 and ends
            // with onErrorTerminated. An empty list ends on the first run.
            mIndex++;
            if (mIndex >= mWifis.size()) {
                stop();
                if (mListener != null) {
                    mListener.onErrorTerminated();
                }
                return;
            }
            Box11305Protocol.Wifi wifi = mWifis.get(mIndex);
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration takes the SSID and a WPA key in double quotes; an empty or null
            // password makes this an open network.
            config.SSID = "\"" + wifi.getSsid() + "\"";
            if (TextUtils.isEmpty(wifi.getPsw())) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + wifi.getPsw() + "\"";
            }
            int nwId = mWifiManager.addNetwork(config);
            // addNetwork returns -1 on failure; either failure skips to the next wifi without
            // waiting.
            if (nwId == -1 || !mWifiManager.enableNetwork(nwId, true)) {
                Log.d(TAG, "can't switch to " + wifi.getSsid());
                mHandler.post(mTryNext);
            } else {
                mHandler.postDelayed(mTryNext, CONNECT_TIMEOUT);
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The mIndex bounds ignore broadcasts that arrive before the first try has set an
            // index or after the list is used up.
            if (!mRunning || mIndex < 0 || mIndex >= mWifis.size() || info == null || !info.isConnected()) {
                return;
            }
            Box11305Protocol.Wifi wifi = mWifis.get(mIndex);
            if (wifi.getSsid() != null && wifi.getSsid().equals(BoxUtils.getWifiSSID(mContext))) {
                stop();
                if (mListener != null) {
                    mListener.onConnected(wifi);
                }
            }
        }
    };
}
