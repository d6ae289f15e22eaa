package elvonex.net.zenvotro.wincrm.frame.tabspec;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base for tab panes. tabOpened and tabClosed are final, so subclasses react through the onShow,
 * onHide and onResume hooks and never change how visibility is set.
 */
public abstract class AbstractTabSpec implements TabSpecInterface {

    private boolean isFirstInit = false;

    protected LayoutInflater mInflater;

    protected Activity activity;

    private Bundle mArgsBundle;

    private String tagId;

    /**
     * Should be called immediately after invocation of the constructor. use
     * this as you'd use {@link Activity#onCreate}.
     */
    @Override
    public void onCreate(Activity mActivity, Bundle args) {
        mInflater = LayoutInflater.from(mActivity);
        isFirstInit = true;
        mArgsBundle = args;
        this.activity = mActivity;
    }

    /**
     * Should be called the last time to tab pane is closed or when the other
     * tab pane is opened no matter this tab pane is created.
     */
    @Override
    public final void tabClosed() {
        // The pane may have no layout view yet; onHide still runs so subclasses always see a
        // close.
        if (getLayoutView() != null) {
            getLayoutView().setVisibility(View.GONE);
        }
        onHide();
    }

    @Override
    public final void tabOpened() {
        if (getLayoutView() != null) {
            getLayoutView().setVisibility(View.VISIBLE);
        }
        // onResume runs only on the first open after onCreate; later opens only call onShow. A new
        // onCreate call arms this again.
        if (isFirstInit) {
            onResume();
            isFirstInit = false;
        }

        onShow();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public Bundle getBundleArgs() {
        return mArgsBundle;
    }
}
