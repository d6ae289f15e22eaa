/*
 * A month grid of day cells in Monday-first weeks. It covers from the Monday on or before the 1st
 * to the Sunday on or after the last day. The constructor builds all 6×7 cells once, and
 * updDayItems walks a cloned calendar across them, setting each date and flag set and hiding rows
 * after the end day. Log dates, vaccine dates, today and the selected day are matched against the
 * same padded year-month-day strings, and every setter re-renders. getStartCalendar and
 * getEndCalendar also record mStartDate and mEndDate as a side effect, and addLogDate reads those.
 * Touches on any cell go to the listener.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;

/**
 * 日历布局
 */
public class WinCalendarMainView extends LinearLayout {
	
	/**
	 * Six rows always suffice. A 31-day month that starts on a Sunday needs 1 + 7 + 7 + 7 + 7 + 2
	 * cells, which fills 6 Monday-first rows.
	 */
	private static final int DAY_ROWS = 6;
	
	//设置周一为第一天
	private static final int FIRST_DAY_OF_WEEK = Calendar.MONDAY;

	private WinCalendarDayTouchListener mTouch;

	private Context mContext;

	private LayoutInflater mInflater;

	private Calendar mCalendar;
	
	//已记录的日期的list
	private List<String> mLogDates;

	//已记录
	private List<String> mVaccineDates;
	
	//第一天和最后一天的字符串
	private String mStartDate;

	private String mEndDate;
	
	//当天
	private WinCalendarView.Ymd mToday;
	
	private WinCalendarView.Ymd mSelDay;

	/**
	 * The listener must be non-null, since each cell touch calls it unchecked. c is stored as
	 * given; start and end are computed on clones so it is not mutated here.
	 */
	public WinCalendarMainView(Context context, Calendar c, WinCalendarView.Ymd today,
			WinCalendarDayTouchListener dayTouchListener) {
		super(context);
		mContext = context;
		mCalendar = c;
		mToday = today;
		mTouch = dayTouchListener;
		mLogDates = new ArrayList<String>();
		mVaccineDates = new ArrayList<String>();
		init();
	}

	private WinCalendarMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		//Vertical
		this.setOrientation(VERTICAL);
		/* LayoutParams */
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		/* 创建子view,每个月选中VIEW的个数为当月前一月的开始一天到下一个月的结束一天,在updDayItems中加载数据 */
		WinCalendarMainView.LayoutParams dayLp = new WinCalendarMainView.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		// The margins are raw pixels on every side of each cell.
		dayLp.setMargins(7, 7, 7, 7);

