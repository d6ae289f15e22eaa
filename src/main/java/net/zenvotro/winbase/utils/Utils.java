/*
 * Static helpers: null-safe emptiness and equality checks, date formatting, stream and file
 * copying, a serialization-based deep copy, and lookups of direct child elements in a DOM tree.
 * The stream helpers share close, which skips null and swallows close errors, so finally blocks
 * can call it without a try of their own.
 */
package net.zenvotro.winbase.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small helpers shared by the library and the app.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean notEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean empty(String s) {
        return isEmpty(s);
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void fail(String msg) {
        throw new RuntimeException(msg);
    }

    public static String formatDate(long ms, String format) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe; it uses
        // the default time zone and locale.
        return new SimpleDateFormat(format).format(new Date(ms));
    }

    /**
     * The current time in the given format.
     */
    public static String getDateString(String format) {
        return formatDate(System.currentTimeMillis(), format);
    }

    /**
     * Appends (or writes) text to dir/fileName, creating dir if needed. Failures are only logged.
     */
    public static void writeToSDCardAsc(String text, String dir, String fileName, boolean append) {
        FileOutputStream out = null;
        try {
            // The result of mkdirs is not checked; when dir already exists it returns false and
            // writing goes on. With append false an existing file is truncated.
            new File(dir).mkdirs();
            out = new FileOutputStream(new File(dir, fileName), append);
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "write " + fileName + " failed", e);
        } finally {
            close(out);
        }
    }

    public static String saveStreamToString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until end of stream and leaves in open for the caller; decoding the whole buffer
        // at once keeps a multi-byte character that is split across two 4096-byte reads intact.
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), charset);
    }

    public static String readFileUTF8(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return saveStreamToString(in, "UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * Copies in to out and closes both. Returns false on failure.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed", e);
            return false;
        } finally {
            // Both streams are closed on success and on failure, so callers must not reuse them
            // afterwards.
            close(in);
            close(out);
        }
    }

    public static boolean copy(File src, File dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return copy(in, new FileOutputStream(dst));
        } catch (IOException e) {
            // If opening dst fails, the stream overload never received in, so it is closed here
            // instead.
            close(in);
            Log.e(TAG, "copy failed", e);
            return false;
        }
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies a Serializable object graph through serialization.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // close flushes the object stream so bos holds the full serialized graph before it is
            // read back. Every reachable object must be Serializable, otherwise the exception is
            // rethrown wrapped in a RuntimeException.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (T) ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * String, primitives and their wrappers.
     */
    public static boolean isBasicType(Class<?> cls) {
        // Number.class == getSuperclass() accepts any direct subclass of Number, which covers
        // Integer, Long and the other numeric wrappers.
        return cls.isPrimitive() || cls == String.class || cls == Boolean.class || cls == Character.class
                || Number.class == cls.getSuperclass();
    }

    /**
     * The first direct child element with this tag name, or null.
     */
    public static Element getFirstChild(Element ele, String name) {
        NodeList nodes = ele.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Only direct children are scanned, and getNodeName includes any namespace prefix, so
            // "ns:item" does not match "item".
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * All direct child elements with this tag name.
     */
    public static List<Node> getChildren(Element ele, String name) {
        // No match gives an empty list, never null.
        List<Node> list = new ArrayList<Node>();
        NodeList nodes = ele.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                list.add(n);
            }
        }
        return list;
    }
}
