/*
 * Sets up process-wide state when Android creates the CRM application. It loads config properties
 * and base resource strings, creates the storage directories, and initializes singletons, the
 * image loader and crash logging. It then starts background services and registers a points-sync
 * message handler. The static context and preferences captured in onCreate are shared by the
 * static helpers below. Those helpers resolve the city code, root tree code, locale, main tab
 * screen and area file, and start or stop the WebSocket, download, beacon and indoor navigation
 * services. Most feature switches are WinProperty parameters that must equal "1", or Project
 * checks.
 */
package elvonex.net.zenvotro.wincrm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameLastModifiedCenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.account.WinAccount;
import net.zenvotro.winbase.action.ActionHolder;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.log.LogFileHelper;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbeacon.attendance.BeaconAttendanceService;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviDetectService;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;

import elvonex.net.zenvotro.wincrm.component.alarm.AlarmUtil;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.ws.WsManager;
import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.FilmService;
import elvonex.net.zenvotro.wincrm.frame.indoornavi.IndoorNaviJumpActivity;
import elvonex.net.zenvotro.wincrm.frame.main.MainDrawerTabActivity;
import elvonex.net.zenvotro.wincrm.frame.main.MainFullTabActivity;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader;
import elvonex.net.zenvotro.wincrm.frame.notification.NotificationActivity;

public class WinCRMApp extends Application {

    private static final String TAG = "WinCRMApp";

    /**
     * Empty marker file placed in each media directory so that Android's media scanner skips the
     * images, video and audio stored there.
     */
    private static final String NOMEDIA = ".nomedia";

    /**
     * child info changed broadcast action
     */
    public static final String ACTION_CHILDINFO_CHANGED = "elvonex.net.zenvotro.wincrm.action_child_info_changed";

    /**
     * Preferences file "globalsp", assigned in onCreate; it stays null until then, so any reader
     * must run after the application is created.
     */
    public static SharedPreferences SP_FILE;

    /**
     * Application context captured in onCreate and returned by getApplication; the static helpers
     * that use it throw a NullPointerException if called before onCreate.
     */
    private static Context sApplicationContext;

    /**
     * Used both as the preferences file name and as the key for the last seen version name; see
     * clearImageCache.
     */
    private static final String VERSION_SHARED = "WinCRMApp_version";

    private static final boolean DEBUG = true;

    /**
     * Built in onCreate from the application context; getFCDescription delegates to it.
     */
    private WinCRMConstant mWinCRMConstant;

    /**
     * Preference key for the city code, read and written through SharedPreferenceUtils.
     */
    private static String CITYCODE = "citycode";

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before init, because init and the static service helpers reach the context
        // through this field or getApplication.
        sApplicationContext = getApplicationContext();
        SP_FILE = getSharedPreferences("globalsp", Context.MODE_PRIVATE);

        mWinCRMConstant = new WinCRMConstant(sApplicationContext);

