/*
 * Checks that the more page lists seven rows for its tree node. It then taps the about row and
 * checks that FC_7100_AboutActivity starts with a bundle naming the row's tree code and the screen
 * it came from.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FVMoreListViewTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The more page lists the children of its tree node and a tap opens the child's FC screen with its bundle. */
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        FC_7000_MoreActivity more = MoreTab.openMore(mApp).get();
        // The count 7 is the number of rows loaded for elvonex_more from the stub server, so
        // adding a child to that node changes it.
        assertEquals(7, ((ListView) more.findViewById(R.id.list)).getAdapter().getCount());
        Intent about = MoreTab.tap(more, "关于");
        assertEquals(FC_7100_AboutActivity.class.getName(), about.getComponent().getClassName());
        // The row's data arrives under the extra bundledata, where pfc names the screen it was
        // opened from, FC_7000.
        assertEquals("elvonex_more_about", about.getBundleExtra("bundledata").getString("treecode"));
        assertEquals("FC_7000", about.getBundleExtra("bundledata").getString("pfc"));
    }
}
