/*
 * Keeps bitmaps in a process-wide key-to-bitmap table through soft references, so the garbage
 * collector may reclaim them under memory pressure. Each reference is registered with a shared
 * queue, and before each insert the cache drains that queue and drops table entries whose bitmap
 * was collected. Lookups can therefore return null even for a key that was added.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 图片缓冲工具类
 */
public class BitmapCacheUtils {
    // 引用队列
    private ReferenceQueue<Bitmap> q = new ReferenceQueue<Bitmap>();
    // hashmap存储的是对SoftReference，由SoftReference来引用Bitmap
    private Hashtable<String, BtimapRef> bitmapRefs = new Hashtable<String, BtimapRef>();
    // 静态对象内存中唯一由此唯一的SoftReference，显示通过调用该对象内部类
    // BtimapRef来间接管理Bitmap
    private static BitmapCacheUtils cache;

    /**
     * 私有化构造函数，初始化指定该对象唯一存在的公有
     * */
    private BitmapCacheUtils() {
    }

    /**
     * 获取Cache对象唯一存在的接口
     */
    public static BitmapCacheUtils getInstance() {
        if (cache == null) {
            cache = new BitmapCacheUtils();
        }
        return cache;
    }

    /**
     * 将要缓存的内容，传入《key,value》中
     */
    public void addCacheBitmap(Bitmap bmp, String key) {
        cleanCache();
        if (bmp != null) {
            BtimapRef ref = new BtimapRef(bmp, q, key);
            bitmapRefs.put(key, ref);
        }
    }

    /**
     * 通过key获取value中的对象
     */
    public Bitmap getBitmapFromCach(String key) {
        // Returns null both for an unknown key and for a key whose bitmap was reclaimed but not
        // yet purged.
        return bitmapRefs.containsKey(key) ? bitmapRefs.get(key).get() : null;
    }

    /**
     * 清理缓存的sf(软引用)引用，将不用的内容remove
     */
    @SuppressWarnings("unchecked")
    private void cleanCache() {
        BtimapRef ref = null;
        while ((ref = (BtimapRef) q.poll()) != null) {
            // Removes the entry only if it still holds this exact reference, so a newer bitmap
            // stored under the same key is kept.
            if (bitmapRefs.get(ref._key) == ref) {
                bitmapRefs.remove(ref._key);
            }
        }
    }

    /**
     * 全部移除内存中的引用
     */
    public void clearCache() {
        cleanCache();
        bitmapRefs.clear();
        System.gc();
        System.runFinalization();
    }

    /**
     * 继承SoftReference，使得每一个实例都具有可识别的标识
     */
    private class BtimapRef extends SoftReference<Bitmap> {
        private String _key = "";

        public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
            super(bmp, q);
            _key = key;
        }
    }
}
