package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.calendar.WinCalendarDayView;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.db.CalendarDbOperation;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarSharedPre;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

/**
 * The diary page of the calendar tab: the month's vaccines from 383, one page per load (the stored
 * page only moves on after a page with items), and the timeline of logs whose rows open the log and
 * whose long-press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthDailyActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    private static int items() {
        return CalendarDbOperation.getInstance().getCalendarItems(null, null).size();
    }

    /** The calendar's drawer lists the month's vaccines in rows; a tap on a day with growth logs lists
     *  the day's logs there instead. */
    @Test
    public void drawerListsTheMonthsVaccinesThenATappedDaysLogs() throws Exception {
        UserManager users = UserManager.getUserManager(CalendarEnv.app);
        GrowthLog log = new GrowthLog();
        log.setContent("Smiled");
        log.setRecordTime(CalendarEnv.date(0));
        assertTrue(GrowthLogLogic.getInstance().saveOrUpdGrowthLog(log, users.getUserInfo(),
                users.getUserChild().getChilds().get(0)));
        final View page = ((ViewGroup) CalendarEnv.openTab("宝宝日历").findViewById(R.id.calendar_vs_1)).getChildAt(0);
        CalendarEnv.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return CalendarEnv.findText(page, "乙肝疫苗（第二针）") != null;
        });
        View today = day(page.findViewById(R.id.win_calendar_main), CalendarEnv.date(0));
        long t = SystemClock.uptimeMillis();
        today.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        today.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1, 1, 0));
        CalendarEnv.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return CalendarEnv.findText(page, "Smiled") != null;
        });
    }

    /** The day cell of this date (yyyy-MM-dd) in the month shown. */
    private static View day(View v, String date) {
        if (v instanceof WinCalendarDayView && date.equals(((WinCalendarDayView) v).getDateStr())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = day(((ViewGroup) v).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void vaccinesArePagedAndLogsOpenAndDelete() throws Exception {
        UserManager users = UserManager.getUserManager(CalendarEnv.app);
        GrowthLog log = new GrowthLog();
        log.setContent("Smiled");
        log.setRecordTime(CalendarEnv.date(-2));
        assertTrue(GrowthLogLogic.getInstance().saveOrUpdGrowthLog(log, users.getUserInfo(),
                users.getUserChild().getChilds().get(0)));

        MainTabActivity host = CalendarEnv.openTab("宝宝日历");
        final View page = ((ViewGroup) host.findViewById(R.id.calendar_vs_1)).getChildAt(0);
        // page 1 of the vaccines (4 of 5); this month's are listed in the drawer
        CalendarEnv.waitFor(() -> CalendarSharedPre.getLoadedVaccinationPage() == 1 && items() == 4);
        // the drawer's view is replaced when the month's items are read back, so the list is looked up each time
        CalendarEnv.waitFor(() -> {
            ListView list = page.findViewById(R.id.calendar_vaccine_tips_listview);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView vaccines = page.findViewById(R.id.calendar_vaccine_tips_listview);
        assertEquals("乙肝疫苗（第二针）", ((CalendarItem) vaccines.getAdapter().getItem(0)).getTitle());
        // the next load asks page 2, the one after an empty page 3 that leaves the stored page at 2
        CalendarLogic.getInstance().loadCalendarItemFromServer(users.getUserInfo(), host, "4accine");
        CalendarEnv.waitFor(() -> CalendarSharedPre.getLoadedVaccinationPage() == 2 && items() == 5);
        CalendarLogic.getInstance().loadCalendarItemFromServer(users.getUserInfo(), host, "4accine");
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            CalendarEnv.waitFor(() -> true);
        }
        assertEquals(2, CalendarSharedPre.getLoadedVaccinationPage());
        assertEquals(5, items());

        // the timeline: a tap opens the log, a long-press deletes it after asking
        page.findViewById(R.id.growth_daily_switch_btn).performClick();
        ListView events = page.findViewById(R.id.calendar_event_lv);
        assertEquals(1, events.getAdapter().getCount());
        events.performItemClick(null, 0, 0);
        Intent open = shadowOf(CalendarEnv.app).getNextStartedActivity();
        GrowthLogActivity detail = Robolectric.buildActivity(GrowthLogActivity.class, open).setup().get();
        assertEquals("Smiled", ((TextView) detail.findViewById(R.id.growthlog_only_content)).getText().toString().trim());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.growthlog_only_content_ll).getVisibility());

        events.getOnItemLongClickListener().onItemLongClick(events, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.gdialog_btn_ok).performClick();
        assertEquals(0, events.getAdapter().getCount());
        assertTrue(GrowthLogLogic.getInstance().getGrowthLogs(CalendarEnv.CHILD_ID, CalendarEnv.date(-2)).isEmpty());
    }
}
