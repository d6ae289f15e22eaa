/*
 * Tests WebContentActivity. In the first test, a web package is downloaded, picked from the news
 * screen's drawer and list, and opened from its unzipped folder. A Cordova bridge prompt then
 * reaches ContentPlugin, and the test checks the answer sent back to the page. In the second test,
 * a remote page is opened through ActivityUtils.startWebActivity. After the server is stopped, a
 * connection error is reported to the web view client, and the bundled no-network page has to
 * load.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.io.File;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.ContentScreensTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** A downloaded web package (398 category "web", tag webcontent) tapped in the news tab's third
     *  drawer entry is unzipped and shown; its page's getInitInfo reaches the content plugin, whose
     *  answer goes back to the page. */
    @Test
    public void webPackageOpensFromTheContentList() throws Exception {
        FC_4210_ContentMgrActivityTest.download("web", 1);
        FC_4210_ContentMgrActivity news = ContentScreensTest.open(ContentScreensTest.intent("FC_4210", "FV_1000", "elvonex_news"));
        ListView menu = news.findViewById(R.id.left_drawer);
        // The drawer click switches the list to the category that holds the downloaded web
        // package.
        menu.performItemClick(null, 3, 2);
        ListView list = news.findViewById(R.id.list);
        // The list shows header views before its rows. The wait ends when exactly one row follows
        // them, which is the single downloaded package.
        CalendarEnv.waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 1);
        // The first position after the headers is the package's row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        CalendarEnv.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), intent.getComponent().getClassName());

        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        CordovaWebView web = page.findViewById(R.id.web_view);
        String dir = intent.getStringExtra("contentdir");
        // The contentdir extra is joined to "index.html" directly, so the folder it names has to
        // end with a separator.
        assertEquals("file://" + dir + "index.html", shadowOf(web).getLastLoadedUrl());
        // Besides the package's own files, cordova.js has to be in the folder for the page's
        // bridge calls to work.
        assertTrue(new File(dir, "cordova.js").exists());
        // This reproduces Cordova's prompt bridge. The message "[]" is the empty argument array,
        // and the default text starts with "gap:" followed by the service, the action, the
        // callback id and the async flag.
        web.getWebChromeClient_2().onJsPrompt(web, "file://" + dir + "index.html", "[]",
                "gap:[\"ContentPlugin\",\"getInitInfo\",\"ContentPlugin0\",true]", new JsPromptResult(r -> { }));
        // The plugin answers by loading a javascript: URL that passes the same callback id to
        // cordova.callbackSuccess, so the wait matches on that id.
        CalendarEnv.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:cordova.callbackSuccess(\"ContentPlugin0\""));
        // totalRecord is sent as the string "0", so the check includes the quotes.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"totalRecord\":\"0\""));
    }

    /** A web page of a message (ActivityUtils.startWebActivity) loads its url; when the server is down
     *  the web view reports the failed load and the no-network page shows. */
    @Test
    public void remotePageShowsTheErrorPage() throws Exception {
        String url = CalendarEnv.server.getBaseUrl() + "/files/guide.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // In Robolectric, startWebActivity only queues the intent on the host. The test builds the
        // web activity from that intent itself.
        ActivityUtils.startWebActivity(host, url, "会员指南");
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        CordovaWebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // With the server stopped, the error callback is invoked by hand, because Robolectric's
        // web view fetches no page that could fail on its own.
        CalendarEnv.stop();
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals("file:///android_asset/neterr/nonet404/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
