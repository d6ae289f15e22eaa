/*
 * Opens WeiboAuthActivity against the stub server started by MoreTab.start. It checks that the app
 * key, redirect URL and default share text fetched from the server are kept by WeiboHelper, and
 * that the activity finishes with RESULT_CANCELED. tearDown stops the server after each test.
 */
package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboAuthActivityTest {

    /**
     * Created with the test object but started inside MoreTab.start, on the same port 18090 as the
     * other tests.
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

    /** Weibo sign-in first gets the app's Weibo keys and share text (392) and keeps them; the sign-in
     *  itself (Weibo SDK stand-in) fails, so the screen answers canceled. */
    @Test
    public void weiboKeysAreFetchedAndKept() throws Exception {
        WeiboAuthActivity auth = Robolectric.buildActivity(WeiboAuthActivity.class).setup().get();
        // The keys arrive asynchronously; a non-null app key marks that the reply was stored.
        assertTrue(TestEnv.waitFor(() -> WeiboHelper.getWeiboKey(mApp).mAppKey != null));
        WeiboKey key = WeiboHelper.getWeiboKey(mApp);
        assertEquals("2000000001", key.mAppKey);
        assertEquals("https://api.weibo.example/oauth2/default.html", key.mUrl);
        assertEquals("#Elvonex# 来 Elvonex 门店看看新品", WeiboHelper.getContent(mApp, WeiboConstant.DEFAULT_CONTENT_TYPE));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
    }
}
