package elvonex.net.zenvotro.wincrm.frame.tabspec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

/** The web tab (a root child of action "web", tree elvonex_guide of stubs/server/tree.json). */
@RunWith(RobolectricTestRunner.class)
public class FCWebViewControllerTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(false);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The tab shows its node's title and loads the action url; when the server is down the web view
     *  reports the failed load and the no-network page shows; back with no history asks for the home tab. */
    @Test
    public void webTabLoadsItsPage() throws Exception {
        String url = CalendarEnv.server.getBaseUrl() + "/files/guide.html";
        MainTabActivity main = CalendarEnv.openTab("指南");
        WebView web = main.findViewById(R.id.cordovaWebView);
        CalendarEnv.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        View title = CalendarEnv.findText(main.findViewById(R.id.realtabcontent), "门店指南");
        assertTrue(title != null && title.isShown());

        CalendarEnv.stop();
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals("file:///android_asset/neterr/nonet404/index.html", shadowOf(web).getLastLoadedUrl());
        main.getAssets().open("neterr/nonet404/index.html").close();

        int home = TestEnv.broadcasts(main.getApplication(), "elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME").size();
        main.onBackPressed();
        assertEquals(home + 1, TestEnv.broadcasts(main.getApplication(), "elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME").size());
    }
}
