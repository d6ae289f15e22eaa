/*
 * Draws one day cell of the calendar. It keeps a date and a set of flags, and each setFlag call
 * redraws the background, text colour and up to two icons from the flag mix. The child views are
 * found in onFinishInflate, so a cell must be inflated from its layout before setDate or setFlag
 * is called.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;

@SuppressLint("ViewConstructor")
public class WinCalendarDayView extends RelativeLayout{
	private static final int DAY_SELECTED_COLOR = Color.WHITE;

	private static final int WEEK_DAY_COLOR = Color.parseColor("#666666");

	private static final int DAY_COLOR = Color.parseColor("#666666");

	private static final int OUT_MONTH_DAY_COLOR = Color.parseColor("#BBBBBB");

	private static final int FUTURE_VACCINE_DAY_COLOR = Color.parseColor("#ff0000");

	private static final int CURR_DAY_BG = R.drawable.bg_cldr_today;

	private static final int LOG_SELECTED_BG = R.drawable.bg_cldr_log_sct;

	private static final int VIA_SELECTED_BG = R.drawable.bg_cldr_vacc_sct;

	private static final int HAS_LOG_ONLY_ICO = R.drawable.ic_cldr_only_has_log;

	private static final int HAS_VACCINE_ONLY_ICO = R.drawable.ic_cldr_only_has_vacc;

	private static final int HAS_VACCINE_FUTURE_ICO = R.drawable.ic_cldr_has_vacc_future;

	/**
	 * 标志组合
	 */
	public enum DayFlag {
		/**
		 * Flags combine freely. PREMONTH and NEXTMONTH mark cells that fall outside the month on
		 * show.
		 */
		LOG, VACCINE, TODAY, SELECTED ,PREMONTH ,NEXTMONTH ,WEEKEND
	}

	// main && icon view
	private TextView mTextView;
	private LinearLayout imgContainer;
	private ImageView mImgView0;
	private ImageView mImgView1;

	// date
	private int theYear = 0;
	private int theMonth = 0;
	private int theDay = 0;
	// logically selected
	private Set<DayFlag> mFlags = new HashSet<DayFlag>();

	public WinCalendarDayView(Context context) {
		super(context);
	}

	public WinCalendarDayView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views stay null until inflation finishes; setDate and draw dereference them
		// without checks.
		mTextView = (TextView) findViewById(R.id.win_calendar_day_tv);
		imgContainer = (LinearLayout) findViewById(R.id.win_calendar_day_img_ll);
		mImgView0 = (ImageView) findViewById(R.id.win_calendar_day_img_1);
		mImgView1 = (ImageView) findViewById(R.id.win_calendar_day_img_2);
	}

	// 从1开始
	public void setDate(int year, int month, int day) {
		// The month is 1-based, as the grid stores Calendar.MONTH plus one.
		theYear = year;
		theMonth = month;
		theDay = day;
		mTextView.setText(Integer.toString(theDay));
	}

	/**
	 * Replaces the whole set rather than merging. Null or no arguments clear every flag and draw a
	 * plain day.
	 */
	public void setFlag(DayFlag... flags) {
		mFlags.clear();
		if (flags != null) {
			for (DayFlag flag : flags) {
				mFlags.add(flag);
			}
		}
		draw();
	}

	public int getYear() {
		return theYear;
	}

	public int getMonth() {
		return theMonth;
	}

	public int getDay() {
		return theDay;
	}

	public boolean containsFlag(DayFlag flag) {
		return mFlags.contains(flag);
	}

	private void draw() {
		// SELECTED outranks the other flags. The background comes from LOG, then VACCINE, then
		// defaults to the log style. The text turns white, the icons are hidden, and TODAY and
		// month flags are ignored.
		if (mFlags.contains(DayFlag.SELECTED)) { // selected

			if (mFlags.contains(DayFlag.LOG)){
				this.setBackgroundResource(LOG_SELECTED_BG);
			}else if (mFlags.contains(DayFlag.VACCINE)){
				this.setBackgroundResource(VIA_SELECTED_BG);
			}else {
				this.setBackgroundResource(LOG_SELECTED_BG);
			}
			mTextView.setTextColor(DAY_SELECTED_COLOR);
			// 隐藏img
			imgContainer.setVisibility(View.GONE);

		} else { // not selected
			// body
			this.setBackgroundColor(Color.TRANSPARENT);
			// Out-of-month colour takes priority over weekend colour. The weekend and weekday
			// constants hold the same value, so both render alike.
			if (mFlags.contains(DayFlag.PREMONTH) || mFlags.contains(DayFlag.NEXTMONTH)){
				//非本月日期
				mTextView.setTextColor(OUT_MONTH_DAY_COLOR);
			}else if (mFlags.contains(DayFlag.WEEKEND)){
				//本月周末
				mTextView.setTextColor(WEEK_DAY_COLOR);
			}else {
				//本月工作日
				mTextView.setTextColor(DAY_COLOR);
			}
			// display img
			if (mFlags.contains(DayFlag.LOG) && mFlags.contains(DayFlag.VACCINE)) { // 同时有预约记录
				// Both flags show two icons, log first, with no future-date check.
				setIco(HAS_LOG_ONLY_ICO, HAS_VACCINE_ONLY_ICO);
			} else if (mFlags.contains(DayFlag.LOG)) { // 只有就诊记录
				setIco(HAS_LOG_ONLY_ICO, -1);
			} else if (mFlags.contains(DayFlag.VACCINE)) { // 只有预约记录
				// A future vaccine-only day gets the future icon, and its red text overrides the
				// month colour chosen above.
				if (WinDateUtil.isAfterToday(theYear, theMonth, theDay)){
					//after today & reservation record
					setIco(HAS_VACCINE_FUTURE_ICO, -1);
					//日期颜色改为红色
					mTextView.setTextColor(FUTURE_VACCINE_DAY_COLOR);
				}else {
					setIco(HAS_VACCINE_ONLY_ICO, -1);
				}
			} else {
				imgContainer.setVisibility(View.GONE);
			}
			// today
			if (mFlags.contains(DayFlag.TODAY)) {
				// The today background goes on last, replacing the transparent one while keeping
				// the text colour.
				this.setBackgroundResource(CURR_DAY_BG);

			}
		}
	}

	public boolean isPreMonthDay(){
		return mFlags.contains(DayFlag.PREMONTH);
	}

	public boolean isNextMonthDay(){
		return mFlags.contains(DayFlag.NEXTMONTH);
	}

	/**
	 * -1 means no second icon; the first icon and the container are always shown.
	 */
	private void setIco(int resid0, int resid1) {
		//第二个设置为消失
		if (resid1 == -1){
			mImgView1.setVisibility(View.GONE);
		}else {
			mImgView1.setImageResource(resid1);
			mImgView1.setVisibility(View.VISIBLE);
		}
		mImgView0.setImageResource(resid0);
		//显示img_ll
		imgContainer.setVisibility(View.VISIBLE);
	}

	public String getDateStr() {
		// Month and day are zero-padded to two digits, so month 3 and day 7 become "03" and "07".
		return theYear + "-" + (theMonth >= 10 ? theMonth : "0" + theMonth)
				+ "-" + (theDay >= 10 ? theDay : "0" + theDay);
	}


}
