/*
 * Keeps one process-wide manager that listens for wifi, connectivity and timeout broadcasts and,
 * when wifi connects, runs the box protocols in a chain: 11301 for box status and type, then 11305
 * for nearby wifis, then 11302, and finally trigger11398, which broadcasts connected or
 * disconnected. The access time reported by 11301 or 11302 drives an alarm whose broadcast comes
 * back to the same receiver and sets the timeout flag. State shared by these callbacks is the box
 * type held in mBoxStatusProtocol, the timeout flag, the internet flag and the last box network
 * id. The receiver registered in init stays registered until destory is called.
 */
package net.zenvotro.winbase.box;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.box.protocol.Box11301Protocol;
import net.zenvotro.winbase.box.protocol.Box11302Protocol;
import net.zenvotro.winbase.box.protocol.Box11305Protocol;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.download.DownloadBoxService;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbase.utils.ThreadUtil;

public class BoxManager {
    private final static String TAG = BoxManager.class.getSimpleName();
    /**
     * Single instance created lazily under the class lock; it holds the application context.
     */
    private static BoxManager sManager;
    
    private final static String SHARED_TIME_ALERT = "box_time_alert";
    
    private Box11301Protocol mBoxStatusProtocol;
    private Box11302Protocol mBox302Protocol;
    private Box11305Protocol mBoxNearWifiProtocol;
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    
    /**
     * Set to true by the timeout alarm broadcast and reset to false each time an alarm is started.
     */
    private boolean mIsTimeout = false;
    private boolean mHasInternetAccess = false; // check if the box can access internet.
    
    /**
     * Updated only after a successful 11301 reply.
     */
    private int mBoxNwId = -1; // the latest netwok id selected box wifi.
    
    private BoxManager(Context aContext) {
        mContext = aContext;
        init();
    }
    
    /**
     * Only the first call's context is used, and only its application context, so the singleton
     * does not keep an activity alive.
     */
    public static synchronized BoxManager getInstance(Context aContext) {
        if (sManager == null) {
            sManager = new BoxManager(aContext.getApplicationContext());
        }
        return sManager;
    }
    
