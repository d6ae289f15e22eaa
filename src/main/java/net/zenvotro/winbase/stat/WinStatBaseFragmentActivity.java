/*
 * Base FragmentActivity with the same page-view tracking as the plain base activity. One event is
 * built in onCreate, onResume stamps a start time and onPause stamps an end time. The event is
 * then passed to WinStatUtils.AddViewEvent once setPageId has been called. Subclasses describe the
 * page through the setPage methods and log through helpers tagged with their own class name. There
 * are no view helpers and no close-message listener.
 */
package net.zenvotro.winbase.stat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.json.JSONObject;

public class WinStatBaseFragmentActivity extends FragmentActivity 

{
    /**
     * Set by any setPageId call, including one with an empty id, and never cleared afterwards.
     */
    private boolean mSetPageIdCalled = false;
    private WinStatEvent mEvent;
    private LOG mLOG;

    @Override
    protected void onCreate(Bundle savedInstanceState) 

    {
        super.onCreate(savedInstanceState);
        mLOG = new LOG();
        // The setPage methods need this event, so a subclass should call them only after
        // super.onCreate has returned.
        mEvent = new WinStatEvent(WinStatEvent.EVENT_TYPE_VIEW);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        onViewShow();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        onViewHide();
    }
    
    private void onViewShow() 

    {
        // Overwrites any start time left from the previous visible period.
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() 

    {
        // Runs on every pause, so the same event object is handed over again after each resume,
        // carrying that period's start and end stamps.
        mEvent.setEventEndTime(System.currentTimeMillis());
        if(mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(this, mEvent);
        }
    }
    
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }
    
    protected void setPageId(int id) {
        setPageId(String.valueOf(id));
    }
    
    protected void setPageId(String id) {
        mSetPageIdCalled = true;
        mEvent.setObjId(id);
    }
    
    protected void setPageTc(String tc) {
        mEvent.setTc(tc);
    }
    
    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);
    }
    
    protected void setPageInfo(String pageid, String tc, String ptc) {
        setPageId(pageid);
        setPageTc(tc);
        setPagePtc(ptc);
    }
    

  
	protected void setPageInfo(String pageId, String tc, String ptc,
			String desp) {
		setPageId(pageId);
		setPageTc(tc);
		setPagePtc(ptc);
		setPageDesp(desp);
	}
 
	protected void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }
    
    protected void setPageExtras(JSONObject extras) {
        // extras must be non-null, since its toString() text is stored.
        mEvent.setExtras(extras.toString());
    }
    
    protected void enableLog() 
    {
        mLOG.enableLog();
    }
    
    protected void disableLog() 
    {
        mLOG.disableLog();
    }
    
    protected void LOGD(String msg)
    {
        // The tag comes from getClass(), so it names the concrete subclass rather than this base
        // class.
        mLOG.LOG_D(this.getClass().getSimpleName(), msg);
    }

    protected void LOGD(String msg, Throwable tr)
    {
        mLOG.LOG_D(this.getClass().getSimpleName(), msg, tr);
    }
    protected void LOGV(String msg)
    {
        mLOG.LOG_V(this.getClass().getSimpleName(), msg);
    }

    protected void LOGV(String msg, Throwable tr)
    {
        mLOG.LOG_V(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGI(String msg)
    {
        mLOG.LOG_I(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGI(String msg, Throwable tr)
    {
        mLOG.LOG_I(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGW(String msg)
    {
        mLOG.LOG_W(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGW(String msg, Throwable tr)
    {
        mLOG.LOG_W(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGE(String msg)
    {
        mLOG.LOG_E(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGE(String msg, Throwable tr)
    {
        mLOG.LOG_E(this.getClass().getSimpleName(), msg, tr);
    }
}
