/*
 * Static entry points that build statistics events for page views, clicks, downloads, errors and
 * crashes and pass them to the WinStatDBOperator for the application context, plus a switch for
 * crash capture. Most entries first ask reportUserAction, which always returns true, so those
 * gates never skip anything. AddCrashEvent and enableCrashCapture have no such gate. Click
 * overloads funnel into addClickEvent, and error overloads into the private AddErrorEvent, which
 * can also save the log to a file.
 */
package net.zenvotro.winbase.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.winbase.crashcapture.CrashCapture;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.log.LogFileHelper;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.json.JSONObject;

public class WinStatUtils 

{
    private static final String TAG = "WinStatUtils";
    
    public static boolean reportUserAction()
    {
        return true;
    }
    
    /**
     * The event is stored as passed, with whatever times and page fields the caller set on it.
     */
    public static void AddViewEvent(Context context, WinStatEvent event)
    {
        if(reportUserAction())
        {
            LOG.D(TAG, "add view event to db for page id: " + event.getObjId() + " desp is: " + event.getDescription());
            WinStatDBOperator.getInstance(context.getApplicationContext()).addStatEvent(event);
        }
    }
    
    // 添加点击事件
    public static void AddClickEvent(Context context,int objid)
    {
        // An int id becomes its decimal string, so 42 becomes "42", then follows the String path
        // with no description or extras.
        AddClickEvent(context, String.valueOf(objid));
    }
    
	// 文件下载
	public static void AddFileDownloadedEvent(Context ctx, String downloadUrl) {
		if (reportUserAction()) {
			LOG.D(TAG, "add download event to db for file: " + downloadUrl);
			// Every download gets the same id "FC-DL-5"; the URL goes into the description.
			String objid = "FC-DL-" + String.valueOf(5);
			WinStatEvent event = new WinStatEvent(objid,WinStatEvent.EVENT_TYPE_DOWNLOAD);
			long curTime = System.currentTimeMillis();
			event.setEventStartTime(curTime);
			event.setDescription(downloadUrl);
			WinStatDBOperator.getInstance(ctx.getApplicationContext())
					.addStatEvent(event);
		}
	}
    
    public static void AddClickEvent(Context context, String objid)
    {
        AddClickEvent(context, objid, null);
    }
    
    // 支持扩展字段(extras)的点击事件
    public static void addClickEvent(Context context,String objid,String desp,JSONObject extras)
    {
        if(reportUserAction())
        {
            LOG.D(TAG, "add click event to db for event id: " + objid + " event description is: " + desp);
            WinStatEvent event = new WinStatEvent(objid, WinStatEvent.EVENT_TYPE_CLICK);
            // A null desp or null extras is simply left unset on the event.
            if(desp != null) 
            {
                event.setDescription(desp);
            }
            if(extras != null) {
            	event.setExtras(extras.toString());
            }
            long curTime = System.currentTimeMillis();
            event.setEventStartTime(curTime);
            WinStatDBOperator.getInstance(context.getApplicationContext()).addStatEvent(event);
        }
    }
    
    public static void AddClickEvent(Context context, int objid, String desp)
    {
        AddClickEvent(context, String.valueOf(objid), desp);
    }
    
    public static void AddClickEvent(Context context, String objid, String desp)
    {
       addClickEvent(context, objid, desp, null);
    }
    
    public static void AddErrorEvent(Context context,int objid)
    {
        if(reportUserAction())
        {
            LOG.D(TAG, "add view event to db for error id: " + objid);
            // Both public error entries share the private path below, differing only in whether
            // the log file is written.
            AddErrorEvent(context, objid, false);
        }
    }
    
    public static void AddErrorEventWithLog(Context context, int objid)
    {
        if(reportUserAction())
        {
            LOG.D(TAG, "add view event to db for error id: " + objid);
            AddErrorEvent(context, objid, true);
        }
    }
    
    private static void AddErrorEvent(Context context, int objid, boolean capturelog)
    {
        WinStatErrorEvent event = new WinStatErrorEvent(context, String.valueOf(objid));
        long curTime = System.currentTimeMillis();
        event.setEventStartTime(curTime);
        // The event is stored before the log is saved, and both use the same curTime value.
        WinStatDBOperator.getInstance(context.getApplicationContext()).addErrorEvent(event);
        if (capturelog) {
            LogFileHelper.getInstance().saveLogToFile(curTime);
        }

    }
    
    public static void AddErrorEvent(Context context, WinStatErrorEvent event)
    {
        // Events with a null or empty object id are dropped.
        if(reportUserAction() && !TextUtils.isEmpty(event.getObjId()))
        {
            WinStatDBOperator.getInstance(context.getApplicationContext()).addErrorEvent(event);
        }
    }
    
    public static void AddCrashEvent(Context context, String logpath, long ms)
    {
        // Crash events skip the reportUserAction gate and are stored with the given log path and
        // time.
        WinStatCrashEvent event = new WinStatCrashEvent(context, logpath, ms);
        WinStatDBOperator.getInstance(context.getApplicationContext()).addCrashEvent(event);
    }
    
    public static void enableCrashCapture(Context context, File logpath)
    {
        CrashCapture crashCapture = CrashCapture.getInstance(context);
        // The log directory is set before capture is enabled.
        crashCapture.initCrashCapture(logpath);
        crashCapture.enableCapture();
    }
    
}