        try {
            // Loads and initializes the AsyncTask class on the main thread, where onCreate runs,
            // so its static state is set up there before any background code first touches it.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // init runs before the listener below is registered, so the singletons it creates already
        // exist when message 1100 is first handled.
        init();

        // message 1100: sync all points
        MsgCenter.addListener(1100, new MsgListener() {

            @Override
            public void onMsg(Object sender, int msg, Object... args) {
                // Only the Dihonet project syncs points; for other projects the message is
                // ignored. Any exception from the upload is printed and dropped so it does not
                // propagate into MsgCenter's dispatch.
                if (Project.isDihonet()) {
                    try {

                        LOG.d("sync all points");
                        PointsUploader.uploadAllTasks(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void init() {
        // Properties and resource strings are loaded first because the later property checks,
        // including those in startServices, read WinProperty parameters.
        initWinBase();

        try {

            // An IOException on a single .nomedia file is handled inside createDirs; any other
            // exception lands in this catch, which only shows a toast while startup continues.
            createDirs();
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(sApplicationContext, "create dir failed, please reboot your phone.", Toast.LENGTH_SHORT).show();
        }

        AccountHelper.getInstance(getApplicationContext());
        // The loader must be initialized before clearImageCache, which clears the disk cache only
        // when isInited is true.
        initImageLoader();
        clearImageCache();
        // Crash capture and file logging write into the log directory that createDirs made above.
        initWinStat();
        NaviHelper.getInstance(getApplicationContext());
        ParserManager.getInstance(getApplicationContext());
        // the action classes load on their own thread before the first sync's actions come
        ActionHolder.getInstance(getApplicationContext());

        UserManager.getUserManager(getApplicationContext());

        WsManager.newInstance(getApplication());
        AlarmUtil.init(sApplicationContext);
        // start services
        startServices(getApplicationContext());

        // The house query service is started only for Elvonex, and onTerminate stops it under the
        // same check.
        if (Project.isElvonex()) {
            // Called for its side effect: on first run it stores the default city code, so later
            // reads find a value.
            getCityCode();
            startServiceOfHouseQuery(getApplicationContext());
        }

    }

    public static void setCityCode(String city_code) {

        // Overwrites the stored code; a later getCityCode returns this value unless it is empty,
        // in which case the default is restored.
        SharedPreferenceUtils.setStringValue(sApplicationContext, CITYCODE, city_code);
    }

    public static String getCityCode() {

        // Returns the stored city code, or falls back when the value is empty or missing. The
        // fallback is the src_name string, which is also written back, so later calls read it
        // directly. For example, a fresh install with nothing stored returns src_name and saves
        // it.
        String citycode = SharedPreferenceUtils.getStringValue(sApplicationContext, CITYCODE);
        if (TextUtils.isEmpty(citycode)) {

            SharedPreferenceUtils.setStringValue(sApplicationContext, CITYCODE,
                    sApplicationContext.getString(R.string.src_name));
            citycode = sApplicationContext.getString(R.string.src_name);
        }

        return citycode;
    }

    /**
     * Get formcode project description
     *
     * @param strFormcode formcode
     * @return String project description
     */
    public String getFCDescription(String strFormcode) {
        // Description lookup is delegated entirely to the WinCRMConstant built in onCreate.
        return mWinCRMConstant.getFCDescription(strFormcode);
    }

    @Override
    public void onTerminate() {
        // onTerminate is not called on production devices, so this cleanup runs only in emulated
        // process environments. The Project check mirrors the one in init, so the house query
        // service is stopped only where it was started.
        super.onTerminate();

        if (Project.isElvonex()) {
            stopServiceOfHouseQuery(getApplicationContext());
        }

        stopServices(getApplicationContext());
    }

    private void initWinStat() {
        // initialize the crash Capture and LogToFile
        File logDir = new File(DirConstants.DEFAULT_JMDNSLOG_DIR);
        // Crashes and log files share the same directory object, so both end up under
        // DEFAULT_JMDNSLOG_DIR.
        WinStatUtils.enableCrashCapture(getApplicationContext(), logDir);
        LogFileHelper.getInstance().initLogfileHelper(logDir);

        LOG.logToSystem();
    }

    private void initWinBase() {
        // Loading the properties here is what makes later getParameter calls, such as
        // ENABLE_WEBSOCKET, return the configured values.
        WinProperty.getInstance().load("/assets/config.properties");
        WinBase.setApplication(getApplication());

        String app_name = getString(R.string.app_name);
        String platform = getString(R.string.platform_name);
        // A src value saved in WinBase shared storage overrides the src_name resource. Only a null
        // result falls back to the resource, so an empty stored string is kept as is.
        String src = WinBaseShared.getShared(this, "src");
        if (src == null) {
            src = getString(R.string.src_name);
        }

        String group = getString(R.string.group_name);
        WinBase.setResourcesStrings(app_name, platform, src, group);
        // The null is cast to String[] so it is passed as the varargs array itself, not as an
        // array holding one null element.
        WinBase.setActiveMsgFormat(getString(R.string.sms_content), getString(R.string.app_name), (String[]) null);

        String accountType = getString(R.string.account_type);
        WinAccount.setAccountType(accountType);

    }

    /**
     * Static so it can be called with any context, but the Loreal branch reads the static context
     * through getApplication, so onCreate must have run first.
     */
    public static void startServices(Context context) {

        // start the WebSocket service
        Intent webSocketIntent = new Intent(context, WebSocketService.class);

        // The WebSocket service starts only when ENABLE_WEBSOCKET is exactly "1"; any other or
        // missing value leaves it unstarted.
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_WEBSOCKET"))) {

            context.startService(webSocketIntent);
        }

        // start the Download service
        Intent download = new Intent(context, DownloadService.class);
        // The download service is started unconditionally on every call.
        context.startService(download);

        if (Project.isLoreal()) {
            WinNotificationManager wnm = WinNotificationManager.getInstance(getApplication());
            wnm.showStaticNotification();
        }
    }

    public static void stopServices(Context context) {

        // stop the WebSocket service
        Intent serviceIntent = new Intent(context, WebSocketService.class);

        // Mirrors startServices: the WebSocket service is stopped under the same property check
        // that started it.
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_WEBSOCKET"))) {

            context.stopService(serviceIntent);
        }

        // The beacon and indoor services are sent their stop-action intents through startService
        // rather than stopService. Each service therefore receives the stop action as a command
        // instead of being stopped by the system.
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_BEACON_ATTENDANCE"))) {

            serviceIntent = new Intent(IndoorNaviInfoCenter.getInstance(context).getBeaconAttendanceServiceStopAction());
            serviceIntent.setClass(context, BeaconAttendanceService.class);
            context.startService(serviceIntent);
        }

        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_INDOOR_NAVI"))) {

            serviceIntent = new Intent(IndoorNaviInfoCenter.getInstance(context).getIndoorServiceStopAction());
            serviceIntent.setClass(context, IndoorNaviDetectService.class);
            context.startService(serviceIntent);
        }

        // stop the Download service
        Intent download = new Intent(context, DownloadService.class);
        // The download service is stopped unconditionally, matching its unconditional start.
        context.stopService(download);
    }

    public static void winBeaconInit(Context context) {

        // Configures the shared IndoorNaviInfoCenter from properties and resources, then starts
        // whichever beacon services are enabled. It is public and static, so callers choose when
        // beacon detection begins.
        IndoorNaviInfoCenter indoor_navi_info = IndoorNaviInfoCenter.getInstance(context.getApplicationContext());
        String indoor_regions = WinProperty.getInstance().getParameter("BEACON_REGIONS");
        if (!TextUtils.isEmpty(indoor_regions)) {

            // Regions are separated by semicolons: "A;B" becomes the two UUID entries "A" and "B".
            // An empty or missing property leaves the listen UUIDs untouched.
            String[] array_region = indoor_regions.split(";");
            indoor_navi_info.setListenUUIDs(array_region);
        }

        // Icons and jump activities are set on the shared info center before either service is
        // started below.
        indoor_navi_info.setNotificationLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        indoor_navi_info.setNotificationIcon(R.drawable.ic_launcher);
        indoor_navi_info.setBackgroundJumpActivity(NotificationActivity.class);
        indoor_navi_info.setForegroundJumpActivity(IndoorNaviJumpActivity.class);

        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_BEACON_ATTENDANCE"))) {

            // Each service is started with its own start action, the counterpart of the stop
            // action that stopServices sends.
            Intent intent = new Intent(indoor_navi_info.getBeaconAttendanceServiceStartAction());
            intent.setClass(context, BeaconAttendanceService.class);
            context.startService(intent);
        }

        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_INDOOR_NAVI"))) {

            Intent intent = new Intent(indoor_navi_info.getIndoorServiceStartAction());
            intent.setClass(context, IndoorNaviDetectService.class);
            context.startService(intent);
        }
    }

    /**
     * Creates each storage directory if it is missing and gives it a .nomedia marker; existing
     * directories and markers are left alone, so repeated launches change nothing. The same check,
     * create and stamp steps repeat per directory. An IOException on one marker is printed and the
     * remaining directories are still processed. synchronized makes concurrent calls on this
     * instance run one after another.
     */
    private synchronized void createDirs() throws Exception {
        File file = new File(DirConstants.DEFAULT_DIR);

        if (!file.exists()) {
            // mkdirs also creates missing parents; the modification time is stamped to now only
            // for a freshly created directory.
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        // The marker path is plain string concatenation, so it lands inside the directory only
        // when the DirConstants path ends with a separator.
        File noMedia = new File(DirConstants.DEFAULT_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // img file
        file = new File(DirConstants.DEFAULT_IMG_DIR);

        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_IMG_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // video file
        file = new File(DirConstants.DEFAULT_VIDEO_DIR);

        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_VIDEO_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // file

        file = new File(DirConstants.DEFAULT_FILES_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_FILES_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // audio

        file = new File(DirConstants.DEFAULT_AUDIO_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_AUDIO_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // app file
        file = new File(DirConstants.DEFAULT_APP_DIR);

        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_APP_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // tmb file

        file = new File(DirConstants.DEFAULT_TMB_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_TMB_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        file = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        file = new File(DirConstants.DEFAULT_BUSINESS_RESTMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_BUSINESS_RESTMP_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        file = new File(DirConstants.DEFAULT_WEB_DIR);
        if (!file.exists()) {
            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(DirConstants.DEFAULT_WEB_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // The log directory gets no .nomedia marker, unlike the directories above and below it.
        file = new File(DirConstants.DEFAULT_JMDNSLOG_DIR);
        if (!file.exists()) {

            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        // The growth log picture directory comes from CalendarConstants rather than DirConstants,
        // but follows the same steps.
        file = new File(CalendarConstants.GROWTHLOG_PIC_DIR);
        if (!file.exists()) {

            file.mkdirs();
            file.setLastModified(System.currentTimeMillis());
        }

        noMedia = new File(CalendarConstants.GROWTHLOG_PIC_DIR + NOMEDIA);
        if (!noMedia.exists()) {

            try {

                noMedia.createNewFile();
                noMedia.setLastModified(System.currentTimeMillis());
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    private void clearImageCache() {
        // Clears the image disk cache once after each change of the installed version name,
        // recording the new name so the next launch skips the clear.
        SharedPreferences sp = getSharedPreferences(VERSION_SHARED, Context.MODE_PRIVATE);
        String preVersionName = sp.getString(VERSION_SHARED, null);

        PackageManager pm = getPackageManager();
        // Kept as the version name when the package lookup fails, so a failed lookup compares
        // against "1.0.0".
        String versionName = "1.0.0";
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to get the version name", e);
        }

        // equalsIgnoreCase returns false for a null stored value, so the first run also clears and
        // records. For example, with "2.1" stored and "2.2" installed the cache is cleared and
        // "2.2" saved; the next launch finds a match and skips.
        if (!versionName.equalsIgnoreCase(preVersionName)) {
            // clear image cache
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearDiscCache();
            }
            // commit writes synchronously, so the version is stored before startup continues.
            sp.edit().putString(VERSION_SHARED, versionName).commit();
        }
    }

    private void initImageLoader() {
        // Screen pixel size becomes the upper bound for cached bitmaps in both the memory and disk
        // caches.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888. resetViewBeforeLoading
        // clears the target view before each load, so a recycled view does not briefly show an old
        // image.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true).build();

        // Only one decoded size per image is kept in memory, disk cache file names come from
        // FileNameLastModifiedCenerator, and at most two loading threads run at once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(width, height).denyCacheImageMultipleSizesInMemory()
                .discCacheExtraOptions(width, height, null)
                .memoryCache(new LruMemoryCache(5)).defaultDisplayImageOptions(defaultOptions)
                .discCacheFileNameGenerator(new FileNameLastModifiedCenerator()).threadPoolSize(2).build();

        // After this call isInited returns true, which clearImageCache relies on.
        ImageLoader.getInstance().init(config);
    }

    public static Context getApplication() {
        return sApplicationContext;
    }

    public static String getRootTreeCode() {
        // With a hypothetical group_name "crm" this gives "root_crm". It becomes "root_crm_en"
        // only when MULTI_LANGUAGE_IN_PROTOCOL is "1" and the locale is not Chinese.
        String code = "root_" + sApplicationContext.getString(R.string.group_name);
        if ("1".equals(WinProperty.getInstance().getParameter("MULTI_LANGUAGE_IN_PROTOCOL")) && isLocale_en()) {
            code += "_en";
        }

        return code;
    }

    public static boolean isLocale_en() {
        Configuration config = getApplication().getResources().getConfiguration();
        // True for every language other than Chinese, so a French or German device also counts as
        // "en" here.
        return !Locale.CHINA.getLanguage().equals(config.locale.getLanguage());
    }

    public static boolean isUseDrawerTab() {
        // Builds the same resource as getMainTabIntent and returns true only when it is cached
        // with code FV_1000, the case that opens MainDrawerTabActivity there.
        ResourceObject resObj = new ResourceObject(WinCRMApp.getRootTreeCode(), WinCRMApp.getApplication());
        if (resObj.isCached() && "FV_1000".equals(resObj.getFVCode())) {
            return true;
        }

        return false;
    }

    public static Intent getMainTabIntent(Context cxt) {
        // Chooses the main screen from the cached root resource: FV_1000 opens the drawer layout
        // and FV_2300 the full tab layout. Any other code, or no cached resource, falls back to
        // MainTabActivity.
        ResourceObject resObj = new ResourceObject(WinCRMApp.getRootTreeCode(), WinCRMApp.getApplication());
        if (resObj.isCached()) {
            if ("FV_1000".equals(resObj.getFVCode())) {
                return new Intent(cxt, MainDrawerTabActivity.class);
            } else if ("FV_2300".equals(resObj.getFVCode())) {
                return new Intent(cxt, MainFullTabActivity.class);
            }
        }

        return new Intent(cxt, MainTabActivity.class);
    }

    public static String getAreaSource() {
        // The Loreal project reads its own province and city file; every other project uses the
        // shared one.
        return (Project.isLoreal()) ? "/afiles/province_city_loreal.txt" : "/afiles/province_city.txt";
    }

    /**
     * start house query service
     *
     * @param context
     */
    private void startServiceOfHouseQuery(Context context) {
        // Started from init only when Project.isElvonex() holds; onTerminate uses the same check
        // before stopping it.
        Intent intent = new Intent(context, FilmService.class);
        context.startService(intent);
    }

    /**
     * stop house query service
     *
     * @param context
     */
    private void stopServiceOfHouseQuery(Context context) {
        // Builds an intent for the same FilmService class as the start method, so stopService
        // targets the running instance.
        Intent intent = new Intent(context, FilmService.class);
        context.stopService(intent);
    }

}
