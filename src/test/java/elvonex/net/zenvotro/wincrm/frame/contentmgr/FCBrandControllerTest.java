/*
 * Checks that the brand tab of the main screen lists two rows and that tapping the second starts
 * the content activity for the node elvonex_brand_care, whose list then shows one downloaded file
 * past its headers. Files are downloaded through FC_4210_ContentMgrActivityTest.download before
 * the tab opens, and the shared CalendarEnv is started in setUp and stopped in tearDown.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.ContentScreensTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

@RunWith(RobolectricTestRunner.class)
public class FCBrandControllerTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(false);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The brand tab (FC_4200 of configuration_main.xml) lists its children (icon and name rows) and a row opens its content screen,
     *  which lists the downloaded files of its node's filter. */
    @Test
    public void brandTabOpensItsChildren() throws Exception {
        FC_4210_ContentMgrActivityTest.download("doc", 2);
        MainTabActivity main = CalendarEnv.openTab("品牌");
        View[] row = new View[1];
        // The row appears only once the tab has loaded, so its text view is polled for; the array
        // lets the lambda hand it out.
        CalendarEnv.waitFor(() -> (row[0] = CalendarEnv.findText(main.getWindow().getDecorView(), "护理课堂")) != null);
        View list = row[0];
        // Climbs from the row's text view through its parents to the enclosing ListView.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        ListView brands = (ListView) list;
        assertEquals(2, brands.getAdapter().getCount());
        // Clicks position 1 with id 1 and a view built fresh from the adapter, as a tap on the
        // second row.
        brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, 1);
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so intents without bundledata are dropped until
        // the content screen's intent comes.
        CalendarEnv.waitFor(() -> (next[0] = shadowOf(CalendarEnv.app).getNextStartedActivity()) != null
                && next[0].getBundleExtra("bundledata") != null);
        assertEquals(FC_4210_ContentMgrActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("elvonex_brand_care", next[0].getBundleExtra("bundledata").getString("treecode"));
        ListView files = ContentScreensTest.<FC_4210_ContentMgrActivity>open(next[0]).findViewById(R.id.list);
        // getCount includes header views, so this waits for exactly one file row past the headers.
        CalendarEnv.waitFor(() -> files.getCount() == files.getHeaderViewsCount() + 1);
        assertEquals("会员指南", ((IconTextBrand) files.getItemAtPosition(files.getHeaderViewsCount())).getName());
    }
}
