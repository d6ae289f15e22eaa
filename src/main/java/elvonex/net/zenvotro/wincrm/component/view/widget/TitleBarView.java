/*
 * Builds a title bar by inflating a layout with a centre title, a back button, a right button, a
 * bottom line and a background container, and exposes setters and getters that act on those
 * children. At construction the bottom line is hidden when the WinProperty parameter
 * TITLE_BAR_LAYOUT_BOTTOMLINE equals "0" or a Project flag forces that value. The title is made
 * one scrolling line at most half the screen wide. The button resource setters clear a button's
 * background and show a drawable built by LabelAndIconIndicatorStrategy beside its label instead.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenvotro.winbase.property.WinProperty;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.LabelAndIconIndicatorStrategy;

/**
 * 标题栏View
 */
public class TitleBarView extends RelativeLayout {

    private LayoutInflater mInflater;
    private View mLayout;
    private ImageView mBottomLine;
    private LinearLayout mContainer;
    private Button mRightBtn;
    private Button mBack;
    private TextView mTitle;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children to it, so the lookups
        // below find them here.
        mLayout = mInflater.inflate(R.layout.wgt_cmmn_title_bar_layout, this);
        mTitle = (TextView) mLayout.findViewById(R.id.title);
        mBack = (Button) mLayout.findViewById(R.id.back);
        mRightBtn = (Button) mLayout.findViewById(R.id.rightbtn);
        mBottomLine = (ImageView) mLayout.findViewById(R.id.bottom_line);
        String TITLE_BAR_LAYOUT_BOTTOMLINE = WinProperty.getInstance().getParameter("TITLE_BAR_LAYOUT_BOTTOMLINE");
        if (Project.isStarbuckstraining()) {
            TITLE_BAR_LAYOUT_BOTTOMLINE = "0";
        }
        // Only the exact string "0" hides the line; any other value, including null, leaves it
        // visible.
        if ("0".equals(TITLE_BAR_LAYOUT_BOTTOMLINE)) {
            mBottomLine.setVisibility(View.GONE);
        }
        mContainer = (LinearLayout) mLayout.findViewById(R.id.container);
        // Example: on a 1080 px screen the title may be at most 540 px wide.
        setTitleMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
    }

    public void setQuickScrollView(final AbsListView view) {
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the title scrolls the list back to its first row; the list must have an
                // adapter by then, and an empty list is skipped.
                if (view != null && view.getAdapter().getCount() > 0)
                    view.smoothScrollToPosition(0);
            }
        });
    }

    public void setTitleLongClickListener(OnLongClickListener listener) {
        mTitle.setOnLongClickListener(listener);
    }

    /**
     * The getters return the live child views, so changes made through them bypass the setters
     * here.
     */
    public TextView getTitleView() {
        return mTitle;
    }

    public Button getBackButton() {
        return mBack;
    }

    public Button getRightButton() {
        return mRightBtn;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 获取title内容
     *
     * @return
     */
    public String getCenterTitle() {
        return mTitle.getText().toString();
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setBackColor(int color) {
        mBack.setTextColor(color);
    }

    public void setBackBackgroud(int background) {
        mBack.setBackgroundResource(background);
    }

    public void setBackDrawableLeft(int id) {
        // setBackground exists from API 16, so older versions use setBackgroundDrawable; both
        // remove the background so only the icon set next is drawn.
        if (Build.VERSION.SDK_INT > 15) {
            mBack.setBackground(null);
        } else {
            mBack.setBackgroundDrawable(null);
        }
        // The resource ID is drawn left of the text at its intrinsic size.
        mBack.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setRightColor(int color) {
        mRightBtn.setTextColor(color);
    }

    public void setRightBackground(int background) {
        mRightBtn.setBackgroundResource(background);
    }

    public void setTitleMaxWidth(int titleMaxWidth) {
        // A marquee scrolls only on a single line and while the view is focused or selected, hence
        // the single-line and focus calls.
        mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitle.setSingleLine(true);
        mTitle.requestFocus();
        mTitle.setMaxWidth(titleMaxWidth);
    }

    public void setBackListener(OnClickListener listner) {
        mBack.setOnClickListener(listner);
    }

    public void setRightBtnListener(OnClickListener listner) {
        mRightBtn.setOnClickListener(listner);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setBackBtnVisiable(int visiable) {
        mBack.setVisibility(visiable);
    }

    @TargetApi(16)
    public void setRightBtnVisiable(int visiable) {
        mRightBtn.setVisibility(visiable);
    }

    public void setRightDrawableLeft(int id) {
        if (Build.VERSION.SDK_INT > 15) {
            mRightBtn.setBackground(null);
        } else {
            mRightBtn.setBackgroundDrawable(null);
        }
        mRightBtn.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setRightBtnEnabled(boolean enable) {
        mRightBtn.setEnabled(enable);
    }

    public void setRightBtnTitle(String btnTitle) {
        mRightBtn.setText(btnTitle);
    }

    public void setRightBtnTextSize(float textSize) {
        mRightBtn.setTextSize(textSize);
    }

    public void setBackTitle(String title) {
        mBack.setText(title);
    }

    /**
     * Overrides View's version so the resource goes on mContainer instead of the bar itself, after
     * the old container background is cleared.
     */
    @Override
    public void setBackgroundResource(int resid) {
        if (Build.VERSION.SDK_INT > 15) {
            mContainer.setBackground(null);
        } else {
            mContainer.setBackgroundDrawable(null);
        }
        mContainer.setBackgroundResource(resid);
    }

    public void setBackBtnResource(String name, Drawable normal, Drawable pressed) {
        if (Build.VERSION.SDK_INT > 15) {
            mBack.setBackground(null);
        } else {
            mBack.setBackgroundDrawable(null);
        }
        mBack.setText(name);
        LabelAndIconIndicatorStrategy strategy = new LabelAndIconIndicatorStrategy(getContext(), name, normal, pressed);
        Drawable draw = strategy.initPressDrawable();
        // Bounds are left 9, top 9, right intrinsic width, bottom intrinsic height, so a 40 x 40
        // icon is drawn 31 x 31 and offset 9 px; setCompoundDrawables uses these bounds as given.
        draw.setBounds(9, 9, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        mBack.setCompoundDrawables(draw, null,
                null, null);
    }

    public void setRightBtnResource(String name, Drawable normal, Drawable pressed) {
        if (Build.VERSION.SDK_INT > 15) {
            mRightBtn.setBackground(null);
        } else {
            mRightBtn.setBackgroundDrawable(null);
        }
        mRightBtn.setText(name);
        LabelAndIconIndicatorStrategy strategy = new LabelAndIconIndicatorStrategy(getContext(), name, normal, pressed);
        Drawable draw = strategy.initPressDrawable();
        // Here bounds start at 0, so the icon keeps its full intrinsic size and sits right of the
        // label.
        draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        mRightBtn.setCompoundDrawables(null, null,
                draw, null);
    }

    public void setRightBtntGravity(int gravity) {
        mRightBtn.setGravity(gravity);
    }

    public void hideBottomLine() {
        mBottomLine.setVisibility(View.GONE);
    }

    public void setButtonTextSize(int textSize) {
        // setTextSize with one argument takes scaled pixels, and both buttons get the same size.
        mBack.setTextSize(textSize);
        mRightBtn.setTextSize(textSize);
    }
}
