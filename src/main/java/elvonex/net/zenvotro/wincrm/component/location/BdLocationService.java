/*
 * Runs a Baidu LocationClient for the life of the service. onCreate sets its options and listener,
 * each start command either starts it or asks for a fresh fix, and onDestroy stops it. Both stores
 * get the same location object on every callback.
 */
package elvonex.net.zenvotro.wincrm.component.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import elvonex.net.zenvotro.wincrm.Const;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;

/**
 * 百度定位服务：主界面启动后定时定位，每次定位结果存入 LocationHelper（bd_location），
 * 并放进 TempData("baidu.location") 供 POI 页取所在城市。
 */
public class BdLocationService extends Service {

    /**
     * Created in onCreate and used by onStartCommand and onDestroy.
     */
    private LocationClient mClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new LocationClient(getApplication());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // GPS
        option.setAddrType("all"); // 返回地址（省、市）
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000); // 设置定时定位的时间间隔，单位ms
        mClient.setLocOption(option);
        mClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result is dropped, so LocationHelper and TempData keep the previous fix.
                if (location == null) {
                    return;
                }
                LocationHelper.saveLocation(getApplicationContext(), location);
                TempData.put(Const.BD_LOCATION, location);
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //开启定位
        if (!mClient.isStarted()) {
            mClient.start();
        } else {
            // When the client is already running, a repeated start command only asks for one extra
            // fix.
            mClient.requestLocation();
        }
        // START_STICKY has the system recreate the service after killing it; the intent it then
        // passes may be null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The client is stopped first so no more fixes reach the listener once the service is
        // gone.
        mClient.stop();
        super.onDestroy();
    }
}
