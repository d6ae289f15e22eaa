package net.zenvotro.winbase.property;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Key/value settings read from .properties files on the class path, e.g.
 * "/assets/config.properties". Each load adds its keys to the same set; a later file wins on a
 * repeated key.
 */
public class WinProperty {

    private static final String TAG = WinProperty.class.getSimpleName();

    private static WinProperty sInstance;

    private final Properties mProperties = new Properties();

    public static synchronized WinProperty getInstance() {
        if (sInstance == null) {
            sInstance = new WinProperty();
        }
        return sInstance;
    }

    public synchronized void load(String path) {
        InputStream in = WinProperty.class.getResourceAsStream(path);
        if (in == null) {
            Log.e(TAG, "property file not found: " + path);
            return;
        }
        try {
            mProperties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "failed to load " + path, e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public synchronized String getParameter(String key) {
        return mProperties.getProperty(key);
    }

    public synchronized String getParameter(String key, String defValue) {
        return mProperties.getProperty(key, defValue);
    }
}
