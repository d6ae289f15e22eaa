/*
 * Drives the calendar tab's growth tree page. A growth log with height and weight is stored for
 * the child, then the main screen is opened on the calendar tab. Touching the tree tab makes the
 * page embed, and the test waits for it. The switch button then flips the page between the tree
 * and the curve view, and the weight chart's next button pages its title.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

/**
 * The growth tree page of the calendar tab: the tree, then the weight and height curves behind the
 * switch, each paged between months 0-6 and 6-12.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthTreeActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void treeSwitchesToCurvesThatPageByHalfYear() throws Exception {
        // CalendarEnv.start cleared the UserManager singleton, so this instance reads back the
        // user and child that start stored.
        UserManager users = UserManager.getUserManager(CalendarEnv.app);
        // The log gives the curves a height and weight. It is dated 5 days ago, which lies inside
        // the child's 100 days.
        GrowthLog log = new GrowthLog();
        log.setRecordTime(CalendarEnv.date(-5));
        log.setHeight(60f);
        log.setWeight(6f);
        assertTrue(GrowthLogLogic.getInstance().saveOrUpdGrowthLog(log, users.getUserInfo(),
                users.getUserChild().getChilds().get(0)));

        MainTabActivity host = CalendarEnv.openTab("宝宝日历");
        View treeTab = host.findViewById(R.id.tab_growth_tree);
        // The tree tab is driven by a down and an up event that share the down time t, 50 ms
        // apart, rather than by performClick.
        long t = SystemClock.uptimeMillis();
        treeTab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        treeTab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tree page is an embedded activity's decor view. It lands in calendar_vs_2 only after
        // the switch, so the test waits until the container has its one child.
        final ViewGroup pages = host.findViewById(R.id.calendar_vs_2);
        CalendarEnv.waitFor(() -> pages.getChildCount() == 1);
        View page = pages.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.growth_view).getVisibility());

        // The first click on switchbtn hides the tree and shows the baby info with the curves.
        page.findViewById(R.id.switchbtn).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.growth_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.baby_info).getVisibility());
        TextView weightTitle = page.findViewById(R.id.growth_weight_chart_title);
        // The title is formatted with the child's name and the month range. It starts at 0 to 6,
        // and the next button moves it to 6 to 12.
        assertEquals(host.getString(R.string.calender_curve_weight_title, "Lily", 0, 6), weightTitle.getText().toString());
        page.findViewById(R.id.growth_weight_next_btn).performClick();
        assertEquals(host.getString(R.string.calender_curve_weight_title, "Lily", 6, 12), weightTitle.getText().toString());
        // A second switch click brings the tree back.
        page.findViewById(R.id.switchbtn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.growth_view).getVisibility());
    }
}
