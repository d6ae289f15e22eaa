/*
 * Checks that action 105 signs in again with the guest number kept in the "user_information"
 * preferences and broadcasts that guest's info. It also checks that the action stays silent when
 * nothing is stored. The app is started through MoreTab.start with a stub server that answers the
 * sign-in, and the server is stopped after each test.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GAction105ProcessTest {

    /**
     * Each test instance builds its own stub server. setUp passes it to MoreTab.start, and
     * tearDown stops it so the next test can build a new one.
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

    /** Action 105 signs the stored event guest in again (105) and broadcasts the guest's info; with no
     *  stored guest nothing is sent. */
    @Test
    public void storedGuestIsSignedInAgain() throws Exception {
        new GAction105Process().processAction(105, null, null);
        // The empty case has no broadcast to wait for, so a fixed pause gives any stray broadcast
        // time to land before the check that none came.
        Thread.sleep(500);
        assertTrue(TestEnv.broadcasts(mApp, GAction105Process.ACTION).isEmpty());

        // commit() writes synchronously, so the number and login type 0 are stored before the
        // action reads them. apply() could leave the action seeing an empty store.
        mApp.getSharedPreferences("user_information", Context.MODE_PRIVATE).edit()
                .putString("audia_user", "13900000001").putInt("audia_login_type", 0).commit();
        new GAction105Process().processAction(105, null, null);
        // The sign-in runs off the test thread, so the check polls until the first broadcast of
        // the action appears.
        assertTrue(TestEnv.waitFor(() -> !TestEnv.broadcasts(mApp, GAction105Process.ACTION).isEmpty()));
        Intent info = TestEnv.broadcasts(mApp, GAction105Process.ACTION).get(0);
        assertEquals("13900000001", info.getStringExtra(GAction105Process.PHONE));
        // This value is never stored here, so it can only reach the broadcast through the sign-in
        // reply, which the action passes on as a JSON string with a "customer" object.
        assertEquals("20001", new JSONObject(info.getStringExtra(GAction105Process.USERINFO)).getJSONObject("customer").getString("custid"));
    }
}
