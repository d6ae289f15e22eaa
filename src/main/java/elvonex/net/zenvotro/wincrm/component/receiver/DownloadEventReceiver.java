/*
 * Handles three download broadcasts. A news filter broadcast expands '|'-separated tags into tree
 * codes and merges them into a shared setting. An unzip broadcast queues a job on one low-priority
 * worker: it stores the destination directory in the download database, decrypts the file, opens
 * it as courseware or web content, then broadcasts download finished. A resource download
 * broadcast hands its target version and path to the resource updater.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentFileManager;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;

/**
 * 监听Download事件的接收器
 */
public class DownloadEventReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadEventReceiver.class.getSimpleName();

    // 单线程、低优先级执行解压任务
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Priority 4 is one below Thread.NORM_PRIORITY (5), so unzip work yields to
            // normal-priority threads. The executor has one thread, so queued jobs run one at a
            // time in arrival order.
            t.setPriority(4);
            return t;
        }
    });
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadConstants.getNewsFilterAction().equals(action)) {
            String tagString = intent.getStringExtra(DownloadConstants.EXTRA_TAGS);
            //存储到SharedPreference
            if (!TextUtils.isEmpty(tagString)) {
                // `split` takes a regex, so the pipe is escaped; "a|b" gives ["a","b"].
                String[] tags = tagString.split("\\|");
                List<String> codesList = new ArrayList<>();
                if (tags != null && tags.length > 0) {
                    for (String tag : tags) {
                        // Each tag can expand to several tree codes; null or empty results are
                        // skipped.
                        List<String> codes = ResourceLoader.getAllFiltersTreeCode(context, tag);
                        if (null != codes && codes.size() > 0) {
                            codesList.addAll(codes);
                        }
                    }
                }

                String treecodes = WinBaseShared.getShared(context, WinCRMConstant.SHARED_KEY_NEWS_TREECODE);
                //已存在的treecode值直接过滤
                if (treecodes != null) {
                    for (String code : codesList) {
                        // Wrapping both sides in pipes matches whole codes only. Example: stored
                        // "A|AB" and code "B" gives "|A|AB|", which has no "|B|", so the result is
                        // "A|AB|B". Without the wrapping, "B" would falsely match inside "AB".
                        if (!("|" + treecodes + "|").contains("|" + code + "|")) {
                            treecodes = treecodes + "|" + code;
                        }
                    }
                } else {
                    // With nothing stored, every code gets a "|" prefix, so [X,Y] becomes "|X|Y"
                    // with a leading separator. This branch does not drop duplicate codes.
                    treecodes = "";
                    for (String code : codesList) {
                        treecodes = treecodes + "|" + code;
                    }
                }
                // Written back on every non-empty tag string; with nothing stored and no codes
                // found, this stores "".
                WinBaseShared.setShared(context, WinCRMConstant.SHARED_KEY_NEWS_TREECODE, treecodes);
            }
        } else if (DownloadConstants.getUnzipPkgAction().equals(action)) {
            //接收这个消息去解压文件
            String path = intent.getStringExtra(DownloadConstants.EXTRA_RESOURCE_PATH);
            // The default 99 matches neither 11 nor 12 in UnzipRunnable, so no destination path is
            // resolved and the job opens nothing.
            int type = intent.getIntExtra(DownloadConstants.EXTRA_TYPE, 99);
            String url = intent.getStringExtra(DownloadConstants.EXTRA_SRC_URL);
            // The receiver returns at once; decryption and opening happen on the worker thread.
            mExecutorService.execute(new UnzipRunnable(context, path, type, url));

        } else if (DownloadConstants.getResourceDownloadAction().equals(action)) {
            String path = intent.getStringExtra(DownloadConstants.EXTRA_RESOURCE_PATH);
            int version = intent.getIntExtra(DownloadConstants.EXTRA_RESOURCE_VERSION, 0);
            Log.d(TAG, "now launch a new task to update the json tree!!!, target version is: " + version);
            // The updater gets the target version (0 when the extra is missing) and the downloaded
            // path.
            ResourceUpdater.getUpdater(context).addNormalUpdateJob(version, path);
        }
    }

    /**
     * The broadcast carries the original downloaded path, not the decrypted destination.
     */
    private void fireDownloadFinishIntent(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(DownloadConstants.getDownloadFinishedAction());
        intent.putExtra(DownloadConstants.EXTRA_RESOURCE_PATH, path);
        context.sendBroadcast(intent);
    }

    /**
     * Runs one unzip job: it records where the file will be unpacked, then decrypts it, opens it
     * by type, and reports completion.
     */
    private class UnzipRunnable implements Runnable {
        private Context mContext;
        private DownloadDBOperator mDownloadDBOperator;
        private String mPath;
        private int mType;
        private String mUrlString;
        public UnzipRunnable(Context context, String path, int type, String urlString) {
            mContext = context;
            // The database operator is fetched here, on the thread that built the runnable, not on
            // the worker.
            mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
            mPath = path;
            mType = type;
            mUrlString = urlString;
        }

        @Override
        public void run() {
            // Stays null for any type but 11 or 12, and that null is what gets written to
            // `res_unzip_dir`.
            String dstPath = null;
            //按文件类型确定目的路径：11为课件，12为网页内容
            switch (mType) {
                case 11:
                    dstPath = CourseWareFileManager.getInstance(mContext).getFileDstPath(mPath);
                    break;
                case 12: {
                    dstPath = WebContentFileManager.getInstance(mContext).getFileDstPath(mPath);
                    break;
                }
                default:
                    break;
            }
            //1.更新数据库
            ContentValues values = new ContentValues();
            values.put("res_unzip_dir", dstPath);
            String where = "res_url=?";
            // Every task row whose `res_url` equals the source URL gets this directory.
            String[] whereArgs = {mUrlString};
            // The database is updated before decryption, so the directory is recorded even if
            // decryption or opening fails later.
            mDownloadDBOperator.updateTaskRecord(where, whereArgs, values);

            //2.解密文件
            CryptoFileManager.getInstance(mContext).decryptFile(mPath, new CryptoFileManager.IOpsListener() {
                @Override
                public void onSuccess(String path, String dst) {
                    //类型分发
                    switch (mType) {
                        case 11:
                            CourseWareFileManager.getInstance(mContext).openFile(dst, new CourseWareFileManager.IOpsListener() {
                                @Override
                                public void onSuccess(String courseWareCacheKey, String imgLocalPath, CourseWareModel zptModels) {
                                    //课件打开后发出下载完成广播
                                    fireDownloadFinishIntent(mContext, mPath);
                                }

                                @Override
                                public void onFail(String err) {

                                }
                            });
                            break;
                        case 12:
                            WebContentFileManager.getInstance(mContext).openFile(dst, new WebContentFileManager.IOpsListener() {
                                @Override
                                public void onSuccess(String path, String dst) {
                                    //网页内容打开后发出下载完成广播
                                    fireDownloadFinishIntent(mContext, mPath);
                                }

                                @Override
                                public void onFail(String err) {

                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }
}
