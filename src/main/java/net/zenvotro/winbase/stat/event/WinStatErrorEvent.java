/*
 * Error record holding a snapshot of device, network, storage and account state, plus a log path
 * and free-text detail. A live event gets connectivity and versions from initErrorEvent, and
 * callers fill the rest through setters. An event rebuilt from a stored row gets every field from
 * its columns. Connectivity is stored as 1 or 0; the other flag fields are plain ints passed in as
 * given.
 */
package net.zenvotro.winbase.stat.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import net.zenvotro.winbase.network.NetworkUtils;

public class WinStatErrorEvent extends WinStatBaseEvent{

	public final static String TAG = "WinErrorEvent";
	
	private String mLogPath = "";
	private String mOsVer = "";
	private String mAppVer = "";
	/**
	 * -1 marks a coordinate that was never set.
	 */
	private float mCurrentlon = -1;
	private float mCurrentlat = -1;
	/**
	 * 0 is the default for flag and id fields until a setter or stored row changes them.
	 */
	private int mGpsenabled = 0;
	private int mCellID = 0;
	private String mUseraccount = ""; 
	private String mPassword = ""; 
	private String mCurrentnetworktype = "";
	private int mInternetconnected = 0;
	private int mWifienabled = 0;
	/**
	 * -1 marks a memory or space figure that was never set.
	 */
	private long mSystemfreememory = -1;
	private long mSystemfreespace = -1;
	private int mExternalstoragestate = 0;
	private long mSdcardtotalspace = -1;
	private long mSdcardfreespace = -1;
	private String mDetailInfo;
	
	/**
	 * Leaves the object id empty and skips initErrorEvent, so the versions stay empty strings and
	 * connectivity stays 0 until set.
	 */
	public WinStatErrorEvent(Context context) {
		super("", EVENT_TYPE_ERROR);
	}
	
	/**
	 * Captures connectivity and versions at once through initErrorEvent.
	 */
	public WinStatErrorEvent(Context context, String objid) {
		super(objid, EVENT_TYPE_ERROR);
		initErrorEvent(context);
	}
	
	/**
	 * Each column maps to one field, so unlike the live constructors this one also restores the
	 * location, storage, account, log path and detail fields.
	 */
	public WinStatErrorEvent(Cursor c) {
		super(c);
		if (c != null) {
			setEventType(EVENT_TYPE_ERROR);
			mOsVer = c.getString(c.getColumnIndex("err_os_ver"));
			mAppVer = c.getString(c.getColumnIndex("err_app_ver"));
			mCurrentlon = c.getFloat(c.getColumnIndex("err_clon"));
			mCurrentlat = c.getFloat(c.getColumnIndex("err_clat"));
			mGpsenabled = c.getInt(c.getColumnIndex("err_gps_enabled"));
			mCellID = c.getInt(c.getColumnIndex("err_cell_id"));
			mUseraccount = c.getString(c.getColumnIndex("err_user_account"));
			mPassword = c.getString(c.getColumnIndex("err_user_pwd"));
			mCurrentnetworktype = c.getString(c.getColumnIndex("err_network_type"));
			mInternetconnected = c.getInt(c.getColumnIndex("err_inet_connected"));
			mWifienabled = c.getInt(c.getColumnIndex("err_wifi_enabled"));
			mSystemfreememory = c.getLong(c.getColumnIndex("err_sys_free_mem"));
			mSystemfreespace = c.getLong(c.getColumnIndex("err_sys_free_sps"));
			// The err_sd_enabled column feeds the external storage state field.
			mExternalstoragestate = c.getInt(c.getColumnIndex("err_sd_enabled"));
			mSdcardtotalspace = c.getLong(c.getColumnIndex("err_sd_total_sps"));
			mSdcardfreespace = c.getLong(c.getColumnIndex("err_sd_free_sps"));
			mLogPath = c.getString(c.getColumnIndex("err_log_path"));
			mDetailInfo = c.getString(c.getColumnIndex("err_detail_info"));
		}
	}
    
    /**
     * Sets only three fields: connectivity as 1 when connected and 0 otherwise, the platform
     * release string, and the package version name, which is null if the lookup fails.
     */
    public void initErrorEvent(Context context){
    	mInternetconnected = NetworkUtils.isNetworkConnected(context) ? 1 : 0;
    	mOsVer = Build.VERSION.RELEASE;
    	mAppVer = getAppVersion(context);  
    }
	
	public float getCurrentLon() {
		return mCurrentlon;
	}
	public void setCurrentLon(float lon) {
		mCurrentlon = lon;
	}
	public float getCurrentLat() {
		return mCurrentlat;
	}
	public void setCurrentLat(float lat) {
		mCurrentlat = lat;
	}
	public int getGPSEnabled() {
		return mGpsenabled;
	}
	public void setGPSEnabled(int gpsenabled) {
		mGpsenabled = gpsenabled;
		
	}
	public int getCellID() {
		return mCellID;
	}
	public void setCellID(int cellid) {
		mCellID = cellid;
	}
	public String getUserAccount() {
		return mUseraccount;
	}
	public void setUserAccount(String account) {
		mUseraccount = account;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		mPassword = password;
	}
	public String getNetWorkType() {
		return mCurrentnetworktype;
	}
	public void setNetWorkType(String networktype) {
		mCurrentnetworktype = networktype;
	}
	public int getInternetConnected() {
		return mInternetconnected;
	}
	public void setInternetConnected(int internetconnected) {
		mInternetconnected = internetconnected;
	}
	public int getWifiEnabled() {
		return mWifienabled;
	}
	public void setWifiEnabled(int wifienabled) {
		mWifienabled = wifienabled;
	}
	public long getSystemFreeMemory() {
		return mSystemfreememory;
	}
	public void setSystemFreeMemory(long systemfreememory) {
		mSystemfreememory = systemfreememory;
	}
	public long getSystemFreeSpace() {
		return mSystemfreespace;
	}
	public void setSystemFreeSpace(long systemfreespace) {
		mSystemfreespace = systemfreespace;
	}
	public int getExternalStorageState() {
		return mExternalstoragestate;
	}
	public void setExternalStorageState(int externalstoragestate) {
		mExternalstoragestate = externalstoragestate;
	}
	public long getSdcardTotoalSpace() {
		return mSdcardtotalspace;
	}
	/**
	 * This setter takes a long and sets the total SD card space. It is the only way to change
	 * that field outside a stored row.
	 */
	public void setSdcardTotoalSpace(long sdcardtotalspace) {
		mSdcardtotalspace = sdcardtotalspace;
	}
	public long getSdcardFreeSpace() {
		return mSdcardfreespace;
	}
	public void setSdcardFreeSpace(long sdcardfreespace) {
		mSdcardfreespace = sdcardfreespace;
	}
	
	public String getAppVersion() {
		return mAppVer;
	}
	
	public String getOSVersion() {
		return mOsVer;
	}
	/**
	 * Returns the log path, which only the row constructor assigns; live events keep the empty
	 * default.
	 */
	public String getCrashLogPath() {
		return mLogPath;
	}
	public String getDetailInfo() {
		return mDetailInfo;
	}
	public void setDetailInfo(String description) {
		mDetailInfo = description;
	}
}
