/*
 * Hosts another Activity inside this view. onCreate takes the fccode from the bundle and maps it
 * to a class name through FcFvXMLManager. It loads that class by reflection, starts it in a
 * LocalActivityManager and keeps its decor view as the layout. The other lifecycle callbacks
 * forward to the same manager, so onCreate must run first. onShow and onHide reuse the resume and
 * pause dispatches, and they pass whether the host Activity is finishing.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2.engine;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

/**
 * 通过反射创建Activity实例，嵌入的方式展现Activity
 */
public class DectorActivityView extends AbstractFVView {

    private String FC;
    private String FV;
    private String treeCode;
    private Activity activity;

    @Override
    public View getLayoutView() {
        // Null until onCreate has started the embedded Activity.
        return totalView;
    }

    private LocalActivityManager actMgr;

    private View totalView;

    @Override
    public void onCreate(Activity mActivity, Bundle savedInstanceState) {
        super.onCreate(mActivity, savedInstanceState);
        FC = savedInstanceState.getString("fccode");
        FV = savedInstanceState.getString("fvcode");
        treeCode = savedInstanceState.getString("treecode");
        this.activity = mActivity;
        // 通过fc映射获得线上的Activity信息，得到要创建的activity的类名
        String activityname = FcFvXMLManager.getInstance(mActivity).getOneFC(FC);
        Class clazz;
        // An empty mapping or a class that cannot be loaded ends in IllegalArgumentException, so
        // callers never get a half-built view.
        if (Utils.notEmpty(activityname)) {
            try {
                clazz = Class.forName(activityname);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("class not found " + activityname);
            }
        } else {
            throw new IllegalArgumentException("class not found " + (FC + ", " + FV + ", " + treeCode));
        }
        // The manager is moved to the created state before startActivity is called on it; the
        // second argument turns on single mode.
        actMgr = new LocalActivityManager(mActivity, true);
        actMgr.dispatchCreate(new Bundle());
        Intent sub = new Intent(activity, clazz);
        // The flag is written into the caller's own bundle, which then travels to the embedded
        // Activity as the bundledata extra.
        savedInstanceState.putBoolean("embed", true);
        sub.putExtra("bundledata", savedInstanceState);
        // The id is FC, FV and treeCode joined with no separator, so A, B and t1 give ABt1; a
        // missing value adds the text null.
        totalView = actMgr.startActivity(FC + FV + treeCode, sub).getDecorView();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        actMgr.dispatchResume();
    }

    @Override
    public void onPause() {
        actMgr.dispatchPause(activity.isFinishing());
    }

    @Override
    public void onShow() {
        actMgr.dispatchResume();
    }

    @Override
    public void onHide() {
        actMgr.dispatchPause(activity.isFinishing());
    }

    @Override
    public void onDestroy() {
        actMgr.dispatchDestroy(activity.isFinishing());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
