/*
 * Draws a month calendar as a vertical LinearLayout with three parts: a header row holding
 * previous and next image buttons around a year-month title, a row of weekday labels, and a grid
 * of six rows of seven WinCalendarDayView cells. The shown month lives both in
 * showed_year/showed_month and in mCalendar, and changeMonth moves them together. updCalendarDatys
 * then walks day by day from getStartCalendar to getEndCalendar, giving each cell its date and
 * flags built from log dates, vaccine dates, today and the selection. The month changes through
 * the buttons, a horizontal swipe or a tap on a neighbouring month's cell, and each change reports
 * the new start and end date strings to OnMonthChangeListener.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCalendarDayView.DayFlag;

/**
 * 日历控件
 */
public class WinCalendarView extends LinearLayout implements View.OnClickListener {

    // 标题月份年的字体颜色
    private static final int TITLE_COLOR = Color.parseColor("#333333");

    // 星期的字体颜色
    private static final int WEEK_COLOR = Color.parseColor("#333333");

    // 标题上一页按钮
    private static final int PRE_BTN_RES = R.drawable.ic_cldr_pre_small;

    // 标题下一页按钮
    private static final int NEXT_BTN_RES = R.drawable.ic_cldr_next_small;

    // 行数目
    private static final int DAY_ROWS = 6;

    /**
     * Anchors the shown month: changeMonth shifts it and getEndCalendar clones it, so its YEAR and
     * MONTH must stay equal to showed_year and showed_month.
     */
    private Calendar mCalendar;

    // 日历头部高度
    private int header_height = 40;

    // 日历行高度
    private int row_height = 0;

    // 标题字体大小
    private int title_size = 16;

    // 星期字体大小
    private int week_size = 14;

    // 星期高度
    private int week_height = 30;

    // 每周第一天
    private int firstDayOfWeek = Calendar.MONDAY;

    private OnMonthChangeListener mCalendarChangeListener;

    private OnDayClickedListener mDayClickedListener;

    // 主视图
    private LinearLayout mMainView;

    // 标题
    private TextView mTitleView;

    /**
     * Today's date, read once in init and used only for the TODAY flag; the month is 1-based.
     */
    private int curr_year;

    private int curr_month;

    private int curr_day;

    /**
     * Month on screen, with a 1-based month; it decides the PREMONTH and NEXTMONTH flags and the
     * range of the grid.
     */
    private int showed_year;

    private int showed_month;

    /**
     * Selected date with a 1-based month; all three are 0 when nothing is selected, and
     * getSelectedDay then returns null.
     */
    private int sel_year;

    private int sel_month;

    private int sel_day;

    /**
     * Becomes true on the first window focus; setVaccineDates redraws only after that.
     */
    private boolean inited = false;

    private Context mContext = null;

    /**
     * Entries are matched against getDateStr output, so they must be zero-padded year-month-day
     * strings joined by dashes.
     */
    private Set<String> mLogDates;

    /**
     * Filled as a side effect of getStartCalendar and getEndCalendar in DateUtils.getyyyyMMdd
     * format, and passed to OnMonthChangeListener.
     */
    private String mStartDate;

    private String mEndDate;

    private Set<String> mVaccineDates;

    /**
     * One weight-1 params instance shared by the title and by every weekday label, so each label
     * takes an equal share of the row width.
     */
    private LayoutParams tvWeekParams;

    public WinCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WinCalendarView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Order matters: sizes are converted to pixels before views are built, and the title and cells
     * are filled only after initAllView has created them.
     */
    private void init(Context context) {
        mContext = context;
        tvWeekParams = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        setOrientation(VERTICAL);
        // Monday is set as the first day so that the calendar agrees with getStartCalendar's
        // offset and the weekday label order.
        mCalendar = Calendar.getInstance(Locale.getDefault());
        mCalendar.setFirstDayOfWeek(firstDayOfWeek);
        curr_year = showed_year = mCalendar.get(Calendar.YEAR);
        curr_month = showed_month = mCalendar.get(Calendar.MONTH) + 1;
        curr_day = mCalendar.get(Calendar.DATE);

        mLogDates = new HashSet<String>(30);
        mVaccineDates = new HashSet<String>(5);

        // Converts the dp defaults to pixels; this must run before initAllView, which sizes the
        // header, the week row and the buttons from these fields.
        this.header_height = AppUtils.dip2px(mContext, this.header_height);
        this.week_height = AppUtils.dip2px(mContext, this.week_height);
        initAllView();
        updTitle();
        updCalendarDatys();
    }

