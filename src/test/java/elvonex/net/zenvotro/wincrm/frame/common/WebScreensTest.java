/*
 * Exercises the web screens in Robolectric against a local stub server: setUp starts the server
 * and the app environment, and each test builds a screen from an intent and inspects it through
 * shadows. The helper tap loads the pictures page's resource tree, runs NaviEngine on the named
 * row and returns the intent it started, which the test then turns into the real screen; loaded
 * reads the last URL that screen's web view was given. The checks cover the started intents, the
 * web view's URL and JavaScript interface, dialogs, notifications and a downloaded file, and
 * tearDown stops the server after every test.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinDownloadProgress;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2410_ExchangeRule;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import server.StubServer;

/** The web actions of the home page's "图片与网页" (tree elvonex_home_pages_pictures) as NaviEngine opens them
 *  in WebActionCommonActivity, and the bundled rule pages of WebViewLocalActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The bundled page the web screen loads when no network is reported; the offline check
     * compares against it exactly.
     */
    private static final String NO_NET = "file:///android_asset/neterr/nonet404/index.html";
    /**
     * Each test instance makes its own stub on this port; its base URL is the prefix of the
     * browser and download URLs expected below.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Started before CoreEnv.start is handed the server, so it is already serving when the
        // application is set up against it.
        mServer.start();
        mApp = CoreEnv.start(mServer, true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The screen a tap on the row of that name starts. */
    private Intent tap(String name) throws Exception {
        // A one-element array lets the callback lambda hand the loaded object out, since a lambda
        // can only capture effectively final locals.
        ResourceObject[] page = new ResourceObject[1];
        ResourceLoader loader = new ResourceLoader(mApp, "elvonex_home_pages_pictures");
        // The error argument is ignored, so a failed load shows up only as page[0] staying null
        // and the assertion below failing.
        loader.setCallback((err, obj) -> page[0] = obj);
        loader.loadResourceObject();
        assertTrue(CoreEnv.run(() -> page[0] != null));
        // A plain host activity gives NaviEngine a context whose started intents its shadow
        // records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Every child whose name matches runs its action; if none matches, nothing starts and next
        // is null, so the class-name check throws.
        for (ResourceObject child : page[0].getAllChilds()) {
            if (name.equals(child.getResData().getName())) {
                new NaviEngine(page[0], child, host).doAction();
            }
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActionCommonActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Reads, through the WebView shadow, the last URL the screen's web_view was asked to load,
     * including javascript: URLs.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** This tenant hands a web page to the browser and closes; a page that needs login (dk "1") opens
     *  the login screen first; without network the no-network page shows instead. */
    @Test
    public void webActionsOpenTheBrowser() throws Exception {
        // Here the screen hands the page to an external browser and finishes, so isFinishing is
        // polled rather than a loaded URL.
        WebActionCommonActivity web = Robolectric.buildActivity(WebActionCommonActivity.class, tap("门店指南")).setup().get();
        assertTrue(CoreEnv.run(web::isFinishing));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(mServer.getBaseUrl() + "/files/guide.html", browser.getDataString());

        WebActionCommonActivity member = Robolectric.buildActivity(WebActionCommonActivity.class, tap("会员专享")).setup().get();
        assertTrue(CoreEnv.run(member::isFinishing));
        // the browser started last, over the login screen
        assertEquals(Intent.ACTION_VIEW, shadowOf(member).getNextStartedActivity().getAction());
        // Robolectric's shadow returns the most recently started intent first, so this second call
        // yields the login screen started before the browser.
        assertEquals(FC_2132_Login.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());

        // The intent is resolved while the server still runs, since tap must load the tree; only
        // then are the server stopped and the active network cleared, before the screen is built.
        Intent again = tap("门店指南");
        mServer.stop();
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActionCommonActivity offline = Robolectric.buildActivity(WebActionCommonActivity.class, again).setup().get();
        assertTrue(CoreEnv.run(() -> NO_NET.equals(loaded(offline))));
        // Offline, the screen stays open showing the no-network page instead of finishing.
        assertFalse(offline.isFinishing());
    }

    /** FC_7500 shows the bundled pages of the action url: a photo link goes through the page's "android"
     *  interface to photo.html and its init(imgName); the app link is downloaded by the app and offered for install. */
    @Test
    public void localPageShowsPhotosAndDownloads() throws Exception {
        // Creates and starts the download service with start id 1 before any download is asked for
        // later in this test.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        WebActionCommonActivity web = Robolectric.buildActivity(WebActionCommonActivity.class, tap("门店画册")).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertTrue(CoreEnv.run(() -> "file:///android_asset/storeguide/index.html".equals(loaded(web))));
        // The interface is only known as Object here, so showImage is looked up by name with two
        // String parameters and invoked as the page script would; setAccessible covers a
        // non-public declaring class.
        Object android = shadowOf(view).getJavascriptInterface("android");
        Method show = android.getClass().getMethod("showImage", String.class, String.class);
        show.setAccessible(true);
        show.invoke(android, "photo.html", "counter.png");
        assertTrue(CoreEnv.run(() -> "file:///android_asset/storeguide/photo.html".equals(loaded(web))));
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the client
        // answers by loading init with the image name as a javascript: URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, loaded(web));
        assertEquals("javascript:init('counter.png');", loaded(web));
        // Opening and closing each asset fails the test if photo.html or the image is not bundled.
        web.getAssets().open("storeguide/photo.html").close();
        web.getAssets().open("storeguide/counter.png").close();

        String url = mServer.getBaseUrl() + "/files/storeguide-1.0.apk";
        // Feeds the download listener an APK link as if the page had offered it; the progress
        // dialog must be showing as soon as this returns.
        shadowOf(view).getDownloadListener().onDownloadStart(url, "wincrm", null, "application/vnd.android.package-archive", 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WinDownloadProgress);
        // the downloaded app is kept and offered for install
        NotificationManager notices = mApp.getSystemService(NotificationManager.class);
        String ticker = mApp.getString(R.string.download_app_ticker);
        // Polled, since the download finishes after onDownloadStart returns; the notification is
        // matched by its ticker text.
        assertTrue(CoreEnv.run(() -> shadowOf(notices).getAllNotifications().stream().anyMatch(n -> ticker.contentEquals(n.tickerText))));
        File apk = new File(DirConstants.DEFAULT_APP_DIR, "storeguide-1.0.apk");
        // The saved file under DEFAULT_APP_DIR must equal the server's copy byte for byte.
        assertTrue(Arrays.equals(mServer.fileBytes("storeguide-1.0.apk"), Files.readAllBytes(apk.toPath())));
    }

    /** FC_2410's exchange rules open the bundled page of their type; a link goes one level down (no
     *  title), back returns to the rules. Each type a caller passes has its page. */
    @Test
    public void localRulePages() throws Exception {
        // Only create() runs: creating the rules screen already starts the local page, and the
        // intent it started is reused unchanged.
        Activity rule = Robolectric.buildActivity(FC_2410_ExchangeRule.class).create().get();
        Intent intent = shadowOf(rule).getNextStartedActivity();
        WebViewLocalActivity local = Robolectric.buildActivity(WebViewLocalActivity.class, intent).setup().get();
        WebView view = local.findViewById(R.id.web_view);
        TextView title = local.findViewById(R.id.title_bar).findViewById(R.id.title);
        assertEquals("file:///android_asset/scoreforgift/index.html", loaded(local));
        assertEquals(local.getString(R.string.member_exchange_gift_rule), String.valueOf(title.getText()));
        // the web view's history as it loads the pages
        shadowOf(view).pushEntryToHistory(loaded(local));
        // Calling the client directly simulates tapping a link to more.html; the screen loads it
        // itself and blanks the title.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/scoreforgift/more.html");
        shadowOf(view).pushEntryToHistory(loaded(local));
        assertEquals("", String.valueOf(title.getText()));
        local.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(local.getString(R.string.member_exchange_gift_rule), String.valueOf(title.getText()));

        // For each type the loaded URL minus the asset prefix is an asset path; opening it fails
        // the test if that page is not bundled.
        for (String type : new String[] {"score_for_gift", "free_try", "loreal_agreement", "pifzer_agreement"}) {
            WebViewLocalActivity page = Robolectric.buildActivity(WebViewLocalActivity.class,
                    new Intent(mApp, WebViewLocalActivity.class).putExtra("type", type)).setup().get();
            page.getAssets().open(loaded(page).substring("file:///android_asset/".length())).close();
        }
    }
}
