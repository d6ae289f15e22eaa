/*
 * Builds a child's growth calendar panel and keeps a sliding drawer below the calendar in step
 * with it. The drawer shows either the growth logs for the selected day or the vaccine reminders
 * for the shown month. Range queries go to the shared growth-log and calendar-item logic
 * singletons, and their callbacks fill two caches keyed by "start|end". Day clicks and callbacks
 * then read those caches to choose which drawer content to build. Tapping a reminder starts a
 * background lookup of a matching downloaded file, which is decrypted and opened. Results come
 * back through a handler that closes the progress dialog and starts the content screen; destroy
 * must be called to unregister the listeners and drop pending messages.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity.CourseWareContentActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity.CourseWareDirectoryActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentFileManager;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds.Child;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.calendar.WinCalendarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.calendar.WinCalendarView.OnDayClickedListener;
import elvonex.net.zenvotro.wincrm.component.view.widget.calendar.WinCalendarView.OnMonthChangeListener;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.adapter.CalendarEventTipAdapter;
import elvonex.net.zenvotro.wincrm.frame.calendar.adapter.CalendarItemsAdapter;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarListener;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogListener;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.WinSlidingDrawer;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.WinSlidingDrawer.WindSlidingDrawerListener;

/**
 * Acts as the listener for calendar, drawer and both data logics, so every data update arrives
 * here as a callback rather than as a return value.
 */