    /**
     * 设置默认选中日期
     * @param selYear
     * @param selMonth
     * @param selDay
     */
    public void setDefaultDay(int selYear, int selMonth, int selDay) {
        // Only stores the date and moves mCalendar; nothing is redrawn here, so the cells follow
        // on the next updCalendarDatys call, for example from setLogDates, and the title follows
        // on the next updTitle.
        showed_year = selYear;
        sel_year = selYear;
        showed_month = selMonth;
        sel_month = selMonth;
        sel_day = selDay;
        mCalendar.set(Calendar.YEAR, selYear);
        mCalendar.set(Calendar.MONTH, selMonth-1);
        mCalendar.set(Calendar.DATE, selDay);
    }

    public void setOnCalendarChangeListener(OnMonthChangeListener change) {
        this.mCalendarChangeListener = change;
    }

    public void setOnDayClickedListener(OnDayClickedListener clicked) {
        this.mDayClickedListener = clicked;
    }

    /**
     * 设置有记录的日期，并刷新日历
     * @param logDates 有记录的日期集合
     */
    public void setLogDates(Set<String> logDates) {
        // Replaces the contents of the own set instead of keeping the caller's set; a null
        // argument throws from addAll. Unlike setVaccineDates, it redraws even before the first
        // focus.
        mLogDates.clear();
        mLogDates.addAll(logDates);
        updCalendarDatys();
    }

