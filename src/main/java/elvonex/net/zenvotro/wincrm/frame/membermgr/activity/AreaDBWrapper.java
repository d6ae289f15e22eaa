/*
 * Translates between area names and codes for provinces and cities by querying AreaManager with
 * either a name prefix or an exact code, always limited to the app's current area source. Each
 * lookup reads only the first returned row, closes the cursor, logs the outcome and returns null
 * when the cursor is null or empty. The name-by-code lookups also strip one trailing suffix
 * character from the stored name.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Context;
import android.database.Cursor;

import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * 类描述：处理地区
 */
public class AreaDBWrapper {
	
	/**TAG*/
	public static final String TAG = AreaDBWrapper.class.getSimpleName();
	
	/**上下文*/
	Context mContext;
	
    private AreaManager mAreaManager;

    /**
     * 构造函数
     * @param ctx 上下文
     */
    public AreaDBWrapper(Context ctx) {
        // Keeps the application context rather than the one passed in, so this wrapper does not
        // hold on to a caller's Activity.
        mContext = ctx.getApplicationContext();
        mAreaManager = AreaManager.getInstance(mContext);
    }

    /**
     * 根据省市名称获取省市码
     */
    public String getProvinceIdByName(String name) {
        String provinceId = null;
        String selection = "name LIKE ? AND source=?";
        // The trailing % makes this a prefix match: a short name such as "X" also finds a stored
        // "X…" row, and when several rows match, the first one returned wins.
        String[] selectionArgs = {name + "%", WinCRMApp.getAreaSource()};
        Cursor cursor = mAreaManager.getProvince(null, selection, selectionArgs,
                        null, null, null);
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, which isAfterLast
            // detects, so provinceId stays null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                provinceId = cursor.getString(cursor
                        .getColumnIndex("code"));
            }
            cursor.close();
        }
        LOG.D(TAG, "the provice id for " + name + " is: " + provinceId);
        return provinceId;
    }

    /**
     * 获取省市名称
     */
    public String getProvinceNameById(String id) {
        String provinceName = null;
        String selection = "code =? AND source=?";
        // String.valueOf turns a null id into the text "null" instead of passing a null argument.
        String[] selectionArgs = {String.valueOf(id), WinCRMApp.getAreaSource()};
        Cursor cursor = mAreaManager.getProvince(null, selection, selectionArgs,
                        null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                provinceName = cursor.getString(cursor
                        .getColumnIndex("name"));
            }
            cursor.close();
        }
        // Removes exactly one character when the name ends with the province or city suffix
        // string, so the result is correct only while those resources are one character long; e.g.
        // a three-character name ending in the suffix becomes two characters.
        if (provinceName != null && (provinceName.endsWith(mContext.getString(R.string.member_info_province)) ||
                provinceName.endsWith(mContext.getString(R.string.member_info_city)))) {
            provinceName = provinceName.substring(0, provinceName.length() - 1);
        }
        LOG.D(TAG, "the provice name for " + id + " is: " + provinceName);
        return provinceName;
    }
    
    /**
     * 根据城市名称获取城市码
     */
    public String getCityIdByName(String name) {
        String cityId = null;
        String selection = "name LIKE ? AND source=?";
        String[] selectionArgs = {name + "%", WinCRMApp.getAreaSource()};
        Cursor cursor = mAreaManager.getCity(null, selection, selectionArgs,
                        null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cityId = cursor.getString(cursor
                        .getColumnIndex("code"));
            }
            cursor.close();
        }
        LOG.D(TAG, "the city id for " + name + " is: " + cityId);
        return cityId;
    }

    /**
     * 获取城市名称
     */
    public String getCityNameById(String id) {
        String cityName = null;
        String selection = "code =? AND source=?";
        String[] selectionArgs = {String.valueOf(id), WinCRMApp.getAreaSource()};
        Cursor cursor = mAreaManager.getCity(null, selection, selectionArgs,
                        null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                cityName = cursor.getString(cursor
                        .getColumnIndex("name"));
            }
            cursor.close();
        }
        // Unlike the province lookup, only the city suffix is stripped here.
        if (cityName != null && cityName.endsWith(mContext.getString(R.string.member_info_city))) {
            cityName = cityName.substring(0, cityName.length() - 1);
        }
        LOG.D(TAG, "the city name for " + id + " is: " + cityName);
        return cityName;
    }
    
}
