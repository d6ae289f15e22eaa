package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.zenvotro.winbase.Singletons;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity.CourseWareContentActivity;
import elvonex.net.zenvotro.wincrm.component.view.widget.HorizontalListView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

/**
 * The content pages under the news tab, opened as NaviEngine opens a tree node (its FC's activity
 * from configuration_fcfv.xml with the node's bundledata): the topics list with its flipper header,
 * whose tap opens the shown child, the FC_4220 list with its banner header, the FC_4260 horizontal
 * list and the FC_4280 groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    public static Intent intent(String fc, String fv, String treecode) throws Exception {
        Bundle data = new Bundle();
        data.putString("fccode", fc);
        data.putString("fvcode", fv);
        data.putString("treecode", treecode);
        data.putInt("action", 1);
        return new Intent(CalendarEnv.app, Class.forName(FcFvXMLManager.getInstance(CalendarEnv.app).getOneFC(fc)))
                .putExtra("bundledata", data);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void flipperHeaderOpensTheShownChildWithItsBannerHeader() throws Exception {
        FC_4230_ContentMgrActivity topics = open(intent("FC_4230", "FV_5000", "elvonex_news_topics"));
        final ViewFlipper flipper = topics.findViewById(R.id.vp);
        CalendarEnv.waitFor(() -> flipper.getChildCount() == 5);
        assertEquals(5, ((LinearLayout) topics.findViewById(R.id.gallery_point_linear)).getChildCount());
        long t = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(FC_4220_ContentMgrActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("bundledata");
        assertEquals("elvonex_news_knowledge", data.getString("treecode"));
        assertEquals("0", data.getString("extra_params"));

        FC_4220_ContentMgrActivity knowledge = open(next);
        LinearLayout top = knowledge.findViewById(R.id.top_layout);
        assertEquals(1, top.getChildCount());
        assertNotNull(top.findViewById(R.id.fs_upper_pic));
        // no file of the filter downloaded yet
        CalendarEnv.waitFor(() -> knowledge.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void horizontalListAndVaccineGroupsFollowTheTree() throws Exception {
        FC_4260_ContentMgrActivity albums = open(intent("FC_4260", "FV_1000", "elvonex_news_albums"));
        LinearLayout top = albums.findViewById(R.id.top_layout);
        assertNotNull(top.findViewById(R.id.fc_4260_fv_1000_upper_pic));

        // opened from the topics flipper, which passes the page index
        Intent intent = intent("FC_4280", null, "elvonex_news_vaccine");
        intent.getBundleExtra("bundledata").putString("extra_params", "1");
        FC_4280_ContentMgrActivity vaccine = open(intent);
        final ExpandableListView groups = vaccine.findViewById(R.id.listview);
        CalendarEnv.waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(groups.getExpandableListAdapter().getGroupView(1, false, null, groups) != null);
    }

    /** The encrypted courseware, decrypted as it was downloaded, is decrypted again when opened
     *  from the album list, which then shows its pages. */
    @Test
    public void encryptedCoursewareOpensFromTheAlbumList() throws Exception {
        // the managers would still hold an earlier test's application
        Singletons.clear(CryptoFileManager.class, CourseWareFileManager.class);
        FC_4210_ContentMgrActivityTest.download("courseware", 2);
        FC_4260_ContentMgrActivity albums = open(intent("FC_4260", "FV_1000", "elvonex_news_albums"));
        final HorizontalListView list = albums.findViewById(R.id.list);
        CalendarEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        int i = ((IconTextBrand) list.getAdapter().getItem(0)).getPath().endsWith("lesson2.zpt") ? 0 : 1;
        // a tap on its cover, a cell as tall as the strip, goes to the list's item-click listener
        CalendarEnv.waitFor(() -> list.getChildCount() == 2);
        float x = list.getChildAt(i).getLeft() + list.getChildAt(i).getWidth() / 2f, y = list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // confirmed as a single tap once no second one can follow
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        CalendarEnv.waitFor(() -> shadowOf(albums).peekNextStartedActivity() != null);
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(CourseWareContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lesson2", next.getStringExtra("cachekey"));
    }
}
