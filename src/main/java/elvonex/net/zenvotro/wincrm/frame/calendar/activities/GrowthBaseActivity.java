/*
 * Base screen for the growth calendar activities. On create it hides the title bar, loads the
 * current user and their first child through UserManager, reads the caller's "pfc" extra, and
 * reports the page code and description that subclasses supply. A broadcast receiver is registered
 * in onCreate and removed in onDestroy. When the child-info-changed action arrives, the receiver
 * reloads the child and then calls childInfoChanged so the subclass can refresh.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

public abstract class GrowthBaseActivity extends WinStatBaseActivity {

    protected UserInfo                  mUser;
    protected UserInfoWithChilds.Child  mChild;
    protected UserManager               mUserMgr;
    
    protected String            mPageDesp;
    protected String            mFcCode;
    protected String            mPFcCode;
    
    /**
     * Reloads mUser and mChild before calling the subclass hook, so the hook reads the reloaded
     * values.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if ("elvonex.net.zenvotro.wincrm.action_child_info_changed".equals(intent.getAction())) {
                
                initChildInfo();
                childInfoChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any subclass calls setContentView, because Android requires window
        // features to be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mUserMgr = UserManager.getUserManager(this);
        
        initChildInfo();
        
        Intent intent = getIntent();
        if (null != intent) {
            mPFcCode = intent.getStringExtra("pfc");
        }
        
        mFcCode = getFcCode();
        mPageDesp = getPageDesp();
        
        // A subclass that returns a blank code skips page registration here; GrowthDailyActivity
        // returns null and reports its page in onResume instead.
        if (!StringUtils.isBlank(mFcCode)) {
            setPageInfo(mFcCode, null, mPFcCode);
        }
        
        if (!StringUtils.isBlank(mPageDesp)) {
            setPageDesp(mPageDesp);
        }
        
        registerReceiver(receiver, new IntentFilter("elvonex.net.zenvotro.wincrm.action_child_info_changed"));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
    }
    
    /**
     * Each failure case shows a toast, navigates back and returns, which leaves mChild unchanged
     * (still null on the first call). When children exist, only the first is used; a list of two
     * children yields childs.get(0).
     */
    private void initChildInfo() {
        mUser = mUserMgr.getUserInfo();
        if (mUser == null) {
            toastShort(R.string.calendar_no_user_info);
            NaviEngine.doJumpBack(this);
            return;
        }
        
        UserInfoWithChilds uwc = mUserMgr.getUserChild();
        if (uwc == null) {
            toastShort(R.string.calendar_no_children_info);
            NaviEngine.doJumpBack(this);
            return;
        }
        
        List<UserInfoWithChilds.Child> childs = uwc.getChilds();
        if (childs == null || childs.isEmpty()) {
            toastShort(R.string.calendar_no_children_info);
            NaviEngine.doJumpBack(this);
            return;
        }
        
        mChild = childs.get(0);
    }
    
    /**
     * Runs on the main thread after the child-info broadcast has reloaded mUser and mChild.
     */
    protected abstract    void          childInfoChanged();
    
    protected abstract    String         getFcCode();
    
    protected abstract    String         getPageDesp();
    
}
