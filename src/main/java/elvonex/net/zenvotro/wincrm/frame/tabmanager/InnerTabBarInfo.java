/*
 * Holds one tab's indicator view together with its tag, fc code and treecode. TabManager fills one
 * for each added tab, and TabWidget keeps them in order, finding tabs by fc or treecode and
 * clicking their views.
 */
package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import android.view.View;

public class InnerTabBarInfo {

    private View mView;

    private String mFc;
    
    private String mTag;
    
    private String mTreecode;
    
    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public String getFc() {
        return mFc;
    }

    public void setFc(String fc) {
        this.mFc = fc;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setTreecode(String treecode) {
        mTreecode = treecode;
    }

    public String getTreecode() {
        return mTreecode;
    }
    
}
