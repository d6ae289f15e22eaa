/*
 * Hosts the calendar screen: two embedded child activities, a daily list and a tree, shown one at
 * a time and switched by a sliding tab whose left margin is its position. A drag on either tab
 * moves the slider through move(), and a tap or a finished drag animates it with MoveTask.
 * Reaching either end of the track calls showSwitch for the matching child. The touch callbacks,
 * move() and the task share the gesture state isScrolling, scrollX and mScrollFlag, and the host's
 * lifecycle calls are forwarded to the embedded activities.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinTipsWindow;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthDailyActivity;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthTreeActivity;
import elvonex.net.zenvotro.wincrm.frame.calendar.activities.NewGrowthDailyActivity;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

/**
 * 日历列表界面
 * 
 */
public class FC_B000_FV_1000_ListView extends ResourceDownloaderBaseFVViewv
		implements View.OnClickListener ,GestureDetector.OnGestureListener,View.OnTouchListener{

	private View totalView;
	private View mTabDaily;
	private View mTabTree;
	private View mTabView;
	private View mTabMainView;
	private ViewGroup mViewGroup1;
	private ViewGroup mViewGroup2;
	
	private LocalActivityManager mLocalAmg;
	/**
	 * True while a drag or animation may move the slider; move() ignores calls once it is false,
	 * which is how reaching an end stops further steps.
	 */
	private boolean isScrolling = false;
	private GestureDetector mGestureDetector;
	
    /**
     * Distance dragged since the last touch-down, summed from onScroll's distanceX, so positive
     * after a drag to the left.
     */
    private int scrollX;
	
	@Override
	public void onCreate(Activity activity, Bundle data) {
		super.onCreate(activity, data);

		// 初始化视图
		totalView = mInflater.inflate(R.layout.acvt_cldr_main_layout, null);
		mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
		mTitleBarView.setVisibility(View.GONE);
		mTabDaily = totalView.findViewById(R.id.tab_growth_daily);
		mTabDaily.setOnClickListener(this);
		mTabTree = totalView.findViewById(R.id.tab_growth_tree);
		mTabTree.setOnClickListener(this);
		mTabView = totalView.findViewById(R.id.fv_calendar_tab);
		mTabMainView = totalView.findViewById(R.id.fv_calendar_tab_main);
		mViewGroup1 =(ViewGroup) totalView.findViewById(R.id.calendar_vs_1);
		mViewGroup2 =(ViewGroup) totalView.findViewById(R.id.calendar_vs_2);
		
		// The manager runs the embedded activities inside this view; dispatchCreate gives it the
		// saved bundle before any child is started.
		mLocalAmg = new LocalActivityManager(activity, true);
        mLocalAmg.dispatchCreate(data);  
        
        // The params must exist before showSwitch(0), which uses them to attach the first child's
        // view.
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        showSwitch(0);
		
		totalView.findViewById(R.id.fake_lef_btn).setOnClickListener(this);
		totalView.findViewById(R.id.fake_right_btn).setOnClickListener(this);
		
		mGestureDetector = new GestureDetector(activity, this);
		mGestureDetector.setIsLongpressEnabled(false);
		mTabTree.setOnTouchListener(this);
		mTabDaily.setOnTouchListener(this);
		
		// Any exception from the tips window is dropped, so the screen still finishes setting up
		// without the tip.
		try {
			WinTipsWindow tips = new WinTipsWindow(activity, "FC_B000_FV_1000_ListView");
			tips.setTipImage(R.drawable.img_cldr_main_tips);
			tips.showTipWindow(totalView);
		} catch (Exception e) {
		}
	}
	
	private ViewGroup.LayoutParams lp;
	/**
	 * Index 0 shows the daily child and 1 the tree child; other values change nothing. A child is
	 * started and attached only while its container is empty, and later calls just swap visibility
	 * and tab selection.
	 */
	private void showSwitch(int index){
		switch (index) {
		case 0:
			if(mViewGroup1.getChildCount() == 0){
				mViewGroup1.addView(mLocalAmg.startActivity("growth_daily", new Intent(mActivity, GrowthDailyActivity.class)).getDecorView(),lp);
			}
			mViewGroup1.setVisibility(View.VISIBLE);
			mViewGroup2.setVisibility(View.GONE);
			mTabDaily.setSelected(true);
			mTabTree.setSelected(false);
			break;
		case 1:
			if(mViewGroup2.getChildCount() == 0){
				mViewGroup2.addView(mLocalAmg.startActivity("growth_tree", new Intent(mActivity, GrowthTreeActivity.class)).getDecorView(),lp);
			}
			mViewGroup1.setVisibility(View.GONE);
			mViewGroup2.setVisibility(View.VISIBLE);
			mTabTree.setSelected(true);
			mTabDaily.setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	public View getLayoutView() {
		return totalView;
	}

	@Override
	public void updateCurrentView() {
	}

	/**
	 * 素材下载成功回调
	 */
	@Override
	protected void onResourceDownloadSuccess() {
		// 资源下载成功
		hideProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.fake_lef_btn:
			  	Intent intent = new Intent();
                intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB");
                mActivity.sendBroadcast(intent);
				break;
		  case R.id.fake_right_btn:
			    // Records the click for statistics, then opens NewGrowthDailyActivity with
			    // share_log set and this frame's code as pfc.
			    WinStatUtils.AddClickEvent(mActivity, "FC_B105",AppUtils.getStringByName(mActivity, "FC_B105"));
			    Intent it=new Intent(mActivity, NewGrowthDailyActivity.class);	
				it.putExtra("share_log", true);
				it.putExtra("pfc", mFcCode);
				NaviEngine.doJumpForward(mActivity, it);
			    break;
		}
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each gesture starts with no drag recorded, so a plain tap is not treated as a scroll.
		this.isScrolling = false;
		scrollX = 0;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 点击事件监听
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
    	// At margin 0 the step is negative, which move() takes as a push toward the far end;
    	// elsewhere it is positive and heads back to 0. The step count covers the whole track
    	// width.
    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mTabView.getLayoutParams();
    	
    	int op = SCROLL_STEP;
    	if (lp.leftMargin == 0 ){
    		op = -1 * op;
    	}
    	new MoveTask().execute(op, getMaxLeftMargin());
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		this.isScrolling = true;
		
		// The sum is truncated to int, and move() gets a tenth of the total so far: 35 px dragged
		// left gives move(3).
		scrollX += distanceX;
    	move(scrollX/10);
    	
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
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if( event.getAction() == MotionEvent.ACTION_UP 
				&& isScrolling ){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mTabView.getLayoutParams();
			
			int op;
			int st;
			// A drag under 40 px slides the tab back the way it came, and a longer one carries on
			// to the end it was heading for. st is the distance left to that end: with a track of
			// 180 and margin 60, heading for the far end needs 120.
			if( Math.abs(scrollX) < 40 ){
				if ( mScrollFlag == PRE ){
					op = -1 * SCROLL_STEP;
					st = getMaxLeftMargin() - lp.leftMargin;
				}else {
					op = SCROLL_STEP;
					st = lp.leftMargin;
				}
			}else{
				if ( mScrollFlag == PRE ){
					op = SCROLL_STEP;
					st = lp.leftMargin;
				}else {
					op = -1 * SCROLL_STEP;
					st = getMaxLeftMargin() - lp.leftMargin;
				}
			}
			
			new MoveTask().execute( op , st);
		}
		
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Track width less the slider width and the track's side padding, e.g. 300 - 100 - 10 - 10 =
	 * 180.
	 */
	private int getMaxLeftMargin(){
		return mTabMainView.getMeasuredWidth() - mTabView.getWidth() - mTabMainView.getPaddingLeft() - mTabMainView.getPaddingRight();
	}
	
	/**
	 * Last direction move() pushed in: PRE toward margin 0, NEXT toward the far end; onTouch reads
	 * it on release.
	 */
	private int mScrollFlag = 0;
	private final static int PRE = 0;
	private final static int NEXT = 1;
	
	private static final int SCROLL_STEP = 5;
	
	/**
	 * Positive x moves the slider left by x, and negative x moves it right. At 0 or the maximum it
	 * clamps, clears isScrolling so later steps are ignored, and shows the daily child at 0 or the
	 * tree child at the far end.
	 */
	private synchronized void move(int x){
		if( this.isScrolling == false ){
			return ;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mTabView.getLayoutParams();
		if( x > 0 ){
			mScrollFlag = PRE;
			if( (lp.leftMargin - x) <= 0 ){
				lp.leftMargin = 0;
				mTabView.setLayoutParams(lp);
				this.isScrolling = false;
				showSwitch(PRE);
			}else{
				lp.leftMargin = lp.leftMargin - x;
				mTabView.setLayoutParams(lp);	
			}
		}else{
			mScrollFlag = NEXT;
			if( (lp.leftMargin - x) >= this.getMaxLeftMargin() ){
				lp.leftMargin = this.getMaxLeftMargin();
				mTabView.setLayoutParams(lp);	
				this.isScrolling = false;
				showSwitch(NEXT);
			}else{
				lp.leftMargin = lp.leftMargin - x;
				mTabView.setLayoutParams(lp);	
			}
		}
	}
	
	/**
	 * Repeats one signed step; each onProgressUpdate runs on the UI thread and applies it through
	 * move().
	 */
	private class MoveTask extends AsyncTask<Integer, Integer, Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			//大于0表示向左，小于0表示向右
			FC_B000_FV_1000_ListView.this.isScrolling = true;
			int divi = Math.abs(params[0]);
			int len = params[1];
			// Rounds up: a distance of 23 with step 5 gives 23 / 5 + 1 = 5 steps, and a distance
			// of 20 gives 4.
			int times = len % divi == 0 ? (len / Math.abs(params[0])) : (len / divi + 1);
			
			for (int i = 0; i < times; i++) {
				try {
					publishProgress(params[0]);
					// The 1 ms pause spaces the updates out; an interrupt ends the animation
					// early.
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
	public void onResume() {
		super.onResume();
		// The embedded activities are resumed, paused and destroyed along with this view.
		mLocalAmg.dispatchResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalAmg.dispatchDestroy(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mLocalAmg.dispatchPause(true);
	}

}
