/*
 * Holds process-wide indoor navigation settings: intent action strings built from the package
 * name, notification icons, the activities to open, the UUIDs to listen for, and scan timing read
 * from a properties file. The first getInstance call runs the constructor. It copies the bundled
 * beacon list from assets into the files directory and loads the scan properties.
 * getBufferedBeaconDevice later parses that copied list to match a scanned beacon. The timing
 * getters parse string parameters, with defaults, and multiply most of them by 1000.
 */
package net.zenvotro.winbeacon.indoornavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbeacon.indoornavi.model.BeaconDevice;
import net.zenvotro.winbeacon.indoornavi.model.WinBeaconInfoGetRespProtocol;
import net.zenvotro.winbeacon.sdk.WinBeacon;

public class IndoorNaviInfoCenter {

    public static final int INDOOR_NAVI_CLIENT_CUSTOMER = 0;
    public static final int INDOOR_NAVI_CLIENT_MANAGER = 1;

    public static final String EXTRA_TREECODE = "treecode";
    //资源内容类型
    public static final String RESOURCE_MESSAGE = "content_message";
    public static final String RESOURCE_IMAGE = "content_image";
    public static final String RESOURCE_TREECODE = "content_treecode";
    public static final String RESOURCE_BEACON = "content_beacon";
    public static final String RESOURCE_TITLE = "content_title";

    public static final int INDOOR_NAVI_INFO_REQ_TYPE = 0x174;
    /**
     * Created by the first getInstance call and reused after that, so the Context passed on later
     * calls is ignored.
     */
    private static IndoorNaviInfoCenter mCenter;
    public static final String FORCE_BT21_FASTSCAN_ACTION = "net.zenvotro.winbeacon.FASTSCAN";


	private WinProperty mScanProperties;

    private Bitmap mNotificationLargeIcon;
    private int mNotificationIconId;

	private String mStartServiceAction;
	private String mFastScanAction;

    private String mStopServiceAction;

	private String mAttendanceStartServiceAction;
	private String mAttendanceStopServiceAction;

	private Context mContext;

	/**
	 * 设置点击状态跳转的Activity
	 */
    private Class<?> mBackgroundJumpActivity;

	private Class<?> mForegroundJumpActivity;

	private String[] mListenUUIDs;

    public static final String PROPERITY_FIRST_START_POINT = "FIRST_START_POINT";
    public static final String PROPERITY_FIRST_SCAN_LIFETIME = "FIRST_SCAN_LIFETIME";
	public static final String PROPERITY_MIN_SCAN_INTERVAL = "MIN_SCAN_INTERVAL";
	public static final String PROPERITY_MAX_SCAN_INTERVAL = "MAX_SCAN_INTERVAL";
	public static final String PROPERITY_INDOOR_NAVI_FIRST_ACCURACY = "INDOOR_NAVI_FIRST_ACCURACY";
	public static final String PROPERITY_INDOOR_NAVI_NORMAL_ACCURACY = "INDOOR_NAVI_NORMAL_ACCURACY";
	public static final String PROPERITY_BT40_TIMEOUT = "BT40_TIMEOUT";


	/**
	 * The first call does file I/O on the calling thread, because the constructor copies assets
	 * and loads properties.
	 */
	public static IndoorNaviInfoCenter getInstance(Context context) {
		if (mCenter == null) {
			mCenter = new IndoorNaviInfoCenter(context);
		}

		return mCenter;
	}

	private IndoorNaviInfoCenter(Context c) {
		mContext = c;

		// For a package named "com.example.app", this gives "com.example.app.indoorNavi.START",
		// and STOP and FASTSCAN follow the same pattern.
		mStartServiceAction = mContext.getPackageName() + ".indoorNavi.START";
		mStopServiceAction = mContext.getPackageName() + ".indoorNavi.STOP";
		mFastScanAction = mContext.getPackageName() + ".indoorNavi.FASTSCAN";

		// These two have no dot after the package name, so "com.example.app" gives
		// "com.example.appattendance.START".
		mAttendanceStartServiceAction = mContext.getPackageName() + "attendance.START";
		mAttendanceStopServiceAction = mContext.getPackageName() + "attendance.STOP";

		copyBeacons(c);

        mScanProperties = WinProperty.getInstance();
        // Every timing and accuracy getter below reads from this loaded set and passes its own
        // default value.
        mScanProperties.load("/assets/bt21scan/strategy.properties");
	}

