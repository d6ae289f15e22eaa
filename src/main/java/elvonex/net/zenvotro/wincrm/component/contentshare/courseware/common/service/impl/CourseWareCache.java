/*
 * Keeps page bitmaps, keyed by page position, in a size-limited preloading cache that picks
 * eviction victims with RemoveTypeUsedCountSmall, and delivers them to views through
 * OnImageSDCallbackListener on the handler's thread. get(position, view) answers at once from a
 * cached, non-recycled bitmap. Otherwise it records the view as waiting and starts a pool task
 * that calls the inherited get(key) and posts the result to MyHandler. MyHandler passes the bitmap
 * to the waiting views and then drops them. Removal, eviction and clear recycle the bitmap and
 * post a recycle message so the listener can release that page's view.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.constant.DirConstants;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.FileNameRule;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.SystemUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.BitmapCacheModel;

@SuppressLint("UseSparseArrays")
public class CourseWareCache extends
        PreloadDataCache<Integer, BitmapCacheModel> {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ImageSDCardCache";
    /**
     * Computed once when the class loads, from the process's maximum heap.
     */
    public static final int DEFAULT_MAX_SIZE = getDefaultMaxSize();
    public static final String DEFAULT_CACHE_FOLDER = DirConstants.DEFAULT_FILES_DIR + "courseware" + File.separator + "ImageCache";
    /**
     * Message codes shared by the pool tasks and MyHandler; IMAGE_RELOADED_WHAT marks the single
     * retry after a failed first load.
     */
    private static final int IMAGE_LOADED_WHAT = 1;
    private static final int IMAGE_RELOADED_WHAT = 2;
    private static final int VIEW_RECYCLE_WHAT = 3;

    private String cacheFolder = DEFAULT_CACHE_FOLDER;
    private FileNameRule fileNameRule = new FileNameRuleImageUrl();
    private int httpReadTimeOut = -1;
    /**
     * Chooses the waiter store: true uses viewSetMap, so every view asking for a position is
     * served; false uses viewMap, which keeps only the latest view.
     */
    private boolean isOpenWaitingQueue = true;
    /**
     * This pool is separate from the superclass's executors, so shutdown and shutdownNow stop
     * both.
     */
    private transient ExecutorService threadPool = Executors.newFixedThreadPool(SystemUtils.DEFAULT_THREAD_POOL_SIZE);
    private transient Map<Integer, View> viewMap;
    /**
     * Plain HashMap, so every access synchronizes on the map itself, both from get and from
     * MyHandler.
     */
    private transient Map<Integer, HashSet<View>> viewSetMap;
    private OnImageSDCallbackListener onImageSDCallbackListener;

    /**
     * Bound to the constructing thread's Looper, so loaded and recycle callbacks reach the
     * listener on that thread.
     */
    private transient Handler handler;

    public interface OnImageSDCallbackListener extends Serializable {
        void onImageLoaded(int pagerIndex, Bitmap bitmap, View view, boolean img_form_Cache);

        void recycle(int pagerIndex);
    }

    public CourseWareCache(int maxSize, int threadPoolSize) {
        super(maxSize, threadPoolSize);
        super.setOnGetDataListener(null);
        super.setCacheFullRemoveType(new RemoveTypeUsedCountSmall<BitmapCacheModel>());

        viewMap = new ConcurrentHashMap<Integer, View>();
        viewSetMap = new HashMap<Integer, HashSet<View>>();
        // A Handler needs a Looper, so one is prepared when the constructing thread has none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new MyHandler();
    }

    /**
     * Returns true only when the bitmap was already cached and usable, even if no listener is set.
     * false means a load is queued for the view, or that the position is below -1, in which case
     * nothing is started.
     */
    public boolean get(final int positionInPage, View view) {
        boolean result = false;
        if (positionInPage >= -1) {
            CacheObject<BitmapCacheModel> object = getFromCache(positionInPage);
            BitmapCacheModel bitmap = null;
            if (object != null) {
                bitmap = object.getData();
                if (bitmap.bitmap != null && !bitmap.bitmap.isRecycled()) {
                    result = true;
                    if (onImageSDCallbackListener != null) {
                        onImageSDCallbackListener.onImageLoaded(positionInPage, bitmap.bitmap, view, true);
                        Log.i(TAG, "The image path:" + positionInPage + ",use " + bitmap.bitmap + " is in cache.");
                    }
                    return result;
                }
                // A cached entry whose bitmap is null or recycled is removed, which also posts a
                // recycle message, and is then loaded again like a miss.
                remove(positionInPage);
            }
            if (isOpenWaitingQueue) {
                synchronized (viewSetMap) {
                    HashSet<View> set = viewSetMap.get(positionInPage);
                    if (set == null) {
                        set = new HashSet<View>();
                        viewSetMap.put(positionInPage, set);
                    }
                    // Being a set, the same view registered twice for one position gets one
                    // callback per load.
                    set.add(view);
                }
            } else {// no wait
                viewMap.put(positionInPage, view);
            }

            // When a load for this position is already running, the view is only queued and no
            // second task starts.
            if ((!isExistGettingDataThread(positionInPage))) {// 如果已经存在获取bitmap的线程，则不重复开启新的线程了
                startGetImageThread(IMAGE_LOADED_WHAT, positionInPage);
            }
        }
        return result;
    }

    public String getCacheFolder() {
        return cacheFolder;
    }

    public void setCacheFolder(String cacheFolder) {
        // Any value StringUtils.isEmpty reports as empty is rejected, so the folder always keeps a
        // usable value.
        if (StringUtils.isEmpty(cacheFolder)) {
            throw new IllegalArgumentException("The cacheFolder of cache can not be null.");
        } else {
            this.cacheFolder = cacheFolder;
        }
    }

    public FileNameRule getFileNameRule() {
        return fileNameRule;
    }

    /**
     * 指定对应的文件名字命名规则<br>
     * 不能指定为null
     *
     * @param fileNameRule 文件名字命名规则
     */
    public void setFileNameRule(FileNameRule fileNameRule) {
        if (fileNameRule == null) {
            throw new IllegalArgumentException("The fileNameRule of cache can not be null.");
        } else {
            this.fileNameRule = fileNameRule;
        }
    }

    public OnImageSDCallbackListener getOnImageSDCallbackListener() {
        return onImageSDCallbackListener;
    }

    public void setOnImageSDCallbackListener(OnImageSDCallbackListener onImageSDCallbackListener) {
        this.onImageSDCallbackListener = onImageSDCallbackListener;
    }

    public int getHttpReadTimeOut() {
        return httpReadTimeOut;
    }

    public void setHttpReadTimeOut(int httpReadTimeOut) {
        this.httpReadTimeOut = httpReadTimeOut;
    }

    public boolean isOpenWaitingQueue() {
        return isOpenWaitingQueue;
    }

    public void setOpenWaitingQueue(boolean isOpenWaitingQueue) {
        this.isOpenWaitingQueue = isOpenWaitingQueue;
    }

    public CourseWareCache() {
        // Capacity comes from getDefaultMaxSize, which scales with the available heap.
        this(DEFAULT_MAX_SIZE, DEFAULT_THREAD_POOL_SIZE);
    }

    public CourseWareCache(int maxSize) {
        this(maxSize, DEFAULT_THREAD_POOL_SIZE);
    }

    @Override
    public void shutdown() {
        threadPool.shutdown();
        super.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Interrupts the image pool too, but the returned list holds only the superclass's pending
        // tasks.
        threadPool.shutdownNow();
        return super.shutdownNow();
    }

    private void startGetImageThread(final int messsageWhat, final int positionInPage) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the inherited get(Integer) on a pool thread, so any loading it does stays
                // off the caller's thread.
                CacheObject<BitmapCacheModel> object = get(positionInPage);
                BitmapCacheModel imgObject = null;
                if (object != null) {
                    imgObject = object.getData();
                }
                if (imgObject != null && imgObject.bitmap != null && !imgObject.bitmap.isRecycled()) {
                    handler.sendMessage(handler.obtainMessage(messsageWhat, imgObject));
                } else {
                    // Example: a first attempt (IMAGE_LOADED_WHAT) fails and starts one
                    // IMAGE_RELOADED_WHAT attempt. If that fails too, no more attempts start and
                    // the waiting views get no callback.
                    remove(positionInPage);
                    // 首次加载失败时重试一次
                    if (messsageWhat == IMAGE_LOADED_WHAT) {
                        startGetImageThread(IMAGE_RELOADED_WHAT, positionInPage);
                    }
                }
            }
        });
    }

    @Override
    protected CacheObject<BitmapCacheModel> fullRemoveOne() {
        // An evicted entry is treated like a removal: its bitmap is recycled and the listener is
        // told which position to release.
        CacheObject<BitmapCacheModel> object = super.fullRemoveOne();
        if (object != null) {
            deleteBitmap(object.getData().bitmap);
            // The position is boxed into msg.obj and unboxed in the VIEW_RECYCLE_WHAT case.
            handler.sendMessage(handler.obtainMessage(VIEW_RECYCLE_WHAT, object.getData().positionInPages));
        }
        return object;
    }

    @Override
    public CacheObject<BitmapCacheModel> remove(Integer key) {
        CacheObject<BitmapCacheModel> object = super.remove(key);
        if (object != null) {
            deleteBitmap(object.getData().bitmap);
            handler.sendMessage(handler.obtainMessage(VIEW_RECYCLE_WHAT, object.getData().positionInPages));
        }
        return object;
    }

    @Override
    public void clear() {
        // Runs before super.clear, while the entries still exist, so every cached bitmap is
        // recycled and reported.
        for (CacheObject<BitmapCacheModel> cacheObject : super.values()) {
            if (cacheObject != null) {
                deleteBitmap(cacheObject.getData().bitmap);
                handler.sendMessage(handler.obtainMessage(VIEW_RECYCLE_WHAT, cacheObject.getData().positionInPages));
            }
        }
        super.clear();

    }

    /**
     * Returns true only when it recycled the bitmap; a null or already recycled bitmap just logs,
     * so a second call for the same bitmap does nothing more.
     */
    private boolean deleteBitmap(Bitmap bitmap) {
        boolean isDeleteSuccess = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            Log.i(TAG, bitmap + " is recycled.");
            isDeleteSuccess = true;
        } else {
            if (bitmap == null) {
                Log.e(TAG, "bitmap is null,can`t delete.");
            } else if (bitmap.isRecycled()) {
                Log.e(TAG, "bitmap is recycled.");
            }
        }
        return isDeleteSuccess;
    }

    /**
     * Uses the heap limit in MB, at least 8, except above 1 GB, where it is fixed at 256.
     * Examples: 512 MB gives 512, 6 MB gives 8, 2 GB gives 256, and exactly 1024 MB gives 1024,
     * since the comparison is strict.
     */
    static int getDefaultMaxSize() {
        int defaultMaxSize;
        long memorySize = Runtime.getRuntime().maxMemory();
        if (memorySize > 1024 * 1024 * 1024) {
            defaultMaxSize = 256;
        } else {
            defaultMaxSize = (int) (memorySize / (1024 * 1024));
            if (defaultMaxSize <= 8) {
                defaultMaxSize = 8;
            }
        }
        return defaultMaxSize;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A retry result is handled the same way as a first-load result.
                case IMAGE_RELOADED_WHAT://图片重新加载
                case IMAGE_LOADED_WHAT://图片初次加载
                    BitmapCacheModel object = (BitmapCacheModel) msg.obj;
                    if (object != null) {
                        Bitmap bitmap = object.bitmap;
                        int positionInPage = object.positionInPages;
                        if (onImageSDCallbackListener != null) {
                            if (isOpenWaitingQueue) {
                                synchronized (viewSetMap) {
                                    HashSet<View> set = viewSetMap.get(positionInPage);
                                    if (set != null) {
                                        for (View view : set) {
                                            if (view != null) {
                                                onImageSDCallbackListener.onImageLoaded(positionInPage, bitmap, view, false);
                                            }
                                        }
                                    }
                                }
                            } else {// no wait
                                View view = viewMap.get(positionInPage);
                                if (view != null) {
                                    onImageSDCallbackListener.onImageLoaded(positionInPage, bitmap, view, false);
                                    Log.i(TAG, "The image path:" + positionInPage + ", " + bitmap + " is not in cache.");
                                }
                            }
                        }
                        // Waiters are cleared after delivery, even with no listener set, so each
                        // queued view gets at most one callback per load and a later get must
                        // register again.
                        if (isOpenWaitingQueue) {
                            synchronized (viewSetMap) {
                                viewSetMap.remove(positionInPage);
                            }
                        } else {
                            viewMap.remove(positionInPage);
                        }

                    }
                    break;

                case VIEW_RECYCLE_WHAT://view回收
                    // Cast back to the Integer position posted by remove, fullRemoveOne or clear.
                    int positions = (Integer) msg.obj;
                    if (onImageSDCallbackListener != null) {
                        onImageSDCallbackListener.recycle(positions);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
