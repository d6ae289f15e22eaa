/*
 * Keeps objects in one static, synchronized map keyed by string, shared by the whole process until
 * removed.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内临时数据，用于在界面之间传递对象（按key存取）
 */
public class TempData {

    private static final Map<String, Object> sData = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        sData.put(key, value);
    }

    public static synchronized Object get(String key) {
        return sData.get(key);
    }

    public static synchronized Object remove(String key) {
        return sData.remove(key);
    }

    public static Object getAndRemove(String key) {
        // Same as remove: the value is returned and the key cleared.
        return remove(key);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        Object v = get(key);
        return v == null ? def : v.toString();
    }

    /**
     * 没有该key时为0
     */
    public static int getInt(String key) {
        Object v = get(key);
        // A value stored under the key that is not an Integer makes this cast throw
        // ClassCastException.
        return v == null ? 0 : (Integer) v;
    }
}
