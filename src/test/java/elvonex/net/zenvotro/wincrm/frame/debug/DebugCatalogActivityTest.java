/*
 * Exercises the debug catalog and its pages against the stub server, with Debug446 handling
 * request 446 so each uploaded report can be read back. Four taps on the 更多 tab open the catalog,
 * and each of its six entries starts one page. The app, device, box and download pages each upload
 * a JSON report, and the test checks its subtype and fields. The box page is also checked on a
 * faked box wifi, the cache page copies and clears files, and the diagnose page toggles
 * wincrm_debug_flag between "1" and "0".
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;
import server.Debug446;

/**
 * The debug catalog, opened by four quick taps on a tab, and its pages: the info pages upload
 * their report (446), the cache page clears the app's data, the diagnose page switches the
 * no-cache flag.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugCatalogActivityTest {

    /**
     * Keeps every report the server receives on 446; upload() reads its newest entry.
     */
    private final Debug446 mReports = new Debug446();

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(false);
        // Installs the report handler for every test, after the environment has started.
        CalendarEnv.server.setHandler(446, mReports);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup() runs the page through creation to resumed and visible; pages that need no extras
        // get a null intent.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Submits the page's report and returns what the server got once the page says it is uploaded. */
    private JSONObject upload(Activity page) throws Exception {
        // The count is taken first so the wait needs a new report; infoPagesUploadTheirReports
        // uploads four times in one test.
        int before = mReports.getReports().size();
        page.findViewById(R.id.debug_app_submit).performClick();
        // Waits for both the server's new report and the success toast, so the report read next is
        // complete.
        CalendarEnv.waitFor(() -> mReports.getReports().size() > before
                && CalendarEnv.app.getString(R.string.dbg_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> reports = mReports.getReports();
        return reports.get(reports.size() - 1);
    }

    @Test
    public void fourQuickTapsOnATabOpenTheCatalogOfPages() throws Exception {
        MainTabActivity main = CalendarEnv.openTab("更多");
        View tab = CalendarEnv.findText(main.findViewById(R.id.tabwidget), "更多");
        // Climbs from the label to the first clickable ancestor, the view that takes the tab's
        // taps.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        // a long press opens the download centre
        tab.performLongClick();
        assertEquals(DownloadActivityV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Drains every intent queued on the app so the null check after the next taps sees only
        // what they start.
        while (shadowOf(CalendarEnv.app).getNextStartedActivity() != null) {
        }
        // openTab's tap was the first
        tab.performClick();
        tab.performClick();
        // openTab's tap plus the two above makes three taps, and nothing is started yet; the
        // fourth opens the catalog.
        assertNull(shadowOf(CalendarEnv.app).getNextStartedActivity());
        tab.performClick();
        Intent intent = shadowOf(CalendarEnv.app).getNextStartedActivity();
        assertEquals(DebugCatalogActivity.class.getName(), intent.getComponent().getClassName());

        DebugCatalogActivity catalog = open(DebugCatalogActivity.class, intent);
        // Entries and pages are paired by index, six of each.
        int[] entries = {R.id.debug_appinfo, R.id.debug_boxinfo, R.id.debug_hardware_info,
                R.id.debug_download_manager, R.id.debug_cache_manager, R.id.debug_diagnose_manager};
        Class<?>[] pages = {DebugAppInfoActivity.class, DebugBoxInfoActivity.class, DebugDeviceInfoActivity.class,
                DebugAppDownloadActivity.class, DebugAppCacheActivity.class, DebugDiagnoseActivity.class};
        for (int i = 0; i < entries.length; i++) {
            catalog.findViewById(entries[i]).performClick();
            // Each entry's click must start its own page, in the order the arrays list them.
            assertEquals(pages[i].getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoPagesUploadTheirReports() throws Exception {
        JSONObject app = upload(open(DebugAppInfoActivity.class, null));
        // The app info page's report carries subtype 4463 and the navi URL of the stub server.
        assertEquals("4463", app.getString("subtype"));
        assertEquals(CalendarEnv.server.getNaviUrl(), app.getString("naviURL"));
        assertEquals("13800000001", app.getString("user"));

        JSONObject device = upload(open(DebugDeviceInfoActivity.class, null));
        assertEquals("4462", device.getString("subtype"));
        assertEquals(android.os.Build.MODEL, device.getString("deviceType"));

        // the box page fetches the strategy (302) again and sends it with the box state
        DebugBoxInfoActivity box = open(DebugBoxInfoActivity.class, null);
        // The page's BoxInfo is private, so it is read by reflection; the test waits for its navi
        // file info so the report carries it.
        CalendarEnv.waitFor(() -> ((DebugBoxInfoActivity.BoxInfo) ReflectionHelpers.getField(box, "mBoxInfo")).getNaviFileInfo() != null);
        JSONObject boxReport = upload(box);
        assertEquals("4461", boxReport.getString("subtype"));
        // naviFileInfo travels as a JSON string that is parsed again here and must hold a "get"
        // key.
        assertTrue(new JSONObject(boxReport.getString("naviFileInfo")).has("get"));
        // Without a box wifi, the box type is reported as the unknown string.
        assertEquals(box.getString(R.string.dbg_box_type_unknown), boxReport.getString("boxType"));

        // the download page lists the download rows
        FC_4210_ContentMgrActivityTest.download("doc", 2);
        DebugAppDownloadActivity downloads = open(DebugAppDownloadActivity.class, null);
        CalendarEnv.waitFor(() -> {
            DebugAppDownloadActivity.AppDownlaod d = ReflectionHelpers.getField(downloads, "mAppDownlaod");
            // Both the 302 result and the download rows must be loaded before the upload, or the
            // report would lack them.
            return d.getSync302Result() != null && d.getArrDownloadResource() != null;
        });
        JSONObject rows = upload(downloads);
        assertEquals("4464", rows.getString("subtype"));
        // Two rows, matching the two downloads, and one of them names notice.txt.
        assertEquals(2, rows.getJSONArray("arrDownloadResource").length());
        assertTrue(rows.getJSONArray("arrDownloadResource").toString().contains("notice.txt"));
    }

    @Test
    public void onTheBoxWifiTheBoxPageShowsTheAccessTimeAndTheBoxList() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("winbox");
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        // Fakes the connected wifi whose SSID and MAC the box manager will read.
        shadowOf((WifiManager) CalendarEnv.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        WinBaseShared.setShared(CalendarEnv.app, "init_done", "1.0");
        BoxManager manager = BoxManager.getInstance(CalendarEnv.app);
        // A connected wifi broadcast makes the box manager re-check the network.
        CalendarEnv.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        // Waits until the manager's box type is 2 before building the page, because the page's
        // text is asserted right after setup.
        CalendarEnv.waitFor(() -> manager.getBoxType() == 2);

        DebugBoxInfoActivity box = open(DebugBoxInfoActivity.class, null);
        assertEquals(box.getString(R.string.dbg_box_type_has_network), ((TextView) box.findViewById(R.id.debug_box_type)).getText().toString());
        // 11301: 30 minutes left
        TextView left = box.findViewById(R.id.debug_box_internet_left_time);
        // Accepts 29 as well as 30, since the shown minutes may drop by one while the test waits.
        CalendarEnv.waitFor(() -> left.getText().toString().matches("29|30"));
        // 11398: the box's download list
        box.findViewById(R.id.debug_download_398json).performClick();
        // One-element array lets the lambda keep the intent it polls for.
        Intent[] detail = new Intent[1];
        CalendarEnv.waitFor(() -> (detail[0] = shadowOf(box).getNextStartedActivity()) != null);
        TextView json = open(DebugDetailInfoActivity.class, detail[0]).findViewById(R.id.tv398json);
        // The detail page shows the json extra unchanged, and the text must start with "{".
        assertEquals(detail[0].getStringExtra("json"), json.getText().toString());
        assertTrue(json.getText().toString(), json.getText().toString().startsWith("{"));
        // 11304: the phone's MAC is let go
        box.findViewById(R.id.debug_box_internet_left).performClick();
        CalendarEnv.waitFor(() -> box.getString(R.string.dbg_delete_mac_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cachePageClearsDataAndDiagnosePageSwitchesTheNoCacheFlag() throws Exception {
        File file = new File(CalendarEnv.app.getFilesDir(), "kept.txt");
        // Creates a file in the app's files dir for the copy and clear steps to act on.
        file.createNewFile();
        DebugAppCacheActivity cache = open(DebugAppCacheActivity.class, null);
        cache.findViewById(R.id.debug_file_copy).performClick();
        // The copy keeps the file's path under data/files inside the default dir.
        assertTrue(new File(DirConstants.DEFAULT_DIR, "data/files/kept.txt").exists());
        cache.findViewById(R.id.debug_clear_cache).performClick();
        // Clearing deletes the original file, while the copy outside the app's data is not
        // checked.
        assertFalse(file.exists());
        assertEquals(cache.getString(R.string.dbg_cache_clear), ShadowToast.getTextOfLatestToast());

        DebugDiagnoseActivity diagnose = open(DebugDiagnoseActivity.class, null);
        TextView node = diagnose.findViewById(R.id.debug_node_model);
        String label = diagnose.getString(R.string.dbg_node_model);
        // Before any click the node line shows the local label.
        assertEquals(label + diagnose.getString(R.string.dbg_node_local), node.getText().toString());
        node.performClick();
        // Each click flips the shared flag and the label: the first sets "1" with the net label,
        // the second returns to "0".
        assertEquals("1", WinBaseShared.getShared(CalendarEnv.app, "wincrm_debug_flag"));
        assertEquals(label + diagnose.getString(R.string.dbg_node_net), node.getText().toString());
        node.performClick();
        assertEquals("0", WinBaseShared.getShared(CalendarEnv.app, "wincrm_debug_flag"));
    }
}
