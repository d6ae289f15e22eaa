/*
 * Reacts to connectivity changes, timed download toggles, the init-done signal and box status
 * broadcasts. It steers DownloadManager tasks and starts the box and prebuild services. Each
 * onReceive gets the DownloadManager through its static getter with the application context, then
 * branches on the action string. A connectivity change restarts thumbnail downloads and picks
 * which task groups run for the active network type. A version saved under the "init_done" shared
 * key gates the box service: Wi-Fi or a box connection starts it only when that saved value equals
 * the current application version.
 */
package net.zenvotro.winbase.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.AppUtils;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    /**
     * Gates verbose logging only; some logs, such as the active network line, print regardless.
     */
    private static boolean DEBUG = true;

    private void fireBoxDownloadService(Context context) {
        final Intent dbintent = new Intent(context, DownloadBoxService.class);
        context.startService(dbintent);
    }

    private void firePreBuildService(final Context context) {
        final Intent pbIntent = new Intent(context, DownloadPrebuildService.class);
        context.startService(pbIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "received action:" + action);
        DownloadManager dm = DownloadManager.getDownLoadManager(context
                .getApplicationContext());

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (DEBUG) {
                Log.d(TAG, "received connection action: " + action);
            }

            // The request list is only logged; nothing here changes the requests.
            List<DownloadRequest> lists = dm.getAllDownloadRequest();
            if (lists.size() > 0) {
                for (DownloadRequest r : lists) {
                    if (DEBUG) {
                        Log.d(TAG, "current maintained request: " + r.toString());
                    }
                }
            }

            // The extra describes the network the broadcast concerns, which can differ from the
            // active one; it is only logged, and all decisions below use the active network.
            NetworkInfo otherNetwork = intent.getParcelableExtra(

            ConnectivityManager.EXTRA_NETWORK_INFO);

            if (null != otherNetwork) {
                if (DEBUG) {
                    Log.d(TAG, "changed network:" + otherNetwork.toString());
                }
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no active network nothing is stopped or started.
            if (info == null) {
                if (DEBUG) {
                    Log.d(TAG, "no active network...");
                }
            } else {
                Log.d(TAG, "active network:" + info.toString());
                // Thumbnails restart for any active network type, including types that match no
                // case below.
                dm.restartAllThumbnailsDownload();
                int netType = info.getType();
                switch (netType) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        TelephonyManager tman = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        final int type = tman.getNetworkType();
                        final boolean advancedRead = NetworkHelper
                                .is3GNetwork(type);

                        if (true == advancedRead) {
                        }
                        // On mobile data, tasks of the policy type are stopped and tasks of the
                        // immediate type are started.
                        dm.stopWifiDownloadTasks(DownloadItemModel.DOWNLOAD_TYPE_POLICY);
                        dm.startWifiDownloadTasks(DownloadItemModel.DOWNLOAD_TYPE_IMM);
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI: {
                        // On Wi-Fi both task types are started.
                        dm.startWifiDownloadTasks(DownloadItemModel.DOWNLOAD_TYPE_POLICY);
                        dm.startWifiDownloadTasks(DownloadItemModel.DOWNLOAD_TYPE_IMM);
                        String initDoneVersion = WinBaseShared.getShared(context,
                                "init_done");
                        String appVersion = AppUtils
                                .getApplicationVersion(context);
                        // The box service starts only after an init-done broadcast has stored the
                        // current version; after an app update the stored value differs until init
                        // done fires again.
                        if (appVersion.equals(initDoneVersion)) {
                            fireBoxDownloadService(context);
                        }
                        break;
                    }
                    case ConnectivityManager.TYPE_ETHERNET:
                        // Ethernet starts all tasks through startAllDownloadTasks(false) instead
                        // of by type.
                        dm.startAllDownloadTasks(false);
                        break;
                    default:
                        break;
                }
            }
        } else if (WifiManager.ACTION_PICK_WIFI_NETWORK.equals(action)) {
            if (DEBUG) {
                Log.d(TAG, "The user has pick a wifi pot to connect.");
            }
        } else if (DownloadConstants.getTimeDownloadAction().equals(action)) {
            // A missing "extra_enable" defaults to false, so such a broadcast stops the request.
            boolean enable = intent.getBooleanExtra(
                    "extra_enable", false);
            String url = intent
                    .getStringExtra("extra_download_url");
            // The request is looked up by its download URL, and the same object is started or
            // stopped.
            DownloadRequest request = dm.getDownloadRequestByUrl(url);
            if (true == enable) {
                dm.startDownloadRequest(request, false);
            } else {
                dm.stopDownloadRequest(request);
            }
        } else if (WinBaseConstant.getInitDoneAction().equals(action)) {
            // Save the init_done version and start the download services.
            WinBaseShared.setShared(context, "init_done",
                    AppUtils.getApplicationVersion(context));
            // The version is saved before the services start, so later Wi-Fi or box broadcasts
            // pass the version check.
            fireBoxDownloadService(context);
            firePreBuildService(context);
        } else if (action.equals(BoxConstants.getActionBoxStatus())) {
            // A missing status extra counts as disconnected, which starts nothing.
            int status = intent.getIntExtra(BoxConstants.EXTRA_STATUS,
                    BoxConstants.BOX_STATUS_DISCONNECTED);
            if (BoxConstants.BOX_STATUS_CONNECTED == status) {
                String initDoneVersion = WinBaseShared.getShared(context,
                        "init_done");
                String appVersion = AppUtils.getApplicationVersion(context);
                if (appVersion.equals(initDoneVersion)) {
                    fireBoxDownloadService(context);
                }
            }
        }
    }

}
