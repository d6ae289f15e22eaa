/*
 * Keeps a sliding window of decoded courseware page images in memory around the page being viewed.
 * setOriginalData() supplies the page list and the folder. initContentCache() computes the
 * inclusive window [mFirstIndex, mLastIndex] from CACHENUMBER, the current position and the cache
 * direction, empties the cache, and loads the whole window on a background task. When the view
 * reaches the last or first page of the window, next() or prev() shifts the window by one and
 * loads only the newly entered page; the page that fell outside is then recycled and removed. Each
 * decoded page goes to CacheStatusListener.onReady, and initFinshed or loadFinshed report
 * completed loads.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWarePage;

/**
 * 课件内容缓存管理器
 *
 */
public class CourseWareContentCacheManager {
    // 缓存数量默认为3个
    public static int CACHENUMBER = 3;
    // 移动偏移量
    private static final int MOVESTEPLENGTH = 1;
    public static final String TAG = "CourseWareContentCacheManager";
    /**
     * getInstance() is synchronized, but the constructor is public, so separate instances can
     * still be created directly.
     */
    private static CourseWareContentCacheManager sContentCacheManager;
    // 缓存区域类型
    private CacheType mCacheType = CacheType.RIGHTCACHE;
    // 已缓存的图片列表
    public List<BitmapCacheModel> mImageCacheModels = new ArrayList<BitmapCacheModel>();
    // 课件页的列表
    private List<CourseWarePage> mCourseWarePages;
    // 首次加载数据
    private LoadImgTask mInitLoadImgTask;
    // 后续加载数据
    private LoadImgTask mLoadImgTask;
    // 当前要显示的位置
    private int mCurrentPosition;
    // 总量
    private int mTotal;
    // 播放源文件夹目录
    private String mContentDir;
    // 缓存状态的监听器
    private CacheStatusListener mStatusListener;
    // 前面的缓存数据的首个下标，最后一个元素的下标
    private int mFirstIndex;
    /**
     * mFirstIndex and mLastIndex are inclusive page indexes that bound the window; next() and
     * prev() shift them by MOVESTEPLENGTH.
     */
    private int mLastIndex;
   
    /**
     * 获取缓存管理器的单例
     *
     * @param dmContext
     * @return
     */
    public static synchronized CourseWareContentCacheManager getInstance(Context dmContext) {
        if (sContentCacheManager == null) {
            sContentCacheManager = new CourseWareContentCacheManager(dmContext);
        }
        return sContentCacheManager;
    }

    /**
     * The Context is ignored; no state is taken from it.
     */
    public CourseWareContentCacheManager(Context context) {
    }

    /**
     * 设置原始数据
     *
     * @param listData
     *            原始数据
     * @param rootPath
     *            文件夹路径
     * @param positionInPages
     *             PPT中的位置
     */
    public void setOriginalData(List<CourseWarePage> listData, String rootPath, int positionInPages) {
        // Must run before initContentCache(), which reads mTotal and mContentDir. The list is kept
        // by reference, and clearAll() clears this same list object.
        this.mCurrentPosition = positionInPages;
        this.mCourseWarePages = listData;
        this.mTotal = listData.size();
        this.mContentDir = rootPath;
    }

