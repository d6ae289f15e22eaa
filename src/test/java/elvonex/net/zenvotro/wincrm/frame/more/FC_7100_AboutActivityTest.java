/*
 * Opens the about screen from the more page through MoreTab and checks its web content and the
 * hidden debug switch. A long press on the title bar shows a dialog whose message lists the navi
 * url. The url checked carries 18090, the port the stub server is built on.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_7100_AboutActivityTest {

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

    /** The about page shows the bundled about/index.html; a long press on its title shows the build
     *  and account details and switches the debug mode (no cache) on. */
    @Test
    public void aboutPageAndDebugSwitch() throws Exception {
        FC_7100_AboutActivity about = MoreTab.open(MoreTab.openMore(mApp).get(), "关于", FC_7100_AboutActivity.class).get();
        WebView web = about.findViewById(R.id.web_view);
        // The shadow records the url last loaded, so the page must load the bundled asset and not
        // a server page.
        assertEquals("file:///android_asset/about/index.html", shadowOf(web).getLastLoadedUrl());

        about.findViewById(R.id.title_bar).performLongClick();
        // The long press must show its dialog at once, since it is read straight after without
        // waiting.
        Dialog debug = ShadowDialog.getLatestDialog();
        String details = ((TextView) debug.findViewById(R.id.gdialog_tv_message)).getText().toString();
        assertTrue(details, details.contains("navi url: http://127.0.0.1:18090/navi"));
        // The cancel button is what switches debug mode on here. The flag then reads back from
        // WinBaseShared as the string 1.
        debug.findViewById(R.id.gdialog_btn_cancel).performClick();
        assertEquals("1", WinBaseShared.getShared(mApp, "wincrm_debug_flag"));
    }
}
