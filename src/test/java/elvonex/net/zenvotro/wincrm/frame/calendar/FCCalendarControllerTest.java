package elvonex.net.zenvotro.wincrm.frame.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

/**
 * The calendar tab of the main screen (the tree's FC_B000 tab, FCCalendarController and its FV_1000
 * view from configuration_main.xml): the diary page, the tree page behind the switch, and the tips
 * window shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class FCCalendarControllerTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void calendarTabShowsTheDiaryThenTheTreeAndItsTipsOnce() throws Exception {
        MainTabActivity host = CalendarEnv.openTab("宝宝日历");
        final View view = host.findViewById(R.id.fv_calendar_tab_main).getRootView();
        final ViewGroup daily = (ViewGroup) view.findViewById(R.id.calendar_vs_1);
        final ViewGroup tree = (ViewGroup) view.findViewById(R.id.calendar_vs_2);
        // each page is the decor view of an embedded activity
        assertEquals(1, daily.getChildCount());
        assertNotNull(daily.getChildAt(0).findViewById(R.id.growth_daily_switch_btn));
        assertEquals(0, tree.getChildCount());
        assertTrue(view.findViewById(R.id.tab_growth_daily).isSelected());
        // the tips window, once per install
        PopupWindow tips = shadowOf(CalendarEnv.app).getLatestPopupWindow();
        assertTrue(tips != null && tips.isShowing());
        assertFalse(SharedPreferenceUtils.getBooleanValue(host, "FC_B000_FV_1000_ListView", true));

        // a tap on the switch slides it over and opens the growth tree page
        View treeTab = view.findViewById(R.id.tab_growth_tree);
        long t = SystemClock.uptimeMillis();
        treeTab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        treeTab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        CalendarEnv.waitFor(() -> tree.getChildCount() == 1 && tree.getVisibility() == View.VISIBLE);
        assertNotNull(tree.getChildAt(0).findViewById(R.id.growth_view));
        assertEquals(View.GONE, daily.getVisibility());
        assertTrue(treeTab.isSelected());
    }
}
