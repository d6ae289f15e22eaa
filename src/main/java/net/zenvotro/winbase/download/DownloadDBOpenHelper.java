/*
 * Sets up the download database in a file whose name the caller chooses, so one schema can back
 * several files. SQLiteOpenHelper calls onCreate when that file is first opened with no tables.
 * onCreate builds each of the three CREATE TABLE statements with cat from DownloadDBColumns names
 * and runs it.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the three tables of the download database: download_items, download_thumbnails and
 * download_votes (names in DownloadDBColumns).
 */
public class DownloadDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = DownloadDBOpenHelper.class.getSimpleName();

    /**
     * Passed to SQLiteOpenHelper; a file already at this version opens without onCreate or
     * onUpgrade.
     */
    private static final int DB_VERSION = 1;

    public DownloadDBOpenHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 下载项表
        String sql = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS, " (",
                DownloadDBColumns._ID,               " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                DownloadDBColumns.RES_ID,            " TEXT, ",
                DownloadDBColumns.RES_DOWNLOAD_TYPE, " INTEGER, ",
                DownloadDBColumns.RES_CATEGORY,      " TEXT, ",
                DownloadDBColumns.RES_TYPE,          " INTEGER, ",
                DownloadDBColumns.RES_INFO,          " TEXT, ",
                DownloadDBColumns.RES_DESC,          " TEXT, ",
                DownloadDBColumns.RES_VERSION,       " INTEGER, ",
                DownloadDBColumns.RES_URL,           " TEXT, ",
                DownloadDBColumns.RES_MD5,           " TEXT, ",
                DownloadDBColumns.RES_THUMBNAIL,     " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_NW,            " INTEGER, ",
                DownloadDBColumns.RES_ACTIVE,        " INTEGER, ",
                DownloadDBColumns.RES_TIME_START,    " INTEGER, ",
                DownloadDBColumns.RES_TIME_END,      " INTEGER, ",
                DownloadDBColumns.RES_REPLACE,       " TEXT, ",
                DownloadDBColumns.RES_VENDOR,        " TEXT, ",
                DownloadDBColumns.RES_SIZE,          " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_COMPLETED,     " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_PROGRESS,      " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_DST,           " TEXT, ",
                DownloadDBColumns.RES_CRYPTO,        " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_SALT,          " TEXT, ",
                DownloadDBColumns.RES_ENC_LEN,       " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_TAG,           " TEXT, ",
                DownloadDBColumns.RES_UNZIP_DIR,     " TEXT, ",
                DownloadDBColumns.RES_ALERT_TAG,     " TEXT, ",
                DownloadDBColumns.RES_TASK_STATE,    " INTEGER DEFAULT 0, ",
                DownloadDBColumns.RES_STATUS_TAG,    " TEXT ",
                ");");
        // Columns declared DEFAULT 0 read 0 when an insert omits them: RES_THUMBNAIL, RES_SIZE,
        // RES_COMPLETED, RES_PROGRESS, RES_CRYPTO, RES_ENC_LEN and RES_TASK_STATE. The other
        // columns read NULL.
        db.execSQL(sql);

        // 缩略图表，res_completed 为 100 表示已下载
        sql = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_THUMBNAILS, " (",
                DownloadDBColumns._ID,               " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                DownloadDBColumns.DOWNLOAD_ID,       " INTEGER, ",
                DownloadDBColumns.THUMB_URL,         " TEXT, ",
                DownloadDBColumns.THUMB_PATH,        " TEXT, ",
                DownloadDBColumns.RES_COMPLETED,     " INTEGER DEFAULT 0 ",
                ");");
        // Reuses the RES_COMPLETED column name. No FOREIGN KEY or UNIQUE constraint is declared,
        // so SQLite ties nothing to download_items and allows repeated DOWNLOAD_ID and THUMB_URL
        // pairs.
        db.execSQL(sql);

        // 投票表
        sql = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_VOTE, " (",
                DownloadDBColumns._ID,               " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                DownloadDBColumns.RES_ID,            " TEXT, ",
                DownloadDBColumns.DOWNLOAD_ID,       " INTEGER, ",
                DownloadDBColumns.VOTE_TYPE,         " TEXT, ",
                DownloadDBColumns.VOTE_NAME,         " TEXT, ",
                DownloadDBColumns.VOTE_NUM,          " INTEGER ",
                ");");
        // Carries both RES_ID and DOWNLOAD_ID; neither is indexed or constrained, so lookups by
        // them scan the table.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; existing tables are left as they are.
        Log.d(TAG, "upgrade database from version " + oldVersion + " to " + newVersion);
    }

    String cat(String... ss) {
        // Initial capacity is eight characters per piece; the download_items statement has 62
        // pieces, so it starts at 496 and the builder grows past it.
        StringBuilder sb = new StringBuilder(ss.length << 3);
        for (String s : ss) {
            sb.append(s);
        }
        return sb.toString();
    }
}
