/*
 * Creates and opens the local points database. It holds one table of redeemed items, each row with
 * an integer key plus item id, deadline, status and score stored as text.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MmbrPointDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "dihonet.db";// 数据库名称
	private static final int DB_VERSION = 1;
	public static final String TAB_NAME = "book";// 表名
	public static final String USERID = "userId";// 用户ID
	public static final String CONTENTID = "contentId";// 兑奖商品ID
	public static final String STATUS = "status";// 领券状态
	public static final String DEADLINETIME = "deadlinetime";// 有效日期
	public static final String SCORE = "score";// 兑换积分数
	public MmbrPointDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, so edits to createTb never
		// reach an existing table.
		createTb( db );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	private void createTb(SQLiteDatabase db) {
		StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		stringBuffer.append(TAB_NAME).append("(");
		// INTEGER PRIMARY KEY makes userId the SQLite rowid, so an insert that omits it gets the
		// next free value.
		stringBuffer.append(USERID).append(" INTEGER PRIMARY KEY NOT NULL,");
		// The remaining columns are all NOT NULL, so an insert lacking any of them is rejected.
		stringBuffer.append(CONTENTID).append(" TEXT NOT NULL,");
		stringBuffer.append(DEADLINETIME).append(" TEXT NOT NULL,");
		stringBuffer.append(STATUS).append(" TEXT NOT NULL,");
		stringBuffer.append(SCORE).append( " TEXT NOT NULL);");
		db.execSQL(stringBuffer.toString());
	}
}
