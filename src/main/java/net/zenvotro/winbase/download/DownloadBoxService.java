/*
 * Runs as an IntentService, so intents are handled one at a time on its worker thread. With DEBUG
 * false, each intent asks BoxManager for the box type. For the three listed types it sends the
 * protocol request, hands the response to the protocol, and broadcasts every download string it
 * yields under the download-service action. The older path fetches JSON from a URL, appends it to
 * a log file and forwards non-resource items. It hands them to a single background thread that
 * downloads files directly.
 */
package net.zenvotro.winbase.download;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.box.protocol.Box11398Protocol;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBoxService extends IntentService {

    private static final String TAG = DownloadBoxService.class.getSimpleName();

    /**
     * Static and shared by every instance of the service. It has one thread, at one step below
     * normal priority, so direct downloads run one after another in the order they were queued.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private NetworkUtils mNetworkUtils;

    /**
     * Not final, and nothing in this class assigns it, so it chooses between newHandle and
     * oldHandle for every intent.
     */
    private static boolean DEBUG = false;

    public DownloadBoxService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DEBUG) {
            oldHandle(intent);
        } else {
            newHandle(intent);
        }
    }

    /**
     * The intent content is not read; the work depends only on the current box type.
     */
    private void newHandle(Intent intent) {

        BoxManager bm = BoxManager.getInstance(getApplicationContext());

        int type = bm.getBoxType();

        switch (type) {
            case BoxConstants.BOX_TYPE_INVALID_GROUP:
            case BoxConstants.BOX_TYPE_NO_NETWORK:
            case BoxConstants.BOX_TYPE_HAS_NETWORK:
                Box11398Protocol protocol = new Box11398Protocol(getApplicationContext());

                byte[] rsp = protocol.syncSendRequest();

                // A null or empty response ends handling with nothing broadcast, not even the
                // timeout broadcast below.
                if (rsp != null && rsp.length > 0) {

                    // Decoded with the platform default charset.
                    String all = new String(rsp);
                    // The protocol is given the decoded response first; the download list is read
                    // from it afterwards.
                    protocol.onResult(protocol.getType(), 0, all);

                    List<String> downloads = protocol.getDownloadStrings();

                    if (!Utils.isEmpty(downloads)) {

                        for (String download : downloads) {

                            // One broadcast is sent per download string, with the raw string under
                            // the "model" extra.
                            Intent dint = new Intent();
                            dint.setAction(DownloadConstants.getDownloadServiceAction());
                            dint.putExtra(DownloadConstants.EXTRA_DOWNLOAD_MODEL, download);
                            sendBroadcast(dint);
                        }

                    } else {

                        // nothing to download from box type 1: report a network timeout
                        if (BoxConstants.BOX_TYPE_NO_NETWORK == type) {

                            Intent tIntent = new Intent();
                            tIntent.setAction(BoxConstants.getActionBoxNwTimeout());
                            sendBroadcast(tIntent);
                        }
                    }
                }
                break;

            // Any other box type does nothing.
            default:
                break;
        }
    }

    /**
     * Uses the URL from the intent's extra_url, or the box CGI URL when there is no intent or no
     * extra.
     */
    private void oldHandle(Intent intent) {

        mNetworkUtils = new NetworkUtils();

        String url = null;

        if (intent != null) {
            url = intent.getStringExtra(DownloadConstants.EXTRA_URL);
        }

        if (url == null) {
            url = BoxUtils.getBoxCGIUrl();
        }

        if (DEBUG) {
            Log.d(TAG, "request url is: " + url);
        }

        byte[] data = mNetworkUtils.getDataByGet(getApplicationContext(), url);

        if (data != null) {

            String response = new String(data);

            if (DEBUG) {
                Log.d(TAG, "response is: " + response);
            }

            // Each response is appended, with a timestamp, to log.txt in the app's files
            // directory.
            Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis()) + ": Box398s<==" + response + "\r\n", getFilesDir().getPath(), "log.txt", true);

            try {
                JSONObject json = new JSONObject(response);

                // If "398s" is absent, getJSONArray throws, and the catch below skips every item.
                JSONArray _398s = json.getJSONArray("398s");

                if (_398s != null && _398s.length() > 0) {

                    int n = _398s.length();

                    for (int i = 0; i < n; i++) {

                        JSONObject item = _398s.getJSONObject(i);

                        // Items whose category is "resource" are skipped; all others are
                        // forwarded.
                        if (!DownloadConstants.isResourceDownloadable(item.toString())) {

                            // oldHandle is reached only when DEBUG is true, so items here go to
                            // the executor rather than to a broadcast.
                            if (DEBUG) {
                                mExecutorService.execute(new DirectDownloadRunnable(item));
                            } else {

                                Intent dint = new Intent();
                                dint.setAction(DownloadConstants.getDownloadServiceAction());
                                dint.putExtra(DownloadConstants.EXTRA_DOWNLOAD_MODEL, item.toString());
                                sendBroadcast(dint);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one item into download models and downloads each URL into the store directory chosen
     * from its file type. A success or failure is only logged and is not retried.
     */
    private class DirectDownloadRunnable implements Runnable {

        private JSONObject mItem;

        public DirectDownloadRunnable(JSONObject js) {
            mItem = js;
        }

        @Override
        public void run() {

            G398DownloadModel models = new G398DownloadModel();
            models.instance(mItem.toString());

            if (models.mModels.size() > 0) {

                for (DownloadItemModel model : models.mModels) {

                    String url = model.mUrl;
                    String name = model.mReplace;

                    int type = FileHelper.getFileType(null, Uri.parse(url));
                    String parent = FileHelper.getStorePathByType(type);

                    // The directory and the replace name are joined with no separator added.
                    String dst = parent + name;

                    Log.e(TAG, "stat download: " + url);

                    if (NetworkUtils.download(url, dst)) {
                    	Log.e(TAG, "download done:" + url);
                    } else {
                    	Log.e(TAG, "download failed:" + url);
                    }
                }
            }
        }
    }
}
