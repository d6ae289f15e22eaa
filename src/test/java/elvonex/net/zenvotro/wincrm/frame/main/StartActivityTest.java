package elvonex.net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import server.StubServer;

// the splash timer is an animation, which runs as the screen is drawn
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The latest dialog shows the no-network message; the navi request's progress dialog, which has
     *  no such message view, may show first. */
    private static boolean noNetworkShown(Application app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.gdialog_tv_message);
        return message != null && app.getString(R.string.start_activity_nonet_connect).equals(String.valueOf(message.getText()));
    }

    private StartActivity launch(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** After the splash the navi is fetched, the navi's login type 1 signs in anonymously (101) and the
     *  main tabs open (the root names no drawer FV). */
    @Test
    public void splashFetchesNaviSignsInAndOpensMainTabs() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, false);
        StartActivity start = launch(app);
        Intent[] next = new Intent[1];
        assertTrue(CoreEnv.run(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(NaviHelper.getInstance(app).getAllNaviAddrs().isEmpty());
        assertTrue(AccountHelper.getInstance(app).hasAccountExist(null));
    }

    /** With the server down the start shows its no-network dialog, whose button leaves the app. */
    @Test
    public void withoutServerShowsNoNetworkAndLeaves() throws Exception {
        Application app = CoreEnv.start(mServer, false);
        StartActivity start = launch(app);
        assertTrue(CoreEnv.run(() -> noNetworkShown(app)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gdialog_btn_positive).performClick();
        assertTrue(start.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The navi reply comes only after the 5 s timeout has shown the no-network dialog: the start stays
     *  on that dialog and does not sign in and open the main tabs as well. */
    @Test
    public void naviReplyAfterTimeoutOpensNothing() throws Exception {
        CountDownLatch timedOut = new CountDownLatch(1);
        StubServer slow = new StubServer(18090) {
            @Override
            public JSONObject naviJson() throws Exception {
                timedOut.await();  // answered once the app has timed out
                return super.naviJson();
            }
        };
        slow.start();
        try {
            Application app = CoreEnv.start(slow, false);
            launch(app);
            assertTrue(CoreEnv.run(() -> noNetworkShown(app)));
            timedOut.countDown();
            assertFalse(CoreEnv.run(() -> shadowOf(app).getNextStartedActivity() != null));
        } finally {
            timedOut.countDown();
            slow.stop();
        }
    }
}
