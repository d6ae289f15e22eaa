package elvonex.net.zenvotro.wincrm.component.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;
import elvonex.net.zenvotro.wincrm.frame.pushmessage.FC_1120PushMsgListActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Action501502503ProcessTest {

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

    /** A 503 action for an app page not yet loaded gets the page's node through 393 and then shows a
     *  notification whose tap opens the page's screen with its bundle. */
    @Test
    public void actionNotificationOpensItsPage() throws Exception {
        ActionItemModel item = new ActionItemModel();
        item.mMsg = "Your messages";
        item.mPage = "elvonex_more_msgs";
        item.mPageType = "1";
        assertTrue(new Action501502503Process().processAction(503, item, null));

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestEnv.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent page = opened[opened.length - 1];
        assertEquals(FC_1120PushMsgListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Your messages", page.getStringExtra(Action501502503Process.KEY_MSG));
        assertEquals("FC_1120", page.getBundleExtra("bundledata").getString("fccode"));
    }

    /** A 501 action for a content page (pagetype 2, not an app page) is taken without a crash and shows
     *  no notification, as the content branch has no screen to open. */
    @Test
    public void contentPageActionIsTakenWithoutNotification() throws Exception {
        ActionItemModel item = new ActionItemModel();
        item.mMsg = "New article";
        item.mPage = "elvonex_more_msgs";
        item.mPageType = "2";
        assertTrue(new Action501502503Process().processAction(501, item, null));

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
