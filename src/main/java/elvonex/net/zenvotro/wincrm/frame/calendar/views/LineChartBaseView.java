/*
 * Draws a line chart as an abstract View. Subclasses turn chart coordinates into pixels through
 * getXValue and getYValue, and set up layout values in initViewDraw. This class joins the points
 * list into segments with optional node dots, a background grid and a right-aligned legend. Each
 * onDraw runs a fixed pipeline: setup, footer, grid, axes, standard area, chart, legend, popup, so
 * later steps paint over earlier ones. The steps share one Paint whose colour, text size and
 * alignment are overwritten step by step, so each step must set what it relies on. Setters only
 * store values; refresh() repaints.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public abstract class LineChartBaseView extends View implements View.OnTouchListener {
    protected int mViewWidth;
    protected int mViewHeight;
    /**
     * Height in pixels of the strip kept free at the bottom; both the grid origin and the legend
     * are lifted above it by this amount.
     */
    protected int mFooterHeight = 40;

    protected boolean mShowBgGrid;
    protected boolean mShowBgColor;
    protected boolean mShowLegend;

    protected int mBgGridColor;
    protected int mBgColor;

    protected boolean mShowXYaxis;

    protected int mAxisColor;

    protected int mXPadding;
    protected int mYPadding;

    /**
     * Pixel spacing between grid lines on each axis; with mXaxisCount and mYaxisCount these set
     * the grid extent, and none of the four is assigned in this class.
     */
    protected float mYaxisUnit;
    protected float mXaxisUnit;

    protected boolean mShowConnectionNode;
    /**
     * Read by drawChart to colour the selected node; nothing here assigns it, so it stays 0 unless
     * a subclass sets it.
     */
    protected int mClickedIndex;
    protected int mLineColor;
    protected int mNodeColor;
    protected int mNodeRadius;
    protected int mSelectedPointColor;
    protected String mHeaderString;
    protected String mFooterString;
    protected int mFootTextColor;
    protected int mHeaderTextColor;
    protected int mLegendTxtColor;
    protected int mMaxLineColor;
    protected int mMinLineColor;
    protected Paint mPaint;
    /**
     * Data points in chart coordinates, joined in list order; setPoints stores the caller's list
     * reference, and drawChart calls size() on it, so it must not be null.
     */
    protected ArrayList<PointF> mPoints;
    protected int mXaxisCount;
    protected int mYaxisCount;
    protected int mDrawAreaHeight;
    protected int mDrawAreaWidth;
    protected String mLegendString;
    protected String mMaxLegendString;
    protected String mMinLegendString;

    /**
     * Text size in pixels (10sp), set on the paint by drawBgGrid; sizeLegendTxt holds the same
     * value for legend text and for the side of each legend swatch.
     */
    protected int sizeTxt;

    private int sizeLegendTxt;

    public LineChartBaseView(Context context) {
        super(context);
        init();
    }

    public LineChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        sizeLegendTxt = AppUtils.sp2px(getContext(), 10.0F);
        sizeTxt = AppUtils.sp2px(getContext(), 10.0F);
        mViewWidth = 0;
        mViewHeight = 0;

        mShowBgGrid = false;
        mShowBgColor = true;

        mShowXYaxis = false;

        mShowLegend = true;

        mBgGridColor = Color.GREEN;
        mBgColor = Color.GRAY;

        mAxisColor = Color.GREEN;

        mXPadding = 0;
        mYPadding = 0;

        mShowConnectionNode = false;
        mLineColor = Color.GREEN;
        mNodeColor = Color.RED;
        mSelectedPointColor = Color.RED;
        mNodeRadius = 5;

        // One anti-aliased paint is shared by the grid, the data line, the legend and drawLine;
        // drawChart and drawBgArea fill with fresh paints, which are not anti-aliased.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPoints = new ArrayList<PointF>();

        mFootTextColor = Color.WHITE;
        mHeaderTextColor = Color.WHITE;

        mLegendTxtColor = Color.DKGRAY;
        mMaxLineColor = Color.GREEN;
        mMinLineColor = Color.RED;

        // Sends this view's touches to the onTouch that a concrete subclass must provide, since
        // this abstract class does not implement it.
        this.setOnTouchListener(this);
    }

    /**
     * Resizes by editing the existing layout params, so the view must already have params, for
     * example after being added to a parent. It does not update mViewWidth or mViewHeight, which
     * the drawing math uses.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams para = this.getLayoutParams();
        para.height = height;
        para.width = width;
        this.setLayoutParams(para);
    }

    /**
     * Changes only the width used by the drawing math (legend x); the view's real size is
     * unchanged.
     */
    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    public void setViewHeight(int height) {
        mViewHeight = height;
    }

    public void showBgColor(boolean show) {
        mShowBgColor = show;
    }

    public void showBgGrid(boolean show) {
        mShowBgGrid = show;
    }

    public void showXYaxis(boolean show) {
        mShowXYaxis = show;
    }

    public void setPoints(ArrayList<PointF> mPoints) {
        this.mPoints = mPoints;
    }

    public void showConnectionNode(boolean show) {
        mShowConnectionNode = show;
    }

    public void setConnectionNodeColor(int color) {
        mNodeColor = color;
    }

    public void setSelectedPointColor(int color) {
        mSelectedPointColor = color;
    }


    public void setHeaderString(String headerString) {
        this.mHeaderString = headerString;
    }

    public void setFooterHeight(int height) {
        this.mFooterHeight = height;
    }

    public void setFooterString(String footerString) {
        this.mFooterString = footerString;
    }

    public void setFootTextColor(int color) {
        this.mFootTextColor = color;
    }

    public void setHeaderTextColor(int color) {
        this.mHeaderTextColor = color;
    }

    public void setLineColor(int color) {
        this.mLineColor = color;
    }

    public void setBgColor(int color) {
        this.mBgColor = color;
    }

    public void setBgGridColor(int color) {
        this.mBgGridColor = color;
    }

    public void setShowLegend(boolean mShowLegend) {
        this.mShowLegend = mShowLegend;
    }

    public void setMaxLegendString(String mMaxLegendString) {
        this.mMaxLegendString = mMaxLegendString;
    }

    public void setMinLegendString(String mMinLegendString) {
        this.mMinLegendString = mMinLegendString;
    }

    public void setLegendString(String mLegendString) {
        this.mLegendString = mLegendString;
    }

    public void setLegendTxtColor(int mLegendTxtColor) {
        this.mLegendTxtColor = mLegendTxtColor;
    }

    public void setMaxLineColor(int mMaxLineColor) {
        this.mMaxLineColor = mMaxLineColor;
    }

    public void setMinLineColor(int mMinLineColor) {
        this.mMinLineColor = mMinLineColor;
    }

    /**
     * Setters do not repaint; this schedules onDraw through invalidate.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs first in every frame so subclasses can compute units, counts and other layout
        // values before any drawing step reads them.
        initViewDraw();
        drawFooter(canvas);

        if (mShowBgGrid) {
            drawBgGrid(canvas);
        }

        if (mShowXYaxis) {
            drawXYaxis(canvas);
        }

        // drawFooter, drawStandardArea and drawPopWindow are empty hooks for subclasses; the
        // standard area sits under the data line and the popup over everything.
        drawStandardArea(canvas);

        drawChart(canvas);

        if (mShowLegend) {
            drawLegend(canvas);
        }

        drawPopWindow(canvas);
    }

    protected void drawPopWindow(Canvas canvas) {
    }

    protected void drawStandardArea(Canvas canvas) {

    }

    /**
     * Finds the widest of the three legend strings and uses it to right-align a column of four
     * rows, drawn bottom-up: a fixed note from resources, then the min, max and main entries.
     * Blank strings are skipped when measuring, so bounds stays an empty Rect if all are blank.
     * The alignment is saved and restored because drawBgGrid may have left the shared paint
     * RIGHT-aligned.
     */
    protected void drawLegend(Canvas canvas) {
        mPaint.setTextSize(sizeLegendTxt);
        Paint.Align previousAlign = mPaint.getTextAlign();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(mLegendTxtColor);
        Rect bounds = new Rect();

        if (!StringUtils.isBlank(mLegendString)) {
            mPaint.getTextBounds(mLegendString, 0, mLegendString.length(), bounds);
        }

        if (!StringUtils.isBlank(mMaxLegendString)) {
            Rect rectTmp = new Rect();
            mPaint.getTextBounds(mMaxLegendString, 0, mMaxLegendString.length(),
                    rectTmp);
            if ((rectTmp.right - rectTmp.left) > (bounds.right - bounds.left)) {
                bounds = rectTmp;
            }
        }

        if (!StringUtils.isBlank(mMinLegendString)) {
            Rect rectTmp = new Rect();
            mPaint.getTextBounds(mMinLegendString, 0, mMinLegendString.length(), rectTmp);
            if ((rectTmp.right - rectTmp.left) > (bounds.right - bounds.left)) {
                bounds = rectTmp;
            }
        }

        // Example: width 600 and widest text 80 px give legendX 500, which leaves a 20 px right
        // margin; the swatches sit further left of this x.
        int legendX = mViewWidth - (bounds.right - bounds.left) - 20;
        int textHeight = bounds.bottom - bounds.top;
        // Example: height 800, footer 40 and textHeight 20 put the note baseline at 725, then min
        // at 695, max at 665 and main at 635; each row is textHeight plus 10 higher.
        int legendY = mViewHeight - textHeight - mFooterHeight - 15;
        int space = 10;

        canvas.drawText(getContext().getString(R.string.calendar_for_refer_only),
                legendX, legendY, mPaint);

        legendY = legendY - textHeight - space;
        drawLegend(canvas, mMinLineColor, mMinLegendString, legendX, legendY, textHeight);

        legendY = legendY - textHeight - space;
        drawLegend(canvas, mMaxLineColor, mMaxLegendString, legendX, legendY, textHeight);

        legendY = legendY - textHeight - space;
        drawLegend(canvas, mLineColor, mLegendString, legendX, legendY, textHeight);
        mPaint.setTextAlign(previousAlign);
    }

    /**
     * Draws one legend row: a filled square of side sizeLegendTxt, ending 5 px left of the text.
     * It is shifted from the baseline by half the gap between the font size and the measured text
     * height, using integer division. The swatch is drawn even when legendTxt is null; only the
     * text is skipped.
     */
    private void drawLegend(Canvas canvas, int legendColor, String legendTxt, int legendX,
                            int legendY, int txtHeight) {
        mPaint.setColor(legendColor);
        float left = legendX - sizeLegendTxt - 5;
        float top = legendY + (sizeLegendTxt - txtHeight) / 2 + 3;
        float right = left + sizeLegendTxt;
        float bottom = top - sizeLegendTxt;
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(mLegendTxtColor);
        if (legendTxt != null) {
            canvas.drawText(legendTxt, legendX, legendY, mPaint);
        }
    }

    /**
     * Grid origin is the bottom-left of the plot area: mXPadding from the left, and above both
     * mYPadding and the footer.
     */
    protected void drawBgGrid(Canvas canvas) {
        mPaint.setColor(mBgGridColor);
        int originalX = mXPadding;
        int originalY = mViewHeight - mYPadding - mFooterHeight;

        int rowCount = mYaxisCount;
        int columCount = mXaxisCount;

        mPaint.setTextSize(sizeTxt);
        // This alignment stays set on the shared paint for later draws that use mPaint and do not set their own.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        int i;
        // rowCount + 1 lines include both the base and the top edge; example: 4 rows of 50 px from
        // y 700 give lines at 700, 650, 600, 550 and 500.
        for (i = 0; i < rowCount + 1; i++) {
            float xStart = originalX;
            float yStart = originalY - i * mYaxisUnit;
            float xEnd = mXPadding + columCount * mXaxisUnit;
            float yEnd = yStart;
            canvas.drawLine(xStart, yStart, xEnd, yEnd, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Starts at 1 and stops before columCount, so only inner vertical lines are drawn and the
        // left and right edges stay open; each runs from the base up to the top grid line.
        for (i = 1; i < columCount; i++) {
            float xStart = originalX + i * mXaxisUnit;
            float yStart = originalY;
            float xEnd = xStart;
            float yEnd = mViewHeight - rowCount * mYaxisUnit - mYPadding - mFooterHeight;
            canvas.drawLine(xStart, yStart, xEnd, yEnd, mPaint);
        }

    }

    /**
     * Points are joined from i to i + 1 in list order, not sorted by x; with fewer than two points
     * no segment appears.
     */
    protected void drawChart(Canvas canvas) {
        mPaint.setColor(mLineColor);
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        if (mPoints.size() > 0) {
            for (int i = 0; i < mPoints.size(); i++) {
                float xStart = getXValue(mPoints.get(i).x);
                float yStart = getYValue(mPoints.get(i).y);
                // -1 marks that no next point exists; only the last point keeps it, so no segment
                // starts there.
                float xEnd = -1;
                float yEnd = -1;

                if (i < mPoints.size() - 1) {
                    xEnd = getXValue(mPoints.get(i + 1).x);
                    yEnd = getYValue(mPoints.get(i + 1).y);
                }

                if (xEnd != -1 && yEnd != -1) {
                    canvas.drawLine(xStart, yStart, xEnd, yEnd, mPaint);
                }

                // Node dots appear only when enabled; the node at mClickedIndex gets the selected
                // colour.
                if (mShowConnectionNode) {
                    if (mClickedIndex == i) {
                        circlePaint.setColor(mSelectedPointColor);
                    } else {
                        circlePaint.setColor(mNodeColor);
                    }
                    canvas.drawCircle(xStart, yStart, mNodeRadius, circlePaint);

                }
            }
            // Draws the selected dot again when the last point is selected, even with nodes
            // hidden; a selection at any other index shows only when nodes are enabled.
            if (mClickedIndex == mPoints.size() - 1) {
                float x = getXValue(mPoints.get(mClickedIndex).x);
                float y = getYValue(mPoints.get(mClickedIndex).y);
                circlePaint.setColor(mSelectedPointColor);
                canvas.drawCircle(x, y, mNodeRadius, circlePaint);

            }
        }
    }

    protected void drawFooter(Canvas canvas) {

    }


    /**
     * Fills the quadrilateral through four chart-space points, mapped to pixels and closed back to
     * node1. It uses its own fill paint, so mPaint is not changed.
     */
    protected void drawBgArea(Canvas canvas, PointF node1, PointF node2,
                              PointF node3, PointF node4, int color) {
        Path path = new Path();
        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(color);
        float x1 = getXValue(node1.x);
        float y1 = getYValue(node1.y);
        float x2 = getXValue(node2.x);
        float y2 = getYValue(node2.y);
        float x3 = getXValue(node3.x);
        float y3 = getYValue(node3.y);
        float x4 = getXValue(node4.x);
        float y4 = getYValue(node4.y);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.lineTo(x1, y1);
        canvas.drawPath(path, pathPaint);

    }

    /**
     * Draws a straight line between two chart-space points in the given colour and leaves that
     * colour set on the shared paint.
     */
    protected void drawLine(Canvas canvas, int color, PointF node1, PointF node2) {
        float startX = getXValue(node1.x);
        float startY = getYValue(node1.y);
        float stopX = getXValue(node2.x);
        float stopY = getYValue(node2.y);
        mPaint.setColor(color);
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    /**
     * Subclasses map chart coordinates to pixels here; every point-based draw in this class goes
     * through these two methods.
     */
    protected abstract float getYValue(float y);

    protected abstract float getXValue(float x);

    protected abstract void initViewDraw();

    /**
     * Called only when mShowXYaxis is set, after the grid and before the data.
     */
    protected abstract void drawXYaxis(Canvas canvas);
}
