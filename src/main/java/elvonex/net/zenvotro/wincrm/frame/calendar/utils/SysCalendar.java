/*
 * Wraps the Android calendar content provider for adding and removing events and reminders. A
 * lazily created singleton holds the application context and the calendars, events and reminders
 * URIs. Events are written directly by addAllDayEvent, or built as operations by getAddEventOpt
 * and getDeleteEventOpt and then run together through applyBatch. Reminders attach to an event id
 * such as the one addAllDayEvent returns, and the calendar used is the first row of a calendars
 * query.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.TimeZone;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class SysCalendar {
	private static final String TAG = SysCalendar.class.getSimpleName();

	private Context mContext = null;
	private Uri mCalendarUrl = null;
	private Uri mCalendarEventUrl = null;
	private Uri mCalendarReminderUrl = null;

	private static SysCalendar sIntance = null;

	public static SysCalendar getInstance() {
		if(sIntance == null) {
			// Created on the first call and reused afterwards. The constructor reads
			// WinCRMApp.getApplication(), so the application object must exist before the first
			// call.
			sIntance = new SysCalendar();
		}

		return sIntance;
	}

	private SysCalendar() {
		mContext = WinCRMApp.getApplication();
		// These three URIs use the same com.android.calendar authority that applyBatch targets.
		mCalendarUrl = Uri.parse("content://com.android.calendar/calendars");
		mCalendarEventUrl = Uri.parse("content://com.android.calendar/events");
		mCalendarReminderUrl = Uri.parse("content://com.android.calendar/reminders");
	}

	/**
	 * 获取系统日历的Opt
	 * @param title
	 * @param description
	 * @param startTime 显示时间
	 * @param endTime
	 * @return
	 */
	public ContentProviderOperation getAddEventOpt(String title, String description, long startTime, long endTime) {
		//得到日历的ID,用户为第一个执行后的第一个account，也就是第一个用户
		String calID = "";
		Cursor userCursor = null;
		try {
			// The query has no selection or sort order, so the ID taken comes from whichever row
			// the provider returns first. When there are no rows, calID stays "" and is still put
			// into the event.
			userCursor = mContext.getContentResolver().query(mCalendarUrl, null, null, null, null);
			if(userCursor.getCount() > 0){
				userCursor.moveToFirst();
				calID = userCursor.getString(userCursor.getColumnIndex(Calendars._ID));
			}
		} finally {
			if(userCursor != null) {
				userCursor.close();
			}
		}

		ContentValues event = new ContentValues();
		event.put(Events.TITLE, title);//标题
		event.put(Events.DESCRIPTION, description);//描述
		// 插入账户
		event.put(Events.CALENDAR_ID, calID);//日历的ID账户
		event.put(Events.DTSTART, startTime);//日程开始时间
		event.put(Events.DTEND, endTime);//日程结束时间
		event.put(Events.HAS_ALARM, 1);//是否有提醒
		event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());//事件时区
		// This only builds the insert; nothing reaches the provider until a list holding it is
		// passed to applyBatch.
		return ContentProviderOperation
				.newInsert(mCalendarEventUrl).withValues(event).build();
	}

	/**
	 * 批量操作系统日历
	 * @param opts
	 * @return
	 */
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> opts) {
		ContentProviderResult[] result = null;

		try {
			// Operations run in list order. On RemoteException or OperationApplicationException
			// the error is logged and null is returned, so callers must check for null before
			// reading results.
			result = mContext.getContentResolver().applyBatch("com.android.calendar", opts);
		} catch (RemoteException e) {
			LOG.e(TAG,e.getMessage());
		} catch (OperationApplicationException e) {
			LOG.e(TAG,e.getMessage());
		}

		return result;
	}

	/**
	 *描述：(往日历中写入日程,返回event id)
	 */
	public long addAllDayEvent(String title, String description, long dateTime) {
		//得到日历的ID,用户为第一个执行后的第一个account，也就是第一个用户
		String calID = "";
		Cursor userCursor = null;
		try {
			// Uses the same first-calendar lookup as getAddEventOpt.
			userCursor = mContext.getContentResolver().query(mCalendarUrl, null, null, null, null);
			if(userCursor.getCount() > 0){
				userCursor.moveToFirst();
				calID = userCursor.getString(userCursor.getColumnIndex(Calendars._ID));
			}
		} finally {
			if(userCursor != null) {
				userCursor.close();
			}
		}

		ContentValues event = new ContentValues();
		event.put(Events.TITLE, title);//标题
		event.put(Events.DESCRIPTION, description);//描述
		// 插入账户
		event.put(Events.CALENDAR_ID, calID);//日历的ID账户
		event.put(Events.DTSTART, dateTime);//日程开始时间
		// ALL_DAY is 0 and the end time equals the start, so the event is stored as timed, at
		// dateTime.
		event.put(Events.DTEND, dateTime);
		event.put(Events.ALL_DAY, 0);
		event.put(Events.HAS_ALARM, 1);//是否有提醒
		event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		// insert returns the new event's URI, whose last path segment is the numeric row id; for
		// example, a URI ending in /events/42 gives 42. That id is the one addRemind and
		// deleteEvent take.
		Uri newEvent = mContext.getContentResolver().insert(mCalendarEventUrl, event);

		return Long.parseLong(newEvent.getLastPathSegment());
	}

	/**
	 * 添加提醒
	 * 返回 0
	 */
	public long addRemind(long eventId, int minutes, Method method) {
		//添加提醒
		ContentValues values = new ContentValues();
		values.put(Reminders.EVENT_ID, eventId);
		values.put(Reminders.MINUTES, minutes);
		int m = 0;
		// All five Method values have their own case, so the default branch only repeats the
		// DEFAULT mapping. A null method throws NullPointerException at the switch.
		switch (method) {
		case DEFAULT:
			m = Reminders.METHOD_DEFAULT;
			break;
		case ALERT:
			m = Reminders.METHOD_ALERT;
			break;
		case EMAIL:
			m = Reminders.METHOD_EMAIL;
			break;
		case SMS:
			m = Reminders.METHOD_SMS;
			break;
		case ALARM:
			m = Reminders.METHOD_ALARM;
			break;
		default:
			m = Reminders.METHOD_DEFAULT;
			break;
		}
		values.put(Reminders.METHOD, m);
		// The inserted reminder's URI is not kept and 0 is always returned, so this result cannot
		// be passed to deleteRemind.
		mContext.getContentResolver().insert(mCalendarReminderUrl, values);

		return 0;
	}

	/**
	 *描述：(删除系统日历中的提醒日程)
	 */
	public void deleteRemind(long id) {
		// Expects a reminder row id, not an event id.
		mContext.getContentResolver().delete(ContentUris.withAppendedId(mCalendarReminderUrl, id), null, null);
	}

	/**
	 * 获取删除事件操作
	 * @param id
	 */
	public ContentProviderOperation getDeleteEventOpt(long id) {
		// Matches the _ID column with the id bound as a string argument. Like getAddEventOpt, it
		// does nothing until it is applied.
		return ContentProviderOperation
				.newDelete(mCalendarEventUrl).withSelection(
						"_ID=?", new String[]{Long.toString(id)}).build();
	}
	
	/**
	 *描述：(删除系统日历中的日程)
	 */
	public void deleteEvent(long id) {
		// Deletes at once by appending the id to the events URI, unlike getDeleteEventOpt, which
		// builds a selection for batching.
		mContext.getContentResolver().delete(ContentUris.withAppendedId(mCalendarEventUrl, id), null, null);
	}

	/**
	 * Each value maps to one Reminders.METHOD_* constant in addRemind.
	 */
	public enum Method {
		DEFAULT, ALERT, EMAIL, SMS, ALARM
	}
}
