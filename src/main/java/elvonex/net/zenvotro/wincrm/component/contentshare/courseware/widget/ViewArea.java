/*
 * Hosts one of three children, centred in a frame and never shown together: a progress spinner
 * while loading, an error text when loading fails, or a TouchView showing the page bitmap. waitUi,
 * toldErrors and setShowImageBitmap each remove the other two children before adding their own.
 * The boolean flags, checked together with null tests in isWait, isToldErrors and isShowPicture,
 * record which child is attached. The TouchView is created lazily and reused across bitmaps, while
 * the spinner and error text are rebuilt each time they appear.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

public class ViewArea extends FrameLayout {
    private Context mContext;
    private TouchView mTouchView;
    private ProgressBar mWaitUi;
    private TextView mToldErrorView;
    /**
     * Each flag is true only while its view is attached; the is... getters also require the view
     * itself to be non-null.
     */
    private boolean mIsWait;
    private boolean mIsToldError;
    private boolean mIsShow;

    public ViewArea(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Can run before any bitmap arrives; it then creates the TouchView with the context-only
     * constructor without attaching it, and setShowImageBitmap later reuses that instance and only
     * sets its visible size.
     */
    public void controlScroll(boolean toPre, boolean toNext) {
        if (mTouchView == null) {
            mTouchView = new TouchView(mContext);
        }
        mTouchView.setScrollSwitch(toPre, toNext);
    }

    public void setShowImageBitmap(Bitmap img, int imgDisplayW, int imgDisplayH) {
        // A null bitmap is treated as a load failure and switches to the error text instead.
        if (img == null) {
            toldErrors();
        } else {
            removeErrorView();
            removeWaitView();
            //如果图像控件为空，说明是新进来的，现在也没生成显示，因此需要重新创建
            if (mTouchView == null) {
                mTouchView = new TouchView(mContext, imgDisplayW, imgDisplayH);
            } else {
                mTouchView.setVisibleWH(imgDisplayW, imgDisplayH);
            }
            mTouchView.setCurrentImageBitmap(img);

            int imgW = img.getWidth();
            int imgH = img.getHeight();
            int layout_w;
            int layout_h;

            //按比例缩放，使图像完整适配显示区域
            float wRatio = imgDisplayW / (float) imgW;
            float hRatio = imgDisplayH / (float) imgH;
            // Fits the whole image inside the display box while keeping its aspect ratio, with the
            // smaller ratio deciding which side fills. For an 800x600 box and a 1600x800 image,
            // wRatio 0.5 < hRatio 0.75, so the size is 800x400; for a 600x1200 image hRatio 0.5
            // wins and the size is 300x600.
            if (wRatio < hRatio) {
                layout_w = imgDisplayW;
                layout_h = (int) (imgDisplayW * imgH * 1.0F / ((float) imgW * 1.0F));
            } else {
                layout_w = (int) (imgDisplayH * imgW * 1.0F / ((float) imgH * 1.0F));
                layout_h = imgDisplayH;
            }
            mTouchView.setInitWH(layout_w, layout_h);

            LayoutParams fl = new LayoutParams(layout_w, layout_h);
            fl.gravity = Gravity.CENTER;
            mTouchView.setLayoutParams(fl);

            // The view is added only once; later bitmaps just update the size and layout
            // parameters of the view already attached.
            if (!mIsShow) {
                mIsShow = true;
                addView(mTouchView);
            }
        }
    }

    private void removeWaitView() {
        if (isWait()) {
            removeView(mWaitUi);
            mIsWait = false;
        }
    }

    private void removeErrorView() {
        if (isToldErrors()) {
            removeView(mToldErrorView);
            mIsToldError = false;
        }
    }

    private void removeShowPicture() {
        if (isShowPicture()) {
            removeView(mTouchView);
            mIsShow = false;
        }
    }

    public boolean isWait() {
        return mWaitUi != null && mIsWait;
    }

    public boolean isToldErrors() {
        return mToldErrorView != null && mIsToldError;
    }

    public boolean isShowPicture() {
        return mTouchView != null && mIsShow;
    }

    public void toldErrors() {
        // Does nothing while the error text is already showing, so repeated failures do not stack
        // text views.
        if (!isToldErrors()) {
            removeShowPicture();
            removeWaitView();
            mToldErrorView = new TextView(mContext);
            LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            mToldErrorView.setLayoutParams(fl);
            mToldErrorView.setText(R.string.load_fial_to_click);
            mIsToldError = true;
            addView(mToldErrorView);
        }
    }

    public void recycle() {
        if (mTouchView != null) {
            // Clears the background with the pre-API-17 or the current call as the platform
            // requires; the view stays attached and mIsShow is unchanged.
            if (Build.VERSION.SDK_INT < 17) {
                mTouchView.setBackgroundDrawable(null);
            } else {
                mTouchView.setBackground(null);
            }
            mTouchView.recycle();
            mTouchView.setImageBitmap(null);
        }
    }

    public TouchView getTouchView() {
        return mTouchView;
    }

    public void waitUi() {
        if (!isWait()) {
            removeShowPicture();
            removeErrorView();
            mWaitUi = new ProgressBar(mContext);
            LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            mWaitUi.setLayoutParams(fl);
            mIsWait = true;
            addView(mWaitUi);
        }
    }
}