	/**
	 * Copies in 1 KB chunks. Any exception is printed and not rethrown, so construction goes on
	 * without the copy.
	 */
	private void copyBeacons(Context c) {
        String destFilePath = DirConstants.DEFAULT_FILES_DIR + "beacons.txt";
        File destFile = new File(destFilePath);

        // Because of the short-circuit, isFileOld is only called when a copy already exists.
        if (!destFile.exists() || isFileOld(c)) {
            InputStream ins = null;
            OutputStream outs = null;

            try {
                byte[] buffer = new byte[1024];

                int readed;
                ins = c.getAssets().open("bizres/beacons.txt");
                outs = new FileOutputStream(destFile);

                // read returns -1 at end of stream, and only non-negative counts are written, so
                // the loop writes each chunk once and then stops.
                do{
                    readed = ins.read(buffer, 0, buffer.length);
                    if (readed >= 0) {
                        outs.write(buffer, 0, readed);
                    }
                } while(readed >= 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (outs != null) {
                    try {
                        outs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}

    /**
     * Decides whether to replace the stored list by comparing the interval of the first device in
     * each list. For example, a stored interval of -1 and a bundled interval of 30 returns true,
     * which triggers a recopy. Any exception, including one from reading or parsing, returns false
     * and keeps the existing copy.
     */
    private boolean isFileOld(Context c) {
        String destFilePath = DirConstants.DEFAULT_FILES_DIR + "beacons.txt";
        String olds, news, assetsPath = "bizres/beacons.txt";

        InputStream ins = null;
        try {
            olds = readFile(destFilePath);
            ins = c.getAssets().open(assetsPath);
            news = readFileFromInputStream(ins);

            WinBeaconInfoGetRespProtocol getResp = new WinBeaconInfoGetRespProtocol(mContext);
            List<BeaconDevice> oldBeaconDevices = getResp.parseSuccessResponse(olds);
            List<BeaconDevice> newBeaconDevices = getResp.parseSuccessResponse(news);

            // Both lists must be non-empty, and only their first entries are compared.
            if (!oldBeaconDevices.isEmpty() && !newBeaconDevices.isEmpty()) {
                long oldInterval = oldBeaconDevices.get(0).getInterval();
                long newInterval = newBeaconDevices.get(0).getInterval();
                // Only this one transition counts as outdated; every other pair of intervals keeps
                // the stored file.
                if (-1 == oldInterval && -1 != newInterval) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public String getIndoorServiceFastScanAction(){
		Log.d("IndoorNaviInfoCenter", "getIndoorServiceFastScanAction" + mFastScanAction);
		return mFastScanAction;
	}

	public void setNotificationLargeIcon(Bitmap bitmap) {
		mNotificationLargeIcon = bitmap;
	}

	public Bitmap getNotificationLargeIcon() {
		return mNotificationLargeIcon;
	}

	public void setNotificationIcon(int resId) {
		mNotificationIconId = resId;
	}

	public int getNotificationIcon() {
		return mNotificationIconId;
	}


	public String getBeaconAttendanceServiceStartAction() {
		return mAttendanceStartServiceAction;
	}

	public String getBeaconAttendanceServiceStopAction() {
		return mAttendanceStopServiceAction;
	}

	public String getIndoorServiceStartAction() {
		return mStartServiceAction;
	}

	public String getIndoorServiceStopAction() {
		return mStopServiceAction;
	}

	public void setBackgroundJumpActivity(Class<?> c) {
		mBackgroundJumpActivity = c;
	}

	public Class<?> getBackgroundJumpActivity() {
		return mBackgroundJumpActivity;
	}

	public void setForegroundJumpActivity(Class<?> c) {
		mForegroundJumpActivity = c;
	}

	public Class<?> getForegroundJumpActivity() {
		return mForegroundJumpActivity;
	}

	public void setListenUUIDs(String[] UUIDs) {
		mListenUUIDs = UUIDs;
	}

	public String[] getListenUUIDs() {
		return mListenUUIDs;
	}

    /**
     * Reads and parses the stored file again on every call, so it picks up whatever copyBeacons
     * last wrote. Returns null if the file is missing, the parsed list is null or empty, or
     * nothing matches. Expired entries are skipped, and the first match in file order wins.
     */
    public BeaconDevice getBufferedBeaconDevice(WinBeacon beacon) {
        String destFilePath = DirConstants.DEFAULT_FILES_DIR + "beacons.txt";
        File destFile = new File(destFilePath);

        if (!destFile.exists()) {
            return null;
        }

        String destBeaconsTxt = readFile(destFilePath);

        WinBeaconInfoGetRespProtocol getResp = new WinBeaconInfoGetRespProtocol(mContext);
        List<BeaconDevice> beaconDevices = getResp.parseSuccessResponse(destBeaconsTxt);

        if (beaconDevices == null || beaconDevices.isEmpty()) {
            return null;
        }

        // BLE beacons are matched by proximity UUID (ignoring case) together with major and minor.
        // Other beacons are matched by MAC address only (also ignoring case).
        if (beacon.isBle()) {
            for (BeaconDevice device : beaconDevices) {
                if (device.isExpired()) {
                    continue;
                }
                if (beacon.getProximityUuid().equalsIgnoreCase(device.getUuid()) &&
                    beacon.getMajor() == device.getMajor() && beacon.getMinor() == device.getMinor()) {
                    return device;
                }
            }
        } else {
            for (BeaconDevice device : beaconDevices) {
                if (device.isExpired()) {
                    continue;
                }
                if (beacon.getMac().equalsIgnoreCase(device.getMac())) {
                    return device;
                }
            }
        }

        return null;
    }

	public WinProperty getConfigProperty() {
		return mScanProperties;
	}

    /**
     * Reads in 8 KB chunks and decodes the bytes with the platform default charset. On any
     * exception it discards what was read and returns an empty string. It does not close the
     * stream; the caller must close it.
     */
    public static String readFileFromInputStream(InputStream r) {
        byte[] data = new byte[8192];
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int n = 0;

        try {
            while ((n = r.read(data)) != -1) {
                sb.write(data, 0, n);
            }
            return sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Returns an empty string when the file is missing or cannot be read, so callers cannot tell a
     * missing file from an empty one. The stream is closed in every case.
     */
    public static String readFile(String path) {
        String data = "";

        FileInputStream input = null;
        try {
            input = new FileInputStream(path);
            data = readFileFromInputStream(input);
        } catch (Exception e) {
            data = "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Long.valueOf throws NumberFormatException if the stored value is not an integer string. The
     * getters below behave the same way.
     */
    public long getFirstStartPoint() {
        long firstStartPoint = Long.valueOf(mScanProperties.getParameter(PROPERITY_FIRST_START_POINT, "0"));
        return firstStartPoint * 1000;
    }

    public long getFirstScanLifeTime() {
        // With the default "3600", this returns 3,600,000.
        long firstScanLifetime = Long.valueOf(mScanProperties.getParameter(PROPERITY_FIRST_SCAN_LIFETIME, "3600"));
        return firstScanLifetime * 1000;
    }

	public long getMinScanInterval() {
        // With the default "20", this returns 20,000.
        long minScanInterval = Long.valueOf(mScanProperties.getParameter(PROPERITY_MIN_SCAN_INTERVAL, "20"));
        return minScanInterval * 1000;
	}

	public long getMaxScanInterval() {
        long maxScanInterval = Long.valueOf(mScanProperties.getParameter(PROPERITY_MAX_SCAN_INTERVAL, "3600"));
        return maxScanInterval * 1000;
	}

	/**
	 * Accuracy values are returned as parsed, without the ×1000 scaling used for the time values.
	 */
	public double getIndoorNaviFirstAccuracy() {
		return Double.valueOf(mScanProperties.getParameter(PROPERITY_INDOOR_NAVI_FIRST_ACCURACY, "10.0"));
	}

	public double getIndoorNaviNormalAccuracy() {
		return Double.valueOf(mScanProperties.getParameter(PROPERITY_INDOOR_NAVI_NORMAL_ACCURACY, "3.0"));
	}

	public long getBt21TimeoutInterval() {
		// Derived from the minimum scan interval rather than stored, so the default of 20 gives 3
		// × 20,000 = 60,000.
		return 3 * getMinScanInterval();
	}

	public long getBt40TimeoutInterval() {

        // With the default "5", this returns 5,000.
        long bt40Timeout = Long.valueOf(mScanProperties.getParameter(PROPERITY_BT40_TIMEOUT, "5"));
        return bt40Timeout * 1000;
	}
}
