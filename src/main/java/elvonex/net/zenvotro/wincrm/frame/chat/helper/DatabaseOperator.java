/*
 * Maps six model types onto six SQLite tables and offers insert, delete, update and query by
 * integer tag. Each public method first turns a tag, or a model's class via getTag, into a table
 * name and, where needed, the table's id column. It then builds ContentValues or selection
 * arguments from the model's getField values. Reads go through addBaseModel, which walks the
 * cursor and fills new models with setField from each model's _all column list. The data methods
 * are synchronized on the operator and all use the one handle opened in the constructor, so close
 * has to come after them.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ChatNoticeModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;

public class DatabaseOperator {

    /**
     * Opens the WIN_IM database and runs the schema script when the database is first created.
     */
    public DatabaseHelper helper;

    /**
     * Writable handle obtained once in the constructor; every query and change goes through it.
     */
    protected SQLiteDatabase mDB;

    private final Context mContext;

    public static DatabaseOperator sDatabaseOperator;

    /**
     * Hands back sDatabaseOperator when it is set; otherwise it builds an operator, which opens
     * the database through a new DatabaseHelper.
     */
    public static DatabaseOperator getInstance(Context context) {
        if (sDatabaseOperator == null) {
            return new DatabaseOperator(context);
        }
        return sDatabaseOperator;
    }

    private DatabaseOperator(Context context) {
        mContext = context;
        helper = new DatabaseHelper(context);
        // getWritableDatabase creates or upgrades the database on first use, so constructing an
        // operator can run the full schema script.
        mDB = helper.getWritableDatabase();
    }

    /**
     * Closes the handle before the helper; mDB is not reopened afterwards, so the operator cannot
     * serve further calls.
     */
    public void close() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Constants assigned to the table
     */
    public static final String MESSAGE_TABLE_NAME = "t_message";

    public static final String CONTACT_TABLE_NAME = "t_contact";

    public static final String NOTICE_TABLE_NAME = "t_notice";

    public static final String GROUP_TABLE_NAME = "t_group";

    public static final String DEPARTMENT_TABLE_NAME = "t_department";

    public static final String CHATNOTICE_TABLE_NAME = "t_session";

    /**
     * Tags identifying the tables
     */
    public static final int MESSAGE_TAG = 0;

    public static final int CONTACT_TAG = 1;

    public static final int NOTICE_TAG = 2;

    public static final int GROUP_TAG = 3;

    public static final int DEPARTMENT_TAG = 4;

    public static final int CHATNOTICE_TAG = 5;

    /**
     * Copies every column named in the model's _all array into ContentValues, reading each value
     * with getField, and inserts one row. The result is true when insert returns a row id above
     * zero. tableNum has to be one of the six tag constants, because table and columns are set
     * only inside the switch.
     */
    public synchronized boolean saveModel(BaseModel type, int tableNum) {
        ContentValues cv = new ContentValues();
        String[] columns = null;
        String table = null;
        switch (tableNum) {
            case MESSAGE_TAG:
                columns = MessageModel.MessageColumns._all;
                table = MESSAGE_TABLE_NAME;
                break;
            case CONTACT_TAG:
                columns = ContactModel.ContactColumns._all;
                table = CONTACT_TABLE_NAME;
                break;
            case NOTICE_TAG:
                columns = NoticeModel.NoticeColumns._all;
                table = NOTICE_TABLE_NAME;
                break;
            case GROUP_TAG:
                columns = GroupModel.GroupColumns._all;
                table = GROUP_TABLE_NAME;
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                columns = DepartmentModel.DepartmentColumns._all;
                break;
            case CHATNOTICE_TAG:
                columns = ChatNoticeModel.ChatNoticeColumns._all;
                table = CHATNOTICE_TABLE_NAME;
                break;
            default:
                break;
        }

        // A null from getField is stored as SQL NULL, and it reads back later as an empty string
        // through DbFieldUtil.
        for (String s : columns) {
            cv.put(s, type.getField(s));
        }
        // insert reports a failure such as a constraint violation by returning -1 rather than
        // throwing, which yields false here.
        return mDB.insert(table, null, cv) > 0;
    }

    /**
     * Derives the tag from the model's class. For example, a GroupModel gives GROUP_TAG (3) and
     * its row goes into t_group.
     */
    public synchronized boolean saveModel(BaseModel type) {
        int tag = getTag(type);
        return saveModel(type, tag);
    }

    /**
     * Deletes the rows whose id column equals the model's own id. The column is messageid for
     * messages, departmentid for departments, targetId for sessions and id for the rest. Returns
     * true when at least one row was removed.
     */
    public synchronized boolean delModel(BaseModel type) {
        String table = null;
        String id_key = null;
        String id = null;
        switch (getTag(type)) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                id_key = "messageid";
                id = type.getField(id_key);
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                id_key = "id";
                id = type.getField(id_key);
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                id_key = "id";
                id = type.getField(id_key);
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                id_key = "id";
                id = type.getField(id_key);
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                id_key = "departmentid";
                id = type.getField(id_key);
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                id_key = "targetId";
                id = type.getField(id_key);
                break;
            default:
                break;
        }
        // The id is a bound argument, so a value containing quotes needs no escaping.
        return mDB.delete(table, id_key + " =? ", new String[]{id}) > 0;
    }

    /**
     * Deletes rows whose column equals the given values. The column name is the map key and the
     * values are its array. The selection has a single placeholder, so the array should hold
     * exactly one value: {"messageid": ["m1"]} deletes the rows where messageid is m1.
     */
    public synchronized boolean delModelWithParams(int tag, Map<String, String[]> map) {
        String table = null;
        Set<String> keys = map.keySet();
        String id_key = null;
        String[] ids = null;
        // Each pass overwrites the previous key, so only the last entry iterated counts; a
        // single-entry map keeps the choice predictable.
        for (String key : keys) {
            id_key = key;
            ids = map.get(key);
        }

        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                break;
            default:
                break;
        }
        return mDB.delete(table, id_key + " =? ", ids) > 0;
    }

    /**
     * Updates every row whose id column equals id, setting each key of contents as a column.
     * Sessions are matched on lastestMsgId here, while delModel and queryById use targetId for
     * them. Returns true when update reports at least one affected row.
     */
    public synchronized boolean modifyModel(int tag, String id, Map<String, String> contents) {
        ContentValues cv = new ContentValues();
        String table = null;
        String id_key = null;
        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                id_key = "messageid";
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                id_key = "id";
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                id_key = "id";
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                id_key = "id";
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                id_key = "departmentid";
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                id_key = "lastestMsgId";
                break;
            default:
                break;
        }
        // Keys have to be column names of the chosen table, since each becomes a SET target in the
        // update.
        Set<String> keys = contents.keySet();
        for (String key : keys) {
            cv.put(key, contents.get(key));
        }
        return mDB.update(table, cv, id_key + " =? ", new String[]{id}) > 0;
    }

    /**
     * Reads the id from the model using the same per-table key as the tag-based overload, then
     * delegates to that overload.
     */
    public synchronized boolean modifyModel(BaseModel type, Map<String, String> contents) {
        int tag = getTag(type);
        String id = null;
        switch (tag) {
            case MESSAGE_TAG:
                id = type.getField("messageid");
                break;
            case CONTACT_TAG:
                id = type.getField("id");
                break;
            case NOTICE_TAG:
                id = type.getField("id");
                break;
            case GROUP_TAG:
                id = type.getField("id");
                break;
            case DEPARTMENT_TAG:
                id = type.getField("departmentid");
                break;
            case CHATNOTICE_TAG:
                id = type.getField("lastestMsgId");
                break;
            default:
                break;
        }
        return modifyModel(tag, id, contents);
    }

    /**
     * Wraps one column and value in a map. For example, (MESSAGE_TAG, "m1", "sendTime", "100")
     * sets sendTime to 100 on the row whose messageid is m1.
     */
    public synchronized boolean modifyModel(int tag, String id,
                                            String contentkey, String contentvalue) {
        Map<String, String> contents = new HashMap<>();
        contents.put(contentkey, contentvalue);
        return modifyModel(tag, id, contents);
    }

    /**
     * Same single-column form, but the table and the id come from the model.
     */
    public synchronized boolean modifyModel(BaseModel type,
                                            String contentkey, String contentvalue) {
        Map<String, String> contents = new HashMap<>();
        contents.put(contentkey, contentvalue);
        return modifyModel(type, contents);
    }

    /**
     * Empties a table with a plain DELETE. Only the five tags listed are handled, so
     * CHATNOTICE_TAG and unknown tags leave every table unchanged.
     */
    public synchronized void delAllModels(int tag) {
        switch (tag) {
            case MESSAGE_TAG:
                mDB.execSQL("delete from " + MESSAGE_TABLE_NAME);
                break;
            case CONTACT_TAG:
                mDB.execSQL("delete from " + CONTACT_TABLE_NAME);
                break;
            case NOTICE_TAG:
                mDB.execSQL("delete from " + NOTICE_TABLE_NAME);
                break;
            case GROUP_TAG:
                mDB.execSQL("delete from " + GROUP_TABLE_NAME);
                break;
            case DEPARTMENT_TAG:
                mDB.execSQL("delete from " + DEPARTMENT_TABLE_NAME);
                break;
            default:
                break;
        }
    }

    /**
     * Finds rows whose id column equals id, but builds a model only for CONTACT_TAG, and only from
     * the first matching row. Any other tag, a missing row or a query error returns null.
     */
    public synchronized BaseModel queryById(int tag, String id) {

        String table = null;
        String id_key = null;
        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                id_key = "messageid";
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                id_key = "id";
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                id_key = "id";
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                id_key = "id";
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                id_key = "departmentid";
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                id_key = "targetId";
                break;
            default:
                break;
        }

        Cursor cursor = null;
        BaseModel type = null;
        String[] selections = {id};
        try {
            // Null columns select every column, which the ContactModel loop below reads by name.
            cursor = mDB.query(table, null, id_key + "=?", selections, null,
                    null, null);
            switch (tag) {
                case CONTACT_TAG:
                    // only contacts are read back; the cursor must be on the row first
                    if (cursor.moveToFirst()) {
                        ContactModel contact = new ContactModel(mContext);
                        for (String s : ContactModel.ContactColumns._all) {
                            contact.setField(s, DbFieldUtil.getString(cursor, s));
                        }
                        type = contact;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("cursor", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * Reads every row of the tag's table into new models. Messages are ordered by sendTime
     * ascending; the other tables come back in SQLite's default order. An error is logged and
     * whatever was added so far is returned, so an empty list can mean either no rows or a
     * failure.
     */
    public synchronized List<BaseModel> queryAll(int tag) {
        List<BaseModel> types = new ArrayList<>();
        Cursor cursor = null;
        String table = null;
        String orderbyColumn = null;
        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                orderbyColumn = "sendTime";
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                break;
            default:
                break;
        }
        try {
            cursor = mDB.query(table, null, null, null, null, null, orderbyColumn);
            // isAfterLast is true only for an empty result here, since a new cursor sits before
            // its first row; the check skips reading when nothing matched.
            if (cursor != null && !cursor.isAfterLast()) {
                addBaseModel(tag, cursor, types);
            }
        } catch (Exception e) {
            Log.e("cursor", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return types;
    }

    /**
     * Returns the rows whose target column contains liked anywhere; for example, liked "an" is
     * bound as "%an%", and % or _ inside liked also act as wildcards. target is joined into the
     * SQL text, so it has to be a column name. Unlike queryAll, a null cursor or any exception
     * returns null instead of a list.
     */
    public synchronized List<BaseModel> querySearch(int tag, String target, String liked) {
        List<BaseModel> types = new ArrayList<>();
        String table = null;
        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                break;
            default:
                break;
        }
        Cursor cursor = null;
        String str = "select * from " + table + " where " + target + " like ?";
        try {
            cursor = mDB.rawQuery(str, new String[]{"%" + liked + "%"});
            if (cursor == null) {
                return null;
            }
            if (!cursor.isAfterLast()) {
                addBaseModel(tag, cursor, types);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return types;
    }

    /**
     * Filters on one column. The map's last-iterated key is the column and its array is the bound
     * values, so the array should hold one element for the single placeholder. Ordering, empty
     * results and errors are handled as in queryAll(int).
     */
    public synchronized List<BaseModel> queryAll(int tag, Map<String, String[]> map) {
        List<BaseModel> types = new ArrayList<>();
        Cursor cursor = null;
        String table = null;
        String orderbyColumn = null;
        switch (tag) {
            case MESSAGE_TAG:
                table = MESSAGE_TABLE_NAME;
                orderbyColumn = "sendTime";
                break;
            case CONTACT_TAG:
                table = CONTACT_TABLE_NAME;
                break;
            case NOTICE_TAG:
                table = NOTICE_TABLE_NAME;
                break;
            case GROUP_TAG:
                table = GROUP_TABLE_NAME;
                break;
            case DEPARTMENT_TAG:
                table = DEPARTMENT_TABLE_NAME;
                break;
            case CHATNOTICE_TAG:
                table = CHATNOTICE_TABLE_NAME;
                break;
            default:
                break;
        }

        Set<String> keys = map.keySet();
        String[] selections = null;
        String keyid = null;
        for (String key : keys) {
            selections = map.get(key);
            keyid = key;
        }

        try {
            cursor = mDB
                    .query(table, null, keyid + "=?", selections, null, null, orderbyColumn);
            if (cursor != null && !cursor.isAfterLast()) {
                addBaseModel(tag, cursor, types);
            }
        } catch (Exception e) {
            Log.e("cursor", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return types;
    }

    /**
     * Each add method builds a fresh model from the cursor's current row, copying every column its
     * _all list names, and appends it. Moving the cursor is left to the caller.
     */
    protected void addContact(Cursor cursor, List<BaseModel> types) {
        ContactModel contact = new ContactModel(mContext);
        for (String s : ContactModel.ContactColumns._all) {
            contact.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(contact);
    }

    protected void addMessage(Cursor cursor, List<BaseModel> types) {
        MessageModel message = new MessageModel(mContext);
        for (String s : MessageModel.MessageColumns._all) {
            message.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(message);
    }

    protected void addGroup(Cursor cursor, List<BaseModel> types) {
        GroupModel group = new GroupModel(mContext);
        for (String s : GroupModel.GroupColumns._all) {
            group.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(group);
    }

    protected void addNotice(Cursor cursor, List<BaseModel> types) {
        NoticeModel notice = new NoticeModel(mContext);
        for (String s : NoticeModel.NoticeColumns._all) {
            notice.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(notice);
    }

    protected void addChatNotice(Cursor cursor, List<BaseModel> types) {
        ChatNoticeModel notice = new ChatNoticeModel(mContext);
        for (String s : ChatNoticeModel.ChatNoticeColumns._all) {
            notice.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(notice);
    }

    protected void addDepartment(Cursor cursor, List<BaseModel> types) {
        DepartmentModel department = new DepartmentModel(mContext);
        for (String s : DepartmentModel.DepartmentColumns._all) {
            department.setField(s, DbFieldUtil.getString(cursor, s));
        }
        types.add(department);
    }

    /**
     * Advances with moveToNext from the cursor's current position, so it expects a cursor still
     * before its first row, as a new query returns. Each row becomes one model appended to types.
     */
    private void addBaseModel(int tag, Cursor cursor, List<BaseModel> types) {
        switch (tag) {
            case MESSAGE_TAG:
                while (cursor.moveToNext()) {
                    addMessage(cursor, types);
                }
            case GROUP_TAG:
                while (cursor.moveToNext()) {
                    addGroup(cursor, types);
                }
                break;
            case CONTACT_TAG:
                while (cursor.moveToNext()) {
                    addContact(cursor, types);
                }
                break;
            case NOTICE_TAG:
                while (cursor.moveToNext()) {
                    addNotice(cursor, types);
                }
                break;
            case DEPARTMENT_TAG:
                while (cursor.moveToNext()) {
                    addDepartment(cursor, types);
                }
                break;
            case CHATNOTICE_TAG:
                while (cursor.moveToNext()) {
                    addChatNotice(cursor, types);
                }
                break;
            default:
                break;
        }
    }

    private static class DbFieldUtil {
        /**
         * SQL NULL comes back as an empty string, so a column stored as NULL and one stored as ""
         * read back the same.
         */
        public static String getString(Cursor c, String key) {
            return (!(c.isNull(c.getColumnIndex(key)))) ? c
                    .getString(c.getColumnIndex(key)) : "";
        }
    }

    /**
     * Picks the tag by instanceof, in the order shown. Any other class gives -100, which falls to
     * the default branch of every switch.
     */
    private int getTag(BaseModel type) {
        if (type instanceof ContactModel) {
            return CONTACT_TAG;
        } else if (type instanceof MessageModel) {
            return MESSAGE_TAG;
        } else if (type instanceof NoticeModel) {
            return NOTICE_TAG;
        } else if (type instanceof GroupModel) {
            return GROUP_TAG;
        } else if (type instanceof ChatNoticeModel) {
            return CHATNOTICE_TAG;
        } else if (type instanceof DepartmentModel) {
            return DEPARTMENT_TAG;
        }
        return -100;
    }
}
