/*
 * Unpacks courseware archives whose suffix ends in "zpt" into a per-archive folder under
 * SPEECH_FOLDER, then parses that folder's pageindex.txt into a CourseWareModel. openFile decides
 * whether extraction is needed and queues a job on one background thread. The job unzips, reads
 * the index, caches the model and reports through IOpsListener. A static map, keyed by the
 * archive's base name (also its folder name), is shared with getCourseWare, which rereads the
 * index when its entry is absent or has no pages.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.ZipUtils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;

/**
 * 资源文件打开类
 */
public class CourseWareFileManager {

    public final static String SPEECH_FOLDER = DirConstants.DEFAULT_WEB_DIR;

    public final static String ZIPTYPENAME = "zpt";
    public final static String PAGEINDEX = "pageindex.txt";

    public final static int ZIPTYPE = 0;
    public final static int UNKNOWN = 9;

    private static CourseWareFileManager sFileManager;
    private Context mContext;

    private ExecutorService mExecutorService;

    /**
     * Static, so entries outlive any one manager; a value can be null when an index file was
     * empty.
     */
    private static Map<String, CourseWareModel> mCourseWareCache = Collections.synchronizedMap(new HashMap<String, CourseWareModel>());

    public interface IOpsListener {
        /**
         * 解压并读取成功后通知
         *
         * @param cwid 课件标识
         * @param filePath 解压目标目录
         * @param courseWareModel 读取到的课件
         */
        void onSuccess(String cwid, String filePath, CourseWareModel courseWareModel);

        void onFail(String filePath);
    }

