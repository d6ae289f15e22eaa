/*
 * A LinearLayout that keeps the bounds, relative to its parent, from its last layout pass and
 * passes them to an optional listener once its children are placed. The stored values are 0 until
 * the first layout, and each later pass overwrites them.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 增加一个可以获取当前View的位置的LinearLayout,继承父类方法,打开了外部获取接口。
 * 
 */

public class GetLayoutLinearLayout extends LinearLayout {

	private int mLLeft, mLRight, mLTop, mLBottom;

	OnLayoutListener mOnLayoutListener;



	public GetLayoutLinearLayout(Context context) {
		super(context);
	}


	public GetLayoutLinearLayout(Context context, AttributeSet attrs) {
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
			// The fields are already updated when this runs, in l, r, t, b order, so a listener
			// that calls the getters sees the same values it was given.
			mOnLayoutListener.onLayoutDone(l, r, t, b);
		}
	}


	/**
	 * 获取界面相对应parent布局最左的位置
	 * 
	 * @return
	 */
	public int getLLeft() {
		return mLLeft;
	}


	/**
	 * 获取界面相对应parent布局最右的位置
	 * 
	 * @return
	 */
	public int getLRight() {
		return mLRight;
	}


	/**
	 * 获取界面相对应parent布局最上的位置
	 * 
	 * @return
	 */
	public int getLTop() {
		return mLTop;
	}


	/**
	 * 获取界面相对应parent布局最下的位置
	 * 
	 * @return
	 */
	public int getLBottom() {
		return mLBottom;
	}


	public void setOnLayoutListener(OnLayoutListener l) {
		mOnLayoutListener = l;
	}


	public interface OnLayoutListener {

		void onLayoutDone(int l, int r, int t, int b);
	}
}
