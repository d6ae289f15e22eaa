/*
 * Holds the fields every stat event shares: an object id, an integer type from the EVENT_TYPE
 * constants, and a start time. An event is built either from values or from a stored row;
 * subclasses extend the row constructor with their own columns and then set their fixed type.
 */
package net.zenvotro.winbase.stat.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import net.zenvotro.winbase.log.LOG;

/**
 * 
 * store business data for stat
 * 
 *
 */
public class WinStatBaseEvent {

	/**
	 * These are the type codes kept in mEventType; an event built from a row keeps 0 (base) until
	 * a subclass or caller sets another type.
	 */
	public static final int EVENT_TYPE_BASE = 0;
	public static final int EVENT_TYPE_VIEW = 1;
	public static final int EVENT_TYPE_CLICK = 2;
	public static final int EVENT_TYPE_ERROR = 3;
	public static final int EVENT_TYPE_CRASH = 4;
	public static final int EVENT_TYPE_DOWNLOAD = 5;
	
	private final static String TAG = "WinStatBaseEvent";
	
	private String mObjId;
	private int mEventType;
	private long mEventStartTime;
	
	public WinStatBaseEvent(String objid, int eventype) {
		mObjId = objid;
		mEventType = eventype;
	}
	
	/**
	 * Reads only the id and start-time columns; a null cursor leaves every field at its default.
	 */
	public WinStatBaseEvent(Cursor c) {
		if (c != null) {
			setObjId(c.getString(c.getColumnIndex("stat_obj_string_id")));
			setEventStartTime(c.getLong(c.getColumnIndex("stat_event_start_time")));
		}
	}
	
	public String getObjId() {
		return mObjId;
	}
	
	public int getEventType() {
		return mEventType;
	}
	
	public long getEventStartTime() {
		return mEventStartTime;
	}
    
	public void setObjId(String objid) {
		mObjId = objid;
	}
	public void setEventType(int eventtype) {
		mEventType = eventtype;
	}
	
	public void setEventStartTime(long startime) {
		mEventStartTime = startime;
	}
	
	/**
	 * Returns the versionName of the running package, or null when the lookup throws; the error is
	 * only logged.
	 */
	protected String getAppVersion(Context context) {
		String appver = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			appver = packInfo.versionName;
		} catch (Exception e) {
			LOG.E(TAG, e.toString());
		}
		return appver;
	}
}
