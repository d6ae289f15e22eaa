/*
 * Shows a swipeable pager of flash-sale listings, with one page for each ticket whose status is
 * not END, a dot indicator below it and a countdown on each page. Ticket data comes from
 * TicketData's cached Result652. maybeUpdateViews rebuilds the adapter items and the dots when the
 * activity is created, and again whenever MsgCenter posts message 22000 or 26000. Each page view
 * is tagged with its position, so findViewWithTag(currentIndex) reaches the live page. Page
 * selection, countdown expiry, the buy confirmation and the title all go through that lookup, and
 * setCurDot is the only method that moves currentIndex. Buying opens a confirmation dialog and
 * passes the chosen ticket's id to DoSecOrder.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity.FC_CitySelectActivity;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.DoSecOrder;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.Result651;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.Result652;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SimpleBasePagerAdapter;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SpecialTicketItem;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.XLog;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.timecount.TimerGroupView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.timecount.TimerView;

public class FC_SeckillActivity extends ResourceDownloaderBaseActivity {
	/**
	 * Message code that the timer-finish path posts, so the page refresh runs inside the handler
	 * instead of inside the timer callback.
	 */
	private static final int UPDATE_ITEM = 1;
	private TitleBarView titleBar;
	private ViewPager viewPager;
	private TicketAdapter adapter;
	private TicketPageChangeListener pageChangeListener;
	private ArrayList<ImageView> viewDots;
	private LinearLayout dotsLayout;
	private int currentIndex;
	private View emptyView;
	private LinearLayout.LayoutParams dotParams;//默认为WRAP_CONTENT
	

	//背景图片id数组
	private   int[] backgroundImagesID = new int[]{R.drawable.img_prod_shenyang01,R.drawable.img_prod_shenyang02};
	//背景图片名称,用于识别图片身份
	private   String[] backgroundImagesName = new String[]{"c1_0_img1_shenyang","c1_0_img2_shenyang"};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_seckill_layout);
		
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		emptyView = findViewById(R.id.no_tickets);
		
		// The adapter and page listener are attached before any data is loaded; maybeUpdateViews
		// fills them below.
		adapter = new TicketAdapter();
		viewPager.setAdapter(adapter);
		pageChangeListener = new TicketPageChangeListener();
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		dotsLayout = (LinearLayout) findViewById(R.id.dots);
		dotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dotParams.gravity = Gravity.CENTER_VERTICAL;
		viewDots = new ArrayList<ImageView>();
		// Fills the pages and dots from whatever ticket data is already cached; the listener
		// registered next repeats both steps on each data update.
		maybeUpdateViews();
		maybeUpdateEmptyView();
		// 监听票务数据更新消息
		MsgCenter.addListener(msgListener, 22000, 26000);
	}
	
	/**
	 * Reacts only to the two ticket-data messages registered in onCreate. It is removed in
	 * onDestroy.
	 */
	private final MsgListener msgListener = new MsgListener() {

		@Override
		public void onMsg(Object sender, int msg, Object... params) {
			if (msg == 22000 
					||  msg== 26000) {
				maybeUpdateViews();
				maybeUpdateEmptyView();
			}
		}
	};

	private final View.OnClickListener buyMeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The buy button carries its page position as an Integer tag, set in instantiateItem;
			// a click without that tag is ignored.
			if (v.getId() == R.id.ticket_buy) {
				Integer postion = (Integer)v.getTag();
				if(postion!=null){
					buy(postion);
				}
			}
		}
	};
	
	
	/**
	 * Confirmation uses a two-button dialog. The order is placed only if the page tagged with
	 * position is still attached to the pager when the user confirms; otherwise the dialog stays
	 * open. The message text comes from the static SpecialTicketItem.name, not from the item at
	 * position.
	 */
	private void buy(final int position){
		String msg = SpecialTicketItem.name;
		
		// statics 添加数据统计
        WinStatUtils.AddClickEvent(this, "FCSECKILL_CLICK", SpecialTicketItem.name);
		final WinCrmDialog dlg = new WinCrmDialog(this, 2);
		// An empty name leaves the dialog with no message text.
		if (!TextUtils.isEmpty(msg))
			dlg.setMessage("是否抢购本房源：\n" + msg);
		dlg.setButtonOnClickListener(
				new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						System.out.println("position:"+position+"->buy->currentItem:"+viewPager.getCurrentItem()+"->currentIndex:"+currentIndex);
						View view = viewPager.findViewWithTag(position);
						if(view!=null){
							System.out.println("ticketview:"+view);
							SpecialTicketItem ti = adapter.getItem(position);
							// Only the ticket id is sent to the order call; the dialog is
							// dismissed after the call returns.
							DoSecOrder.buy(FC_SeckillActivity.this, ti.id);
							dlg.dismiss();
						}
						
						
					}
				}
		);
		dlg.show();
	}
	
	
	/**
	 * Dots start disabled. The selector drawable shows the selected state through the enabled
	 * flag, which setCurDot and maybeUpdateViews toggle. Each dot is tagged with its index.
	 */
	public ImageView createDot(int position, SpecialTicketItem room) {
		ImageView dot = new ImageView(this.getParent());
		dot.setPadding(10, 15, 10, 15);
		dot.setLayoutParams(dotParams);
		dot.setImageResource(R.drawable.selector_seckill_dot);
		dot.setEnabled(false);
		dot.setTag(position);
		return dot;
	}

	
	
	/**
	 * One instance is shared by every page's timer through the adapter. When any countdown
	 * finishes, it refreshes the page at currentIndex, which need not be the page whose timer
	 * ended.
	 */
	private class MyTimerCountListener implements TimerGroupView.onTimerCountListener{

		@Override
		public void onTimeLeft() {
		}

		@Override
		public void onFinish() {
			System.out.println("MyTimerCountListener->onFinish");
			View view = viewPager.findViewWithTag(currentIndex);
			System.out.println("MyTimerCountListener->onFinish; view:"+view);
			// If the current page is not attached to the pager, nothing is posted.
			if(view!=null){
				Message msg= Message.obtain();
				msg.what=UPDATE_ITEM;
				msg.obj=view;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_ITEM:
						View view = (View)msg.obj;
						// currentIndex is read when the message is handled, not when it was
						// posted, so a swipe in between changes which item the view is paired
						// with.
						adapter.updateItem(view,currentIndex );
						break;
	            default:
	                break;
				}
		}
	};
			
    /**
     * Items are replaced wholesale by maybeUpdateViews through setItems; positions index into that
     * filtered list.
     */
    private class TicketAdapter extends SimpleBasePagerAdapter<SpecialTicketItem> {
		private final MyTimerCountListener timerCountListener = new MyTimerCountListener(); 

		
    	@Override
		public Object instantiateItem(View collection, int position) {
    		System.out.println("TicketAdapter->instantiateItem:"+collection+"->"+position);
    		View view = LayoutInflater.from(FC_SeckillActivity.this.getParent()).inflate(R.layout.item_seckill_layout, null);
    		// The position tag is what every findViewWithTag lookup in the activity relies on. If
    		// the item is null, the view is still returned but never added to the pager.
    		view.setTag(position);
    		
    		SpecialTicketItem ticketItem = getItem(position);
    		if(ticketItem!=null){
    				ImageView buyTicket = (ImageView) view.findViewById(R.id.ticket_buy);
    				buyTicket.setOnClickListener(buyMeListener);
    				buyTicket.setTag(position);
    				

    				String imgUrl =  ticketItem.imgUrl ;

    				ImageView roomImageView = (ImageView) view.findViewById(R.id.film_info);
    				// 添加根据图片的url名称来设置图片
					final String id = ticketItem.id ;
					final String treecode = ticketItem.treecode;
					roomImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(id, treecode);
						}
					});
					// May show a bundled drawable at once and a downloaded bitmap later; see
					// fillImageViewWithUrl.
					fillImageViewWithUrl(roomImageView, imgUrl);
    				// The description is the apartment text, a space, then the area followed by
    				// the square-metre suffix.
    				fillTextView(view, R.id.ticket_left_des, (ticketItem.apartment + " " + ticketItem.area + "平米"));
    				fillTextView(view, R.id.ticket_left, ("仅剩" + ticketItem.quantity + "套"));
    				// Sets the initial overlay and starts the countdown for this page.
    				updateItem(view, position);
    				((ViewPager)collection).addView(view, 0);
    		}
			return view;
		}

    	
    	
    	/**
    	 * Chooses one of three overlays from the item's status. WAITING and START show the
    	 * countdown, in gray or red style. END shows the ending layout and hides the stock line.
    	 * Any other status shows the notice and disables the buy button. Nothing happens if the
    	 * item, the view or any required child view is missing.
    	 */
    	public void updateItem(View view, int position){
			System.out.println("TicketAdapter->updateItem->position:"+position);
    		SpecialTicketItem ticketItem = getItem(position);
    		if(ticketItem!=null){
    			if(view!=null){
					RelativeLayout countDownLayout = (RelativeLayout) view.findViewById(R.id.countdown_layout);
					RelativeLayout noticeLayout = (RelativeLayout) view.findViewById(R.id.notice_layout);
    				RelativeLayout endingLayout = (RelativeLayout) view.findViewById(R.id.ending_layout);
    				TimerGroupView timeCounterView = (TimerGroupView) view.findViewById(R.id.time_counter);
    				TextView ticketTimeLeftDes = (TextView) view.findViewById(R.id.ticket_time_left_des);

					if (countDownLayout != null && noticeLayout != null && endingLayout != null && timeCounterView != null 
		    			&& ticketTimeLeftDes != null) {
						// The listener is set on every refresh, so every page's timer reports to
						// the same shared instance.
						timeCounterView.setTimecountListener(timerCountListener);	
    					SpecialTicketItem.TicketStatus tiStatus = ticketItem.getStatus();
						if(tiStatus == SpecialTicketItem.TicketStatus.WAITING){
							noticeLayout.setVisibility(View.INVISIBLE);
							endingLayout.setVisibility(View.INVISIBLE);
    						countDownLayout.setVisibility(View.VISIBLE);
							// The sale time is in milliseconds and is truncated to whole seconds,
							// then two seconds are added. For example, 3,598,500 ms becomes 3598
							// s, and the timer starts from 3600 s.
							long left = ticketItem.calcSaleSoonLeftTime() /1000;
							timeCounterView.setType(TimerView.TYPE_GRAY_BLACK);
							timeCount(left+2, view);
						}else if(tiStatus == SpecialTicketItem.TicketStatus.START){
							noticeLayout.setVisibility(View.INVISIBLE);
							endingLayout.setVisibility(View.INVISIBLE);
							countDownLayout.setVisibility(View.VISIBLE);
							// Only the START branch sets the label text; WAITING keeps whatever
							// the layout or an earlier call left there.
							ticketTimeLeftDes.setText("抢票结束倒计时");
							countDownLayout.setVisibility(View.VISIBLE);
							long left = ticketItem.calcLeftTime() /1000;
							timeCounterView.setType(TimerView.TYPE_RED_WHITE);
							timeCount(left+2, view);
						}else if(tiStatus == SpecialTicketItem.TicketStatus.END){
							noticeLayout.setVisibility(View.INVISIBLE);
							countDownLayout.setVisibility(View.INVISIBLE);
							endingLayout.setVisibility(View.VISIBLE);
							// END swaps the button image but, unlike the last branch, leaves the
							// button enabled.
							ImageView buyTicket = (ImageView) view.findViewById(R.id.ticket_buy);
    						buyTicket.setImageResource(R.drawable.btn_prod_ticket_buy_unstarted);
							RelativeLayout ticketLeftLayout = (RelativeLayout) view.findViewById(R.id.ticket_left_layout);
							ticketLeftLayout.setVisibility(View.INVISIBLE);
    					}else{
							countDownLayout.setVisibility(View.INVISIBLE);
							endingLayout.setVisibility(View.INVISIBLE);
							noticeLayout.setVisibility(View.VISIBLE);
    						ImageView buyTicket = (ImageView) view.findViewById(R.id.ticket_buy);
    						buyTicket.setImageResource(R.drawable.btn_prod_ticket_buy_unstarted);
    						buyTicket.setEnabled(false);
    					}
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Splits the seconds into hours, minutes and seconds. For example, 3725 s gives 62
    	 * minutes, then hour 1, minute 2 and second 5. The long is cast to int before the split.
    	 * Any running count on this view is stopped and reset first, because updateItem can run
    	 * many times for the same page. Seconds are hidden on screen but still passed to
    	 * startCount.
    	 */
    	public void timeCount(long timeLeft, View view){
    		TimerGroupView timeCounterView = (TimerGroupView) view.findViewById(R.id.time_counter);
    		if (timerCountListener != null) {
    			int left = (int)timeLeft;
		        int minute = left / 60;
		        int hour = minute / 60;
		        minute = minute % 60;
		        int second = left % 60;
    			timeCounterView.stopCount();
    			timeCounterView.initView();
    			timeCounterView.hideSecond();
				timeCounterView.startCount(hour, minute, second, 0);
		    }
    	}
    	
    	
    }
	
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and the position already selected.
		if (positon < 0 || positon > viewDots.size() - 1 || currentIndex == positon) {
			return;
		}
		viewDots.get(positon).setEnabled(true);
		// The old dot is disabled only if it still exists, since a rebuild in maybeUpdateViews can
		// leave fewer dots than before.
		if (viewDots.size() > currentIndex)
			viewDots.get(currentIndex).setEnabled(false);
		currentIndex = positon;
	}
	
	
	private final class TicketPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int postion, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The dot is moved first, so the title and the refresh below both use the newly
			// selected index.
			setCurDot(position);
			setTitle();
			
			View view = viewPager.findViewWithTag(currentIndex);
			if(view!=null){
				SpecialTicketItem ticketItem = adapter.getItem(currentIndex);
				if(ticketItem!=null)
					adapter.updateItem(view, currentIndex);
			}
		}
	}
	
	
	@Override
	protected void initTitleBar(ResourceObjTitle resourceObjTitle) {
		super.initTitleBar(resourceObjTitle);
		
		// The back button opens city selection instead of closing the screen; updateCityName puts
		// the city name on this button.
		titleBar.setBackBtnVisiable(View.VISIBLE);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FC_SeckillActivity.this, FC_CitySelectActivity.class));
			}
		});
	}
	
	protected void maybeUpdateViews() {
		// The request result is read from TicketData's cache. On failure, the pages and dots stay
		// as they were.
		Result652 result = TicketData.getResult652(null);
		if (result.success) {
			XLog.d("maybeUpdateViews  setViews tickets count:" + result.tickets.size());
			List<SpecialTicketItem> ticksets = new ArrayList<SpecialTicketItem>();
			// Ended tickets are dropped. For example, five tickets with two ended give three pages
			// and three dots.
			for(SpecialTicketItem ti : result.tickets){
				if(ti.getStatus()!=SpecialTicketItem.TicketStatus.END){
					ticksets.add(ti);
				}
			}			
			System.out.println("maybeUpdateViews SpecialTicketItems size:"+ticksets.size());
			adapter.setItems(ticksets);
			
			// Dots are rebuilt from scratch for each update, so one dot always matches one page.
			viewDots.clear();
			dotsLayout.removeAllViews();
			for (int i = 0; i < ticksets.size(); i++) {
				SpecialTicketItem room = ticksets.get(i);
				if (viewDots.size() > i) 
					continue;
				ImageView dot = createDot(i, room);
				dotsLayout.addView(dot);
				viewDots.add(dot);
			}
			
			// currentIndex is kept across rebuilds. If it is still in range, its dot is enabled
			// and the pager moves there; otherwise no dot is shown as selected.
			if (viewDots.size() > currentIndex) {
				viewDots.get(currentIndex).setEnabled(true);
				if(adapter.getCount()>currentIndex)
					viewPager.setCurrentItem(currentIndex);
			}
			
			setTitle();
		}
		 // The city name is refreshed even when the ticket request failed.
		 updateCityName();
	}
    
	

	protected void maybeUpdateEmptyView() {
		if (emptyView == null)
			return;
		Result652 result = TicketData.getResult652(null);
		// A null ticket list hides the view here; the adapter check below can still show it.
		if (result.tickets != null && result.tickets.size()==0) //这里只有是空的时候，才显示
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
		
		if(adapter!=null){
			// An empty adapter shows the empty view even when the cached list is not empty, for
			// example when every ticket has ended.
			if(adapter.getCount()==0){
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}


	// 设置城市名称
	public void updateCityName() {
		Result651 result = TicketData.getResult651(null);
		
		// Looks up the app's current city code in the cached Result651. If there is no match, the
		// button shows the generic select-city label.
		String  cityname = result.getAreaNameByCode(WinCRMApp.getCityCode());
		if(!TextUtils.isEmpty(cityname)){
			titleBar.setBackBtnResource(cityname, null, null);
		}else{
			titleBar.setBackBtnResource("选择城市", null, null);	
		}
	}
    
    private void fillImageViewWithUrl(ImageView imgView, String url) {
    	if (imgView == null)
    		return;
    	// On a successful download, the callback only calls notifyDataSetChanged; the returned
    	// bitmap is used below if it is already available.
    	Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {
			
			@Override
			public void onFinish(boolean success, String url, File imageFile, Bitmap bmp) {
				if (success)
					adapter.notifyDataSetChanged();
			}
		});
    	
    	// Takes the file name between the last slash and the last dot; for example, a URL ending
    	// in c1_0_img1_shenyang.jpg matches the first bundled drawable.
    	if(url!=null && url.lastIndexOf("/")!= -1 && url.lastIndexOf(".") > url.lastIndexOf("/")) {

    		String name = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
    		for(int i=0; i< backgroundImagesName.length;i++) {
    			if(name!=null && name.equals(backgroundImagesName[i])) {
    				imgView.setImageResource( backgroundImagesID[i]);
    				break;
    			}
    		}
    	}
    	
		// A returned bitmap replaces any bundled drawable. Its width becomes the full screen
		// width, while its height is scaled by (screen width minus 30dp) divided by the bitmap
		// width. For example, with a 1080 px screen, density 3 and a 1000x500 bitmap, zoom is
		// 990/1000 = 0.99, giving 1080x495.
		if (bmp != null) {
			DisplayMetrics dm = new DisplayMetrics();      
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			
			int bmpWidth = bmp.getWidth();
			double  az_temp = screenWidth - dip2px(this, 30);
			double zoom_temp = az_temp/bmpWidth;
			bmp = Bitmap.createScaledBitmap(
									bmp, 
									screenWidth, 
									(int) (bmp.getHeight()*zoom_temp), 
									true);
			imgView.setImageBitmap(bmp);
		}
    }
	
	private void fillTextView(View parentView, int timeTextViewId, String text){
		if (parentView == null)
			return;
		// A missing view id is skipped without error.
		TextView textView = (TextView)parentView.findViewById(timeTextViewId);
		if(textView!=null)
			textView.setText(text);
	}
	protected void gotoDetail(String id, String treecode) {
        // The id is stored under the key "id" before navigating, and the jump itself is driven by
        // treecode.
        SharedPreferenceUtils.setStringValue(this, "id", id);
        NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(this);
        naviTreecodeJump.doJump(treecode);
	}
	
	
	@Override
	public void onDestroy() {
		// The listener is removed before the base teardown.
		MsgCenter.remove(msgListener);
		super.onDestroy();
	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
		// Reapplies the title once resources have loaded.
		setTitle();
	}
	
	public void setTitle(){
	
		// The title is set only when the current page view exists and has an item. It is the
		// static SpecialTicketItem.name, so it is the same for every page.
		View view = viewPager.findViewWithTag(currentIndex);
		
		if(view !=null){
			
			SpecialTicketItem sti= adapter.getItem(currentIndex);
			
			if(sti !=null && titleBar !=null){
				
				adapter.getItem(currentIndex);
				titleBar.setTitle(SpecialTicketItem.name);
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Refreshes the city label and title, for example after returning from city selection.
		 updateCityName();
		setTitle();
	}
	
	
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 30dp at density 2.75 gives 82.5 +
        // 0.5 = 83 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        // Rounds the same way in reverse; for example, 100 px at density 3 gives 33.3 + 0.5,
        // truncated to 33dp.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }
    
}
