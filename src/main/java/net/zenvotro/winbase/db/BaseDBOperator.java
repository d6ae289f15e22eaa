/*
 * Stores and reads rows of two SQLite tables, "InfoTable" and "ActionTable", through one shared
 * BaseDBOpenHelper held by a lazily created singleton. Info rows are built from a parser Response
 * plus a request version, a current timestamp and a hash of the content. Action rows are mapped to
 * and from ActionItemModel. Reading actions has a side effect: a row without a hashcode gets a
 * random UUID, which is written back so later reads see the same value. Both insert methods use
 * CONFLICT_REPLACE, so a row that clashes with a unique key replaces the stored row instead of
 * failing.
 */
package net.zenvotro.winbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDBOperator {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * cannot see a reference to a half-built instance.
	 */
	private static volatile BaseDBOperator sBaseDBOperator = null;

	/**
	 * Lock used only while the singleton is created; reads after that take no lock.
	 */
	private static Object mObj = new Object();

	private BaseDBOpenHelper mBaseDBOpenHelper;

	public static BaseDBOperator getInstance(Context context) {

		if (sBaseDBOperator == null) {

			synchronized(mObj) {

				if (sBaseDBOperator == null) {
					// Only the context from the very first call is kept; later calls ignore their
					// context argument.
					sBaseDBOperator = new BaseDBOperator(context);
				}
			}
		}

		return sBaseDBOperator;
	}

	private BaseDBOperator(Context context) {

		mBaseDBOpenHelper = new BaseDBOpenHelper(context, 9);
	}

    /**
     * The hashcode is computed from the response content alone, not from the type or version.
     * Upload is stored as an empty string and the timestamp is the current wall-clock time in
     * milliseconds.
     */
    public ContentValues mapInfoToValues(String requestVersion, Response response) {

        ContentValues values = new ContentValues();

        values.put("type", response.mType);
        values.put("version", requestVersion);
        values.put("error", response.mError);
        values.put("ctlen", response.mContentLength);
        values.put("content", response.mContent);
        values.put("fllen", response.mFileLength);
        values.put("file", response.mFile);
        values.put("upload", "");
        values.put("timestamp", System.currentTimeMillis());

        String hashCode = CryptoUtils.hashString(response.mContent);

        values.put("hashcode", hashCode);

        return values;
    }

    public long addInfoRecord(ContentValues value) {

        SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();

        // On a unique-key conflict SQLite deletes the old row and inserts this one, so the
        // returned row id is the new one, or -1 on error.
        return db.insertWithOnConflict("InfoTable", null, value, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long updateInfoRecord(ContentValues value, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();

		// Returns the number of rows changed; a null selection updates every row in the table.
		return db.update("InfoTable", value, selection, selectionArgs);
    }

    /**
     * The caller owns the returned cursor and must close it. Unlike getActionRecord, this method
     * does not check for null selectionArgs.
     */
    public Cursor getInfoRecord(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String order) {

		SQLiteDatabase db = mBaseDBOpenHelper.getReadableDatabase();

		return db.query("InfoTable",
				columns,
				selection,
				selectionArgs,
				groupBy,
				having,
				order);
    }

    public long deleteInfoRecord(String selection, String[] selectionArgs) {

        SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();

        // A null selection deletes every row and returns how many were removed.
        return db.delete("InfoTable", selection, selectionArgs);
    }

	public long addActionRecord(ContentValues value) {

		SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();

        return db.insertWithOnConflict("ActionTable", null, value, SQLiteDatabase.CONFLICT_REPLACE);
	}

    /**
     * With a null item the returned ContentValues is empty; only executeState is taken from the
     * argument and is ignored in that case.
     */
    public ContentValues mapActionItemToValues(int executeState, ActionItemModel item) {

        ContentValues value = new ContentValues();
        
        if (item != null) {
            
            value.put("type", item.mType);
            value.put("exe", executeState);
            value.put("actionId", item.mActionId);
            value.put("delay", item.mDelay);
            value.put("extras", item.mStringExtras);
            value.put("period", item.mPeroid);
            value.put("msg", item.mMsg);
            value.put("page", item.mPage);
            value.put("pagetype", item.mPageType);
            value.put("priority", item.mPriority);
            value.put("relpace_txt", item.mReplaceTxt);
            value.put("actionDate", item.mActionDate);
            value.put("expiry_date", item.mExpiryDate);
            value.put("timestamp", item.mTimeStamp);
            value.put("hashcode", item.mHashCode);
        }

        return value;

    }

    /**
     * New actions are always stored with an exe state of 0.
     */
    public long addActionRecord(ActionItemModel item) {
        
        ContentValues value = mapActionItemToValues(0, item);
        
        return addActionRecord(value);
    }
    
    public long updateActionRecord(ContentValues value, String selection, String[] selectionArgs) {
    
    	SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();
    
    	return db.update("ActionTable", value, selection, selectionArgs);
    }

    /**
     * A limit of zero or less means no limit. When the cursor is null or has no rows, the shared
     * immutable empty list is returned, so callers must not add to it. Null selectionArgs makes
     * getActionRecord return null, so the result is empty even when the selection has no
     * placeholders.
     */
    public List<ActionItemModel> getActionItemModels(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, int limit) {

        List<ActionItemModel> ret = Collections.emptyList();

        Cursor cursor = null;

        if (limit <= 0) {
            cursor = getActionRecord(BaseDBColumns.ACTION_TABLE_ALL_COLUMNS, selection, selectionArgs, groupBy, having, orderBy);

        } else {
            cursor = getActionRecord(BaseDBColumns.ACTION_TABLE_ALL_COLUMNS, selection, selectionArgs, groupBy, having, orderBy, limit);
        }

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                ret  = new ArrayList<ActionItemModel>();

                ActionItemModel item;

                for (cursor.moveToFirst(); (!cursor.isAfterLast()); cursor.moveToNext()) {

                	item = mapCursorToModel(cursor);
                	ret.add(item);
                }
            }

            cursor.close();
        }

        return ret;
    }

	/**
	 * Expects the cursor to contain every column read here, because getColumnIndex gives -1 for a
	 * missing column.
	 */
	private ActionItemModel mapCursorToModel(Cursor cursor) {


		ActionItemModel item = new ActionItemModel();

		item.mRowId = cursor.getLong(cursor.getColumnIndex("_id"));
		item.mType = cursor.getInt(cursor.getColumnIndex("type"));
		item.mActionId = cursor.getString(cursor.getColumnIndex("actionId"));
		item.mDelay = cursor.getLong(cursor.getColumnIndex("delay"));
		item.mStringExtras = cursor.getString(cursor.getColumnIndex("extras"));

		// Each key of the extras JSON is copied into mExtras as a string. If parsing fails, the
		// stack trace is printed, mExtras keeps only what was copied so far, and the rest of the
		// row is still mapped.
		if (!TextUtils.isEmpty(item.mStringExtras)) {
			try {
				JSONObject json = new JSONObject(item.mStringExtras);

				for (Iterator<?> i = json.keys(); i.hasNext();) {

					String key = (String)i.next();
					item.mExtras.put(key, json.getString(key));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		item.mExe = cursor.getInt(cursor.getColumnIndex("exe"));
		item.mPeroid = cursor.getLong(cursor.getColumnIndex("period"));
		item.mMsg = cursor.getString(cursor.getColumnIndex("msg"));
		item.mPage = cursor.getString(cursor.getColumnIndex("page"));
		item.mPageType = cursor.getString(cursor.getColumnIndex("pagetype"));
		item.mReplaceTxt = cursor.getString(cursor.getColumnIndex("relpace_txt"));
		item.mPriority = cursor.getInt(cursor.getColumnIndex("priority"));
		item.mActionDate = cursor.getString(cursor.getColumnIndex("actionDate"));
		item.mExpiryDate = cursor.getString(cursor.getColumnIndex("expiry_date"));
		item.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		item.mHashCode = cursor.getString(cursor.getColumnIndex("hashcode"));

		// A missing hashcode is filled with a random UUID. The UUID is stored by _id so that the
		// next read returns the same value, which means this read method also writes.
		if (TextUtils.isEmpty(item.mHashCode)) {
			
			item.mHashCode = UUID.randomUUID().toString();
			
			ContentValues value = new ContentValues();
			value.put("hashcode", item.mHashCode);
			
			updateActionRecord(value, "_id=?", new String[]{String.valueOf(item.mRowId)});
		}

		return item;
	}

	public Cursor getActionRecord(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String order) {

		Cursor ret = null;

		// Null selectionArgs returns null without a query. Callers that use no placeholders must
		// still pass a non-null array, for example an empty one.
		if (selectionArgs == null) {
			return ret;
		}

		SQLiteDatabase db = mBaseDBOpenHelper.getReadableDatabase();

		ret = db.query("ActionTable",
				columns,
				selection,
				selectionArgs,
				groupBy,
				having,
				order);

		return ret;
	}

    public Cursor getActionRecord(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String order, int limit) {

        Cursor ret = null;

        if (selectionArgs == null) {
            return ret;
        }

        SQLiteDatabase db = mBaseDBOpenHelper.getReadableDatabase();

        // The limit clause is "offset, count". For example, a limit of 10 gives "0, 10", which
        // means the first ten rows in the chosen order.
        ret = db.query("ActionTable",
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                order,
                "0, " + limit);

        return ret;
    }

    public long deleteActionRecord(String selection, String[] selectionArgs) {

        SQLiteDatabase db = mBaseDBOpenHelper.getWritableDatabase();

        return db.delete("ActionTable", selection, selectionArgs);
    }
}