public class GrowthDailyCalendar implements OnMonthChangeListener,
        OnDayClickedListener, WindSlidingDrawerListener, GrowthLogListener,
        CalendarListener {

	/**
	 * Used both as a context for inflating and dialogs and as the source screen for navigation
	 * jumps.
	 */
	private Activity mActivity;
	private UserInfo mUser;
	private Child mChild;

	private ViewGroup mViewGroup;
	private WinCalendarView mCalendarView;
	private WinSlidingDrawer mSliding;
	private ProgressDialog mPDialog;
	/**
	 * Volatile because it is read inside asynchronous callbacks and the handler after destroy may
	 * have run; each of them returns early once it is set.
	 */
	private volatile boolean mDestroyed = false;

	private GrowthLogLogic mGrowthLogLogic;
	/**
	 * Growth-log dates per range, keyed by getKey(start, end); a callback with null dates removes
	 * the entry for its range.
	 */
	private Map<String, Collection<String>> mLogDates = new HashMap<String, Collection<String>>();

	private CalendarLogic mCldrLogic;
	/**
	 * Calendar items per month range under the same key format; only non-empty results are stored,
	 * so an empty reply leaves any earlier list for that key in place.
	 */
	private Map<String, List<CalendarItem>> mCalendarItems = new HashMap<String, List<CalendarItem>>();
	
	private static final String SLIDING_MAP_KEY_LOG = "log";
	private static final String SLIDING_MAP_KEY_VACC = "vacc";
	/**
	 * Set while a drawer view waits for its first layout pass, and cleared in that view's layout
	 * listener; while it is set, both show methods do nothing.
	 */
	private boolean isLoadingSliding = false;
	/**
	 * Records what the drawer currently shows: under "log" the date whose logs are displayed.
	 * showGrowthLogs uses it to skip rebuilding the same date, and each show method removes the
	 * other's entry.
	 */
	private Map<String, String> mSlidingMap = new HashMap<String, String>(1);
	private View mVaccSlidingView = null;
	private ListView mDailySlidingView = null;
	
    private DownloadManager mDownloadManager;
    private DownloadDBOperator mDownloadDBOperator;
	
	/**
	 * The caller owns the result of getLayout and must call destroy, because the constructor
	 * registers this object with two singletons. mHandler is a field initializer, so it already
	 * exists when this body runs.
	 */
	public GrowthDailyCalendar(Activity act, UserInfo user, Child child) {
		mActivity = act;
		mUser = user;
		mChild = child;

		// Inflated with a null parent, so the caller decides where getLayout's view is attached.
		mViewGroup = (ViewGroup) LayoutInflater.from(act).inflate(
				R.layout.acvt_cldr_growth_calendar, null);

		mGrowthLogLogic = GrowthLogLogic.getInstance();
		mGrowthLogLogic.addListener(this);

		mCldrLogic = CalendarLogic.getInstance();
		mCldrLogic.addListener(this);
		
		mDownloadManager = DownloadManager.getDownLoadManager(mActivity.getApplicationContext());
		mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mActivity);
		
		// initViews must run first because initDatas reads the date ranges from mCalendarView.
		initViews();
		// Asks for the server items, the month's calendar items and the range's log dates; the
		// answers arrive later through onLoadCalendarItems and onGetGrowthLogDates.
		initDatas();
	}

	public ViewGroup getLayout() {
		return mViewGroup;
	}

	private void initViews() {
		// init calendar
		mCalendarView = (WinCalendarView) mViewGroup
				.findViewById(R.id.calendar_view);
		mCalendarView.setScrollView((ScrollView) mViewGroup
				.findViewById(R.id.calendar_sv));
		mCalendarView.setOnCalendarChangeListener(this);
		mCalendarView.setOnDayClickedListener(this);

		// init view
		mSliding = (WinSlidingDrawer) mViewGroup
				.findViewById(R.id.win_sliding_drawer);
		mSliding.setSlidingListener(this);
	}

	private void initDatas() {
		// 增加到服务器拉取
		mCldrLogic.loadCalendarItemFromServer(mUser, mActivity, "4accine");
		mCldrLogic.getRecentCalendarItems(mChild.getId(),
				mCalendarView.getMonthStartDate(),
				mCalendarView.getMonthEndDate());
		mGrowthLogLogic.getGrowthLogDates(mChild.getId(),
				mCalendarView.getStartDate(), mCalendarView.getEndDate());
	}

	// ***********************************************************************
	// Private Methods
	// ***********************************************************************
	private String getKey(String sDate, String eDate) {
		// Joins two dates into one cache key, e.g. start "a" and end "b" give "a|b"; both caches
		// and the drawer logic compare these strings directly.
		return sDate + "|" + eDate;
	}

	private void showProgressDialog() {
		// Reuses a dialog that is still showing, so the lookup task and the file-opening steps
		// share one dialog.
		if (mPDialog == null || !mPDialog.isShowing()) {
			// The last two arguments make it indeterminate and cancelable by the user.
			mPDialog = ProgressDialog.show(mActivity, null,
					mActivity.getString(R.string.calendar_onprocing), true,
					true);
		}
	}

	private void closeProgressDialog() {
		if (mPDialog != null && mPDialog.isShowing()) {
			mPDialog.dismiss();
		}
	}

	// 显示预苗数据
	private void showRemindVaccsInSliding() {
		// Skips the call if a drawer view is still waiting for layout, so clicks and callbacks
		// cannot stack two views.
		if (!isLoadingSliding) {
			String key = getKey(mCalendarView.getMonthStartDate(),
					mCalendarView.getMonthEndDate());
			// Clears the log marker, so a later click on a log date rebuilds the log view even if
			// it is the date shown before.
			mSlidingMap.remove(SLIDING_MAP_KEY_LOG);
			isLoadingSliding = true;
			mVaccSlidingView = LayoutInflater.from(mActivity).inflate(
					R.layout.acvt_cldr_vaccine_tips_layout, null);
			ListView listView = (ListView) mVaccSlidingView
					.findViewById(R.id.calendar_vaccine_tips_listview);
			TextView titleView = (TextView) mVaccSlidingView
					.findViewById(R.id.calendar_vaccine_tips_title);
			TextView titleView2 = (TextView) mVaccSlidingView
					.findViewById(R.id.calendar_vaccine_tips_title_2);
			mSliding.setView(mVaccSlidingView);
			// Uses the items cached for the view's current month range; without an entry the "no
			// reminders" title is shown in place of the list.
			if (!mCalendarItems.isEmpty() && mCalendarItems.containsKey(key)) {
				titleView.setText(mActivity.getString(
						R.string.calendar_vaccine_month_tips, mChild.getName()));
				CalendarItemsAdapter adapter = new CalendarItemsAdapter(
						mActivity, mCalendarItems.get(key), mChild.getBirthday());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(vaccItemClickListener);

				mVaccSlidingView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Before the first layout the height can still be zero, so the listener
						// stays attached until a real height arrives and then fixes both drawer
						// heights to it.
						int height = mVaccSlidingView.getHeight();
						if (height != 0) {
							mSliding.setInitMainHeight(height);
							mSliding.setMaxMainHeight(height);

							// Detached after the first usable height, so later layouts of the same
							// view don't reset the drawer.
							mVaccSlidingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							isLoadingSliding = false;
						}
					}
					
            	});
			} else {
				titleView2.setText(R.string.calendar_vaccine_month_tips_no);
				titleView2.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				
				mVaccSlidingView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// In the empty case the first layout's height is taken as is, whatever its
						// value.
						int height = mVaccSlidingView.getHeight();
						mSliding.setInitMainHeight(height);
		                mSliding.setMaxMainHeight(height);

		                mVaccSlidingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                isLoadingSliding = false;
					}
					
            	});
			}
		}
	}

	/**
	 * Decrypts the file and routes the result by type. Each path ends in a handler message or in
	 * opening the file, and that is what closes the progress dialog.
	 */
	private void openFile(String file,final String contentId,final String contentName) {
		
		CryptoFileManager.getInstance(mActivity).decryptFile(file,
				new CryptoFileManager.IOpsListener(){
			@Override
			public void onSuccess(String path, String dst) {
				// The decrypt callback can come after destroy; nothing is touched then.
				if (mDestroyed) {
					return;
				}
				// Opening and closing a stream only checks that the decrypted file can be read; if
				// it can't, a -1 message just closes the dialog.
				InputStream is = FileHelper.getFileInputStream(mActivity, dst);
				if(is == null){
					mHandler.sendEmptyMessage(-1);
					return;
				}else{
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
				// Types 11 and 12 are unpacked and shown in-app by openZipFile; any other type
				// closes the dialog and goes to FileHelper.openFile.
				int ftype = FileHelper.getFileType(mActivity, dst);
				switch(ftype){
				case 11:
				case 12:
					openZipFile(ftype,dst,contentId,contentName);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					FileHelper.openFile(mActivity, dst);
					break;
				}

			}

			@Override
			public void onFail(String path) {
				mHandler.sendEmptyMessage(-1);
			}
		});
	}
	
	/**
	 * The ftype becomes the message's what value, which MyHandler switches on. Types other than 11
	 * and 12 send nothing.
	 */
	private void openZipFile(final int ftype,String path,final String contentId, final String contentName){
		if(11 == ftype){
			CourseWareFileManager.getInstance(mActivity).openFile(path,
					new CourseWareFileManager.IOpsListener(){
				@Override
				public void onSuccess(String path, String dst, CourseWareModel courseWare) {
					Message msg = mHandler.obtainMessage(ftype);
					Bundle data = new Bundle();
					// The cache key lets the handler fetch the parsed CourseWareModel from
					// CourseWareFileManager again, rather than passing the model in the bundle.
					data.putString("cachekey", path);
					data.putString("contentdir", dst);
                    data.putString("contentid", contentId);
                    data.putString("contenttitle", contentName);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				@Override
				public void onFail(String path) {
					mHandler.sendEmptyMessage(-1);
				}
			});
		}
		if(12 == ftype){
			WebContentFileManager.getInstance(mActivity).openFile(path,
					new WebContentFileManager.IOpsListener(){
				@Override
				public void onSuccess(String path, String dst) {
					// This bundle is passed whole as the extras of WebContentActivity, so its keys
					// are what that screen receives.
					Message msg = mHandler.obtainMessage(ftype);
					Bundle data = new Bundle();
					data.putString("contentdir", dst);
                    data.putString("contentid", contentId);
                    data.putString("contenttitle", contentName);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFail(String path) {
					mHandler.sendEmptyMessage(-1);
				}
				
			});
		}
	}
	
	// ***********************************************************************
	// Public Methods
	// ***********************************************************************
	public void destroy() {
		// Unregistering first stops new callbacks; setting the flag then makes callbacks already
		// in flight return early.
		mGrowthLogLogic.removeListener(this);
		mCldrLogic.removeListener(this);
		mDestroyed = true;
		closeProgressDialog();
		// A null token removes every pending message and callback of this handler, so no
		// navigation happens after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	
	// ***********************************************************************
	// Inner Class
	// ***********************************************************************
	
	private static class MyHandler extends Handler{
		/**
		 * Holds the calendar only weakly, so messages still queued don't keep it alive.
		 */
		private final WeakReference<GrowthDailyCalendar> mRefCal;
		/**
		 * The default Handler constructor binds to the looper of the thread that builds the
		 * calendar, and handleMessage runs there.
		 */
		public MyHandler(GrowthDailyCalendar calendar) {
			mRefCal = new WeakReference<GrowthDailyCalendar>(calendar);
		}
		
		@Override
		public void handleMessage(Message msg) {
			GrowthDailyCalendar cal = mRefCal.get();
			// The dialog is closed for every message, including the empty -1 ones, which then
			// return at the size check below.
			if(cal != null && !cal.mDestroyed){
				cal.closeProgressDialog();
				Bundle data = msg.getData();
				// Messages sent with sendEmptyMessage carry an empty bundle, so this return is how
				// failures and the fallback open end up only closing the dialog.
				if(data.size() == 0){
					return;
				}
				switch(msg.what){
				case 11:
					String cacheKey = data.getString("cachekey");
					CourseWareModel courseWareModel
							= CourseWareFileManager.getInstance(cal.mActivity).getCourseWare(cacheKey);
					Bundle argBunlde = new Bundle();
					// Model type 0 opens the directory screen and type 1 the content screen; any
					// other type starts nothing.
					switch(courseWareModel.getType()){
					case 0:
						Intent intent = new Intent(cal.mActivity,CourseWareDirectoryActivity.class);
						argBunlde.putString("contentdir", data.getString("contentdir"));
						argBunlde.putString("cachekey", cacheKey);
						intent.putExtras(argBunlde);
						NaviEngine.doJumpForward(cal.mActivity, intent);
						break;
					case 1:
						intent = new Intent(cal.mActivity,CourseWareContentActivity.class);
						argBunlde.putString("contentdir", data.getString("contentdir"));
						argBunlde.putString("cachekey", cacheKey);
						argBunlde.putInt("contentposition", data.getInt("contentposition"));
						intent.putExtras(argBunlde);
						NaviEngine.doJumpForward(cal.mActivity, intent);
						break;
					}
					
					break;
				case 12:
                    Intent webContentIntent = new Intent(cal.mActivity, WebContentActivity.class);
                    webContentIntent.putExtras(data);
                    NaviEngine.doJumpForward(cal.mActivity,webContentIntent);
					break;
				}
			}
		}
	}
	
	/**
	 * Placed among the members but initialized before the constructor body, as all field
	 * initializers are.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private OnItemClickListener vaccItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Uses the item from the list's own adapter at that position.
			CalendarItem v = (CalendarItem) parent.getAdapter().getItem(position);
			// The lookup task starts only when one of the two Project flags is set; otherwise a
			// tap does nothing.
			if(Project.isPfizerVaccinChangSha()||Project.isPfizerVaccin()){
                new ToVaccInfoTask().execute(v);
            }
		}
	};
	
	
	// ***********************************************************************
	// Day Events
	// ***********************************************************************
	@Override
	public void onMonthChanged(String startDate, String endDate) {
        
		// Logs the same click event that onDayClicked uses.
		WinStatUtils.AddClickEvent(mActivity,"FC_B102", AppUtils.getStringByName(mActivity, "FC_B102"));
		
		// Log dates use the range passed in, while calendar items use the view's month range; each
		// result fills its own cache under its own key.
		mGrowthLogLogic.getGrowthLogDates(mChild.getId(), startDate, endDate);
		mCldrLogic.getRecentCalendarItems(mChild.getId(),
				mCalendarView.getMonthStartDate(),
				mCalendarView.getMonthEndDate());
	}

	@Override
	public void onDayClicked(String date) {
		WinStatUtils.AddClickEvent(mActivity,"FC_B102", AppUtils.getStringByName(mActivity, "FC_B102"));

		// Looks only in the log dates cached for the view's current range; until that callback has
		// arrived, every click falls through to the vaccine branch.
		String key = getKey(mCalendarView.getStartDate(),
				mCalendarView.getEndDate());
		if (mLogDates.containsKey(key) && mLogDates.get(key).contains(date)) {
			showGrowthLogs(date);
		} else {
			String key2 = getKey(mCalendarView.getMonthStartDate(),
					mCalendarView.getMonthEndDate());
			// The vaccine view is rebuilt unless a "vacc" entry already holds the current month
			// key.
			if (mSlidingMap.containsKey(SLIDING_MAP_KEY_VACC)) {
				String value = mSlidingMap.get(SLIDING_MAP_KEY_VACC);
				if (!value.equals(key2)) {
					showRemindVaccsInSliding();
				}
			} else {
				showRemindVaccsInSliding();
			}
		}
	}

	/**
	 * Shows one day's growth logs in the drawer. A repeat call for the date already shown returns
	 * early, unless a caller has first removed the "log" entry.
	 */
	private void showGrowthLogs(final String date) {
		if (!isLoadingSliding) {
			if (mSlidingMap.containsKey(SLIDING_MAP_KEY_LOG)) {
				String value = mSlidingMap.get(SLIDING_MAP_KEY_LOG);
				if (value.equals(date)) {
					return;
				}
			}
			mSlidingMap.remove(SLIDING_MAP_KEY_VACC);
			mSlidingMap.put(SLIDING_MAP_KEY_LOG, date);
			isLoadingSliding = true;
			mDailySlidingView = (ListView) LayoutInflater.from(mActivity).inflate(
					R.layout.acvt_cldr_event_tips_layout, null);
			mSliding.setView(mDailySlidingView);
			CalendarEventTipAdapter adapter = new CalendarEventTipAdapter(
					mActivity, mDailySlidingView);
			mDailySlidingView.setAdapter(adapter);
			// The logs come synchronously from GrowthLogLogic for this child and date.
			adapter.setDatas(mGrowthLogLogic.getGrowthLogs(mChild.getId(),
					date));

			// The drawer's start height is fixed now, and the maximum is set after layout. For
			// example, a 105dp height of 315px plus 10px of top padding gives 325.
			final int minHeight = AppUtils.dip2px(mActivity, 105) + mDailySlidingView.getPaddingTop();
			mSliding.setInitMainHeight(minHeight);
			
			mDailySlidingView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int height = mDailySlidingView.getHeight();
					// The maximum never goes below the start height; a measured 200 with a minimum
					// of 325 becomes 325.
					if (height < minHeight) {
						height = minHeight;
					}
					mSliding.setMaxMainHeight(height);
					mDailySlidingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					isLoadingSliding = false;
				}
        	});
			
 		}
	}

	// ***********************************************************************
	// Slidingdrawer Listener
	// ***********************************************************************
	@Override
	public void opened() {
	}

	@Override
	public void closed() {
	}

	// ***********************************************************************
	// Grow Logic
	// ***********************************************************************
	@Override
	public void onGrowthLogChanged() {
		// Guards callbacks that come before initViews has set the view; the refresh answer arrives
		// in onGetGrowthLogDates.
		if (mCalendarView != null) {
			mGrowthLogLogic.getGrowthLogDates(mChild.getId(),
					mCalendarView.getStartDate(), mCalendarView.getEndDate());
		}
	}

	@Override
	public void onGetGrowthLogDates(Collection<String> dates,
			String childId, String startDate, String endDate) {
		String key = getKey(startDate, endDate);
		// Removing first means a null result leaves no stale dates for this range.
		mLogDates.remove(key);
		if (dates != null) {
			mLogDates.put(key, dates);

			// Answers for a range the view has moved away from are only cached; the dots and the
			// drawer change only for the current range.
			if (startDate.equals(mCalendarView.getStartDate())
					&& endDate.equals(mCalendarView.getEndDate())) {
				// 加上日期描点
				mCalendarView.setLogDates(dates);

				// 判断到底是显示预苗信息，还是显示日志
				String date = mCalendarView.getSelectedDay();
				if (date != null && dates.contains(date)) {
					// Removing the marker forces showGrowthLogs to rebuild even when that date is
					// already shown, so new logs appear.
					mSlidingMap.remove(SLIDING_MAP_KEY_LOG);
					 showGrowthLogs(date);
				}
			}
		}
	}

	@Override
	public void onGetGrowthHeights(List<GrowthLog> growthHeights,
			String childId) {
	}

	@Override
	public void onGetGrowthWeights(List<GrowthLog> growthWeights,
			String childId) {
	}

	// ***********************************************************************
	// Calendar Item Listener
	// ***********************************************************************
	@Override
	public void onCalendarItemChanged() {
		String startDate = mCalendarView.getMonthStartDate();
		String endDate = mCalendarView.getMonthEndDate();

		// The answer arrives in onLoadCalendarItems and rebuilds the drawer there if it is for the
		// current month.
		mCldrLogic.getRecentCalendarItems(mChild.getId(), startDate, endDate);
	}

	@Override
	public void onLoadCalendarItems(List<CalendarItem> calendarItems,
			String info, String sDate, String eDate) {
		// Null or empty lists are not stored, so showRemindVaccsInSliding then uses any older list
		// for the key, or shows its empty message.
		if (calendarItems != null && !calendarItems.isEmpty()) {
			mCalendarItems.put(getKey(sDate, eDate), calendarItems);
		}

		// 查看是否是显示预苗信息
		if (eDate.equals(mCalendarView.getMonthEndDate())) {
			String date = mCalendarView.getSelectedDay();
			if (date != null) {
				String key = getKey(mCalendarView.getStartDate(),
						mCalendarView.getEndDate());
				// Logs take priority: a selected day with logs keeps the log view, and only
				// otherwise are the reminders shown.
				if (mLogDates.containsKey(key) && mLogDates.get(key).contains(date)) {
					showGrowthLogs(date);
					return;
				}
			}
			showRemindVaccsInSliding();
		}
	}

	@Override
	public void onLoadedCalendarItemDetailFromServer(CalendarItemDetail info) {
	}
	
	/**
	 * Runs the file lookup off the main thread, then opens the file on the main thread; the dialog
	 * opened before the lookup stays up until a handler message or an early exit closes it.
	 */
	private class ToVaccInfoTask extends AsyncTask<CalendarItem, Void, IconTextBrand>{
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            showProgressDialog();
        }

        @Override
        protected IconTextBrand doInBackground(CalendarItem... params) {
            String selection = "res_info like ?";
            CalendarItem vacc = params[0];
            // Falls back to the title when the info is blank, then cuts at the first full-width or
            // ASCII opening parenthesis; "X（Y）" becomes "X".
            String info = vacc.getInfo();
            if(StringUtils.isBlank(info)){
                info = vacc.getTitle();
            }

            if(null != info && info.indexOf("（")!=-1){
                info = info.substring(0,info.indexOf("（"));
            }
            if(null != info && info.indexOf("(")!=-1){
                info = info.substring(0,info.indexOf("("));
            }
            WinStatUtils.AddClickEvent(mActivity,"FC-4210-ClickFile",info);

            // The trimmed text becomes a prefix pattern for the LIKE query; "X" matches every
            // res_info that starts with "X".
            String[] selectionArgs = {info  + "%"};
            IconTextBrand model = null;
            Cursor c = null;
            try{
                c = mDownloadDBOperator.getDownloadBySelection(selection,selectionArgs);
                // Only the first matching row is used.
                if(c.moveToNext()){
                    String url = c.getString(c.getColumnIndex("res_url"));
                    // Prefers the download manager's live request for the URL and falls back to
                    // one built from the database row.
                    DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);
                    
                    if(request == null){
                        request = mDownloadDBOperator.mappingToRequest(c);
                    }
                    
                    boolean downloaded = false;
                    // Counts as downloaded only when the completed bytes equal the total size.
                    downloaded = request.getByteCompleted() == (request.getSizeTotal());
                    String path = request.getStoredFilePath();
                    
                    File file = new File(path);
                    // A model is built only for a finished download whose file exists; otherwise
                    // null is returned.
                    if (file.exists() && downloaded){
                        model = new IconTextBrand();
                        if (TextUtils.isEmpty(request.getModel().mInfo)) {
                            model.setName(new File(request.getStoredFilePath()).getName());
                        } else {
                            model.setName(request.getModel().mInfo);
                        }
                        String replace = request.getModel().mReplace;
                        // If a replacement name is set and the path doesn't contain it, the file
                        // name after the last slash is swapped: "/d/a.bin" with "b.zip" gives
                        // "/d/b.zip".
                        if (!TextUtils.isEmpty(replace) && !path.contains(replace))
                        {
                            int idx = path.lastIndexOf("/");
                            path = path.substring(0,idx + 1) + request.getModel().mReplace;
                            
                        }
                        model.setPath(path);
                        model.setRowId(request.getModel().mDbId);
                        model.setDownloaded(downloaded);
                        model.setUrl(url);
                        model.setRequest(request);

                        model.setExtraInfo(request.getModel().mDesc);
                    }
                 }
            }finally{
                // Closes the cursor on every exit, including exceptions thrown while reading.
                if(c != null) c.close();
            }
            
            return model;
        }

        @Override
        protected void onPostExecute(IconTextBrand item) {
            super.onPostExecute(item);
            // The task can finish after destroy; it returns then without touching the dialog or
            // opening anything.
            if (mDestroyed) {
                return;
            }
            if (item == null) {
                closeProgressDialog();
            } else if (! item.isDownloaded()) {
                closeProgressDialog();
                AppUtils.toastShort(mActivity, R.string.downloading);
            } else {
            	// The dialog stays open here; openFile's handler message or fallback path closes
            	// it.
            	openFile(item.getPath(),item.getRequest().getModel().mItemId, item.getName());
            }
        }
	    
	}

}
