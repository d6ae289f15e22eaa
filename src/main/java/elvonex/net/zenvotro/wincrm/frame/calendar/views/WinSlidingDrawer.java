/*
 * A bottom drawer that slides inside its parent by changing its own top margin; a smaller margin
 * shows more of it. After the first layout, reset sets the open limit at 85% of the measured
 * height and the closed limit at 50dp visible. Dragging the handle image moves the margin directly
 * through the gesture detector. Releasing a drag snaps to the nearer limit and a tap toggles; both
 * go through MoveTask, which calls move in 20dp steps on the UI thread. move tracks mStatus, swaps
 * the handle icon and notifies the listener when a limit is reached.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

/**
 * 
 * WinSlidingDrawer.java
 * @Description: WIN 滑动面板
 *
 */
public class WinSlidingDrawer extends FrameLayout implements GestureDetector.OnGestureListener {
	/**
	 * handler image view
	 */
	private ImageView mHandlerView;
	/**
	 * main content container
	 */
	private LinearLayout mMainView; 
	/**
	 * gesture detector
	 */
	private GestureDetector mGestureDetector;
	/**
	 * accumulated scroll distance
	 */
	private float mScrollY;
	/**
	 * closed status
	 */
	private static final int CLOSED = 0;
	/**
	 * opened status
	 */
	private static final int OPENED = 1;
	/**
	 * Status while dragging or before any limit is reached; a tap in this state opens the drawer.
	 */
	private static final int NONE = -1;	
	/**
	 * current status
	 */
	private int mStatus = NONE;
	/**
	 * root height
	 */
	private int mRootHeight;
	/**
	 * Pixels left visible when closed; init sets it to 50dp.
	 */
	private int mMinShowHeight = 0;
	/**
	 * fixed max show height
	 */
	private int mFixedMaxShowHeight = 0;
	/**
	 * max show height
	 */
	private int mMaxShowHeight = 0;
	/**
	 * max top margin
	 */
	private int mMaxTopMargin = 0;
	/**
	 * min top margin
	 */
	private int mMinTopMargin = 0;
	/**
	 * top height <view's top margin>
	 */
	private int mTopHeight = 0;
	/**
	 * Set by onScroll and cleared by onDown, so the handle's ACTION_UP snaps only after a drag and
	 * taps are left to onSingleTapUp.
	 */
	private boolean isScrolling = false;
	/**
	 * scroll y height
	 */
	private int scrolly_height = 0;
	/**
	 * sliding listener
	 */
	private WindSlidingDrawerListener mListener;
	/**
	 * context
	 */
	private Context mContext;
	/**
	 * Callbacks run on the UI thread when move reaches the open or closed limit; closed is also
	 * called when the back key closes the drawer.
	 */
	public interface WindSlidingDrawerListener {
		public void opened();
		public void closed();
	}

	public WinSlidingDrawer(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}

	public WinSlidingDrawer(Context context){
		super(context);
		init();
	}

