/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both driven from
 * onTouchEvent. The header content always stays in the list. It is shown or hidden by setting its
 * layout height, which visibleHeight reads back. headerHeight measures the content's natural
 * height once and uses it both as the release threshold and as the height held while refreshing.
 * Releasing a pull past that height calls startRefresh, and startLoadMore runs on a release with
 * the last row visible or on a tap on the footer. Each sets a busy flag and calls the listener,
 * and the owner clears the flag with stopRefresh or stopLoadMore.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

/**
 * A ListView with a pull-down header that asks its listener to refresh, and an optional footer
 * ("load more") that asks it to load more. stopRefresh/stopLoadMore close them again.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divides finger travel into header growth: a 36 px downward drag adds 20 px of header height,
     * so the header trails the finger.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mHeaderArrow;
    private View mHeaderProgress;
    private View mFooter;
    private View mFooterProgress;
    private TextView mFooterHint;
    private int mHeaderHeight;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is tracked, so the next move measures
     * from its own position with a zero delta.
     */
    private float mLastY = -1;
    /**
     * Set by startRefresh and cleared only by stopRefresh; while it is true, pulls do not resize
     * the header and releases do not start another refresh.
     */
    private boolean mRefreshing;
    /**
     * Set by startLoadMore and cleared only by stopLoadMore; no second load request is made until
     * then.
     */
    private boolean mLoading;
    /**
     * False by default, so neither a release at the list end nor a tap on the footer starts a load
     * until setPullLoadEnable(true).
     */
    private boolean mPullLoadEnable;
    private boolean mFooterAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.wgt_chat_xlistview_header_layout, null);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        // Added as not selectable, so taps on the header produce no item click.
        addHeaderView(header, null, false);
        // Collapse to zero height at once; the header appears only by pulling.
        setHeaderVisibleHeight(0);
        mFooter = inflater.inflate(R.layout.wgt_chat_xlistview_footer_layout, null);
        mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap on the footer goes through the same enable and busy checks as a release at the end
        // of the list.
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, before the adapter, so that it is last
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * Hides the footer entirely when disabled and resets it to the idle hint with no progress
     * shown; mLoading is left as it is.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Clears the busy flag, brings back the arrow and the idle hint, and collapses the header to
     * zero height; it runs the same way whether or not a refresh was running.
     */
    public void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mHeaderArrow.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        setHeaderVisibleHeight(0);
    }

    /**
     * Changes nothing unless a load is running, so a second call has no effect.
     */
    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive with no tracked down, for instance after the default branch
                // reset mLastY, so such a move only sets the baseline and gives a zero delta.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float delta = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header is resized only at the top of the list, and only when it is already
                // open or the finger moves down; an upward move with the header closed falls
                // through to normal scrolling.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (visibleHeight() > 0 || delta > 0)) {
                    // Example: visible height 10 px and delta 18 → 10 + 18/1.8 = 20 px; pushing up
                    // with a negative delta can go below zero, which setHeaderVisibleHeight clamps
                    // to 0.
                    setHeaderVisibleHeight((int) (visibleHeight() + delta / PULL_RATIO));
                    // Shows the ready hint once the header is taller than its natural height,
                    // which is the same condition that starts a refresh on release.
                    mHeaderHint.setText(visibleHeight() > headerHeight()
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the header row at the top, and the event is consumed so the ListView
                    // does not scroll while the header resizes.
                    setSelection(0);
                    return true;
                }
                break;
            // Up, cancel and any other action end the gesture and reset the baseline.
            default:
                mLastY = -1;
                if (!mRefreshing && getFirstVisiblePosition() == 0 && visibleHeight() > 0) {
                    // Past the natural height a refresh starts and the header snaps back to that
                    // height; below it the header collapses.
                    if (visibleHeight() > headerHeight()) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // getCount includes the header and footer rows, so getCount() > 2 means at least
                // one data row. The load also needs the last row (the footer) to be visible and a
                // real ACTION_UP rather than a cancel.
                if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
                        && ev.getAction() == MotionEvent.ACTION_UP && getCount() > 2) {
                    startLoadMore();
                }
                break;
        }
        // Except for the consumed pull moves, every event still reaches ListView, so scrolling and
        // item clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * Holds the header open at its natural height, swaps the arrow for the progress view and calls
     * the listener; with no listener the header stays in the refreshing state until stopRefresh.
     */
    private void startRefresh() {
        mRefreshing = true;
        setHeaderVisibleHeight(headerHeight());
        mHeaderArrow.setVisibility(GONE);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_ready);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /**
     * Measured on first use with unspecified specs, giving the content's own height whatever its
     * collapsed layout height is. It is kept at least 1 so the cached value counts as measured and
     * a refresh still needs a real pull.
     */
    private int headerHeight() {
        if (mHeaderHeight == 0) {
            mHeaderContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mHeaderHeight = Math.max(mHeaderContent.getMeasuredHeight(), 1);
        }
        return mHeaderHeight;
    }

    /**
     * Reads the layout-param height last set by setHeaderVisibleHeight, not a measured height.
     */
    private int visibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // The cast requires the header content's parent in the inflated layout to be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }
}
