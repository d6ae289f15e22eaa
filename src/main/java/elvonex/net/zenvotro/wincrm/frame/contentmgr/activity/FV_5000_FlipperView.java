/*
 * Displays one ViewFlipper page per child of the host activity's resource object, with a row of
 * point indicators, and opens the shown child on a tap. The first updateView builds the pages
 * through ViewCreator and adds the points; later calls only reload page images. onTouch turns
 * horizontal drags into page changes and moves the highlighted point, then forwards each event to
 * a GestureDetector whose single-tap handler navigates to the child at the highlighted point
 * index. After each gesture, changePointView brings mPositon, the highlighted point, in line with
 * mCurrrentItem, the displayed page.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.List;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_5000_FlipperView extends FVBaseView implements View.OnTouchListener,
        ViewCreator.ViewDataLoader {
    private static final String TAG = FV_5000_FlipperView.class.getSimpleName();

    private View mTotalView;
    /**
     * Stays false until the first updateView has created the pages, and decides whether updateView
     * builds pages or refreshes them.
     */
    private boolean isInitedView;
    private ViewFlipper mViewFlipper;
    private LinearLayout mPointLinear;
    private GestureDetector mDetector;
    /**
     * Index of the highlighted point, which is also the child opened on a tap. It changes only in
     * changePointView.
     */
    private int mPositon = 0;
    private int mPointnumber;
    /**
     * Index of the displayed page. It moves by one in showNextFlipperItem and showPreFlipperItem,
     * or is set directly by setInitViewPage.
     */
    private int mCurrrentItem = 0;
    private ViewCreator mViewCreateor;

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onActivityDestory()");
    }

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);

        mTotalView = mInflater.inflate(R.layout.wgt_cmmn_homepage_flipperview_layout, null);

        mPointLinear = (LinearLayout) mTotalView.findViewById(R.id.gallery_point_linear);
        mViewFlipper = (ViewFlipper) mTotalView.findViewById(R.id.vp);
        mDetector = new GestureDetector(activity, mGestureListener);
        mViewFlipper.setOnTouchListener(this);
        // No pages are created here; the first updateView builds them from the activity's resource
        // object.
        isInitedView = false;
    }

    @Override
    public void updateView() {
        // The update is skipped when mActivity.get() returns null.
        ResourceDownloaderBaseActivity activity = mActivity.get();
        if (activity == null) return;
        if (isInitedView) {
            int size = activity.getResourceObj().getAllChilds().size();
            for (int index = 0; index < size; index++) {
                // Refreshing relies on each page built by ViewCreator being a ViewGroup whose
                // first child is the ImageView. A null bitmap keeps the old image.
                ViewGroup vg = (ViewGroup) mViewFlipper.getChildAt(index);
                ImageView iv = (ImageView) vg.getChildAt(0);
                Bitmap bmp = loadImage(index);
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                }
            }
        } else {
            isInitedView = true;
            // mViewCreateor is assigned before any page is created because loadImage reads its
            // load image type.
            mViewCreateor = new ViewCreator(activity.getResourceObj(), activity, this,
                    activity.getScreenWidth());

            int size = activity.getResourceObj().getAllChilds().size();

            for (int index = 0; index < size; index++) {
                mViewFlipper.addView(mViewCreateor.createView(getBundleArgs().getString("fvcode"),
                        mInflater, index));
            }
            mPointnumber = size;

            // A single page gets no point row. With several pages, one point per page is added and
            // the start page is applied.
            if (mPointnumber == 1) {
                mPointLinear.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < mPointnumber; i++) {
                    ImageView pointView = new ImageView(activity);
                    pointView.setBackgroundResource(R.drawable.ic_cont_feature_point);
                    mPointLinear.addView(pointView);
                }
                setInitViewPage(getInitPosition());
            }

            if (mFvCallback != null) {
                // The flag passed to the callback depends only on a project check in Project.
                if (Project.isLoreal()) {
                    mFvCallback.onUpdatedView(true);
                } else {
                    mFvCallback.onUpdatedView(false);
                }
            }

        }
    }

    /**
     * Resets the previously highlighted point and highlights point cur. If either index has no
     * point view, as when the row was left empty for a single page, nothing changes and mPositon
     * keeps its value.
     */
    public void changePointView(int cur) {
        View mView = mPointLinear.getChildAt(mPositon);
        View curView = mPointLinear.getChildAt(cur);
        if (mView == null || curView == null) return;
        ImageView pointView = (ImageView) mView;
        ImageView curPointView = (ImageView) curView;
        pointView.setBackgroundResource(R.drawable.ic_cont_feature_point);
        curPointView.setBackgroundResource(R.drawable.ic_cont_feature_point_cur);
        mPositon = cur;
    }

    @Override
    public void initView() {
    }

    private float preX = 0;

    /**
     * Compares the x coordinate at down and at up or cancel. A move of more than 5 pixels to the
     * right shows the previous page, more than 5 to the left shows the next page, and smaller
     * moves change nothing; for example, down at 100 and up at 40 gives -60 and shows the next
     * page.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                preX = event.getX(0);
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                ResourceDownloaderBaseActivity activity = mActivity.get();
                if (activity != null) {
                    if (event.getX(0) - preX > 5) {
                        showPreFlipperItem(activity);
                    } else if (event.getX(0) - preX < -5) {
                        showNextFlipperItem(activity);
                    }
                    // The point is updated before the event reaches the detector below, so a tap
                    // ending on this same up event opens the child at the current point.
                    changePointView(mCurrrentItem);

                }
                break;
            default :
                break;
        }

        mDetector.onTouchEvent(event);
        // Returning true for every event, including the down event, keeps the rest of the gesture
        // coming to this listener, so up events arrive here.
        return true;

    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            Log.d(TAG, "onSingleTapUp happened");
            ResourceDownloaderBaseActivity activity = mActivity.get();
            if (activity == null) {
                return false;
            }
            Activity parentActivity = activity;
            // When the activity's mDectorView flag is set, navigation runs with its parent
            // activity instead.
            if (activity.mDectorView) {
                parentActivity = activity.getParent();
            }
            NaviEngine navieng = new NaviEngine(activity.getResourceObj(), activity.getResourceObj()
                    .getChild(mPositon), parentActivity);
            // The index of the opened child is also passed to the engine as a string extra
            // parameter.
            navieng.setExtraParams(String.valueOf(mPositon));
            navieng.doAction();

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * Shows page postion and highlights its point, but only when one of two project checks in
     * Project is true; otherwise the flipper stays on its first page.
     */
    public void setInitViewPage(int postion) {
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            mViewFlipper.setDisplayedChild(postion);
            changePointView(postion);
            mCurrrentItem = postion;
        }
    }

    private void showNextFlipperItem(ResourceDownloaderBaseActivity activity) {
        // Both show methods set fade animations and stop at the ends, so a drag past the first or
        // last page changes nothing.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_out));
        if (mCurrrentItem < mViewFlipper.getChildCount() - 1) {
            mViewFlipper.showNext();
            mCurrrentItem++;
        }
    }

    private void showPreFlipperItem(ResourceDownloaderBaseActivity activity) {
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_out));
        if (mCurrrentItem > 0) {
            mViewFlipper.showPrevious();
            mCurrrentItem--;
        }
    }

    @Override
    public Bitmap loadImage(int position) {
        ResourceDownloaderBaseActivity activity = mActivity.get();
        if (activity == null) {
            return null;
        } else {
            int loadType = mViewCreateor.getLoadImageType();
            return activity.getLoadedBitmap(activity.getResourceObj().getChild(position),
                    loadType);
        }
    }

    /**
     * Computes the start page from the age in months of the user's first child, under the same
     * project checks as setInitViewPage. Any other case, including no user, no child record or an
     * empty child list, gives 0.
     */
    public int getInitPosition() {
        int position = 0;
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            UserManager userMgr = UserManager.getUserManager(mActivity.get());
            UserInfo user = userMgr.getUserInfo();
            if (user != null) {
                UserInfoWithChilds uwc = userMgr.getUserChild();

                if (uwc != null) {
                    List<UserInfoWithChilds.Child> childs = uwc.getChilds();
                    if (childs != null && !childs.isEmpty()) {
                        UserInfoWithChilds.Child child = childs.get(0);

                        GrowthLogLogic gLLogic = GrowthLogLogic.getInstance();
                        int adDate = gLLogic.getDayOf(child.getBirthday(), null);
                        int month = gLLogic.getAgeMonth(adDate);

                        // map the first child's age in months to a flipper page
                        if (month <= 9) {
                            // Ages up to 9 months use their own page, and older ages share pages:
                            // 10 and 11 share page 10, and 13 to 17 share page 12. For example, 15
                            // months gives page 12 and 24 months gives page 14.
                            position = month;
                        } else if (month == 10 || month == 11) {
                            position = 10;
                        } else if (month == 12) {
                            position = 11;
                        } else if (month >= 13 && month <= 17) {
                            position = 12;
                        } else if (month == 18) {
                            position = 13;
                        } else if (month > 18) {
                            position = 14;
                        }
                    }
                }
            }
        }

        return position;
    }
}