    /**
     * 设置缓存的状态监听
     *
     * @param statusListener
     */
    public void setCacheStatusListener(CacheStatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

    /**
     * 设置缓存模式，右滑缓存或左滑缓存
     *
     * @param type
     */
    public void setCacheType(CacheType type) {
        this.mCacheType = type;
    }

    /**
     * 初始化缓存
     *
     * @param context
     * @param positionInPages
     */
    public void initContentCache(Context context, int positionInPages) {
        setCurrentPosition(positionInPages);
        // 判断首个下标，结尾下标
        if (CACHENUMBER >= mTotal) {
            mFirstIndex = 0;
            mLastIndex = mTotal - 1;
        } else {
            // RIGHTCACHE centres the window on the current page, and with an even size the extra
            // slot goes to the right; the window is then clamped to the end or start. With size 3
            // of 10 pages, position 5 gives 4..6, position 9 gives 7..9 and position 0 gives 0..2,
            // while size 4 at position 5 gives 4..7.
            if (mCacheType == CacheType.RIGHTCACHE) {
                if (mCurrentPosition + CACHENUMBER / 2 > mTotal - 1) {
                    mFirstIndex = mTotal - CACHENUMBER;
                    mLastIndex = mTotal - 1;
                } else {
                    if (CACHENUMBER % 2 == 0) {
                        if (mCurrentPosition - CACHENUMBER / 2 + 1 < 0) {
                            mFirstIndex = 0;
                            mLastIndex = CACHENUMBER - 1;
                        } else {
                            mFirstIndex = mCurrentPosition - CACHENUMBER / 2 + 1;
                            mLastIndex = (mCurrentPosition + CACHENUMBER / 2);
                        }
                    } else {
                        if (mCurrentPosition - CACHENUMBER / 2 < 0) {
                            mFirstIndex = 0;
                            mLastIndex = CACHENUMBER - 1;
                        } else {
                            mFirstIndex = mCurrentPosition - CACHENUMBER / 2;
                            mLastIndex = (mCurrentPosition + CACHENUMBER / 2);
                        }
                    }

                }
            } else if (mCacheType == CacheType.LEFTCACHE) {
                // LEFTCACHE clamps the start to 0 first and puts the extra slot of an even size on
                // the left; size 4 at position 5 gives 3..6, while odd sizes centre as with
                // RIGHTCACHE.
                if (mCurrentPosition - CACHENUMBER / 2 < 0) {
                    mFirstIndex = 0;
                    mLastIndex = CACHENUMBER - 1;
                } else {
                    if (CACHENUMBER % 2 == 0) {
                        if (mCurrentPosition + CACHENUMBER / 2 - 1 > mTotal - 1) {
                            mFirstIndex = mTotal - CACHENUMBER;
                            mLastIndex = mTotal - 1;
                        } else {
                            mFirstIndex = mCurrentPosition - CACHENUMBER / 2;
                            mLastIndex = (mCurrentPosition + CACHENUMBER / 2 - 1);
                        }

                    } else {
                        if (mCurrentPosition + CACHENUMBER / 2 > mTotal - 1) {
                            mFirstIndex = mTotal - CACHENUMBER;
                            mLastIndex = mTotal - 1;
                        } else {
                            mFirstIndex = mCurrentPosition - CACHENUMBER / 2;
                            mLastIndex = (mCurrentPosition + CACHENUMBER / 2);
                        }

                    }
                }
            }
        }
        // 防止多次加载
        if (mInitLoadImgTask != null && !mInitLoadImgTask.isCancelled()) {
            // An initial load still running is interrupted, and its decoded pages are recycled
            // instead of merged (see doInBackground).
            mInitLoadImgTask.cancel(true);
        }
        // The cache is emptied before the new task starts, so getBitmap() returns null for every
        // page until the task merges its pages at the end of doInBackground.
        clearCache();
        // A null direction marks the task as an initial load, which both adjustCache() and
        // onPostExecute() branch on.
        mInitLoadImgTask = new LoadImgTask(mFirstIndex, mLastIndex, null);
        mInitLoadImgTask.execute(mContentDir);
    }

    /**
     * 获取预加载的bitmap
     *
     * @param positionInPages
     * @return
     */
    public synchronized Bitmap getBitmap(int positionInPages) {
        // Linear scan of the cached pages; it returns null when the page is outside the window,
        // not merged yet, or failed to decode.
        Bitmap bitmap = null;

        for (BitmapCacheModel model : mImageCacheModels) {
            if (model.positionInPages == positionInPages) {
                bitmap = model.bitmap;
                break;
            }
        }

        return bitmap;
    }

    /**
     * 获取首个缓存的index
     *
     * @return
     */
    public int getFirstIndex() {
        return mFirstIndex;
    }

    /**
     * 设置当前的位置 因为左右滑动的缘故，所以当进入页面的时候设置当前读取的下标位置
     *
     * @param positionInPages
     */
    public void setCurrentPosition(int positionInPages) {
        this.mCurrentPosition = positionInPages;
    }

    /**
     * 判读首个位置，最后一个位置
     *
     * @return
     */
    private boolean isFirst() {
        return mCurrentPosition == mFirstIndex;
    }

    private boolean isLast() {
        return mCurrentPosition == mLastIndex;
    }

    /**
     * 滑动到下一个文件项
     */
    public void next(int positionInPages) {
        // The window moves only when the current page is the window's last index, the deck is
        // larger than the window, and the window is not already at the end. For example, with size
        // 3 of 10 pages and window 4..6, next(6) moves it to 5..7 and loads only page 7, and the
        // merge then drops page 4.
        setCurrentPosition(positionInPages);
        // avoid "IndexOutOfBound"
        if (CACHENUMBER < mTotal && isLast() && mLastIndex != mTotal - 1) {

            int newFirstIndex = mLastIndex + 1;
            int newLastIndex;
            if ((mLastIndex + 1) > (mTotal - 1)) {
                newLastIndex = mTotal - 1;
            } else {
                newLastIndex = mLastIndex + 1;
            }

            // 先判断加载任务是否存在
            if (mLoadImgTask != null && !mLoadImgTask.isCancelled()) {

            }

            // mFirstIndex moves before the load finishes; adjustCache() reads it at merge time to
            // decide which pages to drop.
            mFirstIndex = mFirstIndex + MOVESTEPLENGTH;
            mLastIndex = newLastIndex;

            if (mLoadImgTask != null && !mLoadImgTask.isCancelled()) {
                // The previous slide load is cancelled without interrupting it; its pages can
                // still be merged, because the merge check in doInBackground also passes while
                // mLoadImgTask is set.
                mLoadImgTask.cancel(false);
            }
            mLoadImgTask = new LoadImgTask(newFirstIndex, newLastIndex, true);
            mLoadImgTask.execute(mContentDir);
        }
    }

    /**
     * 滑动到上一个文件项
     */
    public void prev(int positionInPages) {
        // Mirror of next(): with window 5..7, prev(5) moves it to 4..6 and loads page 4, and the
        // merge drops pages above the new mLastIndex, here page 7.
        setCurrentPosition(positionInPages);
        // avoid "IndexOutOfBound"
        if (CACHENUMBER < mTotal && isFirst() && mFirstIndex != 0) {
            int newFirstIndex;
            int newLastIndex = mFirstIndex - 1;
            if ((mFirstIndex - 1) < 0) {
                newFirstIndex = 0;
            } else {
                newFirstIndex = mFirstIndex - 1;
            }

            if (mLoadImgTask != null && !mLoadImgTask.isCancelled()) {

            }

            mFirstIndex = newFirstIndex;
            mLastIndex = mLastIndex - MOVESTEPLENGTH;

            if (mLoadImgTask != null && !mLoadImgTask.isCancelled()) {
                mLoadImgTask.cancel(false);
            }
            mLoadImgTask = new LoadImgTask(newFirstIndex, newLastIndex, false);
            mLoadImgTask.execute(mContentDir);
        }
    }

    /**
     * 完全清除
     */
    public void clearAll() {
        // Empties the page list passed to setOriginalData() itself, interrupts both tasks, and
        // frees every cached bitmap.
        mCourseWarePages.clear();
        // 清除当前的任务
        if (mInitLoadImgTask != null) {
            if (!mInitLoadImgTask.isCancelled()) {
                mInitLoadImgTask.cancel(true);
            }
            mInitLoadImgTask = null;
        }
        if (mLoadImgTask != null) {
            if (!mLoadImgTask.isCancelled()) {
                mLoadImgTask.cancel(true);
            }
            mLoadImgTask = null;
        }
        clearCache();
    }

    /**
     * 清除缓存，释放内存,有效的方式，防止OOM
     */
    public synchronized void clearCache() {
        // Bitmaps are recycled explicitly so that their pixel memory is freed at once; a bitmap
        // handed out earlier by getBitmap() or onReady() cannot be drawn after this.
        for (BitmapCacheModel cacheModel : mImageCacheModels) {
            if (cacheModel.bitmap != null && !cacheModel.bitmap.isRecycled()) {
                cacheModel.bitmap.recycle();
                cacheModel.bitmap = null;
            }
        }
        mImageCacheModels.clear();

    }

    /**
     * 获取当前的位置
     *
     * @return
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 总数
     *
     * @return
     */
    public int getTotalSize() {
        return mTotal;
    }

    // 缓存的类型
    public enum CacheType {
        LEFTCACHE, RIGHTCACHE
    }

    /**
     * 内容缓存项
     *
     *
     */
    public class BitmapCacheModel implements Comparable<BitmapCacheModel> {
        /**
         * 下标值
         */
        public int positionInPages;

        /**
         * 图片
         */
        public Bitmap bitmap;

        public BitmapCacheModel(int positionInPages, Bitmap loadedImage) {
            this.positionInPages = positionInPages;
            this.bitmap = loadedImage;
        }

        @Override
        public int compareTo(BitmapCacheModel another) {
            // Orders by page index; a negative result means this page comes first.
            return this.positionInPages - another.positionInPages;
        }
    }

    /**
     * onReady runs on the UI thread as each page decodes, and notifyViewRecycle runs on the worker
     * thread just before an evicted bitmap is recycled. initFinshed and loadFinshed come from
     * onPostExecute.
     */
    public interface CacheStatusListener {
        /**
         * 回收视图
         *
         * @param index
         */
        public void notifyViewRecycle(int index);

        /**
         * 触发绘制
         * 
         * @param array
         */
        public void onReady(BitmapCacheModel[] array);

        /**
         * 初始化缓存完毕
         */
        public void initFinshed();

        /**
         * 加载缓存完毕
         */
        public void loadFinshed();
    }

    /**
     * 异步加载图片
     */
    private class LoadImgTask extends AsyncTask<String, BitmapCacheModel, Integer> {

        /**
         * Inclusive range of page indexes this task decodes.
         */
        private int loadFirstIndex;
        private int loadLastIndex;
        /**
         * null for an initial load, true for a load from next(), false for a load from prev().
         */
        private Boolean toNext;
        /**
         * Stays 0 until a page is processed, becomes 1 once pages are decoded, and becomes 2 and
         * then 3 as adjustCache() removes and adds entries.
         */
        private Integer ret = 0;
        private List<BitmapCacheModel> tempBitmapCacheModels = new ArrayList<BitmapCacheModel>();

        /**
         * 加载图片
         *
         * @param loadStart
         *            开始加载的位置
         * @param loadEnd
         *            结束加载的位置
         * @param isnext
         *            向后滑动，为null时表示首次加载
         */
        public LoadImgTask(int loadStart, int loadEnd, Boolean isnext) {
            this.loadFirstIndex = loadStart;
            this.loadLastIndex = loadEnd;
            this.toNext = isnext;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                tempBitmapCacheModels.clear();
                // Each page is decoded from the content folder plus its page name. A page that
                // fails still gets an entry with a null bitmap, so there is one entry per index
                // and the listener hears about every page.
                for (int i = loadFirstIndex; i <= loadLastIndex; i++) {
                    Bitmap bmp = null;
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(params[0] + mCourseWarePages.get(i).getName());
                        bmp = BitmapFactory.decodeStream(is);
                        BitmapCacheModel cache = new BitmapCacheModel(i, bmp);
                        tempBitmapCacheModels.add(cache);
                        publishProgress(cache);
                        ret = 1;// 表示本次加载成功
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bmp != null && !bmp.isRecycled())
                            bmp.recycle();
                        BitmapCacheModel cache = new BitmapCacheModel(i, null);
                        tempBitmapCacheModels.add(cache);
                        publishProgress(cache);
                        ret = 1;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            is = null;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The merge holds the manager's lock, the same one getBitmap() and clearCache()
                // take, so those calls wait until the list is updated.
                synchronized (CourseWareContentCacheManager.this) {
                    // A load that was not cancelled is merged. A cancelled initial load has its
                    // bitmaps recycled instead, while a cancelled slide load is still merged while
                    // mLoadImgTask is set.
                    if (!isCancelled() || (toNext != null && mLoadImgTask != null)) {
                        ret = adjustCache();
                    } else {
                        for (BitmapCacheModel cacheModel : tempBitmapCacheModels) {
                            if (cacheModel.bitmap != null && !cacheModel.bitmap.isRecycled()) {
                                cacheModel.bitmap.recycle();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        // 缓存调整
        private Integer adjustCache() {
            if (null != toNext) {
                // Evaluated as loadFirstIndex - loadLastIndex + 1, which is 1 for the single-page
                // ranges that next() and prev() request, so such a load passes once its one entry
                // exists.
                if (tempBitmapCacheModels.size() == loadFirstIndex - loadLastIndex + 1) {
                    Log.i(TAG, "------The cache config: CacheNumber:"
                            + CACHENUMBER + ",CacheType:" + (mCacheType.ordinal() == 0 ? "LEFTCACHE" : "RIGHTCACHE") + ",MoveingStepLength:"
                            + MOVESTEPLENGTH + "------");
       
                    List<BitmapCacheModel> removeList = new ArrayList<BitmapCacheModel>();
                    // 向右滑动缓存，比如从0~4 滑动到1~5，滑动步长为1
                    if (toNext) {
                        for (BitmapCacheModel cacheModel : mImageCacheModels) {
                            Log.i(TAG, "+++ first index number of cache is " + mFirstIndex
                                    + (cacheModel.positionInPages < mFirstIndex ?
                                    ",the elements of position on the '"
                                            + cacheModel.positionInPages
                                            + "' in the cache is removed." : ",the elements of position on the '"
                                            + cacheModel.positionInPages
                                            + "' in the cache is retained.")
                            );
                            // Pages left of the shifted window are evicted; the listener is told
                            // before the bitmap is recycled.
                            if (cacheModel.positionInPages < mFirstIndex) {
                                mStatusListener.notifyViewRecycle(cacheModel.positionInPages);
                                if (cacheModel.bitmap != null && !cacheModel.bitmap.isRecycled()) {
                                    cacheModel.bitmap.recycle();
                                    cacheModel.bitmap = null;
                                }
                                removeList.add(cacheModel);
                            }

                        }
                    } else {
                        // 向左滑动缓存 比如从1~5 滑动到0~4
                        for (BitmapCacheModel cacheModel : mImageCacheModels) {
                            Log.i(TAG, "--- first index number of cache is " + mFirstIndex
                                    + (cacheModel.positionInPages > mLastIndex ?
                                    ",the elements of position on the '"
                                    + cacheModel.positionInPages + "' in the cache is removed." : ",the elements of position on the '"
                                    + cacheModel.positionInPages + "' in the cache is retained.")
                            );
                            // Pages to the right of the shifted window's end are evicted, with the
                            // listener told before recycling.
                            if (cacheModel.positionInPages > mLastIndex) {
                                mStatusListener.notifyViewRecycle(cacheModel.positionInPages);
                                if (cacheModel.bitmap != null && !cacheModel.bitmap.isRecycled()) {
                                    cacheModel.bitmap.recycle();
                                    cacheModel.bitmap = null;
                                }
                                removeList.add(cacheModel);
                            }

                        }
                    }

                    synchronized (mImageCacheModels) {
                        mImageCacheModels.removeAll(removeList);
                        ret = 2;// 表示本次加载成功的同时缓存调整成功
                        // 首先释放掉占用内存，再添加 这样缓存就不会持续增长
                        mImageCacheModels.addAll(tempBitmapCacheModels);
                        ret = 3;// 表示本次加载成功 调整成功 列表添加成功
                    }
                }
            } else {
                // An initial load appends all its pages to a list that initContentCache() already
                // emptied with clearCache().
                mImageCacheModels.addAll(tempBitmapCacheModels);
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(BitmapCacheModel... values) {
            // Runs on the UI thread with the single page just published, so the array has one
            // element.
            mStatusListener.onReady(values);
        }

        @Override
        protected void onCancelled() {
            if (ret == 0) {
                // 没有加载成功
            }
            if (ret == 2) {
                // 加载成功 但缓存调整之前就被cancel了
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask skips this for cancelled tasks, so a superseded load reports nothing. A
            // slide load reports loadFinshed when its page is in place. An initial load reports
            // initFinshed only once the cache holds the full window, or every page when the deck
            // is smaller than CACHENUMBER.
            if (null != toNext) {
                if (tempBitmapCacheModels.size() == loadFirstIndex - loadLastIndex + 1) {
                    Log.i(TAG, "------First index number of cache is " + mFirstIndex
                            + "/Last index number of cache is " + mLastIndex
                            + "------");
                    mStatusListener.loadFinshed();
                }
            } else {
                if (CACHENUMBER >= mTotal) {
                    if (mImageCacheModels.size() == mTotal) {
                        mStatusListener.initFinshed();
                    }
                } else {
                    if (mImageCacheModels.size() == CACHENUMBER) {
                        mStatusListener.initFinshed();
                    }
                }
            }

        }

    }

}
