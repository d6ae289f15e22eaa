/*
 * Wraps a java.util.Properties table that is loaded from a stream or a file path. Every
 * setParameter writes the whole table back to the path given to load(String), so that load must
 * come first. IO errors are printed rather than thrown, so a missing file leaves the table empty.
 */
package net.zenvotro.winbeacon.attendance.clock;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties管理类
 */
public class PropertiesUtils {

    private Properties mProperties;
    private String mPath;

    public PropertiesUtils() {
        mProperties = new Properties();
    }

    /**
     * 加载属性文件
     * 
     * @param in
     */
    public void load(InputStream in) {
        // The stream is closed in finally, even when loading fails, so the caller must not reuse
        // it.
        try {
            mProperties.load(in);// 把属性文件以键值对的方式读取出来，存到properties中
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载属性文件
     * 
     * @param path //文件的路径
     */
    public void load(String path) {

        InputStream in = null;
        try {
            // The path is kept before the file is opened. If the file does not exist yet, later
            // setParameter calls still write and create it.
            mPath = path;
            in = new FileInputStream(mPath);
            mProperties.load(in);// 把属性文件以键值对的方式读取出来，存到properties中
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取参数值
     * 
     * @param key
     * @return String
     */
    public String getParameter(String key) {
        // Returns the trimmed value, or null when the key is absent.
        String para = null;
        if (mProperties != null) {
            para = mProperties.getProperty(key);
        }
        if (para != null) {
            para = para.trim();
        }
        return para;
    }

    /**
     * 设置参数值
     * 
     * @param key
     * @param value
     */
    public void setParameter(String key, String value) {

        OutputStream out = null;
        try {
            // The value changes in memory even if the write then fails. store rewrites every key,
            // with an empty comment header.
            mProperties.setProperty(key, value);
            out = new FileOutputStream(mPath);
            mProperties.store(out, "");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