    /**
     * X position of the last ACTION_DOWN that passed through this view, compared when the finger
     * lifts.
     */
    private float x;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX(0);
        }
        if ((ev.getAction() == MotionEvent.ACTION_UP)
                || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            float floatX = ev.getX(0);
            // A move of 40 pixels or more counts as a swipe. For example, down at 100 and up at
            // 150 moves right and shows the previous month, while up at 50 moves left and shows
            // the next month. ACTION_CANCEL is treated the same as a lift.
            if ((Math.abs(floatX - x) >= 40)) {
                if (floatX > x) {
                    changeMonth(-1);
                } else {
                    changeMonth(1);
                }
                return true;
            }
        }
        // A swipe is intercepted so the cell under it does not also take a click; other touches
        // get the default result and still reach the day cells.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置疫苗日期，初始化完成后刷新日历
     * @param vaccineDates 有疫苗信息的日期集合
     */
    public void setVaccineDates(Set<String> vaccineDates) {
        // Before the first focus the dates are only stored; the initial updCalendarDatys in init
        // ran with an empty set, so they show on the next redraw.
        mVaccineDates.clear();
        mVaccineDates.addAll(vaccineDates);
        if (inited) {
            updCalendarDatys();
        }
    }

    /**
     * 首次获得焦点时按控件宽度计算行高
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once and makes the rows square with the columns. For example, a width of 720 px
        // with 20 px padding on each side gives 680 / 7 = 97 px per row.
        if (hasWindowFocus && !inited) {
            inited = true;
            row_height = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 7;
            for (int i = 0; i < DAY_ROWS; i++) {
                LinearLayout row = (LinearLayout) mMainView.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.getLayoutParams();
                lp.height = row_height;
                row.setLayoutParams(lp);
            }
        }
    }

    /**
     * 初始化内部视图
     */
    private void initAllView() {
        // 标题
        initHeaderView();
        initWeekView();
        // Child order is fixed: the header at 0, the week row at 1 and this grid at 2.
        // updCalendarDatys and onWindowFocusChanged treat this grid's children 0 to 5 as rows.
        mMainView = createLayout(LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(mMainView, this.getChildCount());

        // 日期
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1f);
        // Margins are raw pixels, not dp, and this one params object is shared by all 42 cells.
        itemParams.setMargins(4,4,4,4);
        for (int i = 1; i <= DAY_ROWS; i++) {
            LinearLayout row = createLayout(LinearLayout.HORIZONTAL, LayoutParams.MATCH_PARENT,
                    this.row_height);
            mMainView.addView(row, mMainView.getChildCount());
            for (int j = 1; j <= 7; j++) {
                row.addView(getDayItem(), itemParams);
            }
        }
    }

    /**
     * 将表头加入作为行加入视图
     */
    private void initHeaderView() {
        LinearLayout header = createLayout(LinearLayout.HORIZONTAL, LayoutParams.MATCH_PARENT,
                header_height);
        // The ids given to the two buttons are what onClick switches on to tell previous from
        // next.
        header.addView(createLandRBtn(R.drawable.ic_cldr_pre_small, R.id.calendar_pre_btn), 0);
        mTitleView = new TextView(mContext);
        mTitleView.setLayoutParams(tvWeekParams);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(TITLE_COLOR);
        mTitleView.setTextSize(title_size);
        header.addView(mTitleView, 1);
        header.addView(createLandRBtn(R.drawable.ic_cldr_next_small, R.id.calendar_next_btn), 2);
        this.addView(header, getChildCount());
    }

    /**
     * 左右切换按钮
     * @param resID
     * @param Id
     * @return ImageView
     */
    private ImageView createLandRBtn(int resID, int Id) {
        // The button is a square two thirds of the header height, divided first: a 120 px header
        // gives 120 / 3 * 2 = 80, and a 100 px header gives 66.
        LinearLayout.LayoutParams imgBtnLay = new LinearLayout.LayoutParams(this.header_height / 3 * 2,
                this.header_height / 3 * 2);
        ImageView imgBtn = new ImageView(mContext);
        imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgBtn.setImageResource(resID);
        imgBtn.setLayoutParams(imgBtnLay);
        imgBtn.setId(Id);
        imgBtn.setOnClickListener(this);
        return imgBtn;
    }

    /**
     * 更新标题
     */
    private void updTitle() {
        // The format string receives the year and the 1-based month.
        mTitleView.setText(mContext.getString(R.string.calendar_title, showed_year, showed_month));
    }

    /**
     * 将星期加入作为行加入视图
     */
    private void initWeekView() {
        // Labels are added in array order, so for the columns to line up the array must start on
        // Monday, the same as firstDayOfWeek.
        String[] weeks = mContext.getResources().getStringArray(R.array.week_name);
        LinearLayout weekLl = createLayout(LinearLayout.HORIZONTAL, LayoutParams.MATCH_PARENT,
                week_height);
        for (String week : weeks) {
            weekLl.addView(getWeekItem(week), tvWeekParams);
        }
        this.addView(weekLl, getChildCount());
    }

    /**
     * 创建每一个星期控件
     *
     * @param week
     * @return TextView
     */
    private TextView getWeekItem(String week) {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText(week);
        tv.setTextColor(WEEK_COLOR);
        tv.setTextSize(week_size);
        return tv;
    }

    /**
     * 创建每一个天控件
     */
    private WinCalendarDayView getDayItem() {
        WinCalendarDayView tv = new WinCalendarDayView(mContext);
        // Every cell shares this listener with the two buttons; onClick tells them apart by id and
        // type.
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * 更新日历的天<br>
     * 每当年月变化，重新获取查询条件，更新日历表示
     */
    private void updCalendarDatys() {
        // Advances one day per cell from the start date to the computed end date. For example, a
        // 31-day month whose 1st is a Sunday needs 6 leading days, 37 cells, and ends after
        // padding on the last cell of row 6. A 28-day month starting on a Monday fills only 4
        // rows.
        Calendar sc = getStartCalendar();
        Calendar ec = getEndCalendar();
        int eYear = ec.get(Calendar.YEAR);
        int eMonth = ec.get(Calendar.MONTH) + 1;
        int eDay = ec.get(Calendar.DATE);
        boolean isBreak = false;
        boolean selectedIn = false;
        for (int i = 0; i < DAY_ROWS; i++) {
            LinearLayout row = (LinearLayout) mMainView.getChildAt(i);
            // Rows hidden for a shorter previous month are made visible again before they are
            // refilled.
            row.setVisibility(View.VISIBLE);
            for (int j = 0; j < 7; j++) {
                WinCalendarDayView tv = (WinCalendarDayView) row.getChildAt(j);
                int year = sc.get(Calendar.YEAR);
                int month = sc.get(Calendar.MONTH) + 1;
                int day = sc.get(Calendar.DATE);
                tv.setDate(year, month, day);
                tv.setFlag(getDayFlags(tv, year, month, day, sc.get(Calendar.DAY_OF_WEEK)));
                if (year == sel_year && month == sel_month && day == sel_day) {
                    selectedIn = true;
                }

                // The walk stops on the cell holding the end date; cells after it keep their old
                // content.
                if (year == eYear && month == eMonth && day == eDay) {
                    isBreak = true;
                    break;
                }
                sc.add(Calendar.DATE, 1);
            }
            if (isBreak) {
                // 隐藏结束日期之后剩余的行
                for (int j = i; j < DAY_ROWS - 1; j++) {
                    mMainView.getChildAt(j + 1).setVisibility(View.GONE);
                }
                break;
            }

        }
        // 之前选中的日期已经不在当前日历中，进行重置
        if (!selectedIn) {
            // Clears a selection that is not on the grid, so getSelectedDay returns null. Flags
            // set in this pass are not changed.
            sel_day = 0;
            sel_month = 0;
            sel_year = 0;
        }
    }

    /**
     * 获取某一天的标志信息，一天可能同时有多个标志
     * @param tv
     * @param year
     * @param month
     * @param day
     * @param week 星期（Calendar.DAY_OF_WEEK）
     * @return 标志数组
     */
    public DayFlag[] getDayFlags(WinCalendarDayView tv, int year, int month, int day,
            int week) {
        // Collects every matching flag in a fixed order, so one day can be LOG, TODAY and WEEKEND
        // at once. A cell whose year and month are later than the shown ones gets NEXTMONTH, an
        // earlier one gets PREMONTH, and a day in the shown month gets neither.
        String date = getDateStr(year, month, day);
        List<DayFlag> flags = new ArrayList<DayFlag>();
        if (mLogDates.contains(date)) {
            flags.add(DayFlag.LOG);
        }
        if (mVaccineDates.contains(date)) {
            flags.add(DayFlag.VACCINE);
        }
        // 当前日期
        if (year == curr_year && month == curr_month && day == curr_day) {
            flags.add(DayFlag.TODAY);
        }
        // 已经被选中的日期
        if (year == sel_year && month == sel_month && day == sel_day) {
            flags.add(DayFlag.SELECTED);
        }
        // 周末
        if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
            flags.add(DayFlag.WEEKEND);
        }
        // 非当月日期
        if (year > showed_year || (year == showed_year && month > showed_month)) {
            flags.add(DayFlag.NEXTMONTH);
        } else if (year < showed_year || (year == showed_year && month < showed_month)){
            flags.add(DayFlag.PREMONTH);
        }
        return flags.toArray(new DayFlag[flags.size()]);
    }

    /**
     * 获取当前显示月份日历的起始日期（1日所在周的第一天）
     */
    private Calendar getStartCalendar() {
        Calendar sCalendar = (Calendar) mCalendar.clone();
        // clear() drops the time fields, so the start is midnight of the computed day.
        sCalendar.clear();
        sCalendar.set(Calendar.YEAR, showed_year);
        sCalendar.set(Calendar.MONTH, showed_month - 1);
        sCalendar.set(Calendar.DATE, 1);
        sCalendar.setFirstDayOfWeek(firstDayOfWeek);
        // The offset back to Monday is DAY_OF_WEEK minus MONDAY (2). A 1st on Wednesday (4) steps
        // back 2 days. A 1st on Sunday (1) gives -1, which is replaced by 6 to step back to the
        // previous Monday.
        int iDay = sCalendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
        if (iDay < 0) {
            iDay = 6;
        }
        sCalendar.add(Calendar.DATE, -iDay);
        mStartDate = DateUtils.getyyyyMMdd(sCalendar.getTimeInMillis());
        return sCalendar;
    }

    /**
     * 获取当前显示月份日历的结束日期（月末所在周的最后一天）
     */
    private Calendar getEndCalendar() {
        // Clones mCalendar rather than reading showed_*, so the result depends on mCalendar being
        // in the shown month. It moves to the last day of the month and then forward to Sunday,
        // the end of a Monday-first week: a last day on Thursday gets +3.
        Calendar eCalendar = (Calendar) mCalendar.clone();
        int days = eCalendar.getActualMaximum(Calendar.DATE);
        eCalendar.set(Calendar.DATE, days);
        eCalendar.setFirstDayOfWeek(firstDayOfWeek);
        int iDay = eCalendar.get(Calendar.DAY_OF_WEEK);
        int needAdd = 0;
        switch (iDay) {
        case Calendar.MONDAY:
            needAdd = 6;
            break;
        case Calendar.TUESDAY:
            needAdd = 5;
            break;
        case Calendar.WEDNESDAY:
            needAdd = 4;
            break;
        case Calendar.THURSDAY:
            needAdd = 3;
            break;
        case Calendar.FRIDAY:
            needAdd = 2;
            break;
        case Calendar.SATURDAY:
            needAdd = 1;
            break;
        case Calendar.SUNDAY:
            needAdd = 0;
            break;
        default:
            break;
        }
        eCalendar.add(Calendar.DATE, needAdd);
        mEndDate = DateUtils.getyyyyMMdd(eCalendar.getTimeInMillis());
        return eCalendar;
    }

    /**
     * 创建每一个线性布局
     *
     * @return LinearLayout
     */
    private LinearLayout createLayout(int iOrientation, int iWidth, int iHeight) {
        LinearLayout lay = new LinearLayout(mContext);
        // LayoutParams here resolves to LinearLayout.LayoutParams inherited from the superclass.
        lay.setLayoutParams(new LayoutParams(iWidth, iHeight));
        lay.setOrientation(iOrientation);
        lay.setGravity(Gravity.CENTER_VERTICAL);
        return lay;
    }

    /**
     * Holds the value from the latest updCalendarDatys; init already runs that, so it is set once
     * the view is constructed.
     */
    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    /**
     * 改变月份的处理<br>
     * 内部显示的日期的改变以及通知其他关联对象
     * @param plus
     */
    private void changeMonth(int plus) {
        // Calendar.add rolls the year, so December +1 becomes January of the next year; showed_*
        // are read back from it. The listener is called after the redraw so that mStartDate and
        // mEndDate already belong to the new month.
        mCalendar.add(Calendar.MONTH, plus);
        showed_month = mCalendar.get(Calendar.MONTH) + 1;
        showed_year = mCalendar.get(Calendar.YEAR);
        updTitle();
        updCalendarDatys();
        // 通知月份变更
        if (mCalendarChangeListener != null) {
            mCalendarChangeListener.onMonthChanged(mStartDate, mEndDate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.calendar_pre_btn:
            changeMonth(-1);
            break;
        case R.id.calendar_next_btn:
            changeMonth(1);
            break;
        default:
            if (v instanceof WinCalendarDayView) {
                WinCalendarDayView dayView = (WinCalendarDayView) v;
                // The date string is read from the cell before any month change refills the cells.
                String day = dayView.getDateStr();
                sel_year = dayView.getYear();
                sel_month = dayView.getMonth();
                sel_day = dayView.getDay();
                // A tap on a greyed day from a neighbouring month moves one month toward it. Since
                // the grid only shows adjacent weeks, one step reaches that month, and the
                // selection survives because the new grid contains it. A tap inside the shown
                // month only redraws to move the SELECTED flag.
                if (sel_year == showed_year) { // 年份相同
                    if (sel_month < showed_month) {
                        changeMonth(-1);
                    } else if (sel_month > showed_month) {
                        changeMonth(1);
                    } else {
                        updCalendarDatys();
                    }
                } else if (sel_year < showed_year) { // 年前推
                    changeMonth(-1);
                } else { // 年后推
                    changeMonth(1);
                }
                // Fires after the redraw, with the string captured from the tapped cell.
                if (mDayClickedListener != null) {
                    mDayClickedListener.onDayClicked(day);
                }
            }
            break;
        }
    }

    /**
     * Receives the first and last dates of the grid, including the padding days from neighbouring
     * months.
     */
    public interface OnMonthChangeListener {

        public void onMonthChanged(String startDate, String endDate);
    }

    public interface OnDayClickedListener {

        public void onDayClicked(String date);
    }

    private String getDateStr(int year, int month, int day) {
        // Pads the month and day to two digits but not the year: month 3 and day 5 become
        // "-03-05".
        return new StringBuilder().append(year)
        .append("-").append(month >= 10 ? month : ("0" + month))
        .append("-").append(day >= 10 ? day : ("0" + day)).toString();
    }

    public String getSelectedDay() {
        // Returns null when any part is 0, that is, when nothing was tapped or the selection has
        // left the grid.
        if (sel_year > 0 && sel_month > 0 && sel_day > 0) {
            return getDateStr(sel_year, sel_month, sel_day);
        } else {
            return null;
        }
    }
}
