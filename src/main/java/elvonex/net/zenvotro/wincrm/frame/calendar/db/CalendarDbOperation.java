/*
 * Maps four kinds of records (growth logs, calendar items, calendar item details and calendar
 * alerts) between model objects and rows of SQLite tables reached through one shared helper. Each
 * kind has a private pair of converters: one builds ContentValues from an object for insert or
 * update, and the other reads the current cursor row into a new object. The public save, update
 * and list methods open the database through the helper, catch and log any exception, and report
 * failure as false or as an empty or partly filled list. Cursors opened by the list methods are
 * closed in finally, while query and rawQuery hand an open cursor back to the caller. Callers get
 * the single instance from getInstance, whose first call builds the helper that every method uses.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;

public class CalendarDbOperation {

    private static final String TAG = CalendarDbOperation.class.getSimpleName();

    private static CalendarDbOperation instance = null;

    /**
     * Assigned only by the constructor, so it is null until getInstance has run once, and every
     * database method dereferences it.
     */
    private static CalendarDbHelper mHelper = null;

    /**
     * Lazily builds the one instance with the application context on the first call; later calls
     * return that same object and do not create another helper.
     */
    public static CalendarDbOperation getInstance() {
        if (instance == null) {
            instance = new CalendarDbOperation(WinCRMApp.getApplication());
        }
        return instance;
    }

    private CalendarDbOperation(Context context) {
        mHelper = new CalendarDbHelper(context);
    }

    /**
     * The cursor must already sit on a row, as it does after moveToNext returns true. Each column
     * is looked up by name, so the cursor has to include all of these columns, which the null
     * column list in getGrowthLogs ensures.
     */
    private GrowthLog cursor2GrowthLog(Cursor cursor) {
        GrowthLog glog = new GrowthLog();
        glog.setAddTime(cursor.getString(cursor.getColumnIndex("add_time")));
        glog.setContent(cursor.getString(cursor.getColumnIndex("content")));
        glog.setDayOf(cursor.getInt(cursor.getColumnIndex("day_of")));
        glog.setHeight(cursor.getFloat(cursor.getColumnIndex("height")));
        glog.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));
        glog.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        glog.setPicUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        glog.setRecordTime(cursor.getString(cursor.getColumnIndex("record_time")));
        glog.setsId(cursor.getString(cursor.getColumnIndex("s_id")));
        glog.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        glog.setSyncStatus(cursor.getInt(cursor.getColumnIndex("sync_status")));
        glog.setChild(cursor.getString(cursor.getColumnIndex("child")));
        return glog;
    }

    /**
     * An id of 0 means the log has not been stored yet, so _id is left out and SQLite picks one on
     * insert. Any other value, negative ones included, is written. For example, id -3 is put here,
     * while the calendar converters below drop any id that is not positive.
     */
    private ContentValues growthLog2ContentValue(GrowthLog glog) {
        ContentValues values = new ContentValues();
        if (glog.getId() != 0) {
            values.put("_id", glog.getId());
        }
        values.put("add_time", glog.getAddTime());
        values.put("content", glog.getContent());
        values.put("day_of", glog.getDayOf());
        values.put("height", glog.getHeight());
        values.put("img_url", glog.getPicUrl());
        values.put("record_time", glog.getRecordTime());
        values.put("s_id", glog.getsId());
        values.put("status", glog.getStatus());
        values.put("sync_status", glog.getSyncStatus());
        values.put("weight", glog.getWeight());
        values.put("child", glog.getChild());
        return values;
    }

    /**
     * Accepts null because query can throw before a cursor is assigned, and the finally blocks
     * still call this.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 保存一条成长历程记录信息到db
     */
    public boolean saveGrowthLog(GrowthLog glog) {
        // Stays false when insert returns -1 or when an exception is caught and logged.
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            long id = db.insert("growth_log", null,
                    growthLog2ContentValue(glog));
            // SQLiteDatabase.insert returns -1 on failure and otherwise returns the new row id.
            // That id is cast to int and copied back, so after a row id of 42 the caller's glog
            // reports id 42 and the method returns true.
            if (id == -1) {
                result = false;
            } else {
                glog.setId((int) id);
                result = true;
            }
        } catch (Exception e) {
            LOG.E(TAG, "saveGrowthLog error:" + e.getMessage());
        }
        return result;
    }

    public boolean updGrowthLog(GrowthLog glog) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // Rows are matched by _id. The number of rows changed is discarded, so the method
            // returns true whenever no exception occurs, even when no row matches, for example for
            // an unsaved log with id 0.
            db.update("growth_log", growthLog2ContentValue(glog), "_id=?",
                    new String[] {
                        Integer.toString(glog.getId())
                    });
            result = true;
        } catch (Exception e) {
            LOG.E(TAG, "updGrowthLog error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Passing a null limit reads every matching row.
     */
    public List<GrowthLog> getGrowthLogs(String selection, String[] selectionArgs, String orderBy) {
        return getGrowthLogs(selection, selectionArgs, orderBy, null);
    }

    /**
     * The selection takes ? placeholders filled in order from selectionArgs, and a null selection
     * matches all rows. The returned list is never null. If reading fails partway, the rows
     * converted before the failure stay in it.
     */
    public List<GrowthLog> getGrowthLogs(String selection, String[] selectionArgs, String orderBy,
            String limit) {
        List<GrowthLog> logs = new ArrayList<GrowthLog>();
        Cursor cursor = null;
        try {
            cursor = query("growth_log", null, selection, selectionArgs,
                    orderBy, limit);
            while (cursor.moveToNext()) {
                logs.add(cursor2GrowthLog(cursor));
            }
        } catch (Exception e) {
            LOG.E(TAG, "getGrowthLogs ERROR:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return logs;
    }

    /**
     * A null columns argument returns every column, which the converters need because they look
     * each one up by name. No grouping is applied. The caller owns the returned cursor and must
     * close it, for example with closeCursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String orderBy, String limit) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * Like query, this returns an open cursor that the caller must close.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /************************************************
     * 日历部分 ************************************************
     */
    private ContentValues calendarItem2ContentValues(CalendarItem item) {
        ContentValues values = new ContentValues();
        if (item.getId() > 0) {
            values.put("_id", item.getId());
        }
        values.put("owner", item.getOwner());
        values.put("_info", item.getInfo());
        values.put("s_id", item.getSid());
        values.put("_title", item.getTitle());
        values.put("custom_type", item.getCustomType());
        values.put("s_date", item.getSdate());
        values.put("e_date", item.getEdate());
        values.put("action_id", item.getActionId());
        values.put("action_type", item.getActionType());
        values.put("_type", item.getType());
        values.put("_status", item.getStatus());
        values.put("completed_time", item.getCompletedTime());
        return values;
    }

    /**
     * Reads back the columns written by calendarItem2ContentValues, with _status and custom_type
     * read as ints and the rest as strings.
     */
    private CalendarItem cursor2CalendarItem(Cursor cursor) {
        CalendarItem item = new CalendarItem();
        item.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setInfo(cursor.getString(cursor.getColumnIndex("_info")));
        item.setSid(cursor.getString(cursor.getColumnIndex("s_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
        item.setType(cursor.getString(cursor.getColumnIndex("_type")));
        item.setSdate(cursor.getString(cursor.getColumnIndex("s_date")));
        item.setEdate(cursor.getString(cursor.getColumnIndex("e_date")));
        item.setActionId(cursor.getString(cursor.getColumnIndex("action_id")));
        item.setActionType(cursor.getString(cursor.getColumnIndex("action_type")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("_status")));
        item.setCompletedTime(cursor.getString(cursor.getColumnIndex("completed_time")));
        item.setCustomType(cursor.getInt(cursor.getColumnIndex("custom_type")));
        return item;
    }

    /**
     * The cursor must be positioned on a calendar_detail row that includes these three columns.
     */
    private CalendarItemDetail cursor2CalendarDetail(Cursor cursor) {
        CalendarItemDetail detail = new CalendarItemDetail();
        detail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        detail.setDetail(cursor.getString(cursor.getColumnIndex("description")));
        detail.setCalendarSId(cursor.getString(cursor.getColumnIndex("calendar_S_id")));
        return detail;
    }

    /**
     * Uses the same rule: _id is sent only when positive.
     */
    private ContentValues CalendarDetail2ContentValues(CalendarItemDetail detail) {
        ContentValues values = new ContentValues();
        if (detail.getId() > 0) {
            values.put("_id", detail.getId());
        }
        values.put("description", detail.getDetail());
        values.put("calendar_S_id", detail.getCalendarSId());
        return values;
    }

    public boolean saveCalendarItem(CalendarItem item) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // The insert result is cast to int before it is compared with -1. On success the new
            // row id is written back into item.
            int id = (int) db.insert("calendar_item", null,
                    calendarItem2ContentValues(item));
            if (id != -1) {
                item.setId(id);
                result = true;
            }
        } catch (Exception e) {
            LOG.E(TAG, "saveCalendarItem ERROR:" + e.getMessage());
        }
        return result;
    }

    public boolean updCalendarItem(CalendarItem item) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // Returns true whenever update does not throw. The count of affected rows is ignored,
            // so a missing id still reports success.
            db.update("calendar_item", calendarItem2ContentValues(item), "_id=?",
                    new String[] {
                        String.valueOf(item.getId())
                    });
            result = true;
        } catch (Exception e) {
            LOG.E(TAG, "updCalendarItem ERROR:" + e.getMessage());
        }
        return result;
    }

    public List<CalendarItemDetail> getCalendarItemDetails(String selection,
            String[] selectionArgs, String limit) {
        List<CalendarItemDetail> details = new ArrayList<CalendarItemDetail>();
        Cursor cursor = null;
        try {
            // The order is null, so rows come back in whatever order SQLite yields. The limit is
            // passed as a string such as "10".
            cursor = query("calendar_detail", null, selection, selectionArgs,
                    null, limit);
            while (cursor.moveToNext()) {
                details.add(cursor2CalendarDetail(cursor));
            }
        } catch (Exception e) {
            LOG.E(TAG, "getCalendarItemDetails ERROR:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return details;
    }

    public boolean saveCalendarItemDetail(CalendarItemDetail detail) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // The new row id is not copied back into detail, so the detail keeps its old id after
            // a successful save.
            if (db.insert("calendar_detail", null,
                    CalendarDetail2ContentValues(detail)) != -1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            LOG.E(TAG, "saveCalendarItemDetail ERROR:" + e.getMessage());
        }
        return result;
    }

    /**
     * Passes null for both order and limit, which returns all matching rows in SQLite's default
     * order.
     */
    public List<CalendarItem> getCalendarItems(String selection, String[] args) {
        return getCalendarItems(selection, args, null, null);
    }

    /**
     * Passes a null limit, so every matching row is returned in the given order.
     */
    public List<CalendarItem> getCalendarItems(String selection, String[] args, String orderBy) {
        return getCalendarItems(selection, args, orderBy, null);
    }

    public List<CalendarItem> getCalendarItems(String selection, String[] args, String orderBy,
            String limit) {
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        Cursor cursor = null;
        try {
            cursor = query("calendar_item", null, selection, args, orderBy,
                    limit);
            while (cursor.moveToNext()) {
                items.add(cursor2CalendarItem(cursor));
            }
        } catch (Exception e) {
            LOG.E(TAG, "getCalendarItems ERROR:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    /**
     * Returns null when no row has this id or when the query fails. Only the first matching row is
     * converted.
     */
    public CalendarItem getCalendarItem(int id) {
        CalendarItem item = null;
        Cursor cursor = null;
        try {
            cursor = query("calendar_item", null, "_id=?", new String[] {
                String.valueOf(id)
            }, null, null);
            if (cursor.moveToNext()) {
                item = cursor2CalendarItem(cursor);
            }
        } catch (Exception e) {
            LOG.E(TAG, "getCalendarItem ERROR:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * _id is added last and only when positive. The other columns are always written, including
     * calendar_id, which links the alert to a calendar entry and is the key that
     * deleteCalendarAlert removes by.
     */
    private ContentValues alert2Values(CalendarAlert alert) {
        ContentValues values = new ContentValues();
        values.put("alert_date", alert.getAlertDate());
        values.put("alert_des", alert.getAlertDes());
        values.put("exe_times", alert.getExe());
        values.put("_title", alert.getTitle());
        values.put("calendar_id", alert.getCalendarId());
        values.put("event_id", alert.getEventId());
        values.put("remind_id", alert.getRemindId());
        if (alert.getId() > 0) {
            values.put("_id", alert.getId());
        }
        return values;
    }

    /**
     * event_id and remind_id are read as long values, while _id, exe_times and calendar_id are
     * read as ints.
     */
    public CalendarAlert cursor2Alert(Cursor cursor) {
        CalendarAlert alert = new CalendarAlert();
        alert.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        alert.setAlertDate(cursor.getString(cursor.getColumnIndex("alert_date")));
        alert.setAlertDes(cursor.getString(cursor.getColumnIndex("alert_des")));
        alert.setEventId(cursor.getLong(cursor.getColumnIndex("event_id")));
        alert.setExe(cursor.getInt(cursor.getColumnIndex("exe_times")));
        alert.setRemindId(cursor.getLong(cursor.getColumnIndex("remind_id")));
        alert.setCalendarId(cursor.getInt(cursor.getColumnIndex("calendar_id")));
        alert.setTitle(cursor.getString(cursor.getColumnIndex("_title")));
        return alert;
    }

    public boolean saveCalendarAlert(CalendarAlert alert) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // As with details, the inserted row id is not written back into alert, so a later
            // updCalendarAlert call needs an alert whose id was read from the table.
            if (db.insert("calendar_alert", null, alert2Values(alert)) != -1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            LOG.E(TAG, "saveCalendarAlert ERROR:" + e.getMessage());
        }
        return result;
    }

    /**
     * Deletes every alert whose calendar_id equals the argument, which may be several rows or
     * none. There is no try block here, so a database error reaches the caller, and the number of
     * deleted rows is not returned.
     */
    public void deleteCalendarAlert(int calendarId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("calendar_alert", "calendar_id=?", new String[] {
            Integer.toString(calendarId)
        });
    }

    /**
     * Matches on the alert's own _id, not on calendar_id. An alert with id 0 omits _id from the
     * values and matches no row, yet the method still returns true.
     */
    public boolean updCalendarAlert(CalendarAlert alert) {
        boolean result = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.update("calendar_alert", alert2Values(alert), "_id=?",
                    new String[] {
                        Integer.toString(alert.getId())
                    });
            result = true;
        } catch (Exception e) {
            LOG.E(TAG, "updCalendarAlert error:" + e.getMessage());
        }
        return result;
    }

    /**
     * No limit is applied, so every alert matching the selection is loaded into the list.
     */
    public List<CalendarAlert> getCalendarAlerts(String selection, String[] selectionArgs,
            String orderBy) {
        List<CalendarAlert> alerts = new ArrayList<CalendarAlert>();
        Cursor cursor = null;
        try {
            // A null orderBy leaves the order to SQLite. Passing a clause such as "alert_date"
            // sorts on the stored string value of that column.
            cursor = query("calendar_alert", null, selection, selectionArgs,
                    orderBy, null);
            while (cursor.moveToNext()) {
                alerts.add(cursor2Alert(cursor));
            }
        } catch (Exception e) {
            LOG.E(TAG, "getCalendarAlerts ERROR:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return alerts;
    }

}
