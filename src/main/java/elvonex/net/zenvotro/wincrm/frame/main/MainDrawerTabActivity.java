/*
 * Hosts tab content beside a left slide-out drawer whose panel moves sideways in step with the
 * drawer's slide, with no dim layer over the content. A downsampled background bitmap for the
 * drawer is decoded in each onResume and released in onStop. Every way of showing the drawer ends
 * in toggleDrawer: choosing a page, the menu key and toggleLeftDrawer, and finish() closes an open
 * drawer instead of leaving. The first page choice waits one second before toggling.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import net.zenvotro.winbase.property.WinProperty;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.TabBarInfo;

public class MainDrawerTabActivity extends BaseTabActivity
{
    private int mScrollIndex = 0;
	private DrawerLayout mDrawerLayout;
    private View mDrawerMenu;
	private View mPanelView;

    private View mDrawerTitleView;

	private Bitmap mBitmap = null;	// 侧滑菜单的背景图
	
	private boolean isFirst = true;
	
	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener(){

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

            // The slide fraction becomes a pixel distance, and only the change since the last
            // callback is scrolled. With a 300 px menu at offset 0.505, offset is 50.5, intValue
            // gives 50, and curIndex is 150. If mScrollIndex was 100, scrollBy(-50, 0) shifts the
            // content 50 px right.
            int drawerTabMenuWidth = mDrawerMenu.getWidth();
	        // 将滑动比例换算为百分比
	        Float offset = slideOffset * 100;
	        int curIndex = offset.intValue() * drawerTabMenuWidth / 100;	        
	        int detlaIndex = curIndex - mScrollIndex;
	        mPanelView.scrollBy(-detlaIndex, 0);
	        // mScrollIndex holds the total already applied, so the panel's scroll stays at minus
	        // the current slide distance however many callbacks arrive.
	        mScrollIndex = curIndex;
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}		
	};

	@Override
	protected void setContentView() {
		
		setContentView(R.layout.acvt_cmmn_drawer_tabs_layout);		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(drawerListener);
		
		// DrawerTab弹出时,设置透明效果,可以看到TabContent;
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		
		mPanelView = findViewById(R.id.content_frame);
		mDrawerMenu = findViewById(R.id.drawer_tab_menu);
        mDrawerTitleView = findViewById(R.id.drawer_tab_title);
        // Only the exact property value "1" shows the title; null or any other value makes it
        // INVISIBLE, which still keeps its layout space.
        if (showDrawerTitle()) {
            mDrawerTitleView.setVisibility(View.VISIBLE);
        } else {
            mDrawerTitleView.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.bg_tab_drawer, ops);
		// The decode at inSampleSize 4 gives a quarter of each dimension, so a 1080x1920 resource
		// becomes 270x480.
		ops.outWidth = mDrawerMenu.getWidth();
		ops.outHeight = mDrawerMenu.getHeight();
		ops.inJustDecodeBounds = false;
		ops.inSampleSize = 4;
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_tab_drawer, ops);
		mDrawerMenu.setBackgroundDrawable(new BitmapDrawable(mBitmap));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mBitmap != null){
			// The background is cleared before recycle() so the view is never left drawing a
			// recycled bitmap.
			mDrawerMenu.setBackgroundDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When mDectorView is set, back sends the show-home broadcast and nothing else; otherwise
		// NaviEngine handles the back navigation.
		if(mDectorView){
			Intent intent = new Intent();
			intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
			sendBroadcast(intent);
			return;
		}
		NaviEngine.doJumpBack(this);
	}
	
	@Override
	public void finish() {
		// While the drawer is open, any finish() call only closes it, so a second call is needed
		// to actually finish.
		if(isDrawerOpened()){
			closeDrawer(); // 侧滑关闭
		}else{
			super.finish();
		}
	}

	@Override
	public void showCurrentPage(TabBarInfo mTabInfo) {
		super.showCurrentPage(mTabInfo);
		// isFirst is cleared as soon as the delay is posted, so a second page choice within that
		// second toggles at once and the delayed toggle then runs as well.
		if(isFirst){
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() { 
	            @Override
	            public void run() {
	            	toggleDrawer();
	            }
			}, 1000);
			isFirst = false;
		}else{
			toggleDrawer();
		}
	}

	@Override
	public void toggleLeftDrawer()
	{
		toggleDrawer();
	}
	
	private boolean isDrawerOpened() {
		return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	private void toggleDrawer() {
		if (isDrawerOpened()) {
			closeDrawer(); // 侧滑关闭
		} else {
			openDrawer();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 拦截所有Menu事件
		toggleDrawer();
		// Returning false keeps the options menu from being shown, so the menu key only toggles
		// the drawer.
		return false;
	}	
		
	private void closeDrawer() {
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	private void openDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

    private boolean showDrawerTitle() {
        return "1".equals(WinProperty.getInstance().getParameter("DRAWER_TAB_SHOW_TITILE"));
    }
}
