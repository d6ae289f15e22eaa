/*
 * Covers the download centre and the download detail page. Refresh sends the strategy's list
 * requests and waits until every file to be downloaded has finished. A queued wifi-only upgrade
 * can be fetched from its row. Closing either screen removes only the listeners that screen
 * registered with the app-wide DownloadManager. A finished download is shown on its detail page
 * and can be opened from there.
 */
package elvonex.net.zenvotro.wincrm.component.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.model.G301UpdateModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;

/**
 * The download centre (opened by a long press on a tab): its refresh fetches the navi, the strategy
 * (302) and each category's list (398) for the download service; a download's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityV2Test {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(false);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void refreshDownloadsTheListsOfTheStrategy() throws Exception {
        // The service must be running for queued downloads to start. The arguments are the flags
        // and a start id, as onStartCommand takes them.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        DownloadActivityV2 centre = Robolectric.buildActivity(DownloadActivityV2.class,
                new Intent(CalendarEnv.app, DownloadActivityV2.class)).setup().get();
        Button refresh = centre.findViewById(R.id.rightbtn);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Before refresh nothing is queued, so the centre's list starts empty.
        assertEquals(0, centre.getListAdapter().getCount());
        refresh.performClick();
        // The refresh shows a dialog, which has to stay up until every download has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // every file of the categories the strategy names (398 items) is downloaded; the resource package is
        // announced to the resource updater instead
        int count = 0;
        JSONArray items = CalendarEnv.server.readJson("strategy.json").getJSONArray("get");
        // The expected count adds up the download lists of each 398 entry in the strategy, leaving
        // out the "resource" category. For example, entries for courseware with 2 files and doc
        // with 1 file, plus resource, give 3.
        for (int i = 0; i < items.length(); i++) {
            JSONObject extras = items.getJSONObject(i).optJSONObject("extras");
            // An entry without extras has no category.
            String category = extras == null ? null : extras.getString("category");
            if (items.getJSONObject(i).getInt("type") == 398 && !"resource".equals(category)) {
                count += CalendarEnv.server.readJson("downloads.json").getJSONObject(category).getJSONArray("download").length();
            }
        }
        // The lambda below needs an effectively final copy of the running total.
        final int files = count;
        String done = DownloadConstants.getDownloadFinishedAction();
        // Each finished file sends one broadcast, so the count of broadcasts must match the total
        // worked out above.
        CalendarEnv.waitFor(() -> TestEnv.broadcasts(CalendarEnv.app, done).size() == files);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Cursor rows = DownloadDBOperator.getDownloadDBOperator(CalendarEnv.app).getDownloadByName("lesson2.zpt");
        // Exactly one row, so a file named in the lists is recorded only once.
        assertEquals(1, rows.getCount());
        rows.close();
        // the centre lists only downloads still running
        CalendarEnv.waitFor(() -> centre.getListAdapter().getCount() == 0);
    }

    /** The upgrade the sync queued is wifi-only: on a wifi connection the row's Download button fetches
     *  it and then offers to open it (the host's default network is mobile, where the policy holds it). */
    @Test
    public void downloadButtonFetchesTheQueuedUpgradeOnWifi() throws Exception {
        // The active network is set to connected wifi. Otherwise the wifi-only policy would hold
        // the upgrade on the default mobile network.
        ConnectivityManager cm = (ConnectivityManager) CalendarEnv.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        G301UpdateModel release = new G301UpdateModel();
        // blockGetInfo waits for the 301 answer, so the model is filled before the upgrade thread
        // reads it.
        release.instance(ParserManager.getInstance(CalendarEnv.app).blockGetInfo(ParserManager.getReqCode(), 301,
                NaviHelper.getInstance(CalendarEnv.app).getQueryUrl(), "{}").mContent);
        // run() on the test thread, not start(), so the upgrade is queued before the centre opens
        // and lists it.
        new UpgradeThread(release, false).run();
        DownloadActivityV2 centre = Robolectric.buildActivity(DownloadActivityV2.class,
                new Intent(CalendarEnv.app, DownloadActivityV2.class)).setup().get();
        // Only the queued upgrade should appear as a row.
        CalendarEnv.waitFor(() -> centre.getListView().getChildCount() == 1);
        Button button = centre.getListView().getChildAt(0).findViewById(R.id.download_button);
        button.performClick();
        // When the fetch ends, the row's button switches to the view label, so the test waits for
        // that label before checking the file.
        CalendarEnv.waitFor(() -> centre.getString(R.string.download_view_label).contentEquals(button.getText()));
        assertTrue(new File(DirConstants.DEFAULT_APP_DIR, "wincrm-2.0.apk").exists());
    }

    /** Closed, the centre (with its rows) and its detail page leave no listener with the app-wide download
     *  manager, and take away only their own progress listeners, not another one of the same download. */
    @Test
    public void closedCentreStopsListeningToDownloads() throws Exception {
        DownloadManager manager = DownloadManager.getDownLoadManager(CalendarEnv.app);
        // Reflection reads the manager's private list of event listeners. The size before the
        // screens open is the baseline they must return to.
        Field field = DownloadManager.class.getDeclaredField("mDownloadEventListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(manager);
        int before = listeners.size();
        String url = CalendarEnv.server.getBaseUrl() + "/files/notice.txt";
        DownloadRequest request = manager.createConfirmedTask(url, FileHelper.getFileType(CalendarEnv.app, url), null);
        // This listener stands for another screen watching the same download, and it has to
        // survive both screens closing.
        DownloadProgressListener other = (rqst, total, completed, speed, remains) -> { };
        manager.addDownloadProgressListener(request, other);
        Field progressField = DownloadManager.class.getDeclaredField("mDownloadProgressListeners");
        progressField.setAccessible(true);
        Map<?, ?> progress = (Map<?, ?>) progressField.get(manager);
        ActivityController<DownloadActivityV2> centre = Robolectric.buildActivity(DownloadActivityV2.class,
                new Intent(CalendarEnv.app, DownloadActivityV2.class).putExtra("url", url)).setup();
        CalendarEnv.waitFor(() -> centre.get().getListView().getChildCount() == 1);
        // The progress listeners are kept per actual download URL. Two entries means the centre's
        // row added one next to the other listener.
        assertEquals(2, ((List<?>) progress.get(request.getActualDownloadURL())).size());
        // Going through pause, stop and destroy runs the centre's cleanup. After it, the event
        // listener list is back to its old size and only the other progress listener is left.
        centre.pause().stop().destroy();
        assertEquals(before, listeners.size());
        assertEquals(Collections.singletonList(other), progress.get(request.getActualDownloadURL()));
        ActivityController<DownloadDetailActivity> detail = Robolectric.buildActivity(DownloadDetailActivity.class,
                new Intent(CalendarEnv.app, DownloadDetailActivity.class).putExtra("url", url)).setup();
        // The detail page adds its own progress listener for the same URL, giving two again.
        assertEquals(2, ((List<?>) progress.get(request.getActualDownloadURL())).size());
        detail.pause().stop().destroy();
        assertEquals(before, listeners.size());
        assertEquals(Collections.singletonList(other), progress.get(request.getActualDownloadURL()));
        // Removing the other listener leaves the app-wide manager with no listener from this test.
        manager.removeDownloadProgressListener(request, other);
    }

    @Test
    public void detailShowsADownloadAndOpensItWhenDone() throws Exception {
        // Downloads the doc category, which holds notice.txt, so the detail page opens on a
        // finished download.
        FC_4210_ContentMgrActivityTest.download("doc", 2);
        String url = CalendarEnv.server.getBaseUrl() + "/files/notice.txt";
        DownloadDetailActivity detail = Robolectric.buildActivity(DownloadDetailActivity.class,
                new Intent(CalendarEnv.app, DownloadDetailActivity.class).putExtra("url", url)).setup().get();
        // A URL known to the download records keeps the detail page open.
        assertFalse(detail.isFinishing());
        assertEquals("notice.txt", ((TextView) detail.findViewById(R.id.dld_item_name)).getText().toString());
        assertEquals("门店公告", ((TextView) detail.findViewById(R.id.dld_item_info)).getText().toString());
        Button act = detail.findViewById(R.id.dld_item_act_btn);
        // For a finished download, the action button shows the view label.
        assertEquals(detail.getString(R.string.download_view_label), act.getText().toString());
        act.performClick();
        // The click opens the file with an ACTION_VIEW intent whose data path ends in the file
        // name.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("notice.txt"));
    }
}
