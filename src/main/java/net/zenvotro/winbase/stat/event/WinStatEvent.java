/*
 * General stat event with an end time, a description, extras and two string fields named tc and
 * ptc. Unlike the crash and error events, its type is not fixed: it is read from the row or passed
 * in.
 */
package net.zenvotro.winbase.stat.event;

import android.database.Cursor;

public class WinStatEvent extends WinStatBaseEvent{

	private long mEventEndTime;
	private String mDescription;
	private String mExtras;
	private String mTc;
	private String mPtc;

	/**
	 * Needs a non-null cursor placed on a row; the type comes from the stat_event_type column.
	 */
	public WinStatEvent(Cursor c) {
		super(c);
		setEventType(c.getInt(c.getColumnIndex("stat_event_type")));
		setDescription(c.getString(c.getColumnIndex("stat_obj_desp")));
		setTc(c.getString(c.getColumnIndex("stat_obj_tc")));
		setPtc(c.getString(c.getColumnIndex("stat_obj_ptc")));
		setDescription(c.getString(c.getColumnIndex("stat_obj_desp")));
		setEventEndTime(c.getLong(c.getColumnIndex("stat_event_end_time")));
		setExtras(c.getString(c.getColumnIndex("stat_obj_extra")));
	}
	
	public WinStatEvent(String objid, int eventype) {
		super(objid, eventype);
	}
	
	/**
	 * The object id defaults to an empty string.
	 */
	public WinStatEvent(int eventype) {
		super("", eventype);
	}
	
	public long getEventEndTime() {
		return mEventEndTime;
	}
	
	public void setEventEndTime(long endtime) {
		mEventEndTime = endtime;
	}
	public void setDescription(String desp) {
		mDescription = desp;
	}
	
	public String getDescription() {
		return mDescription;
	}
	public void setTc(String tc) {
		mTc = tc;
	}
	public String getTc() {
		return mTc;
	}
	public void setPtc(String ptc) {
		mPtc = ptc;
	}
	public String getPtc() {
		return mPtc;
	}
	public void setExtras(String extra) {
		mExtras = extra;
	}
	public String getExtras() {
		return mExtras;
	}
}
