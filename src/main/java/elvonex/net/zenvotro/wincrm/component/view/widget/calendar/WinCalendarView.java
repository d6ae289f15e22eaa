/*
 * A month calendar that the user pages by swiping sideways or with previous/next buttons. Three
 * month pages (previous, shown, next) sit side by side in mMainLayout, and a left margin of minus
 * one width shows the middle page. Touches on the strip or on a day cell go to a GestureDetector:
 * onScroll drags the margin through move, and finger-up in touch either completes the page change
 * or snaps back. MoveTask animates the rest in 7-pixel ticks. When the margin reaches either outer
 * page, move makes that page the centre, drops the far page, builds a new neighbour, updates the
 * title and notifies the month listener.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;

public class WinCalendarView extends LinearLayout implements View.OnClickListener,
        GestureDetector.OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Pixels the margin shifts per animation tick; the sign picks the direction, and a negative
     * value slides toward the previous month.
     */
    private final static int SCROLL_STEP = 7;
    private OnMonthChangeListener mCalendarChangeListener;
    private OnDayClickedListener mDayClickedListener;
    private Ymd mSelectedYmd;
    private GestureDetector mGestureDetector;
    private LinearLayout mMainLayout;
    private TextView mTitleView;
    private View mPreMonthV;
    private View mNextMonthV;
    private int mWidth;
    /**
     * Dates handed to each month page built here, so neighbour pages pick up the latest marks when
     * they are rebuilt.
     */
    private Set<String> mLogDates;
    private Set<String> mVaccineDates;
    private Calendar mCalendar;
    /**
     * Day cell under the current touch, set by dayToucheListener and cleared by the strip's own
     * touch listener; onSingleTapUp acts only when it is set.
     */
    private WinCalendarDayView mDayView;
    private Context mContext;
    /**
     * Shared by move and touch so a margin change and the snap decision read and write the layout
     * params one at a time.
     */
    private Object mMoveLock = new Object();

    /**
     * True once onScroll has seen a drag since the last onDown; touch only animates a snap on
     * finger-up when it is set.
     */
    private boolean mIsScrolling = false;

    /**
     * Optional parent that is told to stop intercepting, so horizontal drags are not taken as
     * vertical scrolls.
     */
    private ScrollView mScrollView;

    /**
     * Month is 1-based here, because Calendar.MONTH counts from 0 and init adds 1.
     */
    private Ymd mToday;

    public WinCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WinCalendarView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public void onGlobalLayout() {
        // The width is only known after layout, and pages built in init were sized with a width of
        // 0. Removing the listener makes this correction run once.
        mWidth = getWidth();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int count = mMainLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            WinCalendarMainView v = (WinCalendarMainView) mMainLayout
                    .getChildAt(i);
            v.resetWidth(mWidth);
        }

        // show the middle of the three month pages
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout
                .getLayoutParams();
        lp.leftMargin = -mWidth;
        mMainLayout.setLayoutParams(lp);
    }

    private void addLeftView() {
        // Child index 0 always holds the month before mCalendar, index 1 the shown month and index
        // 2 the month after. Other methods read getChildAt(1) as the visible page.
        Calendar c = WinDateUtil.cloneCalendar(mCalendar);
        c.add(Calendar.MONTH, -1);
        WinCalendarMainView view = new WinCalendarMainView(mContext, c, mToday,
                this.dayToucheListener);
        view.setLogDates(mLogDates);
        view.setVaccineDates(mVaccineDates);
        view.resetWidth(mWidth);
        // Re-applies the tapped date so a selection stays marked on a page rebuilt after paging.
        if (mSelectedYmd != null) {
            view.setSelectedDay(mSelectedYmd);
        }
        mMainLayout.addView(view, 0);
    }

    private void addCenterView() {
        Calendar c = WinDateUtil.cloneCalendar(mCalendar);
        WinCalendarMainView view = new WinCalendarMainView(mContext, c, mToday,
                this.dayToucheListener);
        view.setLogDates(mLogDates);
        view.setVaccineDates(mVaccineDates);
        view.resetWidth(mWidth);
        mMainLayout.addView(view, 1);
    }

    private void addRightView() {
        Calendar c = WinDateUtil.cloneCalendar(mCalendar);
        c.add(Calendar.MONTH, 1);
        WinCalendarMainView view = new WinCalendarMainView(mContext, c, mToday,
                this.dayToucheListener);
        view.setLogDates(mLogDates);
        view.setVaccineDates(mVaccineDates);
        view.resetWidth(mWidth);
        if (mSelectedYmd != null) {
            view.setSelectedDay(mSelectedYmd);
        }
        mMainLayout.addView(view, 2);
    }

    private void init() {
        // Inflation must come first, since every findViewById below reads the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_cldr_layout,
                this);
        mGestureDetector = new GestureDetector(getContext(), this);
        mGestureDetector.setIsLongpressEnabled(false);

        mLogDates = new HashSet<String>(30);
        mVaccineDates = new HashSet<String>(5);
        mMainLayout = (LinearLayout) findViewById(R.id.win_calendar_main);
        mMainLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the strip itself is not on a day cell, so a later tap-up
                // here selects nothing.
                mDayView = null;
                touch(event);
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mTitleView = (TextView) findViewById(R.id.win_calendar_title);

        mPreMonthV = findViewById(R.id.win_calendar_pre_month);
        mPreMonthV.setOnClickListener(this);
        mNextMonthV = findViewById(R.id.win_calendar_next_month);
        mNextMonthV.setOnClickListener(this);

        getViewTreeObserver().addOnGlobalLayoutListener(this);

        mCalendar = Calendar.getInstance(Locale.getDefault());
        mToday = new Ymd();
        mToday.year = mCalendar.get(Calendar.YEAR);
        mToday.month = mCalendar.get(Calendar.MONTH) + 1;
        mToday.day = mCalendar.get(Calendar.DAY_OF_MONTH);

        updTitle();

        // Built left, centre, right so the insert indices 0, 1 and 2 line up. mWidth is still 0 at
        // this point, and onGlobalLayout resizes the pages.
        addLeftView();
        addCenterView();
        addRightView();
    }

    /**
     * Only the visible page is refreshed at once; the side pages receive the sets when addLeftView
     * or addRightView next builds them.
     */
    public void setLogDates(Collection<String> logDates) {
        mLogDates.clear();
        mLogDates.addAll(logDates);
        ((WinCalendarMainView) mMainLayout.getChildAt(1))
                .setLogDates(mLogDates);
    }

    public void addLogDate(String logDate) {
        // The check reads mLogDates, but the date goes only to the visible page.
        if (!mLogDates.contains(logDate)) {
            ((WinCalendarMainView) mMainLayout.getChildAt(1))
                    .addLogDate(logDate);
        }
    }

    public void setVaccineDates(Collection<String> vaccineDates) {
        mVaccineDates.clear();
        mVaccineDates.addAll(vaccineDates);
        ((WinCalendarMainView) mMainLayout.getChildAt(1))
                .setVaccineDates(mVaccineDates);
    }

    private void updTitle() {
        String txt;
        // Calendar.MONTH is zero-based, so month index 0 is shown as 1. The English form is
        // year/month; the other form puts the year and month characters after the numbers.
        if (WinCRMApp.isLocale_en()) {
            txt = mCalendar.get(Calendar.YEAR) + "/"
                    + (mCalendar.get(Calendar.MONTH) + 1);
        } else {
            txt = mCalendar.get(Calendar.YEAR) + "年"
                    + (mCalendar.get(Calendar.MONTH) + 1) + "月";
        }
        mTitleView.setText(txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.win_calendar_pre_month:
                // A full width at 7 pixels per tick slides the left page into view. With a width
                // of 1080 that is 155 ticks, and move clamps the final margin at 0.
                new MoveTask().execute(mWidth, -SCROLL_STEP);
                break;

            case R.id.win_calendar_next_month:
                new MoveTask().execute(mWidth, SCROLL_STEP);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Clears the drag flag and the pixel remainder, so a plain tap is not handled as the end
        // of a drag.
        mIsScrolling = false;
        x = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mDayView != null) {
            // All three pages receive the same Ymd object, so the selection shows on whichever
            // page ends up in the centre.
            for (int i = 0; i < 3; i++) {
                WinCalendarMainView v = (WinCalendarMainView) mMainLayout
                        .getChildAt(i);

                if (mSelectedYmd == null) {
                    mSelectedYmd = new Ymd();
                }
                mSelectedYmd.year = mDayView.getYear();
                mSelectedYmd.month = mDayView.getMonth();
                mSelectedYmd.day = mDayView.getDay();
                v.setSelectedDay(mSelectedYmd);
            }

            // Tapping a greyed day of an adjacent month also pages toward that month.
            if (mDayView.isPreMonthDay()) {
                new MoveTask().execute(mWidth, -SCROLL_STEP);
            } else if (mDayView.isNextMonthDay()) {
                new MoveTask().execute(mWidth, SCROLL_STEP);
            }
            // The listener has to be set before any day is tapped.
            mDayClickedListener.onDayClicked(mDayView.getDateStr());
            mDayView = null;
        }
        return false;
    }

    float x = 0;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        mIsScrolling = true;
        // Keeps the sub-pixel remainder since onDown, which resets it.
        x += distanceX;
        move((int) x);
        x -= (int) x;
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

    private void move(int move) {
        synchronized (mMoveLock) {
            // A positive move reduces the margin toward -2 × width, the right page. With a width
            // of 1080, margin -1080 and move 30 give -1110, and any overshoot is clamped to -2160.
            if (move > 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
                int margin = lp.leftMargin - move;
                if (Math.abs(margin) >= mWidth * 2) {
                    margin = -mWidth * 2;
                }
                lp.leftMargin = margin;
                mMainLayout.setLayoutParams(lp);

                // reached the right page: it becomes the center, a new right page is appended
                if (margin == -mWidth * 2) {
                    WinCalendarMainView view = (WinCalendarMainView) mMainLayout
                            .getChildAt(2);
                    Calendar c = view.getCalendar();
                    // The day is set to 1 before year and month, so a day such as 31 cannot spill
                    // into the following month when a shorter month is set.
                    mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    mCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    updTitle();
                    // After the first page is removed, the old centre and right pages become
                    // indices 0 and 1, and addRightView builds the month after the new mCalendar
                    // at index 2.
                    mMainLayout.removeViewAt(0);
                    addRightView();
                    // Resetting to minus one width shows the new centre page. The listener then
                    // gets the range of that page.
                    lp.leftMargin = -mWidth;
                    mMainLayout.setLayoutParams(lp);
                    mCalendarChangeListener.onMonthChanged(view.getStartDate(),
                            view.getEndDate());
                }
            } else if (move < 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
                int margin = lp.leftMargin - move;
                // A negative move raises the margin toward 0, the left page, and anything past 0
                // is clamped.
                if (margin > 0) {
                    margin = 0;
                }
                lp.leftMargin = margin;
                mMainLayout.setLayoutParams(lp);

                // reached the left page: it becomes the center, a new left page is prepended
                if (margin == 0) {
                    WinCalendarMainView view = (WinCalendarMainView) mMainLayout
                            .getChildAt(0);
                    Calendar c = view.getCalendar();
                    mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    mCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    updTitle();
                    // The mirror of the forward case: dropping index 2 and prepending with
                    // addLeftView restores the left, centre, right order.
                    mMainLayout.removeViewAt(2);
                    addLeftView();
                    lp.leftMargin = -mWidth;
                    mMainLayout.setLayoutParams(lp);
                    mCalendarChangeListener.onMonthChanged(view.getStartDate(),
                            view.getEndDate());
                }
            }
        }
    }

    private void touch(MotionEvent event) {
        if (mScrollView != null) {
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mIsScrolling) {
            synchronized (mMoveLock) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
                // Distance from the resting position of minus one width. For example, with width
                // 900 and margin -1250 it is 350, which is at least 300, so the remaining 550 is
                // animated with +7 toward the right page.
                int scrollLen = Math.abs(Math.abs(lp.leftMargin) - mWidth);
                int step;
                // past a third of the width: finish the page change, otherwise snap back
                if (scrollLen >= mWidth / 3) {
                    scrollLen = mWidth - scrollLen;
                    step = lp.leftMargin > -mWidth ? -SCROLL_STEP : SCROLL_STEP;
                } else {
                    // Below a third, the sign points back toward minus one width. For example,
                    // margin -1000 gets -7, which raises it toward -900.
                    step = lp.leftMargin < -mWidth ? -SCROLL_STEP : SCROLL_STEP;
                }

                new MoveTask().execute(scrollLen, step);
            }
        }
    }

    public String getStartDate() {
        return ((WinCalendarMainView) mMainLayout.getChildAt(1)).getStartDate();
    }

    public String getEndDate() {
        return ((WinCalendarMainView) mMainLayout.getChildAt(1)).getEndDate();
    }

    public String getMonthStartDate() {
        Calendar c = WinDateUtil
                .cloneCalendar(((WinCalendarMainView) mMainLayout.getChildAt(1))
                        .getCalendar());
        c.set(Calendar.DATE, 1);
        // Day 1 of the visible page's month, formatted as yyyyMMdd by DateUtils.
        return DateUtils.getyyyyMMdd(c.getTimeInMillis());
    }

    public String getMonthEndDate() {
        Calendar c = WinDateUtil
                .cloneCalendar(((WinCalendarMainView) mMainLayout.getChildAt(1))
                        .getCalendar());
        // getActualMaximum gives the length of that month, for example 28 or 29 for February, so
        // the last day is exact.
        int days = c.getActualMaximum(Calendar.DATE);
        c.set(Calendar.DATE, days);
        return DateUtils.getyyyyMMdd(c.getTimeInMillis());
    }

    public String getSelectedDay() {
        return ((WinCalendarMainView) mMainLayout.getChildAt(1))
                .getSelectedDay();
    }

    public void setOnCalendarChangeListener(OnMonthChangeListener l) {
        mCalendarChangeListener = l;
    }

    public void setOnDayClickedListener(OnDayClickedListener l) {
        mDayClickedListener = l;
    }

    /**
     * 月份变化监听
     */
    public interface OnMonthChangeListener {

        /**
         * 当前显示的开始日期、结束日期
         *
         * @param strSDate 开始日期
         * @param strEdate 结束日期
         */
        void onMonthChanged(String strSDate, String strEdate);
    }

    /**
     * 日期点击监听
     */
    public interface OnDayClickedListener {
        /**
         * Receives getDateStr of the tapped day cell.
         */
        void onDayClicked(String strDate);
    }

    /**
     * Records the touched day cell before the same handling the strip uses, so onSingleTapUp knows
     * which date was tapped.
     */
    private WinCalendarMainView.WinCalendarDayTouchListener dayToucheListener = new WinCalendarMainView.WinCalendarDayTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDayView = (WinCalendarDayView) v;
            touch(event);
            return mGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Filled from the tapped day cell and shared by all three pages as the selection.
     */
    public class Ymd {
        public int year;
        public int month;
        public int day;
    }

    private class MoveTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {

            try {
                int scrollLen = params[0];
                int step = Math.abs(params[1]);
                int times;
                // Tick count is scrollLen divided by |step|, rounded up. For example, 350/7 gives
                // 50 ticks and 550/7 gives 79.
                if (scrollLen % step == 0) {
                    times = scrollLen / step;
                } else {
                    times = scrollLen / step + 1;
                }

                for (int i = 0; i < times; i++) {
                    // The signed step is published rather than the absolute value, so move still
                    // knows the direction.
                    publishProgress(params[1]);
                    Thread.sleep(1);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // onProgressUpdate runs on the UI thread, so move can change the layout here;
            // doInBackground only paces the ticks.
            move(values[0]);
            super.onProgressUpdate(values);
        }

    }
}
