/*
 * Drives the courseware path through the UI. The helper of the content-manager tests downloads the
 * courseware category, and the test waits until both packages have been unpacked. It then opens
 * the albums list and taps lesson1's row, which starts CourseWareDirectoryActivity. In the
 * catalog, a tap on the second row starts the content screen, whose page counter shows the chosen
 * page.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.download.DownloadConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.ContentScreensTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4260_ContentMgrActivity;

/**
 * A courseware file of the albums list: lesson1 (a directory courseware) opens its catalog, whose
 * row opens the content screen at that page.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWareDirectoryActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
        // The crypto manager is a singleton, so clearing it stops decrypt state from an earlier
        // test from affecting this download.
        Singletons.clear(CryptoFileManager.class);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /**
     * Clicks every row whose IconTextBrand name matches, passing a null view, then waits for the
     * click to start an activity. getNextStartedActivity also removes that intent from the
     * activity's queue.
     */
    private static Intent tap(Activity from, AdapterView<?> list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((IconTextBrand) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // The click handler may start the next screen after asynchronous work, so the helper polls
        // instead of reading the queue at once.
        CalendarEnv.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static String page(Activity content) {
        // The first child of the dot container shows the counter as "current/total".
        return ((TextView) ((LinearLayout) content.findViewById(R.id.dotcontain)).getChildAt(0)).getText().toString();
    }

    @Test
    public void catalogAndPagesOpen() throws Exception {
        FC_4210_ContentMgrActivityTest.download("courseware", 2);
        // each package decrypted (the key of lesson2 from 390) and unpacked
        CalendarEnv.waitFor(() -> TestEnv.broadcasts(CalendarEnv.app, DownloadConstants.getUnzipPkgAction()).size() == 2);
        FC_4260_ContentMgrActivity albums = ContentScreensTest.open(ContentScreensTest.intent("FC_4260", "FV_1000", "elvonex_news_albums"));
        final AdapterView<?> list = albums.findViewById(R.id.list);
        // The list loads asynchronously, so the test waits until both courseware rows are present.
        CalendarEnv.waitFor(() -> list.getAdapter().getCount() == 2);

        Intent intent = tap(albums, list, "欢迎课程");
        assertEquals(CourseWareDirectoryActivity.class.getName(), intent.getComponent().getClassName());
        CourseWareDirectoryActivity catalog = Robolectric.buildActivity(CourseWareDirectoryActivity.class, intent).setup().get();
        ListView rows = catalog.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the second catalog entry. It is passed on as contentposition 1, and the content
        // screen counts pages from one, so its counter reads "2/2".
        rows.performItemClick(null, 1, 1);
        Intent second = shadowOf(catalog).getNextStartedActivity();
        assertEquals(1, second.getIntExtra("contentposition", -1));
        assertEquals("2/2", page(Robolectric.buildActivity(CourseWareContentActivity.class, second).setup().get()));
    }
}
