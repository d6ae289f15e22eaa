/*
 * Reads and writes boolean, int, string and string-set values in one private SharedPreferences
 * file named by CRM_COMMOM_SETTING. Each call looks the file up from the given context. Each
 * setter writes with commit, which blocks until the value is saved. Getters fall back to fixed
 * defaults when a key is absent: false, 0, null, or an empty set, unless a boolean default is
 * passed.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences工具类
 *
 */
public class SharedPreferenceUtils {
    /**
     * 通用设置的存储文件名
     */
	public static final String CRM_COMMOM_SETTING = "crm_common_setting";
	
	public static final String CRM_IF_ACITIVATE = "crm_if_acitivate";	
	
	/**
     * 存储boolean数据
     * 
     * @param key
     *            键
     * @param value
     *            存储的值
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        // commit writes to disk before returning, so the value can be read back from the same file
        // as soon as this call returns.
        setting.edit().putBoolean(key, value).commit();
    }

    /**
     * 取得boolean数据
     * 
     * @param key
     *            键
     */
    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        // A missing key and a stored false both read as false. The three-argument overload with a
        // default of true tells them apart.
        return setting.getBoolean(key, false);
    }
    
    /**
     * 取得boolean数据
     * 
     * @param key
     *            键
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultvalue) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        return setting.getBoolean(key, defaultvalue);
    }

    /**
     * 存储Int数据
     * 
     * @param key
     *            键
     * @param value
     *            存储的值
     */
    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        setting.edit().putInt(key, value).commit();
    }
    
    /**
     * 取得Int数据
     * 
     * @param key
     *            键
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so a stored 0 cannot be told apart from an absent one.
        return setting.getInt(key, 0);
    }
    
    /**
     * 存储string数据
     * 
     * @param key
     *            键
     * @param value
     *            存储的值
     */
    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        setting.edit().putString(key, value).commit();
    }
    
    /**
     * 取得string数据
     * 
     * @param key
     *            键
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        // Returns null when the key is absent, so callers must check the result before using it.
        return setting.getString(key, null);
    }

    /**
     * 根据声明的key来保存Set数据
     */
    @SuppressLint("NewApi")
    public static void setStringSetValue(Context context, String key,
            Set<String> value) {
        SharedPreferences setting = context.getSharedPreferences(
                CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        // putStringSet needs API level 11, which the NewApi suppression hides from lint.
        setting.edit().putStringSet(key, value).commit();
    }
    
    /**
     * 提取Set保存的数据
     */
    @SuppressLint("NewApi")
    public static Set<String> getStringSetValue(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(
                CRM_COMMOM_SETTING, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        // The fresh empty HashSet is returned when the key is absent, so a missing key never
        // yields null.
        return setting.getStringSet(key, set);
    }
}
