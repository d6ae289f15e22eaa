/*
 * Runs a location client as a sticky background service and turns nearness to a target point into
 * a broadcast. Each start command shuts down any earlier client and handler thread, builds a fresh
 * client from getOptions and starts it. When the start intent is present, it also registers a
 * notify listener for the target's latitude, longitude, radius and coordinate type. A private
 * handler thread then asks the client for one extra fix five seconds later. onDestroy stops the
 * client and quits that thread's looper, and receivers listen for ACTION_LOCATION_NOTIFY and read
 * the distance extra.
 */
package elvonex.net.zenvotro.wincrm.component.location;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Location notify service
 */
public class LocationNotifyService extends Service {

    /** location action */
    public static final String ACTION_LOCATION_NOTIFY =
            "elvonex.net.zenvotro.wincrm.ACTION_LOCATION_NOTIFY";
    /** latitude key */
    public static final String EXTRA_LAT = "lat";
    /** longitude key */
    public static final String EXTRA_LON = "lon";
    /** radius key */
    public static final String EXTRA_RADIUS = "radius";
    /** coordinate key */
    public static final String EXTRA_COORTYPE = "coortype";
    /** location key */
    public static final String EXTRA_LOCATION = "location";
    /** distance key */
    public static final String EXTRA_DISTANCE = "distance";

    /**
     * The what-code of the single delayed message that LocationHandler answers with a location
     * request.
     */
    private static final int REQUEST_LOCATION = 0;
    private static final String TAG = BdLocationService.class.getSimpleName();
    private Handler mHandler;
    private LocationClient mClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reach the same service instance, so the earlier client and
        // handler thread are shut down here before new ones replace them; without this each start
        // would leave another client and thread running.
        if (mClient != null) {
            mClient.stop();
            mHandler.getLooper().quit();
        }
        mClient = new LocationClient(getApplication());
        LocationClientOption options = getOptions();
        mClient.setLocOption(options);
        mClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {}

            @Override
            public void onReceivePoi(BDLocation bdLocation) {}
        });
        //开启定位
        mClient.start();

        //设置手动通知
        if (intent != null) {
            // Missing extras default to 0 for both coordinates and 100 for the radius; after a
            // sticky restart the intent can be null, this block is skipped and no target is
            // registered.
            double lat = intent.getDoubleExtra(EXTRA_LAT, 0);
            double lon = intent.getDoubleExtra(EXTRA_LON, 0);
            float radius = intent.getFloatExtra(EXTRA_RADIUS, 100f);
            String coortype = intent.getStringExtra(EXTRA_COORTYPE);

            BDNotifyListener notifyListener = new BDNotifyListener() {
                @Override
                public void onNotify(BDLocation mlocation, float distance) {
                    // A new broadcast intent, separate from the start intent, carrying only the
                    // distance the client reports.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_LOCATION_NOTIFY);
                    intent.putExtra(EXTRA_DISTANCE, distance);
                    sendBroadcast(intent);
                }
            };
            notifyListener.SetNotifyLocation(lat, lon, radius, coortype);
            mClient.registerNotify(notifyListener);
        }

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new LocationHandler(thread.getLooper());
        // Only one message is queued and the handler does not queue another, so later fixes come
        // from the 5000 ms scan span set in getOptions; START_STICKY asks the system to recreate
        // the service after it is killed.
        mHandler.sendEmptyMessageDelayed(REQUEST_LOCATION, 5000);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            mClient.stop();
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    private LocationClientOption getOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // GPS
        option.setAddrType("all");
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000); // 设置定时定位的时间间隔，单位ms
        option.disableCache(true); // 是否缓存
        option.setPoiNumber(5);
        option.setPoiDistance(1000f);
        option.setPoiExtraInfo(true);
        return option;
    }

    private class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case REQUEST_LOCATION:
                    // Avoids requesting a fix from a client that has not started or has already
                    // been stopped.
                    if (mClient.isStarted()) {
                        mClient.requestLocation();
                    } else {
                        Log.d(TAG, "baidu client is not started");
                    }
                    break;
            }
        }
    }
}
