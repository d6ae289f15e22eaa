/*
 * Creates and versions the SQLite file that holds questionnaire answers. The table is built from
 * the shared column names, with add_time defaulting to the local time at insert. On an upgrade,
 * the table is dropped and rebuilt.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QuestionnaireDBOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = QuestionnaireDBOpenHelper.class
			.getSimpleName();

	private static final String DB_NAME = "questionnaire_db";

	public QuestionnaireDBOpenHelper(Context context, int version) {
		super(context, DB_NAME, null, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create questionnaire table
		String sql_create_table = cat("CREATE TABLE ", QuestionnaireDBColumns.QUESTIONNAIRE_TABLE,
				" (", QuestionnaireDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ", QuestionnaireDBColumns.FILEPATH,
				" TEXT, ", QuestionnaireDBColumns.PAGEINDEX, " INTEGER, ", QuestionnaireDBColumns.FINISHED, " BOOLEAN, ",
				QuestionnaireDBColumns.ANSWERS, " TEXT, ", QuestionnaireDBColumns.ADDTIME, " DATETIME NOT NULL DEFAULT "
						+ "(datetime('now','localtime'))", ");");
		// Runs only when the database file is first created, or when onUpgrade calls it again.
		db.execSQL(sql_create_table);
	}

	String cat(String... sqls) {
		// The starting capacity is a guess of 8 chars per piece; the builder grows past it as
		// needed.
		StringBuilder buffer = new StringBuilder(sqls.length << 3);
		for (String sql : sqls) {
			buffer.append(sql);
		}
		return buffer.toString();
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this stops the base class from throwing on a lower version; the schema is
		// left unchanged.
		Log.d(TAG, "downgrade database from version " + oldVersion + " to "
				+ newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored answer is lost on any version increase, because the table is recreated
		// empty rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + QuestionnaireDBColumns.QUESTIONNAIRE_TABLE);
		onCreate(db);
	}

}
