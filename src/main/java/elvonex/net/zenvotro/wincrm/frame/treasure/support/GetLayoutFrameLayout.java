/*
 * A FrameLayout that keeps the bounds from its last layout pass and hands them to an optional
 * listener. On each pass the FrameLayout first places its children, then this view stores left,
 * right, top and bottom, and then it calls the listener, so the getters and the listener report
 * the same numbers. Before the first layout pass every getter returns 0.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 增加一个可以获取当前View的位置的frame layout,与GetLayoutLinearLayout逻辑相同
 * 
 */

public class GetLayoutFrameLayout extends FrameLayout {

	private int mLLeft;
	private int mLRight;
	private int mLTop;
	private int mLBottom;

	OnFrameLayoutListener mOnLayoutListener;



	public GetLayoutFrameLayout(Context context) {
		super(context);
	}

	public GetLayoutFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public GetLayoutFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		mLLeft = l;
		mLRight = r;
		mLTop = t;
		mLBottom = b;
		if (mOnLayoutListener != null) {
			// The listener gets left, right, top, bottom, which is not the l, t, r, b order that
			// onLayout receives.
			mOnLayoutListener.onLLayout(l, r, t, b);
		}
	}


	public void setOnLayoutListener(OnFrameLayoutListener l) {
		mOnLayoutListener = l;
	}


	public int getLLeft() {
		return mLLeft;
	}


	public int getLRight() {
		return mLRight;
	}


	public int getLTop() {
		return mLTop;
	}


	public int getLBottom() {
		return mLBottom;
	}


	public interface OnFrameLayoutListener {
		public void onLLayout(int l, int r, int t, int b);
	}
}
