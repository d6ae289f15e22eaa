/*
 * Calls SyncRequest.request on a plain worker thread with the query address pointed at an
 * unreachable local port. It checks that the call returns null without throwing and that the app's
 * no-data toast is shown.
 */
package net.zenvotro.winbase.pay.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;

@RunWith(RobolectricTestRunner.class)
public class SyncRequestTest {

    /** A blocking request from a plain worker thread that gets no reply content (the server is
     *  unreachable) returns null and says so, instead of throwing. */
    @Test
    public void requestWithoutReplyFromWorker() throws Exception {
        Application app = TestEnv.start();
        // Nothing listens on port 1, so the request gets no reply content.
        NaviHelper.getInstance(app).getNaviModel().mQuery = "http://localhost:1/query";
        // Arrays let the lambda pass its outcome back to the test thread; "unset" proves that the
        // null later came from request itself.
        final Throwable[] thrown = new Throwable[1];
        final String[] reply = {"unset"};
        Thread worker = new Thread(() -> {
            try {
                reply[0] = new SyncRequest(app).request(606, SyncRequest.request606String("A1", "10", null));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(thrown[0]);
        assertNull(reply[0]);
        String expected = app.getString(R.string.chat_no_data_from_server);
        // The toast may be posted after join returns, so it is polled for rather than read once.
        assertTrue(TestEnv.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }
}
