/*
 * Tab container that, once its resources download, builds one tab and one page for each child
 * resource, with pages held in a ViewFlipper. Selecting a tab flips to that page and drives the
 * children's lifecycle. A child receives onResume only the first time it is shown, and onShow or
 * onHide on later switches. The container's own resume, pause, show, hide and destroy are passed
 * on to activated children only, before the superclass handles them.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinTipsWindow;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.qa2.engine.ViewCreator;

public class FV3000TabContainer extends ResourceDownloaderBaseFVViewv {

    private Activity activity;
    private ViewGroup view;
    private ViewFlipper contentLayout;
    private QATabBar tabBar;
    /**
     * The list index matches the tab index and the flipper child index, because all three are
     * filled in the same loop order.
     */
    private List<ChildView> children = new ArrayList<ChildView>();

    @Override
    public void onCreate(Activity acvt, Bundle bundle) {
        super.onCreate(acvt, bundle);
        // This stored activity is what child views are created with; the superclass's mActivity is
        // used only for the string lookup below.
        this.activity = acvt;

        view = (ViewGroup) LayoutInflater.from(acvt).inflate(R.layout.acvt_qa2_main_layout, null);
        contentLayout = (ViewFlipper) view.findViewById(R.id.content);

        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);

        tabBar = new QATabBar(acvt, (LinearLayout) view.findViewById(R.id.qa_tabbar));
        tabBar.setTabBarListener(tabListener);
        
        // The tips window appears only for two project flavours. Any exception from it is
        // swallowed, so it cannot stop creation.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            try {
                WinTipsWindow tips = new WinTipsWindow(activity, "FV3000TabContainer");
                tips.setTipImage(R.drawable.img_qa_expert_main_tips);
                tips.showTipWindow(view);
            } catch (Exception e) {
                // the tip window is optional; failures are ignored
            }
        }
    }

    @Override
    protected void initTitleBar(ResourceObjTitle titleObj) {
        super.initTitleBar(titleObj);
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            mTitleBarView.setRightBtnTextSize(16);
        }
    }

    /**
     * The selected child gets onResume and is marked activated the first time, and onShow
     * afterwards. Other activated children get onHide, and children never shown get nothing.
     * Example with three tabs, where tab 0 is active and tab 2 is picked for the first time: the
     * flipper shows page 2, child 0 gets onHide, child 1 gets nothing and child 2 gets onResume.
     */
    private void updateContent(int index, String id) {
        contentLayout.setDisplayedChild(index);
        for (int i = 0; i < children.size(); i++) {
            
            ChildView cv = children.get(i);
            if (i == index) {
                if (cv.activated) {
                    cv.view.onShow();
                } else {
                    cv.view.onResume();
                    cv.activated = true;
                }
            } else {
                if (cv.activated) {
                    cv.view.onHide();
                }
            }
        }
    }

    private QATabBarListener tabListener = new QATabBarListener() {
        @Override
        public void onSelect(int index, String id) {
            updateContent(index, id);
        }
    };

    @Override
    public View getLayoutView() {
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        // Only activated children are resumed, and they are resumed before the superclass.
        for (ChildView cv : children) {
            if (cv.activated) {
                cv.view.onResume();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        for (ChildView cv : children) {
            if (cv.activated) {
                cv.view.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onShow() {
        for (ChildView cv : children) {
            if (cv.activated) {
                cv.view.onShow();
            }
        }
        super.onShow();
    }

    @Override
    public void onHide() {
        for (ChildView cv : children) {
            if (cv.activated) {
                cv.view.onHide();
            }
        }
        super.onHide();
    }

    @Override
    public void onDestroy() {
        for (ChildView cv : children) {
            if (cv.activated) {
                cv.view.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Pairs a child view with a flag that is set the first time the child is resumed and never
     * cleared, so later lifecycle calls reach it.
     */
    class ChildView {
        IFVView view;
        boolean activated;
    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        // Pages, tabs and children are all cleared so that a repeated download rebuilds the
        // container instead of appending duplicates.
        contentLayout.removeAllViews();
        tabBar.removeAll();
        children.clear();
        int i = 0;
        for (ResourceObject ro : mResObj.getAllChilds()) {
            String titleText = ro.getTitle().getCenterTitle();
            // An empty centre title falls back to the FC code. In one project flavour, code
            // FC_1110 shows the qa_public_notice string instead.
            if (Utils.empty(titleText)) {
                titleText = ro.getFCCode();
                if (Project.isStarbuckstraining() && "FC_1110".equals(ro.getFCCode())) {
                    titleText = mActivity.getString(R.string.qa_public_notice);
                }
            }
            
            String id = ro.getTreeCode();
            tabBar.addTab(id, titleText);
            
            ViewCreator c = new ViewCreator();
            IFVView fv = c.create(activity, ro, mResObj);
            View view = fv.getLayoutView();
            // The page is tagged with the same tree code that identifies its tab.
            view.setTag(id);
            // The child's own title bar is hidden because the container shows its own.
            View titleBar = view.findViewById(R.id.title_bar);
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            contentLayout.addView(view, i, lp);
            
            ChildView childView = new ChildView();
            childView.view = fv;
            // Only the first child is resumed and activated here; every other child waits until
            // its tab is first selected.
            if (i == 0) {
                fv.onResume();
                childView.activated = true;
            } else {
                childView.activated = false;
            }
            children.add(childView);
            i++;
        }
        tabBar.select(0);
    }

    @Override
    public void updateCurrentView() {
    }

}
