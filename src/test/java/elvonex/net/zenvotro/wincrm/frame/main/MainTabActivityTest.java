/*
 * Tests the main tab screen against a stub server started through CoreEnv. The first test derives
 * the expected tab labels from the server's tree.json, then checks the tab widget, the news badge,
 * a tap and the two page-switching broadcasts. The second test stores a 301 reply and follows an
 * upgrade from the offer, through the download, to the install dialog on a second start. The
 * private helpers walk the view tree depth-first: they collect shown texts, find a view by its
 * label, or find the showing dialog that holds a given view id.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinUpgradeDialog;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Stopped in tearDown so each test's server can reuse the fixed port.
     */
    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The TextViews of this id (0: any) shown under the view, in order. */
    private static List<String> shown(View v, int id, List<String> out) {
        // isShown needs the view and every ancestor to be visible, so titles of hidden pages are
        // left out. Id 0 matches any TextView.
        if (v instanceof TextView && v.isShown() && (id == 0 || v.getId() == id)) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** Each child of the root but the landing one (FC_0000) is a tab labelled with its action name and
     *  drawn with its downloaded icons; the landing tab shows first, a tap shows the tab's controller
     *  and clears its news badge,
     *  and the ACTION_SHOW_HOME / ACTION_SHOW_PAGE broadcasts switch pages. */
    @Test
    public void rootChildrenBecomeTabs() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        List<String> labels = new ArrayList<String>();
        // The items of the first tree are the root's children; their order gives the expected
        // label order.
        JSONArray tabs = mServer.readJson("tree.json").getJSONArray("trees").getJSONObject(0).getJSONArray("items");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            if (!"FC_0000".equals(tab.optString("fc"))) {
                labels.add(tab.getJSONObject("action").getString("name"));
            }
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, WinCRMApp.getMainTabIntent(app)).setup().get();
        View widget = main.findViewById(R.id.tabwidget);
        View content = main.findViewById(R.id.realtabcontent);
        // Only the result of this call is asserted. It must report true once the widget has one
        // label per expected tab and the content shows the 首页 title.
        assertTrue(CoreEnv.run(() -> shown(widget, R.id.tab_name, new ArrayList<String>()).size() == labels.size()
                && shown(content, R.id.title, new ArrayList<String>()).contains("首页")));
        assertEquals(labels, shown(widget, R.id.tab_name, new ArrayList<String>()));
        // The tab's downloaded icons land in the business resource directory as a normal and a
        // pressed image.
        assertTrue(new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + "tab_more_nor.png").exists());
        assertTrue(new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + "tab_more_prs.png").exists());

        // label returns the TextView itself; the loop climbs to the nearest clickable ancestor,
        // which is the view a user taps.
        View tab = label(widget, "更多");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        // news for the tab (what the news broadcast's receiver calls) badges it; the tap clears the badge
        main.notifyTabIcon("elvonex_more");
        // Looked up inside this tab so the badge belongs to it and not to another tab.
        View badge = tab.findViewById(R.id.news_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tab.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        // The result is not asserted here; the assertEquals below does the check. Its failure
        // message lists every shown text of the content and the widget.
        CoreEnv.run(() -> shown(content, R.id.title, new ArrayList<String>()).equals(List.of("更多")));
        assertEquals(shown(content, 0, new ArrayList<String>()) + " " + shown(widget, 0, new ArrayList<String>()),
                List.of("更多"), shown(content, R.id.title, new ArrayList<String>()));

        app.sendBroadcast(new Intent("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME"));
        CoreEnv.run(() -> shown(content, R.id.title, new ArrayList<String>()).equals(List.of("首页")));
        assertEquals(List.of("首页"), shown(content, R.id.title, new ArrayList<String>()));

        // the page index counts the (first, hidden) landing tab too
        app.sendBroadcast(new Intent("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE")
                .putExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", labels.indexOf("更多") + 1));
        CoreEnv.run(() -> shown(content, R.id.title, new ArrayList<String>()).equals(List.of("更多")));
        assertEquals(List.of("更多"), shown(content, R.id.title, new ArrayList<String>()));
    }

    /** A synced 301 reply listing a newer release makes the main screen offer it; OK downloads it
     *  (UpgradeThread); at the next start the downloaded apk is offered for install (WinUpgradeDialog with
     *  the release's tips), and its button opens the installer on the apk. */
    @Test
    public void newReleaseIsDownloadedThenOfferedForInstall() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        // Created and given a start command so the download service is already running when the
        // offer's OK is pressed.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        BaseDBOperator db = BaseDBOperator.getInstance(app);
        // The reply to request 301, sent with an empty JSON body, is stored as info record "1",
        // which is where the main screen finds the newer release.
        db.addInfoRecord(db.mapInfoToValues("1", ParserManager.getInstance(app).blockGetInfo(ParserManager.getReqCode(),
                301, NaviHelper.getInstance(app).getQueryUrl(), "{}")));
        // The offer and the install dialog must both show this text exactly, including the CRLF.
        String tips = "2.0版\r\n会员积分与优惠券集中查看。";
        Robolectric.buildActivity(MainTabActivity.class, WinCRMApp.getMainTabIntent(app)).setup();
        Dialog offer = showing(R.id.gdialog_tv_message);
        assertEquals(tips, String.valueOf(((TextView) offer.findViewById(R.id.gdialog_tv_message)).getText()));
        offer.findViewById(R.id.gdialog_btn_ok).performClick();
        // The file the download is expected to produce in the app directory.
        File apk = new File(DirConstants.DEFAULT_APP_DIR, "wincrm-2.0.apk");
        // The download counts as done once the shared upgrade path names that file.
        assertTrue(CoreEnv.run(() -> apk.getPath().equals(DownloadSharedHelper.getUpgradePath(app))));

        // A second start, now with the upgrade path stored, shows the install dialog instead of
        // the download offer.
        Robolectric.buildActivity(MainTabActivity.class, WinCRMApp.getMainTabIntent(app)).setup();
        Dialog install = showing(R.id.upgrade_dialog_tv_message);
        assertTrue(install instanceof WinUpgradeDialog);
        assertEquals(tips, String.valueOf(((TextView) install.findViewById(R.id.upgrade_dialog_tv_message)).getText()));
        // Drains the activities started so far, so the next one read after the click is the
        // installer.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        install.findViewById(R.id.upgrade_dialog_btn_ok).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer intent must point at the downloaded apk.
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    /** The showing dialog holding a view of this id. */
    private static Dialog showing(int id) {
        // Scans every dialog shown so far and returns the first one still showing that holds the
        // id; it returns null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the label; contentEquals
     * compares by characters, whatever CharSequence type the text is.
     */
    private static View label(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = label(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
