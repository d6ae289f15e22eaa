/*
 * Base activity that records a page-view statistics event for each visible period and gives
 * subclasses logging, view and toast shortcuts. One WinStatEvent is built in onCreate. onResume
 * stamps its start time. onPause stamps its end time and, once a non-empty page id is set, hands
 * the event to WinStatUtils.AddViewEvent. Subclasses describe the page through the setPage
 * methods. A listener on message 1000 lets another activity close this one.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.json.JSONObject;

public class WinStatBaseActivity extends Activity {

    /**
     * True only after a non-empty page id is set; while it is false, onPause still stamps the end
     * time but stores nothing.
     */
    private boolean mSetPageIdCalled = false;
    /**
     * One event per activity instance, reused for every resume/pause pair; only its times are
     * overwritten between reports.
     */
    private WinStatEvent mEvent;
    private LOG mLogWrapper;
    /**
     * Finishes this activity when message 1000 comes from any other sender; the activity that sent
     * it stays open.
     */
    private MsgListener mCloseListener = new MsgListener() {
        public void onMsg(Object sender, int msg, Object... args) {
            if (sender != WinStatBaseActivity.this)
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        mLogWrapper = new LOG();
        
        mEvent = new WinStatEvent(WinStatEvent.EVENT_TYPE_VIEW);
        super.onCreate(savedInstanceState);
        
        // 页面关闭消息监听
        MsgCenter.addListener(1000, mCloseListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a later message 1000 no longer reaches this
        // destroyed activity.
        MsgCenter.remove(1000, mCloseListener);
        super.onDestroy();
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
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() 

    {
        // The end time is stamped even when nothing is reported; resume at 1000 ms and pause at
        // 4000 ms gives an event covering 3000 ms.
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
    
    /**
     * A null or empty id disarms reporting while the id is still stored, so a subclass can keep a
     * page out of the statistics by passing "".
     */
    protected void setPageId(String id) {
        if(!TextUtils.isEmpty(id)) {
            mSetPageIdCalled = true;
        }else {
            mSetPageIdCalled = false;
        }
        mEvent.setObjId(id);
    }

    protected void setPageExtras(JSONObject extras) {
        // extras must be non-null, because its toString() text is what gets stored.
        mEvent.setExtras(extras.toString());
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
    
    protected void enableLog() 
    {
        mLogWrapper.enableLog();
    }
    
    protected void disableLog() 
    {
        mLogWrapper.disableLog();
    }
    
    /**
     * Every log helper tags its message with the runtime subclass's simple name and goes through
     * the same LOG instance that enableLog and disableLog act on.
     */
    protected void LOGD(String msg)
    {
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
    
    /**
     * These helpers look the id up in the current content view. An id not found there yields null
     * and the call throws, and getViewText also throws if the view is not a TextView.
     */
    protected void setOnClickListener(int viewid, View.OnClickListener listener) {
    	findViewById(viewid).setOnClickListener(listener);
    }
    
    protected void enable(int viewid) {
    	findViewById(viewid).setEnabled(true);
    }
    
    protected void disable(int viewid) {
    	findViewById(viewid).setEnabled(false);
    }
    
    protected String getViewText(int textViewId) {
    	TextView tv = (TextView)findViewById(textViewId);
    	return tv.getText().toString();
    }
    
    protected void setText(int textViewId, String text) {
    	TextView tv = (TextView)findViewById(textViewId);
    	tv.setText(text);
    }
    
    protected void setText(int textViewId, int resStringId) {
    	setText(textViewId, getString(resStringId));
    }
    
    protected void setViewVisibility(int viewId, int visibility) {
    	findViewById(viewId).setVisibility(visibility);
    }
    
    protected void toast(String text) {
    	// toast uses the long duration and toastShort the short one; the int overloads resolve a
    	// string resource first.
    	Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    
    protected void toastShort(String text) {
    	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    protected void toast(int textId) {
    	toast(getString(textId));
    }
    
    protected void toastShort(int textId) {
    	toastShort(getString(textId));
    }
}
