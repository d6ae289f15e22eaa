/*
 * Extends HorizontalScrollView to record its scroll x, report left and right edge events to an
 * IScrollStateListener on every scroll change, and move left or right by a set step. The right
 * edge is computed from the first child, so the view must hold a child while a listener is set.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private static final boolean DEBUG = false;
    private static final String TAG = MyHorizontalScrollView.class.getSimpleName();
    private int mCurPos;
    private int mDistance;
    private IScrollStateListener scrollStateListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mCurPos = l;
        if (scrollStateListener != null) {
            // Positions up to 5 px count as the left end; beyond that, onScrollFromLeftEnd fires
            // on every scroll change, not only when leaving the edge.
            if (l <= 5)
                scrollStateListener.onScrollToLeftEnd();
            else if (l > 0)
                scrollStateListener.onScrollFromLeftEnd();

            // Largest scroll x; e.g. a 1500 px child in a 1080 px view gives 420.
            int mostRightL = getChildAt(0).getWidth() - getWidth();
            if (l >= mostRightL) {
                scrollStateListener.onScrollToRightEnd();
            }
            // Fires only on the change that moves from at or past the right end back inside it.
            if (oldl >= mostRightL && l < mostRightL) {
                scrollStateListener.onScrollFromRightEnd();
            }
        }
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void scrollToLeft() {
        int nextPos = mCurPos - mDistance;
        // The left step is clamped at 0; scrollToRight leaves clamping to
        // HorizontalScrollView.scrollTo, which limits x to the child's range.
        if (nextPos < 0)
            nextPos = 0;
        scrollTo(nextPos, 0);
    }

    public void scrollToRight() {
        int nextPos = mCurPos + mDistance;
        scrollTo(nextPos, 0);
    }

    public void setScrollOffset(int pos) {
        Log.d(TAG, "setScrollOffset !! pos = " + pos);
        scrollTo(pos, 0);
    }

    public void setDistance(int distance) {
        // Until this is set the step is 0 and both step methods stay in place.
        mDistance = distance;
    }

    public int getCurPos() {
        return mCurPos;
    }

    public interface IScrollStateListener {
        public void onScrollFromLeftEnd();

        public void onScrollToLeftEnd();

        public void onScrollFromRightEnd();

        public void onScrollToRightEnd();
    }
}
