/*
 * The receiver's onReceive is called directly with CONNECTIVITY_ACTION. The test then runs the
 * NaviActionService it queued against a StubServer on port 18090 and waits until the account turns
 * valid. It checks that the login URL now points at the stub, and a second onReceive then starts
 * nothing. setUp clears the UserManager singleton so a fresh instance serves each test.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.component.action.NaviActionService;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateChangedReceiverTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mApp = TestEnv.start();
        // Drops the cached UserManager so that no login state from an earlier test carries over
        // into this one.
        Singletons.clear(UserManager.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** When the network comes up without a valid account, NaviActionService fetches the navi file
     *  and signs in anonymously (101); with a valid account nothing is started. */
    @Test
    public void networkUpWithoutAccountSignsInAnonymously() throws Exception {
        new NetWorkStateChangedReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(NaviActionService.class.getName(), started.getComponent().getClassName());
        assertFalse(AccountHelper.getInstance(mApp).accountIsValid());

        // The intent the receiver queued is handed to the service so that it runs with the same
        // extras, using start id 1.
        Robolectric.buildService(NaviActionService.class, started).create().startCommand(0, 1);
        // The account only turns valid once the service's requests to the stub have completed, so
        // the condition is waited on rather than asserted at once.
        assertTrue(TestEnv.waitFor(() -> AccountHelper.getInstance(mApp).accountIsValid()));
        // The login URL comes from the navi file served by the stub, so it is the stub's base URL
        // plus /login.
        assertEquals(mServer.getBaseUrl() + "/login", NaviHelper.getInstance(mApp).getLoginUrl());

        // the sign-in starts the sync
        while (shadowOf(mApp).getNextStartedService() != null) {
        }
        // The queue was drained just above, so a null below means this second network event
        // started no service.
        new NetWorkStateChangedReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