    /**
     * Returns null if nothing is cached and reading fails; if an empty cached model exists and
     * reading fails, that empty model is returned.
     */
    public CourseWareModel getCourseWare(String cwid) {
        CourseWareModel ret = mCourseWareCache.get(cwid);
        if (ret == null || ret.getPages().size() == 0) {
            try {
                // Uses the same layout the worker reads, e.g. cwid "intro" gives SPEECH_FOLDER +
                // "intro" + separator + "pageindex.txt".
                ret = readZptModels(SPEECH_FOLDER + cwid + File.separator + PAGEINDEX);
                mCourseWareCache.put(cwid, ret);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Creates the shared instance on first call; later calls return it and ignore the context
     * passed.
     */
    public static CourseWareFileManager getInstance(Context context) {
        if (sFileManager == null) {
            sFileManager = new CourseWareFileManager(context);
        }
        return sFileManager;
    }

    public CourseWareFileManager(Context context) {
        mContext = context;
        // A single worker thread, so queued tasks run one at a time in submission order.
        mExecutorService = Executors.newSingleThreadExecutor();

        File speechFolder = new File(SPEECH_FOLDER);
        if (!speechFolder.exists()) {
            speechFolder.mkdirs();
        }
    }

    public String getFileDstPath(String path) {
        return SPEECH_FOLDER + getFileNameWithoutsuffix(path);
    }

    /**
     * Non-zpt paths are ignored with no listener call. For a zpt archive a task is always queued;
     * the flag only decides whether it extracts before reading the index.
     */
    public void openFile(String srcPath, IOpsListener opsListener) {

        int fileType = getCourseWareType(srcPath);

        if (fileType == ZIPTYPE) {
            File zipfolder = new File(SPEECH_FOLDER + getFileNameWithoutsuffix(srcPath));

            // Extraction is needed when the folder is new, cannot be listed or lacks
            // pageindex.txt, or when the cache holds no model or an empty one for this key.
            boolean unzip = false;
            if (!zipfolder.exists()) {
                zipfolder.mkdirs();
                unzip = true;
            } else {
                if (zipfolder.list() == null) {
                    unzip = true;
                } else {
                    if (!containPageIndex(zipfolder.list())) {
                        unzip = true;
                    }
                }
            }

            String key = getFileNameWithoutsuffix(srcPath);
            CourseWareModel cached = mCourseWareCache.get(key);
            if (cached == null) {
                unzip = true;
            } else {
                if (cached.getPages().size() == 0) {
                    unzip = true;
                }
            }

            String path = zipfolder.getAbsolutePath();
            // The worker appends PAGEINDEX straight onto this directory, so it must end with a
            // separator.
            if (path.lastIndexOf(File.separator) + 1 != path.length()) {
                path = path + File.separator;
            }

            startUnZipTask(srcPath, path, opsListener, unzip);

        }
    }

    private boolean containPageIndex(String[] list) {

        for (String pageindex : list) {
            if (PAGEINDEX.equals(pageindex)) {
                return true;
            }
        }

        return false;

    }

    private int getCourseWareType(String path) {

        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole path
        // is used. Example: "/a/Lesson.ZPT " gives "ZPT ", then "zpt".
        String suffix = path.substring(path.lastIndexOf(".") + 1, path.length());

        suffix = suffix.trim().toLowerCase();

        if (suffix.endsWith(ZIPTYPENAME)) {
            return ZIPTYPE;
        }

        return UNKNOWN;
    }

    /**
     * Keeps the part after the last slash up to its first dot, e.g. "/x/intro.v2.zpt" gives
     * "intro".
     */
    private String getFileNameWithoutsuffix(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        fileName = fileName.trim();
        if (fileName.contains(".")) {
            fileName = fileName.split("\\.")[0];
        }
        return fileName;
    }

    private class UnZipRunnable implements Runnable {

        private String mPath;

        private IOpsListener mOpsListener;
        private String mDstDir;
        private boolean mIsZip;

        public UnZipRunnable(String path, String dstDir, IOpsListener opsListener, boolean isZip) {
            mPath = path;
            mOpsListener = opsListener;
            mDstDir = dstDir;
            mIsZip = isZip;
        }

        @Override
        public void run() {
            try {
                if (mIsZip) {
                    InputStream is = FileHelper.getFileInputStream(mContext, mPath);
                    ZipUtils.unZipFiles(is, mDstDir);
                }
                CourseWareModel zptModels = readZptModels(mDstDir + PAGEINDEX);
                String key = getFileNameWithoutsuffix(mPath);
                // An existing entry is kept, so an older empty model stays cached until
                // getCourseWare reloads it, while the listener still receives the fresh one.
                synchronized (mCourseWareCache) {
                    if (!mCourseWareCache.containsKey(key)) {
                        mCourseWareCache.put(key, zptModels);
                    }
                }

                if (mOpsListener != null) {
                    // Callbacks run on the executor thread.
                    mOpsListener.onSuccess(key, mDstDir, zptModels);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mOpsListener != null) {
                    // Failure reports the source archive path, not the destination folder.
                    mOpsListener.onFail(mPath);
                }
            }
        }
    }

    public void startUnZipTask(String path, String dstDir, IOpsListener opsListener, boolean isZip) {
        mExecutorService.execute(new UnZipRunnable(path, dstDir, opsListener, isZip));
    }

    /**
     * 读取pageindex.txt文件
     */
    private CourseWareModel readZptModels(String fileName) throws Exception {
        // Returns null when the file has no text; lines are joined without separators before
        // parsing.
        CourseWareModel zptModels = null;
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        String str = "";// 用来临时存放读取出来的数据
        String json = "";
        while ((str = in.readLine()) != null) {
            json += str;// 一行一行的读
        }
        in.close();

        if (!TextUtils.isEmpty(json)) {
            // Drops anything before the first brace; with no brace, indexOf returns -1 and
            // substring throws, which both callers catch.
            json = json.substring(json.indexOf("{"));
            JSONObject jsonObject = new JSONObject(json);
            String type = null;
            String pages = null;
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            if (jsonObject.has("pages")) {
                pages = jsonObject.getString("pages");
            }
            // A missing type or pages key is passed as null.
            zptModels = new CourseWareModel(type, pages);
        }
        return zptModels;
    }

}