    /**
     * The timeout action is package-based, so the alarm broadcast sent by startNwTimeoutAlarm is
     * delivered to this same receiver.
     */
    private void init() {
        mBoxNearWifiProtocol = new Box11305Protocol(mContext);
        mBoxStatusProtocol = new Box11301Protocol(mContext);
        mBox302Protocol = new Box11302Protocol(mContext);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(BoxConstants.getActionBoxNwTimeout());
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mBoxReceiver, filter);
    }
    
    /**
     * Unregisters the receiver from init; Android throws IllegalArgumentException if it is
     * unregistered twice, so call this once.
     */
    public void destory() {
        mContext.unregisterReceiver(mBoxReceiver);
    }

    /**
     * Sends protocol 11302; it is triggered once 11305 has answered.
     */
    public void send11302() {
        // Tells the box whether the app is running: 0 when it is, 1 otherwise.
        int bg = AppUtils.appIsRunning(mContext) ? 0 : 1;
        mBox302Protocol.setBg(bg);
        mBox302Protocol.setListener(new BoxProtocolBase.IResultListener() {
            @Override
            public void onResult(int aActionId, int aStatus, String aMsgHint) {
                // Only status 0 continues the chain; any other status falls through to
                // trigger11398 below, which then decides from the current box type.
                if (aStatus == 0) {
                    mHasInternetAccess = BoxUtils.isInternetAccess(mContext);
                    // start to check timeout.
                    if (BoxConstants.BOX_TYPE_HAS_NETWORK == getBoxType()) {
                        // A time of -1 from 11302 starts no alarm.
                        if(BoxConstants.UNLIMITED_TIMEOUT != mBox302Protocol.getTime()) {
                            long time = mBox302Protocol.getTime();
                            if (BoxConstants.UNLIMITED_TIMEOUT != time) {
                                startNwTimeoutAlarm(time);
                            }
                        }
                        // try to send 11301 to ensure if it is timeout.
                        if (BoxConstants.BOX_TYPE_HAS_NETWORK == getBoxType()) {
                            // before 11301 is sent again: sending it clears the box type until it answers
                            trigger11398();
                            // This listener only restarts the alarm with the time from the
                            // repeated 11301; the status broadcast has already been sent by
                            // trigger11398 just above.
                            mBoxStatusProtocol.setListener(new BoxProtocolBase.IResultListener() {
                                @Override
                                public void onResult(int aActionId, int aStatus, String aMsgHint) {
                                    if (aStatus == 0) {
                                        long time = mBoxStatusProtocol.getTime();
                                        if(BoxConstants.UNLIMITED_TIMEOUT != time) {
                                            startNwTimeoutAlarm(time);
                                        }
                                    }
                                }
                            });
                            mBoxStatusProtocol.sendRequest();
                            // Returning here stops trigger11398 from running a second time at the
                            // end of this callback.
                            return;
                        }
                    }
                }
                
                // Reached on a failed 11302 or when the box type is anything other than
                // HAS_NETWORK.
                trigger11398();
            }
        });
        mBox302Protocol.sendRequest();
    }
    
    /**
     * Sends protocol 11305 to get nearby wifis.
     */
    private void send11305() {
        // The 11305 status is ignored; 11302 is sent only if 11301 has left a known box type.
        mBoxNearWifiProtocol.setListener(new BoxProtocolBase.IResultListener() {
            @Override
            public void onResult(int aActionId, int aStatus, String aMsgHint) {
                if (hasBoxType()) {
                    send11302();
                }
            }
        });
        mBoxNearWifiProtocol.sendRequest();
    }
    
    private BroadcastReceiver mBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo nwInfo = 
                        (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (nwInfo != null) {
                    if (nwInfo.isConnected()) {
                        // Both protocols' data is cleared before a new 11301 request so results
                        // from the previous network are not mixed in.
                        mBoxStatusProtocol.clearData();
                        mBoxNearWifiProtocol.clearData();
                        mBoxStatusProtocol.setListener(new BoxProtocolBase.IResultListener() {

                            @Override
                            public void onResult(int aActionId, int aStatus, String aMsgHint) {
                                // On success, nearby wifis are fetched and the current network id
                                // is remembered; on failure, disconnected is broadcast at once.
                                if (aStatus == 0) {
                                    send11305();
                                    mBoxNwId = BoxUtils.getWifiNwId(mContext);
                                } else {
                                    castBoxStatus(BoxConstants.BOX_STATUS_DISCONNECTED);
                                }
                            }
                        });
                        mBoxStatusProtocol.sendRequest();
                        // Logging only; exceptions are caught so they cannot stop the receiver.
                        try {
                            String bssid = 
                                    intent.getStringExtra(WifiManager.EXTRA_BSSID);
                            Log.d(TAG, "connected to bssid: " + bssid);
                            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
                            WifiInfo wifiInfo = wm.getConnectionInfo();
                            if (wifiInfo != null) {
                                Log.d(TAG, "connected to:" + wifiInfo.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Resetting the type to unknown makes isConnectToBox return false until
                        // the next successful 11301.
                        mBoxStatusProtocol.setBoxType(BoxConstants.BOX_TYPE_UNKNOWN);
                        castBoxStatus(BoxConstants.BOX_STATUS_DISCONNECTED);
                    }
                } else {
                    mBoxStatusProtocol.setBoxType(BoxConstants.BOX_TYPE_UNKNOWN);
                    castBoxStatus(BoxConstants.BOX_STATUS_DISCONNECTED);
                }
            } else if (BoxConstants.getActionBoxNwTimeout().equals(action)) {
                // Timeout alarm fired: the box time is used up, so internet access is treated as
                // gone.
                mIsTimeout = true;
                mHasInternetAccess = false;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                try {
                    NetworkInfo nwInfo = 
                            mConnectivityManager.getActiveNetworkInfo();
                    if (nwInfo != null) {
                        if (nwInfo.isConnected()) {
                            // The internet check runs on the ThreadUtil queue handler rather than
                            // inside onReceive.
                            ThreadUtil.getQueueHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mHasInternetAccess = BoxUtils.isInternetAccess(mContext);
                                }
                            });
                        }
                    } else {
                        // No active network means no internet access.
                        mHasInternetAccess = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Any type other than -1 counts, so INVALID_GROUP (0) also returns true.
     */
    private boolean hasBoxType() {
        return BoxConstants.BOX_TYPE_UNKNOWN != getBoxType();
    }
    
    public int getBoxType() {
        return mBoxStatusProtocol.getBoxType();
    }
    
    public String getBoxId() {
        return mBoxStatusProtocol.getBoxIdString();
    }
    
    public String getSelfWifiMac() {
        return mBoxStatusProtocol.getSelfWifiMac();
    }
    
    public String getSelfNum() {
        return mBoxStatusProtocol.getSelfNum();
    }
    
    /**
     * Prefers the 11301 time and falls back to 11302 when it is 0, e.g. 0 from 11301 and 600 from
     * 11302 gives 600.
     */
    public long getTime() {
        return 0 != mBoxStatusProtocol.getTime() ? 
                mBoxStatusProtocol.getTime() : mBox302Protocol.getTime();
    }
    
    public boolean isTimeOut() {
        return mIsTimeout;
    }
    
    public boolean isConnectToBox() {
        return hasBoxType();
    }
    
    public boolean isConnectable() {
        return mHasInternetAccess;
    }
    
    /**
     * Keeps the box-reported wifis, in box order, whose SSID matches a system scan result after
     * trimSSID; each is added at most once because of the break. It returns null when there is no
     * 11305 list or no scan results, and an empty list when nothing matches.
     */
    public List<Box11305Protocol.Wifi> getNearWifis() {
        List<Box11305Protocol.Wifi> ret = new ArrayList<Box11305Protocol.Wifi>();
        List<Box11305Protocol.Wifi> existed = mBoxNearWifiProtocol.getWifiLists();
        if (existed != null) {
            WifiManager mgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = mgr.getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                for (Box11305Protocol.Wifi wifi : existed) {
                    for (ScanResult result : scanResults) {
                        if (BoxUtils.trimSSID(result.SSID).equals(wifi.getSsid())) {
                            ret.add(wifi);
                            break;
                        }
                    }
                }
                return ret;
            }
        }
        return null;
    }
    
    public int getLastNwId() {
        return mBoxNwId;
    }
    
    /**
     * time is in seconds; the toast is posted to the UI thread. In the limited branch, minutes are
     * time/60, e.g. 600 gives 10, and times under 60 seconds show nothing.
     */
    private void alertBoxConnected(final long time) {
        ThreadUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (time * 1000 == Long.MAX_VALUE) {
                    String message = String.format(mContext.getString(R.string.box_conn_msg1)
                            , BoxUtils.getWifiSSID(mContext));
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    long min = time / 60;
                    if (min != 0) {
                        boolean show = false;
                        String bssid = BoxUtils.getWifiBSSID(mContext);
                        // Per-BSSID store of when the last shown alert's time runs out, in
                        // milliseconds, so the same box is not announced again before that.
                        SharedPreferences shared = mContext.getSharedPreferences(SHARED_TIME_ALERT, 0);
                        if (!TextUtils.isEmpty(bssid)) {
                            long exTime = shared.getLong(bssid, 0);
                            // With no stored value, or when the stored expiry has passed, the
                            // toast is shown; an empty BSSID always shows it.
                            if (0 == exTime) {
                                show = true;
                            } else {
                                if (exTime <= System.currentTimeMillis()) {
                                    show = true;
                                }
                            }
                        } else {
                            show = true;
                        }
                        
                        if (show) {
                            String message = String.format(mContext.getString(R.string.box_conn_msg)
                                    , BoxUtils.getWifiSSID(mContext)
                                    , min);
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            // Stores the new expiry, e.g. time 600 stores now plus 600000 ms.
                            shared.edit().putLong(bssid
                                    , System.currentTimeMillis() + time * 1000).commit();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Converts -1 to a very large number of seconds. The alarm uses RTC_WAKEUP with a delay of
     * time seconds, and time 0 sends the timeout broadcast immediately. The toast is handled by
     * alertBoxConnected afterwards.
     */
    private void startNwTimeoutAlarm(long time) {
        if(-1 == time) {
            time = Long.MAX_VALUE / 1000; // unlimited timeout, in seconds.
        }
        mIsTimeout = false;
        Intent intent = new Intent(BoxConstants.getActionBoxNwTimeout());
        PendingIntent pintent = 
                PendingIntent.getBroadcast(mContext, 0
                        ,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The same action, request code 0 and FLAG_UPDATE_CURRENT give a matching PendingIntent,
        // so this cancel removes any earlier alarm and only one is ever pending.
        alarm.cancel(pintent);
        if (0 != time) {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() 
                + 1000 * time, pintent);
        } else {
            mContext.sendBroadcast(intent);
        }
        alertBoxConnected(time);
    }
    
    private void castBoxStatus(int aStatus) {
        // Status broadcast on the package-based action; listeners read EXTRA_STATUS.
        Intent sIntent = new Intent();
        sIntent.setAction(BoxConstants.getActionBoxStatus());
        sIntent.putExtra(BoxConstants.EXTRA_STATUS, aStatus);
        mContext.sendBroadcast(sIntent);
    }
    
    /**
     * time stays -1 unless the type is HAS_NETWORK. UNKNOWN and INVALID_GROUP broadcast
     * disconnected, NO_NETWORK broadcasts connected with no alarm, and HAS_NETWORK broadcasts
     * connected and starts an alarm from getTime unless that time is -1. Other values do nothing.
     */
    private void trigger11398() {
        long time = BoxConstants.UNLIMITED_TIMEOUT;
        switch (getBoxType()) {
        case BoxConstants.BOX_TYPE_UNKNOWN:
        case BoxConstants.BOX_TYPE_INVALID_GROUP:
            castBoxStatus(BoxConstants.BOX_STATUS_DISCONNECTED);
            break;
        case BoxConstants.BOX_TYPE_HAS_NETWORK:
            time = getTime();
            // falls through: only a box with network has an access time.
        case BoxConstants.BOX_TYPE_NO_NETWORK:
            castBoxStatus(BoxConstants.BOX_STATUS_CONNECTED);
            
            // start the box download service once init is done for this version.
            String initDoneVersion = WinBaseShared.getShared(mContext, "init_done");
            if (AppUtils.getApplicationVersion(mContext).equals(initDoneVersion)) {
                Intent dbintent = new Intent(mContext, DownloadBoxService.class);
                mContext.startService(dbintent);
            }
            
            if (BoxConstants.UNLIMITED_TIMEOUT != time) {
                startNwTimeoutAlarm(time);
            }
            break;
        default:
            break;
        }
    }
}