	private void init(){
		mContext = getContext();
		LayoutInflater.from(mContext).
			inflate(R.layout.wgt_cldr_sliding_drawer_layout, this);
		mGestureDetector = new GestureDetector(getContext(),this);
		mGestureDetector.setIsLongpressEnabled(false);
		mHandlerView = (ImageView)findViewById(R.id.sliding_drawer_handler);
		setOpenIcon();
		mHandlerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Snap rule: a margin past the midpoint between the limits closes, otherwise the
				// drawer opens. Example: with limits 150 and 850, a margin of 600 exceeds 500 and
				// closes.
				if (event.getAction() == MotionEvent.ACTION_UP && isScrolling){
					LayoutParams lp = (LayoutParams) getLayoutParams();
					if (lp.topMargin > mMinTopMargin + (mMaxTopMargin - mMinTopMargin) / 2) {
						new MoveTask().execute(-scrolly_height);
					} else {
						new MoveTask().execute(scrolly_height);
					}

				}
				// Every event still reaches the detector; onDown returning true keeps it receiving
				// the rest of the gesture.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		mMainView = (LinearLayout)findViewById(R.id.sliding_drawer_main);
		LayoutParams mlp = (LayoutParams)mMainView.getLayoutParams();
		if (mlp != null) {
			mTopHeight = mlp.topMargin;
		}

		// Step size for MoveTask animations; it must stay nonzero because MoveTask divides by it.
		scrolly_height = AppUtils.dip2px(mContext, 20);
		mMinShowHeight = AppUtils.dip2px(mContext, 50);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mRootHeight = getHeight();
				// Runs once: the listener removes itself, so later size changes do not recompute
				// the limits.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				reset();
			}
		});
	}
	private void setOpenIcon(){
		mHandlerView.setImageResource(R.drawable.ic_sliding_open);
	}
	
	private void setCloseIcon(){
		mHandlerView.setImageResource(R.drawable.ic_sliding_close);
	}
	private void reset(){
		// Example: height 1000 px and 50dp = 150 px give a max show of 850, an open-limit margin
		// of 150 and a closed-limit margin of 850. The drawer starts closed, at height 850.
		mMaxShowHeight = mFixedMaxShowHeight = (int)(mRootHeight * 0.85);
		mMinTopMargin = mRootHeight - mMaxShowHeight;
		mMaxTopMargin = mRootHeight - mMinShowHeight;
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,mMaxShowHeight);
		lp.topMargin = mMaxTopMargin;
		setLayoutParams(lp);
	}
	/**
	 * set slide drawer's inner view
	 * @param view view
	 */
	public void setView(View view){
		mMainView.removeAllViews();
		mMainView.addView(view, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Positions the drawer so that height pixels of content, plus the inner view's own top margin,
	 * show. Example: root 1000, height 300 and mTopHeight 30 give a margin of 670. Needs
	 * mRootHeight, so call it after the first layout; the margin is not clamped and mStatus is not
	 * updated.
	 */
	public void setInitMainHeight(int height){
		LayoutParams lp = (LayoutParams)getLayoutParams();
		lp.topMargin = mRootHeight - height - mTopHeight;
		setLayoutParams(lp);
	}
	
	/**
	 * Lowers the open limit to fit the content. Example: fixed max 850, mTopHeight 30 and height
	 * 400 give 430 and an open margin of 570; any height of 820 or more keeps 850. Only the limit
	 * and the status change; the layout height set by reset stays.
	 */
	public void setMaxMainHeight(int height){
		if (height < mFixedMaxShowHeight - mTopHeight) {
			mMaxShowHeight = mTopHeight + height;
		} else {
			mMaxShowHeight = mFixedMaxShowHeight;
		}
		
		mMinTopMargin = mRootHeight - mMaxShowHeight;

		LayoutParams lp = (LayoutParams)getLayoutParams();
		// If the current margin already reaches the new open limit, the drawer counts as open.
		if (mMinTopMargin >= lp.topMargin ) {
			mStatus = OPENED;
			setCloseIcon();
		} else {
			mStatus = CLOSED;
			setOpenIcon();
		}
	}

	public void close(){
		new MoveTask().execute(-scrolly_height);
	}
	/**
	 * set slide drawer's listener
	 * @param listener listener
	 */
	public void setSlidingListener(WindSlidingDrawerListener listener){
		mListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mScrollY = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(mStatus==OPENED){
			new MoveTask().execute(-scrolly_height);
		}else{
			new MoveTask().execute(scrolly_height);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		isScrolling = true;
		mStatus = NONE;
		// distanceY is positive when the finger moves up, and move treats that as opening.
		mScrollY += distanceY;
		move((int)distanceY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	/**
	 * Positive values open by lowering the margin and negative values close by raising it, each
	 * clamped to its limit; zero does nothing. Only reaching a limit changes mStatus, swaps the
	 * icon and fires the listener.
	 */
	private synchronized void move(int move){
		LayoutParams lp = (LayoutParams)getLayoutParams();

		if(move>0){
			// Once open, further opening moves are ignored.
			if(mStatus == OPENED)	
				return;

			int topMargin = lp.topMargin - move;
			if (topMargin < mMinTopMargin) {
				topMargin = mMinTopMargin;
			}
			lp.topMargin = topMargin;
			setLayoutParams(lp);

			if(topMargin == mMinTopMargin){
				//lost focus for edittext
				requestFocus();
				requestFocusFromTouch();
				mStatus = OPENED;				
				setCloseIcon();
				if(mListener!=null) mListener.opened();
			}
		}
		if (move < 0){
			// At a margin of 0 or at the closed limit the closing branch does nothing.
			if (lp.topMargin != 0 && lp.topMargin != mMaxTopMargin){
				int topMargin = lp.topMargin - move;
				if(topMargin > mMaxTopMargin){
					topMargin = mMaxTopMargin;
				}
				lp.topMargin = topMargin;
				setLayoutParams(lp);
				
				if (topMargin == mMaxTopMargin){
					mStatus = CLOSED;
					setOpenIcon();
					if(mListener!=null) mListener.closed();
				}
			}
		}
	}

	/**
	 * Animates a snap: doInBackground publishes the same step repeatedly with 1 ms sleeps, and
	 * onProgressUpdate applies each step on the UI thread through move, whose clamping stops
	 * travel at the limit.
	 */
	private class MoveTask extends AsyncTask<Integer, Integer, Void>{
		

		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			int divi = Math.abs(params[0]);
			// Steps = ceil(mMaxShowHeight / |step|), so the total travel covers the whole drawer;
			// example: 850 with step 60 gives 14 + 1 = 15 steps.
			if(mMaxShowHeight % divi == 0 ){
				times = mMaxShowHeight / Math.abs(params[0]) ;
			}else{
				times = (mMaxShowHeight / divi) + 1;
			}
			for (int i = 0; i < times; i++) {
				try {
					publishProgress(params[0]);
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			move(values[0]);
			super.onProgressUpdate(values);
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
        // Back while open closes at once, without animation, and consumes the key. This view gets
        // keys only while focused, and move requests focus on opening.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mStatus == OPENED)){
        	LayoutParams lp = (LayoutParams)getLayoutParams();
			lp.topMargin = mMaxTopMargin;
			setLayoutParams(lp);
			mStatus = CLOSED;
			setOpenIcon();
			if(mListener!=null) {
				mListener.closed();
			}
        } else {
        	res = super.onKeyDown(keyCode,event);
        }
		return res;
	}


}
