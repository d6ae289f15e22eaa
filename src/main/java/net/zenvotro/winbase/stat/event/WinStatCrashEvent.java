/*
 * Crash record built either from a log path, a timestamp and the live device state, or back from a
 * stored row. The live constructor fills OS version, app version and project. User id and name are
 * set only from a row and otherwise stay null.
 */
package net.zenvotro.winbase.stat.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import net.zenvotro.winbase.WinBase;

public class WinStatCrashEvent extends WinStatBaseEvent{

	public final static String TAG = "WinErrorEvent";

	private String mOsVer = "";
	private String mAppVer = "";
	private String mLogPath = "";
	private String mProject;
	private String mUserId;
	private String mUserName;
	
	/**
	 * The object id is empty and ms becomes the start time; initCrashEvent then captures the
	 * current state.
	 */
	public WinStatCrashEvent(Context context, String logpath, long ms) {
		super("", EVENT_TYPE_CRASH);
		mLogPath = logpath;
		setEventStartTime(ms);
		initCrashEvent(context);
	}
	
	public WinStatCrashEvent(Cursor c) {
		super(c);
		if (c != null) {
			setEventType(EVENT_TYPE_CRASH);
			mOsVer = c.getString(c.getColumnIndex("crash_os_ver"));
			mAppVer = c.getString(c.getColumnIndex("crash_app_ver"));
			mLogPath = c.getString(c.getColumnIndex("crash_log_path"));
			mProject = c.getString(c.getColumnIndex("crash_project"));
			mUserId = c.getString(c.getColumnIndex("crash_user_id"));
			mUserName = c.getString(c.getColumnIndex("crash_user_name"));
		}
	}
	
    /**
     * Overwrites the version and project fields with live values, so calling it on a row-built
     * event replaces the stored ones.
     */
    public void initCrashEvent(Context context){
    	mOsVer = Build.VERSION.RELEASE;
    	mAppVer = getAppVersion(context);
    	mProject = WinBase.getAppnameString();
    }
    
	public String getAppVersion() {
		return mAppVer;
	}
	
	public String getOSVersion() {
		return mOsVer;
	}
	
	public String getCrashLogPath() {
		return mLogPath;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getUserName() {
		return mUserName;		
	}
	
	public String getProject() {
		return mProject;
	}
}
