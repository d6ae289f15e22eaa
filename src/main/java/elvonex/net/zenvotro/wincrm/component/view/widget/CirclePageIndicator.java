/*
 * Draws one dot per page of a bound ViewPager and follows the pager by registering itself as the
 * pager's page change listener; each event is passed on to an optional second listener. Page
 * events update mCurrentPage, mPageOffset and mSnapPage. onDraw places the dots along the long
 * axis, three radii apart, and draws the selected dot either sliding with the scroll offset or, in
 * snap mode, jumping when the page changes. onMeasure sizes the view from the page count and the
 * radii. setViewPager has to come before setCurrentItem, which throws otherwise.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页用选中颜色画出。
 * 可在圆点下方画出"当前页/总页数"（setBottomViewVisiable），可同步一个外部TextView显示当前页（从1开始），
 * 左右两个View点击时翻到上一页/下一页。在最后一页继续向后拖动时回调onViewPageScrollView。
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * 滑过最后一页的回调
     */
    public interface onViewPageScrollView {
        /**
         * Called from onPageScrollStateChanged when a drag on the last page ends without the pager
         * moving.
         */
        void onViewScrollToEnd();
    }

    // 选中类型：0 当前页为大圆，1 所有圆点同样大小，只以颜色区分
    private int mSelectedType = 0;

    /**
     * mPaintPage fills every dot, mPaintStroke outlines them when its width is positive,
     * mPaintFill draws the selected dot, and mPaintText draws the page text.
     */
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The selected dot's radius in type 0; mSmallRadius is used for every unselected dot and for
     * the selected dot in type 1.
     */
    private float mBigRadius;
    private float mSmallRadius;
    /**
     * LinearLayout.HORIZONTAL or VERTICAL; decides which axis the dots run along in onDraw,
     * drawCircle and onMeasure.
     */
    private int mOrientation;
    private boolean mCentered;
    /**
     * When true, the selected dot moves only in onPageSelected and does not follow the drag
     * offset.
     */
    private boolean mSnap;
    private boolean mBottomViewVisiable;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * mCurrentPage is the page on the left of the scroll position, and mPageOffset is the fraction
     * scrolled past it, from 0 to 1. mSnapPage is the last selected page, and mScrollState is the
     * pager's last scroll state.
     */
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;

    private TextView mBottomCurrentView;
    private onViewPageScrollView mScrollViewListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Default attribute values come from the theme's vpiCirclePageIndicatorStyle.
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the attributes are not read, and nothing is drawn because no pager
        // is bound.
        if (isInEditMode()) return;

        final Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                res.getBoolean(R.bool.default_circle_indicator_centered));
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
                res.getInteger(R.integer.default_circle_indicator_orientation));
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                res.getColor(R.color.default_circle_indicator_page_color)));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                res.getColor(R.color.default_circle_indicator_stroke_color)));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                res.getColor(R.color.default_circle_indicator_fill_color)));
        mBigRadius = a.getDimension(R.styleable.CirclePageIndicator_bigRadius,
                res.getDimension(R.dimen.default_circle_indicator_big_radius));
        mSmallRadius = a.getDimension(R.styleable.CirclePageIndicator_smallRadius,
                res.getDimension(R.dimen.default_circle_indicator_small_radius));
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                res.getBoolean(R.bool.default_circle_indicator_snap));
        mPaintText.setTextSize(a.getDimension(R.styleable.CirclePageIndicator_textSize,
                res.getDimension(R.dimen.default_circle_indicator_text_size)));
        // The text color defaults to the fill color read a few lines above, so that line has to
        // come first.
        mPaintText.setColor(a.getColor(R.styleable.CirclePageIndicator_textColor, mPaintFill.getColor()));
        mPaintText.setTextAlign(Paint.Align.CENTER);
        a.recycle();
    }

    /**
     * Takes 0 or 1 as described at mSelectedType; it also changes the radius that maxRadius
     * returns, which sets the dot spacing.
     */
    public void setSelectedType(int type) {
        mSelectedType = type;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mPaintPage.setColor(color);
        invalidate();
    }

    /**
     * 是否在圆点下方显示"当前页/总页数"
     */
    public void setBottomViewVisiable(boolean visiable) {
        // requestLayout is needed because measureShort adds the text height when the text is
        // shown.
        mBottomViewVisiable = visiable;
        requestLayout();
        invalidate();
    }

    /**
     * The view's text is refreshed from the pager's current item in setCurrentItem and
     * onPageSelected.
     */
    public void setBottomCurrentView(TextView view) {
        mBottomCurrentView = view;
    }

    public void setViewPageScrollView(onViewPageScrollView listener) {
        mScrollViewListener = listener;
    }

    public void setLeftImageClick(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page or before a pager is bound.
                if (mViewPager != null && mCurrentPage > 0) {
                    setCurrentItem(mCurrentPage - 1);
                }
            }
        });
    }

    public void setRightImageClick(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the last page or before a pager is bound.
                if (mViewPager != null && mCurrentPage < getCount() - 1) {
                    setCurrentItem(mCurrentPage + 1);
                }
            }
        });
    }

    /**
     * Returns zero when there is no pager or no adapter, and onDraw then draws nothing.
     */
    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    private float maxRadius() {
        // In type 0 the larger of the two radii sets the spacing, so a big selected dot does not
        // overlap its neighbours; in type 1 every dot uses mSmallRadius.
        return mSelectedType == 0 ? Math.max(mBigRadius, mSmallRadius) : mSmallRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getCount();
        if (count == 0) {
            return;
        }
        // If the adapter shrinks, the stored page can be past the end. The pager is moved to the
        // last page, and setCurrentItem calls invalidate, so the dots are drawn on the next pass.
        if (mCurrentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
        if (mOrientation == LinearLayout.HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // The first center is one radius inside the padding, and centers are three radii apart,
        // which leaves one radius of space between dots of the largest size.
        final float radius = maxRadius();
        final float threeRadius = radius * 3;
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (mCentered) {
            // For example, width 300, no padding, 5 dots and radius 6 give threeRadius 18 and an
            // offset of 6 + 150 - 45 = 111, so the centers are at 111, 129, 147, 165 and 183.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }

        // 未选中的圆点
        for (int i = 0; i < count; i++) {
            float c = longOffset + (i * threeRadius);
            drawCircle(canvas, c, shortOffset, mSmallRadius, mPaintPage);
            if (mPaintStroke.getStrokeWidth() > 0) {
                drawCircle(canvas, c, shortOffset, mSmallRadius, mPaintStroke);
            }
        }

        // 选中的圆点
        float c = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
        // Without snap the dot follows the drag: page 2, offset 0.5 and radius 6 place it 2*18 +
        // 0.5*18 = 45 past longOffset. With snap it stays on mSnapPage.
        if (!mSnap) {
            c += mPageOffset * threeRadius;
        }
        // Drawn after the unselected dots, so it covers the dot beneath it.
        drawCircle(canvas, longOffset + c, shortOffset, mSelectedType == 0 ? mBigRadius : mSmallRadius, mPaintFill);

        if (mBottomViewVisiable) {
            // Uses mCurrentPage, which during a drag is the page on the left of the scroll
            // position.
            String text = (mCurrentPage + 1) + "/" + count;
            // ascent is negative, so subtracting it puts the top of the text at the bottom edge of
            // the dots (shortOffset + radius).
            float y = shortOffset + radius - mPaintText.ascent();
            if (mOrientation == LinearLayout.HORIZONTAL) {
                canvas.drawText(text, longSize / 2.0f, y, mPaintText);
            } else {
                // In vertical orientation the same offset is used as x, which places the text
                // beside the dots at half the view's height.
                canvas.drawText(text, y, longSize / 2.0f, mPaintText);
            }
        }
    }

    private void drawCircle(Canvas canvas, float longPos, float shortPos, float r, Paint paint) {
        if (mOrientation == LinearLayout.HORIZONTAL) {
            canvas.drawCircle(longPos, shortPos, r, paint);
        } else {
            canvas.drawCircle(shortPos, longPos, r, paint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; for a different pager, the old pager's
        // listener is cleared first.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        // The adapter is required at once because getCount and the measuring code read its page
        // count.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The page is stored right away, so onDraw and the page buttons see it without waiting for
        // a scroll callback.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        updateBottomCurrentView();
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, and that changes the measured long size.
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 在最后一页拖动后未发生滑动（直接回到IDLE）即为滑过了最后一页
        if (mScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
                && mCurrentPage == getCount() - 1 && mScrollViewListener != null) {
            mScrollViewListener.onViewScrollToEnd();
        }
        // Stored only after the check above, because that check needs the previous state.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the page on the left of the visible area, so mCurrentPage
        // moves with the scroll and not only when a page is selected.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In non-snap mode during a scroll, mCurrentPage is left to onPageScrolled so that the dot
        // keeps sliding.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
        // mSnapPage records the selection whichever branch ran above.
        mSnapPage = position;
        updateBottomCurrentView();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    private void updateBottomCurrentView() {
        if (mBottomCurrentView != null && mViewPager != null) {
            // Reads the pager's current item rather than mCurrentPage, and shows it counting from
            // 1.
            mBottomCurrentView.setText(String.valueOf(mViewPager.getCurrentItem() + 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    private int measureLong(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An exact size, or a view with no bound pager, takes the spec size as it is.
        if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
            return specSize;
        }
        final int count = getCount();
        float radius = maxRadius();
        int longPadding = mOrientation == LinearLayout.HORIZONTAL
                ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // count dots of diameter 2r with a gap of r between them, plus padding and one pixel: 5
        // dots with r = 6 and no padding give 60 + 24 + 1 = 85.
        int result = (int) (longPadding + (count * 2 * radius) + (count - 1) * radius + 1);
        // AT_MOST caps the result at the available size; UNSPECIFIED uses the result as it is.
        return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
    }

    private int measureShort(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // One dot diameter plus padding and one pixel: r = 6 with no padding gives 13.
        int result = (int) (2 * maxRadius() + getPaddingTop() + getPaddingBottom() + 1);
        if (mBottomViewVisiable) {
            // Adds the height of one line of text when the page text is shown below the dots.
            result += (int) (mPaintText.descent() - mPaintText.ascent());
        }
        return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
    }
}