		LinearLayout ll;
		// 第1-6行，每一行有七天
		for (int i = 1; i <= DAY_ROWS; i++) {
			// Rows start 35 pixels tall until resetWidth sets a square height.
			ll = createLayout(LinearLayout.HORIZONTAL,LayoutParams.MATCH_PARENT,35);
			this.addView(ll, this.getChildCount());
			for (int j = 1; j <= 7; j++) {
				ll.addView(getDayItem(), dayLp);
			}
		}
		// Renders the current month once so the grid is filled even before any dates are set.
		updDayItems();
	}
	
	/**
	 * Null clears the list. Entries must match getDateStr's zero-padded form exactly, or no cell
	 * is flagged.
	 */
	public void setLogDates(Collection<String> logDates){
		mLogDates.clear();
		if (logDates!=null){
			mLogDates.addAll(logDates);
		}
		updDayItems();
	}
	
	public void addLogDate(String logDate){
		// Skips duplicates and dates outside the grid's range. The range is mStartDate and
		// mEndDate, refreshed on each updDayItems run.
		if (!mLogDates.contains(logDate) && WinDateUtil.isDateIn(logDate, mStartDate, mEndDate)){
			mLogDates.add(logDate);
			updDayItems();
		}
	}
	
	public void setVaccineDates(Collection<String> vaccDates){
		mVaccineDates.clear();
		if (vaccDates != null){
			mVaccineDates.addAll(vaccDates);
		}
		updDayItems();
	}
	
	/**
	 * selectedDay must be non-null, since its fields are read at once. It is kept if it lies in
	 * the shown month, in the leading days from the grid start, or in the trailing days up to the
	 * grid end. Otherwise the selection is cleared. E.g. a grid starting on the 27th of the prior
	 * month keeps a selection on the 29th but drops one on the 20th.
	 */
	public void setSelectedDay(WinCalendarView.Ymd selectedDay){
		mSelDay = selectedDay;
		
		if(mCalendar.get(Calendar.YEAR) == mSelDay.year && (mCalendar.get(Calendar.MONTH) + 1 == mSelDay.month)){
			updDayItems();
			return;
		}
			
		Calendar sc = getStartCalendar();
		if(sc.get(Calendar.YEAR) == mSelDay.year && (sc.get(Calendar.MONTH) + 1 == mSelDay.month)){
			if(mSelDay.day >= sc.get(Calendar.DAY_OF_MONTH)){
				updDayItems();
				return;
			}
		}
		Calendar ec = getEndCalendar();
		if(ec.get(Calendar.YEAR) == mSelDay.year && (ec.get(Calendar.MONTH) + 1 == mSelDay.month)){
			if(mSelDay.day <= ec.get(Calendar.DAY_OF_MONTH)) {
				updDayItems();
				return;
			}
		}
		//选中不在本月 清空selected day
		if(mSelDay != null){
			mSelDay = null;
			updDayItems();
		}
	}

	public void resetWidth(int width) {
		// Cells are square. The row height is width/7 with integer division, so 700 gives 100 and
		// 705 also gives 100.
		int row_height = width / 7;

		LayoutParams mLp = (LayoutParams) this.getLayoutParams();
		mLp.width = width;
		this.setLayoutParams(mLp);

		for (int k = 0; k < DAY_ROWS; k++) {
			LinearLayout row = (LinearLayout) this.getChildAt(k);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row
					.getLayoutParams();
			lp.height = row_height;
			row.setLayoutParams(lp);
		}
	}
	/**
	 * 创建包含多个元素的LinearLayout
	 */
	@SuppressWarnings("deprecation")
	private LinearLayout createLayout(int iOrientation, int width, int height) {
		LinearLayout lay = new LinearLayout(mContext);
		lay.setLayoutParams(new LayoutParams(width, height));
		lay.setOrientation(iOrientation);
		return lay;
	}

	private WinCalendarDayView getDayItem() {
		WinCalendarDayView tv = (WinCalendarDayView) mInflater.inflate(R.layout.wgt_cldr_day_layout, null);
		tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { // MotionEvent
				// Forwards every event and returns the listener's result to say whether it was
				// consumed.
				return mTouch.onTouch(v,event);
			}
		});
		return tv;
	}

	/**
	 * Runs on every data change and always restarts from the grid's first day, so cell contents
	 * never carry over between calls.
	 */
	private void updDayItems() {
		//开始的一天
		Calendar sc = getStartCalendar();
		//结束的一天
		Calendar ec = getEndCalendar();
		//结束的一天判断
		boolean isBreak = false ;
		int eYear = ec.get(Calendar.YEAR);
		int eMonth = ec.get(Calendar.MONTH) + 1;
		int eDay = ec.get(Calendar.DAY_OF_MONTH);
		// 迭代矩阵
		for (int i = 0; i < DAY_ROWS; i++) {
			//初始化LinearLayout
			LinearLayout row = (LinearLayout) this.getChildAt(i);
			// Rows hidden by an earlier run are made visible again before refilling.
			row.setVisibility(View.VISIBLE);
			for (int j = 0; j < 7; j++) {
				WinCalendarDayView tv = (WinCalendarDayView) row.getChildAt(j);
				int year = sc.get(Calendar.YEAR);
				int month = sc.get(Calendar.MONTH) + 1;
				int day = sc.get(Calendar.DAY_OF_MONTH);
				tv.setDate(year, month, day);//从1开始
				// setFlag redraws each cell at once.
				tv.setFlag(getDayFlags(tv, year, month, day,sc.get(Calendar.DAY_OF_WEEK)));
				
				// On the grid's last Sunday, the walk stops. Otherwise sc moves one day on,
				// crossing month and year ends through Calendar.
				if(year == eYear && month == eMonth && day == eDay){
					isBreak = true;
					break;
				}else{
					sc.add(Calendar.DAY_OF_MONTH, 1);
				}
					
				
			}
			//到达最后一天 跳出循环 赋值row visibility为false
			if(isBreak){
				// Hides every row after the current one. E.g. if the end falls in row index 4,
				// only row 5 is hidden.
				for(int k = i; k<DAY_ROWS-1; k++){
					row = (LinearLayout) this.getChildAt(k+1);
					row.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	public String getSelectedDay(){
		// Returns the padded date string, or null when nothing is selected or the selection was
		// cleared.
		return mSelDay != null? getDateStr(mSelDay.year, mSelDay.month, mSelDay.day):null;
	}

	// 判断日期
	public WinCalendarDayView.DayFlag[] getDayFlags(WinCalendarDayView tv, int year, int month, int day ,int week) {
		String date = getDateStr(year, month, day);
		List<WinCalendarDayView.DayFlag> flags = new ArrayList<WinCalendarDayView.DayFlag>();
		if (mLogDates.contains(date)) flags.add(WinCalendarDayView.DayFlag.LOG);
		if (mVaccineDates.contains(date)) flags.add(WinCalendarDayView.DayFlag.VACCINE);
		if (mToday != null && year == mToday.year && month == mToday.month && day == mToday.day) flags.add(WinCalendarDayView.DayFlag.TODAY);
		if (mSelDay != null && year == mSelDay.year && month == mSelDay.month && day == mSelDay.day) flags.add(WinCalendarDayView.DayFlag.SELECTED);
		//weekend
		if (week == Calendar.SATURDAY || week == Calendar.SUNDAY ) flags.add(WinCalendarDayView.DayFlag.WEEKEND);
		//mCalendar为当前日历
		if (mCalendar.get(Calendar.YEAR) == year){
			// Within the same year, the month number decides next or previous. Across years, an
			// earlier year means PREMONTH, e.g. the late-December days shown before a January
			// grid.
			if (month > (mCalendar.get(Calendar.MONTH) + 1)){

				flags.add(WinCalendarDayView.DayFlag.NEXTMONTH);
			}else if (month < (mCalendar.get(Calendar.MONTH) + 1)){
				flags.add(WinCalendarDayView.DayFlag.PREMONTH);
			}
		}else{
			if (mCalendar.get(Calendar.YEAR) > year){
				flags.add(WinCalendarDayView.DayFlag.PREMONTH);
			}else {
				flags.add(WinCalendarDayView.DayFlag.NEXTMONTH);
			}
		}
		
		@SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
		WinCalendarDayView.DayFlag[] newFlags = flags.toArray(new WinCalendarDayView.DayFlag[flags.size()]);
		return newFlags;
	}

	/**
	 * 获取格式化日期
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 格式化日期
     */
	private String getDateStr(int year, int month, int day) {
		return year + "-" + (month >= 10 ? month : "0" + month) + "-" + (day >= 10 ? day : "0" + day);
	}

	/**
	 * 返回日历起始日
	 *
	 * @return 日历起始日
     */
	private Calendar getStartCalendar(){
		Calendar sCalendar;
		sCalendar = WinDateUtil.cloneCalendar(mCalendar);
		sCalendar.set(Calendar.DAY_OF_MONTH, 1);
		sCalendar.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
		// Calendar numbers Sunday as 1 and Monday as 2. A Tuesday 1st gives 3-2=1 and steps back
		// one day. A Sunday 1st gives -1, which becomes 6 to reach the prior Monday.
		int iDay = sCalendar.get(Calendar.DAY_OF_WEEK) - FIRST_DAY_OF_WEEK;//if the first day of week is Monday,and the day is Tues,iDay is 1,then we need set the DATE back 1 day
		if (iDay<0){
			iDay = 6;//6 days back,so that the first day of week should be Monday
		}
		sCalendar.add(Calendar.DAY_OF_MONTH, -iDay);
		// Stores the start as a string for the range check in addLogDate.
		mStartDate = DateUtils.getyyyyMMdd(sCalendar.getTimeInMillis());
		return sCalendar;
	}

	/**
	 * 返回日历结束日
	 *
	 * @return 日历结束日
     */
	private Calendar getEndCalendar(){
		Calendar eCalendar;
		int eiDay;
		eCalendar= WinDateUtil.cloneCalendar(mCalendar);
		eiDay = eCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		eCalendar.set(Calendar.DAY_OF_MONTH, eiDay);
		eCalendar.setFirstDayOfWeek(FIRST_DAY_OF_WEEK);
		// needAdd is the number of days to the following Sunday: Monday needs 6 and Saturday needs
		// 1. A Sunday, handled by the empty case, needs none.
		int iDay = eCalendar.get(Calendar.DAY_OF_WEEK);
		//if the first day of week is Monday,and the day is Sun,needAdd is 0
		int needAdd = 0;
		switch (iDay) {
			case Calendar.MONDAY:{
				needAdd = 6;
				break;
			}
			case Calendar.TUESDAY:{
				needAdd = 5;
				break;
			}
			case Calendar.WEDNESDAY:{
				needAdd = 4;
				break;
			}
			case Calendar.THURSDAY:{
				needAdd = 3;
				break;
			}
			case Calendar.FRIDAY:{
				needAdd = 2;
				break;
			}
			case Calendar.SATURDAY:{
				needAdd = 1;
				break;
			}
			case Calendar.SUNDAY:
				break;
			default:
				break;
		}
		eCalendar.add(Calendar.DAY_OF_MONTH, needAdd);
		// Stores the end as a string for the range check in addLogDate.
		mEndDate = DateUtils.getyyyyMMdd(eCalendar.getTimeInMillis());
		return eCalendar;
	}
	
	
	public String getStartDate(){
		return mStartDate;
	}
	
	public String getEndDate(){
		return mEndDate;
	}
	
	public Calendar getCalendar(){
		return mCalendar;
	}

	/**
	 * 图标点击事件
	 */
	public interface WinCalendarDayTouchListener{
		/**
		 * Its return value is handed back as the cell's own onTouch result.
		 */
		boolean onTouch(View v, MotionEvent motionEvent);
	}
}
