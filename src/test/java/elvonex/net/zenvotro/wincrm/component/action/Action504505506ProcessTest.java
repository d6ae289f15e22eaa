/*
 * Checks the 505 branch of Action504505506Process against the stub server. One action item is
 * processed first with the app in front and then with it behind other apps. The alert screen this
 * starts is then built and its OK button pressed to reach the target page.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.notification.AlertActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;
import elvonex.net.zenvotro.wincrm.frame.pushmessage.FC_1120PushMsgListActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Action504505506ProcessTest {

    /**
     * Uses port 18090, the same port the 501-503 action test gives its stub server; tearDown stops
     * it after each test.
     */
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

    /** A 505 action shows its message in AlertActivity only while another app is in front; OK opens
     *  the action's page (tree code loaded through 393) with its bundle. */
    @Test
    public void alertShownOverOtherAppsOpensThePage() throws Exception {
        ActionItemModel item = new ActionItemModel();
        item.mMsg = "New messages for you";
        item.mPage = "elvonex_more_msgs";
        item.mPageType = "1";
        Action504505506Process process = new Action504505506Process();

        TestEnv.inFront(mApp, true);
        assertTrue(process.processAction(505, item, null));
        // getNextStartedActivity takes the started intent off the queue, so null here proves the
        // in-front call started nothing, and the later read sees only the alert.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        TestEnv.inFront(mApp, false);
        // The return value of this second call is not checked; only the alert it starts is.
        process.processAction(505, item, null);
        Intent alert = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        // Building the activity from the alert intent lets it read the message and page from that
        // intent's extras.
        AlertActivity shown = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        assertEquals("New messages for you", ((TextView) shown.findViewById(R.id.alert_message)).getText().toString());

        shown.findViewById(R.id.alert_ok).performClick();
        // The page opens only once the tree code has come back from the stub server through 393,
        // so the test polls with peek, which leaves the intent queued for the read below.
        assertTrue(TestEnv.waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null));
        Intent page = shadowOf(shown).getNextStartedActivity();
        assertEquals(FC_1120PushMsgListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("FC_1120", page.getBundleExtra("bundledata").getString("fccode"));
    }
}
