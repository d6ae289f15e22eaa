/*
 * Fragment counterpart of the statistics base activity. It keeps one page-view event, stamps its
 * start time in onResume and its end time in onPause. After setPageId has been called, it then
 * stores the event through WinStatUtils.AddViewEvent with the host activity as context. The event
 * and logger are built in onAttach, so the setPage and LOG methods work only once the fragment is
 * attached. Log output is tagged with the subclass's simple name.
 */
package net.zenvotro.winbase.stat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.json.JSONObject;

public class WinStatBaseFragment extends Fragment 

{
    private boolean mSetPageIdCalled = false;
    private WinStatEvent mEvent;
    private LOG mLogWrapper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 

    {
        super.onCreate(savedInstanceState);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	onViewShow();
	}

	@Override
	public void onPause() {
		super.onPause();
		onViewHide();
	}

    @Override
    public void onAttach(Activity activity) 

    {
        super.onAttach(activity);
        
        // Runs on each attach, so a re-attach replaces the event and the page fields set on the
        // old one.
        mLogWrapper = new LOG();
        mEvent = new WinStatEvent(WinStatEvent.EVENT_TYPE_VIEW);
    }
    
    private void onViewShow() 

    {
        // Overwrites any start time left from the previous visible period.
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() 

    {
        mEvent.setEventEndTime(System.currentTimeMillis());
        if(mSetPageIdCalled) {
            // The host activity serves as the context, since a fragment is not a Context itself.
            WinStatUtils.AddViewEvent(getActivity(), mEvent);
        }
    }
    
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }
    
    protected void setPageId(int id) {
        setPageId(String.valueOf(id));
    }
    
    protected void setPageId(String id) {
        // Unlike the base activity, any call arms reporting, even one with an empty or null id.
        mSetPageIdCalled = true;
        mEvent.setObjId(id);
    }

    protected void setPageDesp(String desp) {
    	mEvent.setDescription(desp);
    }
    
    protected void setPageTc(String tc) {
        mEvent.setTc(tc);
    }
    
    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);
    }
    
    /**
     * The id goes first, so any call to this method arms reporting.
     */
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
    
    protected void setPageExtras(JSONObject extras) {
        // extras must be non-null; its JSON text is what gets stored.
        mEvent.setExtras(extras.toString());
    }
    
    protected void enableLog() 
    {
        mLogWrapper.enableLog();
    }
    
    protected void disableLog() 
    {
        mLogWrapper.disableLog();
    }
    
    protected void LOGD(String msg)
    {
        // The tag is the runtime subclass name, so a subclass named HomeFragment logs under
        // "HomeFragment".
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg);
    }

    protected void LOGD(String msg, Throwable tr)
    {
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg, tr);
    }
    protected void LOGV(String msg)
    {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg);
    }

    protected void LOGV(String msg, Throwable tr)
    {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGI(String msg)
    {
        mLogWrapper.LOG_I(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGI(String msg, Throwable tr)
    {
        mLogWrapper.LOG_I(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGW(String msg)
    {
        mLogWrapper.LOG_W(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGW(String msg, Throwable tr)
    {
        mLogWrapper.LOG_W(this.getClass().getSimpleName(), msg, tr);
    }    
    protected void LOGE(String msg)
    {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg);
    }    

    protected void LOGE(String msg, Throwable tr)
    {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg, tr);
    }
}
