/*
 * Lays out adapter items side by side in a horizontal strip that scrolls by drag and fling. Touch
 * gestures only change the target scroll mNextX or start the Scroller, then request layout.
 * onLayout does the real work: it drops children that leave the view, adds adapter views at either
 * edge and places them all. Only items on screen exist as children, and dropped views wait in a
 * queue that getView reuses. A running fling keeps posting layout requests until the Scroller
 * finishes.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表：子项从左到右排列，拖动和惯性滑动都可，只创建可见的子项并复用移出的子项。
 * 点击子项回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    // 可见区域左边第一项之前、右边最后一项之后的数据位置
    private int mLeftViewIndex = -1;
    private int mRightViewIndex = 0;
    // 当前和下一次布局的滚动位置
    private int mCurrentX;
    private int mNextX;
    // 最大滚动位置，到达最后一项之前未知
    private int mMaxX = Integer.MAX_VALUE;
    // 第一个可见子项的左边相对本View左边的偏移
    private int mDisplayOffset = 0;
    /**
     * Computes fling positions only; onLayout reads them on each pass.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views removed from either edge, handed back to getView as convertView.
     */
    private final LinkedList<View> mRemovedViews = new LinkedList<View>();
    private boolean mDataChanged = false;

    /**
     * onChanged keeps the scroll position by rebuilding at the next layout; onInvalidated goes
     * back to the start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from triggering layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so this returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Back to the empty state: no children, scroll 0, mMaxX unknown again, and any fling stopped.
     * Children are removed without asking for a layout; the callers request one themselves.
     */
    private synchronized void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // With preventRequestLayout set to true, adding inside onLayout does not schedule yet
        // another layout.
        addViewInLayout(child, viewPos, params, true);
        // 按子项自己的布局参数测量（如固定宽度、填满高度），与列表相同
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // The data changed, so every child is rebuilt from position 0. mCurrentX is saved before
        // reset zeroes it, and restoring it as mNextX keeps the old scroll.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping to 0..mMaxX also ends a fling that hits either end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is the shift for this pass. With mCurrentX 100 and mNextX 130, dx is -30 and every
        // child moves 30px to the left.
        int dx = mCurrentX - mNextX;
        // Removal runs before filling so the edges come from the children that stay; positionItems
        // then applies dx to all of them.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // A fling is still running, so the next layout is posted to compute the following frame.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        // The right edge is that of the last child, or 0 when there are no children.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Items are added while the shifted right edge is inside the view. With a width of 1080,
        // an edge of 1000 and a dx of -30, the edge lands at 970, so one more item is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last item is now placed, so the maximum scroll becomes known. With mCurrentX
                // 0, a right edge of 1500 and a width of 1080, it is 420; content narrower than
                // the view gives 0.
                mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            // The new child sits before the old first one, so the offset of the first child moves
            // left by its width.
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // Only a child whose right edge would end at or left of 0 after the shift is removed. Its
        // width goes into mDisplayOffset because the next child becomes the first.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            // Decrementing lets fillListRight add this position again when it scrolls back into
            // view.
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // The first child's offset is moved by dx, and the rest are placed edge to edge after
            // it, each at its measured size.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event even when a child handles it, so dragging works over
        // clickable items.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling. Returning true lets the detector go on to report
            // scroll and fling for this gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // velocityX is negated because a leftward finger motion means a growing scroll.
                // While mMaxX is still unknown (Integer.MAX_VALUE), the fling has no real upper
                // bound.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the scroll.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Child i is at adapter position mLeftViewIndex+1+i; with mLeftViewIndex 4,
                    // the third child (i=2) is position 7.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
            return true;
        }
    };
}
