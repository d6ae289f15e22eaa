/*
 * Tracks beacon-based attendance. It keeps a list of attendance beacons, loaded from a local file
 * at construction and replaced from a server request, and counts scanned beacons that match that
 * list. Attendance in and out, and enter/exit spans, are reported through protocol requests. The
 * battery level comes from a receiver that init registers and uninit removes, and every request
 * sends it. Server timestamps from successful replies reset the virtual clock, and trackEnter and
 * trackExit read their times from that clock.
 */
package net.zenvotro.winbeacon.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbeacon.attendance.clock.VirtualClockExecutor;
import net.zenvotro.winbeacon.attendance.model.WinProtocol368;
import net.zenvotro.winbeacon.attendance.model.WinProtocol474;
import net.zenvotro.winbeacon.attendance.model.WinProtocol475;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconAttendanceManager {
	public interface IBeaconAttendanceListener{
		public void onResult(boolean ret);
	}
	
	private Context mContext;
	private VirtualClockExecutor mVirtualClock;
	private List<SimpleBeaconDevice> mAttendanceBeacons = new ArrayList<SimpleBeaconDevice>();
	private String mBeaconsListPath;
	private int mBatteryLevel = 0;
	private long mCurrentServerTimeStamp = System.currentTimeMillis();
	private long mEnterTimeStamp = 0;
	private long mExitTimeStamp = 0;
	private boolean mEnter = false;
	private boolean mIsAttendanceIn = false;
	/**
	 * Shared instance, built on the first getInstance call; later calls return it and ignore the
	 * context they pass.
	 */
	private static BeaconAttendanceManager sMgr;
	
	public static BeaconAttendanceManager getInstance(Context ctx){
		if(null == sMgr){
			sMgr = new BeaconAttendanceManager(ctx);
		}
		return sMgr;
	}
	
	/**
	 * Keeps only the application context so the manager does not hold an activity, and reads the
	 * stored beacon list at once so getAttendanceBeacons has data before any request.
	 */
	public BeaconAttendanceManager(Context ctx){
		mContext = ctx.getApplicationContext();
		mBeaconsListPath = DirConstants.DEFAULT_FILES_DIR + "attendance_beacons.txt";
		mVirtualClock = new VirtualClockExecutor(mContext);
		loadAttendanceBeacons();
	}
	
	/**
	 * Missing extras default to level 0 and scale 100; for example, level 45 on scale 200 gives
	 * 22.5, truncated to 22.
	 */
	private static int getBatteryPercentage(Intent batteryChangedIntent) {
	    final int currentLevel = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    final int maxLevel = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	    final float percentage = 100f * currentLevel / maxLevel;
	    return (int)percentage;
	}
	
	/**
	 * Until the first battery broadcast arrives, mBatteryLevel stays 0 and that value goes into
	 * requests.
	 */
	public void init(){
		mContext.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, so
	 * calling this without init only prints the trace.
	 */
	public void uninit(){
		try{
			mContext.unregisterReceiver(mBatteryReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while reading the intent is swallowed, leaving the previous battery level in
	 * place.
	 */
	BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				final String action = intent.getAction();
				if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
					mBatteryLevel = getBatteryPercentage(intent);
				}
			}
			catch (Exception e) {
			}
		};
	};
	
	/**
	 * Returns the live list, not a copy; a successful requestAttendanceBeacons clears and refills
	 * it in place.
	 */
	public List<SimpleBeaconDevice> getAttendanceBeacons(){
		return mAttendanceBeacons;
	}
	
	/**
	 * Always returns 0; the outcome arrives only through the listener, which may be null.
	 */
	public int requestAttendanceBeacons(final String[] proximityUuids, final IBeaconAttendanceListener listener){
		final WinProtocol368 protocol = new WinProtocol368(mContext, proximityUuids);
		protocol.setCallback(new WinProtocolBase.onResultCallback() {
			
			@Override
			public void onProtocolResult(int eventType, Response rsp, String errMsg) {
				// An error message or a missing response counts as failure before mError is
				// checked.
				if(null != errMsg || rsp == null){
					if(null != listener){
						listener.onResult(false);
					}
					return;
				}
				if(rsp.mError == 0){
					// save the raw list so it can be reloaded on next start
					storeAttendanceBeacons(rsp.mContent);
					mAttendanceBeacons.clear();
					mAttendanceBeacons.addAll(protocol.getBeaconsList());
					if(null != listener){
						listener.onResult(true);
					}
				}
				else if(null != listener){
					listener.onResult(false);
				}
			}
		});
		protocol.sendRequest(true);
		return 0;
	}
	
	/**
	 * Sends the battery level read at call time; on success it sets the attendance-in flag and
	 * moves the virtual clock to the server time.
	 */
	public int requestAttendanceIn(final String[] proximityUuids, final IBeaconAttendanceListener listener){
		final WinProtocol474 protocol = new WinProtocol474(mContext, proximityUuids, true, mBatteryLevel);
		protocol.setCallback(new WinProtocolBase.onResultCallback() {
			
			@Override
			public void onProtocolResult(int eventType, Response rsp, String errMsg) {
				if(null != errMsg || rsp == null){
					if(null != listener){
						listener.onResult(false);
					}
					return;
				}
				if(rsp.mError == 0){
					mIsAttendanceIn = true;
					mCurrentServerTimeStamp = protocol.getServerTimeStamp();
					mVirtualClock.setRealTime(mCurrentServerTimeStamp);
					if(null != listener){
						listener.onResult(true);
					}
				}
				else if(null != listener){
					listener.onResult(false);
				}
			}
		});
		protocol.sendRequest(true);
		return 0;
	}
	
	/**
	 * Mirrors requestAttendanceIn with the in flag false; on success attendance-in is cleared and
	 * the clock is synced.
	 */
	public int requestAttendanceOut(final String[] proximityUuids, final IBeaconAttendanceListener listener){
		final WinProtocol474 protocol = new WinProtocol474(mContext, proximityUuids, false, mBatteryLevel);
		protocol.setCallback(new WinProtocolBase.onResultCallback() {
			
			@Override
			public void onProtocolResult(int eventType, Response rsp, String errMsg) {
				if(null != errMsg || rsp == null){
					if(null != listener){
						listener.onResult(false);
					}
					return;
				}
				if(rsp.mError == 0){
					mIsAttendanceIn = false;
					mCurrentServerTimeStamp = protocol.getServerTimeStamp();
					mVirtualClock.setRealTime(mCurrentServerTimeStamp);
					if(null != listener){
						listener.onResult(true);
					}
				}
				else if(null != listener){
					listener.onResult(false);
				}
			}
		});
		protocol.sendRequest(true);
		return 0;
	}
	
	/**
	 * Reflects only trackEnter and trackExit, not the attendance requests.
	 */
	public boolean isCurrentEnter(){
		return mEnter;
	}
	
	public boolean isCurrentAttendanceIn(){
		return mIsAttendanceIn;
	}
	
	/**
	 * Returns -1 when no attendance beacons are known, so callers can tell that apart from zero
	 * matches. BLE beacons match by proximity UUID and others by MAC, and the break counts each
	 * scanned beacon at most once. For example, with one stored UUID A, a scan of two BLE beacons
	 * with UUID A counts 2.
	 */
	public int filterBeacons(List<WinBeacon> beacons){
		int count = 0;
		if(mAttendanceBeacons.isEmpty()){
			return -1;
		}
		for(WinBeacon b : beacons){
			if(b.isBle()){
				for(SimpleBeaconDevice d : mAttendanceBeacons){
					if(d.getUuid().equals(b.getProximityUuid())){
						count++;
						break;
					}
				}
			}
			else{
				for(SimpleBeaconDevice d : mAttendanceBeacons){
					if(d.getMac().equals(b.getMac())){
						count++;
						break;
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Calling this again overwrites the earlier enter time.
	 */
	public int trackEnter(){
		mEnterTimeStamp = mVirtualClock.getRealTime();
		mEnter = true;
		return 0;
	}
	
	/**
	 * Reports the span from the last trackEnter to now. If trackEnter never ran, the enter time is
	 * 0. Failed replies are ignored, and only a successful one resyncs the clock.
	 */
	public int trackExit(){
		mEnter = false;
		mExitTimeStamp = mVirtualClock.getRealTime();
		final WinProtocol475 protocol = new WinProtocol475(mContext, mEnterTimeStamp, mExitTimeStamp, mBatteryLevel);
		protocol.setCallback(new WinProtocolBase.onResultCallback() {
			@Override
			public void onProtocolResult(int eventType, Response rsp, String errMsg) {
				if(rsp != null && rsp.mError == 0){
					mCurrentServerTimeStamp = protocol.getServerTimeStamp();
					mVirtualClock.setRealTime(mCurrentServerTimeStamp);
				}
			}
		});
		protocol.sendRequest(true);
		return 0;
	}
	
	/**
	 * Replaces the whole file, encoding with the platform default charset; write errors are
	 * swallowed.
	 */
	private void storeAttendanceBeacons(String xmlContent){
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(mBeaconsListPath);
			fos.write(xmlContent.getBytes());
		}
		catch (Exception e) {
		}
		finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Appends without clearing, which relies on being called while the list is still empty. The
	 * content must be a JSON object with a "beacons" array. If parsing fails partway, the beacons
	 * already added are kept.
	 */
	private void loadAttendanceBeacons(){
		String xmlContent = readFile(mBeaconsListPath);
		if(null == xmlContent || "".equals(xmlContent)){
			return;
		}
		
		JSONObject jo;
		try {
			jo = new JSONObject(xmlContent);
			JSONArray ja = jo.getJSONArray("beacons");
			for(int i = 0; i < ja.length(); i++){
				mAttendanceBeacons.add(SimpleBeaconDevice.parse(ja.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads until end of stream and decodes with the platform default charset. A read error yields
	 * an empty string. The stream is not closed here; the caller closes it.
	 */
	static public String readFileFromInputStream(InputStream ips)
	{
		byte[] buffer = new byte[8 * 1024];
		int nReaded = 0;
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		String resultStr = "";

		try {
			while((nReaded = ips.read(buffer)) != -1)
			{
				result.write(buffer, 0, nReaded);
			}
			resultStr = result.toString();
		}
		catch (Exception e) {
		}

		return resultStr;
	}

	/**
	 * Never returns null: a missing or unreadable file gives an empty string, and the stream is
	 * closed in finally.
	 */
	public static String readFile(String fileName)
	{
		FileInputStream fis = null;
		String content = "";
		try {
			fis = new FileInputStream(fileName);
			content = readFileFromInputStream(fis);
		} catch (Exception e) {
			content = "";
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;
	}
}
