/*
 * Exercises anonymous login against a local stub server on port 18090, with listener results
 * handed to the test thread through a queue. The success test checks that the stub's salt reached
 * NaviHelper and that an unexpired "anonymous" account with a token the server knows is stored,
 * then logs in again with the server stopped and still expects success. The failure test starts no
 * server and expects error code -1.
 */
package net.zenvotro.winbase.anonymous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnonymousTest {

    /** "ok", or "failed <code>" */
    private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();

    private final Anonymous.IAnonymousListener mListener = new Anonymous.IAnonymousListener() {
        @Override
        public void onSuccess() {
            mResults.add("ok");
        }

        @Override
        public void onFailed(int errCode, String errorDesc) {
            mResults.add("failed " + errCode);
        }
    };

    /**
     * Waits at most 10 seconds for the next listener result and fails when none came, so a login
     * that never calls back fails the test instead of hanging it.
     */
    private String next() throws InterruptedException {
        String result = mResults.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result within 10 s", result);
        return result;
    }

    @Test
    public void anonymousLoginFetchesNaviThenLogsIn() throws Exception {
        Context context = TestEnv.start();
        StubServer server = new StubServer(18090);
        try {
            server.start();
            new Anonymous(context, mListener).anonymousLogin();
            assertEquals("ok", next());

            assertEquals(server.getSalt(), NaviHelper.getInstance(context).getSalt());
            AccountHelper account = AccountHelper.getInstance(context);
            assertEquals("anonymous", account.getUserName());
            assertEquals("anonymous", server.getUsers().userOf(account.getAccountToken()));
            assertFalse(account.isExpires());
            // with the account in place no request is sent
            server.stop();
            new Anonymous(context, mListener).anonymousLogin();
            assertEquals("ok", next());
        } finally {
            // Runs on every path, so the server started here is stopped even when an assertion
            // fails; on success it is the second stop call.
            server.stop();
        }
    }

    @Test
    public void anonymousLoginReportsANetworkFailure() throws Exception {
        // No StubServer is started in this test, so nothing answers the login and the listener
        // must report -1.
        new Anonymous(TestEnv.start(), mListener).anonymousLogin();
        assertEquals("failed -1", next());
    }
}
