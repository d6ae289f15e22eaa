/*
 * Reads a JSON manifest of prebuilt resources and copies each listed file into the store directory
 * for its type. The manifest comes from the app's assets, or from a file path passed in the
 * "extra_url" extra. onHandleIntent runs on the IntentService worker thread and reads the "398s"
 * array. For each entry that DownloadConstants does not report as downloadable, it queues a
 * CopyRunnable on a single-thread executor, so copies run one at a time after the handler returns.
 * Each runnable skips items whose MD5 already maps to a readable stored file, copies the file and
 * its thumbnails, writes download database records, and broadcasts either an unzip request or a
 * finished notice. DIR_APPEND is state set for each intent and captured by each CopyRunnable when
 * it is built.
 */
package net.zenvotro.winbase.download;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPrebuildService extends IntentService {
    
    private static final String TAG = DownloadPrebuildService.class
            .getSimpleName();
    /**
     * Default manifest used when the intent has no "extra_url"; it contains "assets", so it always
     * takes the asset branch below.
     */
    private static final String PREBUILD_URL = "/assets://3rd/3rd398.txt";
    private static final String DEFAULT_DIR_APPEND = "/assets/3rd";
    /**
     * Base directory that convertUrl puts into item URLs. Every intent resets it: assets give
     * DEFAULT_DIR_APPEND, a file manifest gives the manifest's parent directory.
     */
    private String DIR_APPEND = DEFAULT_DIR_APPEND;
    private DownloadDBOperator mDownloadDBOperator;
    /**
     * A single worker thread keeps queued copies in submission order and never runs two at once
     * against the shared database operator.
     */
    private ExecutorService mExecutorService;
    
    public DownloadPrebuildService() {
        super(TAG);
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(WinBase
                .getApplication());
        mExecutorService = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but does not interrupt queued ones, so CopyRunnables still
        // pending when the last intent has been handled run to completion.
        mExecutorService.shutdown();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra both fall back to the bundled manifest.
        String url = null;
        if (null != intent) {
            url = intent.getStringExtra("extra_url");
        }
        if (null == url) {
            url = PREBUILD_URL;
        }
        
        AssetManager am = WinBase.getApplication().getAssets();
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            if (url.contains("assets")) {
                is = am.open(FileHelper.getAssetsFilePath(url));
                DIR_APPEND = DEFAULT_DIR_APPEND;
            } else {
                is = new FileInputStream(url);
                // Items in a file manifest are resolved against the manifest's own directory
                // instead of the asset base.
                DIR_APPEND = new File(url).getParent();
            }
            if (null != is) {
                byte[] buf = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while (0 < (len = is.read(buf))) {
                    bos.write(buf, 0, len);
                }
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                sb.append(bos.toString());
    
            }
            // Empty or malformed content throws JSONException here and skips every entry.
            JSONObject js = new JSONObject(sb.toString());
            // getJSONArray throws JSONException when "398s" is absent or not an array, so a
            // missing key goes to the catch block rather than reaching the null check.
            JSONArray array = js.getJSONArray("398s");
            if (null != array && 0 < array.length()) {
                final int stop = array.length();
                JSONObject jsonObject;
                String jsonStr;
                for (int index = 0; index < stop; index++) {
                    jsonObject = array.getJSONObject(index);
                    // This json object need handle or not.
                    if (!DownloadConstants.isResourceDownloadable(jsonObject
                            .toString())) {
                        // jsonStr will be handed to the copying runnable
                        // to parse.
                        jsonStr = jsonObject.toString();
                        // Entries are queued one by one, so entries queued before a later
                        // JSONException in this loop still get copied.
                        mExecutorService.execute(new CopyRunnable(jsonStr));
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from opening or reading the manifest ends this intent without queuing
            // anything.
            Log.e(TAG, "failed to handle the prebuilt downloads", e);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released on both success and parse failure.
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Returns false only when a record exists for the MD5, its first matching row has a res_dst,
     * and that path can be opened. No record (id -1), a null cursor, zero rows or an unopenable
     * file all return true, so the item is copied again.
     */
    private boolean needHandle(final String md5) {
        boolean need = true;
        final long id = mDownloadDBOperator.getRecordIdByMD5(md5);
        if (-1L != id) {
            String selection = "res_md5=?";
            String[] selectionArgs = new String[] {
                md5
            };
            Cursor c = mDownloadDBOperator.getDownloadBySelection(selection,
                    selectionArgs);
            if (null != c) {
                if (0 < c.getCount()) {// have record
                    c.moveToFirst();
                    final int dstIndex = c
                            .getColumnIndex("res_dst");
                    final String dst = c.getString(dstIndex);
                    // Opening the stream only tests that the stored file is readable; it is closed
                    // at once.
                    InputStream is = FileHelper.getFileInputStream(
                            WinBase.getApplication(), dst);
                    if (null != is) {
                        need = false;
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cursor is closed whether or not it had rows.
                c.close();
            }

        }
        return need;
    }
    
    /**
     * Returns true only if path resolves to a location strictly below dir after canonicalization.
     * With dir "/s/a", path "/s/a/x.png" gives true, while "/s/a/../b/x.png" resolves to
     * "/s/b/x.png" and gives false. Resolution errors also give false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            // The walk starts at the target's parent, so a path equal to dir itself is rejected.
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to resolve path " + path, e);
        }
        return false;
    }
    
    private String convertUrl(String url) {
        return convertUrl(url, DIR_APPEND);
    }
    
    private static String convertUrl(String url, String dir) {
        String result = url;
        if (url.contains("/3rd")) {
            result = url.substring(url.indexOf("/3rd"));
            result = result.replace("/3rd", dir);
        } else {
            result = url.substring(url.lastIndexOf("/download"));
            result = dir + result;
        }
        return result;
    }
    
    /*
     * Following is the runnable that the parse of json is done and we copy the
     * file asset files to the related directory through the judging of the url
     */
    private class CopyRunnable implements Runnable {
        private String mContent;
        /**
         * Snapshot of DIR_APPEND at construction, so a later intent that changes the field does
         * not change where this task reads from.
         */
        private final String mDir;
        
        public CopyRunnable(String content) {
            mContent = content;
            mDir = DIR_APPEND;
        }
        
        @Override
        public void run() {
            
            G398DownloadModel models = new G398DownloadModel();
            // The runnable gets the entry's JSON text and parses it itself, on the executor
            // thread.
            models.instance(mContent);
            if (0 < models.mModels.size()) {
                for (DownloadItemModel model : models.mModels) {
                    String md5 = model.mMd5;
                    if (needHandle(md5)) {
                        String url = model.mUrl;
                        url = convertUrl(url, mDir);
                        String replace = model.mReplace;
                        // An empty or null replacement name falls back to the file name taken from
                        // the converted source url.
                        if (TextUtils.isEmpty(replace)) {
                            replace = FileHelper.getNameFromUri(url);
                        }
                        String storeDir = FileHelper.getStorePathByType(
                                model.mFileType);
                        // No separator is inserted, so storeDir and replace are joined as given.
                        String dst = storeDir + replace;
                        // Rejects names such as "../x" that would resolve outside storeDir; the
                        // item is skipped with no record or broadcast.
                        if (!isInsideDir(storeDir, dst)) {
                            Log.e(TAG, "invalid destination name: " + replace);
                            continue;
                        }
                        int resultCode = FileHelper.copyFile(
                                getApplicationContext(), url, dst);
                        // A nonzero result is treated as a successful copy; zero skips the
                        // records, thumbnails and broadcast for this item.
                        if (0 != resultCode) {
                            /*
                             * After copying the file to the related directory,
                             * a) update db, b) send result broadcast.
                             */
                            long id = mDownloadDBOperator
                                    .createTaskRecord(model, dst, resultCode);
                            // The same result code is passed as both values of the update, as
                            // RecordRunnable does with the file length.
                            mDownloadDBOperator.updateTaskRecord(id, resultCode,
                                    resultCode);
                            
                            if (0 < model.mThumbnails.size()) {
                                for (String thumb : model.mThumbnails) {
                                    // Thumbnails are read from the converted path but stored in
                                    // DEFAULT_TMB_DIR under the name from the original thumbnail
                                    // uri.
                                    String pathString = convertUrl(thumb, mDir);
                                    String thumbdst = DirConstants.DEFAULT_TMB_DIR
                                            + FileHelper.getNameFromUri(thumb);
                                    // The same containment check as for the main file; a bad
                                    // thumbnail name skips only that thumbnail.
                                    if (!isInsideDir(DirConstants.DEFAULT_TMB_DIR,
                                            thumbdst)) {
                                        Log.e(TAG, "invalid thumbnail name: " + thumb);
                                        continue;
                                    }
                                    int tResultCode = FileHelper.copyFile(
                                            getApplicationContext(),
                                            pathString, thumbdst);
                                    // A failed thumbnail copy leaves no thumbnail record, and the
                                    // item still goes on to its broadcast.
                                    if (0 != tResultCode) {
                                        mDownloadDBOperator
                                                .updateThumbnails(thumb,
                                                        thumbdst);
                                    }
                                }
                            }
                            int type = FileHelper.getFileType(
                                    getApplicationContext(), dst);
                            // The file type is read from the copied destination. Types 11 and 12
                            // take the unzip route, and every other value gets the finished
                            // broadcast.
                            switch (type) {
                                case 11:
                                case 12:
                                    /*
                                     * Package files are handed over to be
                                     * unzipped.
                                     */
                                    Intent intent = new Intent();
                                    intent.setAction(DownloadConstants
                                            .getUnzipPkgAction());
                                    intent.putExtra("path", dst);
                                    intent.putExtra("ver", model.mVersion);
                                    intent.putExtra("type", type);
                                    // The "url" extra carries the model's original URL, not the
                                    // converted source path.
                                    intent.putExtra("url", model.mUrl);
                                    sendBroadcast(intent);
                                    break;
                                default:
                                    /*
                                     * After copying the file to the related
                                     * directory, send result broadcast.
                                     */
                                    intent = new Intent();
                                    intent.setAction(DownloadConstants
                                            .getDownloadFinishedAction());
                                    intent.putExtra("path", dst);
                                    intent.putExtra("url", model.mUrl);
                                    sendBroadcast(intent);
                                    break;
                            }
                            
                        }
                    }
                }
            }
        }
    }
    
    /*
     * Following is the runnable to record the predefined files store directory
     */
    private class RecordRunnable implements Runnable {
        /**
         * Records each item at its converted source location without copying it, with the same MD5
         * check, thumbnail handling and broadcasts as CopyRunnable.
         */
        private String mContent;
        
        public RecordRunnable(String content) {
            mContent = content;
        }
        
        @Override
        public void run() {
            G398DownloadModel models = new G398DownloadModel();
            models.instance(mContent);
            if (0 < models.mModels.size()) {
                for (DownloadItemModel model : models.mModels) {
                    String md5 = model.mMd5;
                    if (needHandle(md5)) {
                        String url = model.mUrl;
                        // Uses the DIR_APPEND value at run time rather than a value captured at
                        // construction.
                        url = convertUrl(url);
                        String replace = model.mReplace;
                        if (TextUtils.isEmpty(replace)) {
                            FileHelper.getNameFromUri(url);
                        }
                        // The source file's length is passed to createTaskRecord cast to int, and
                        // to updateTaskRecord as a long for both values.
                        long totalSize = FileHelper.getFileLength(
                                WinBase.getApplication(), url);
                        long id = mDownloadDBOperator.createTaskRecord(model,
                                url, (int) totalSize);
                        mDownloadDBOperator.updateTaskRecord(id, totalSize,
                                totalSize);
                        
                        if (0 < model.mThumbnails.size()) {
                            for (String thumb : model.mThumbnails) {
                                // Thumbnail records point at the converted source path; no
                                // thumbnail file is copied.
                                String path = convertUrl(thumb);
                                mDownloadDBOperator.updateThumbnails(thumb,
                                        path);
                            }
                        }
                        int type = FileHelper.getFileType(
                                getApplicationContext(), url);
                        switch (type) {
                            case 11:
                            case 12:
                                /*
                                 * Package files are handed over to be
                                 * unzipped.
                                 */
                                Intent intent = new Intent();
                                intent.setAction(DownloadConstants
                                        .getUnzipPkgAction());
                                // The "path" extra is the converted source location, since nothing
                                // is copied.
                                intent.putExtra("path", url);
                                intent.putExtra("ver", model.mVersion);
                                intent.putExtra("type", type);
                                intent.putExtra("url", model.mUrl);
                                sendBroadcast(intent);
                                break;
                            default:
                                /*
                                 * Send result broadcast.
                                 */
                                intent = new Intent();
                                intent.setAction(DownloadConstants
                                        .getDownloadFinishedAction());
                                intent.putExtra("path", url);
                                intent.putExtra("url", model.mUrl);
                                sendBroadcast(intent);
                                break;
                        }
                    }
                }
            }
        }
    }
}
