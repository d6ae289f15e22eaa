/*
 * Drives ResourceUpdater's update queue under Robolectric. A tree file is written under the app's
 * files directory and queued with a version. UpdateService, started by hand from the intent the
 * updater issued, parses it into the resource database. Completion is detected by polling
 * ResourceParser.CUR_VERSION in shared preferences, which the tests expect to reach the queued
 * version once parsing succeeded. When the app is in front, or parsing fails, the updater
 * schedules an alarm carrying UpdateReceiver.UPDATE_ACTION instead of starting the service, and
 * the tests inspect or fire that alarm. The last test follows the whole path from a strategy
 * download through DownloadService against the stub server.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdaterTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        // Fresh singletons so each test gets its own update queue and database operator.
        Singletons.clear(ResourceDBOperator.class, ResourceUpdater.class);
    }

    /** A downloaded tree file replaces the saved tree through UpdateService; an older or equal
     *  version is not parsed again. */
    @Test
    public void downloadedTreeReplacesTheSavedOne() throws Exception {
        // First tree of the stub server's tree.json, read straight from disk so no server is
        // needed; its top-level items are the tabs expected under root_elvonex.
        JSONObject root = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/tree.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("trees").getJSONObject(0);
        File file = new File(mApp.getFilesDir(), "tree.txt");
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));

        ResourceUpdater updater = ResourceUpdater.getUpdater(mApp);
        // An at-once job starts UpdateService right away; Robolectric only records the start, so
        // the intent is checked and the service then run by hand.
        updater.addAtOnceUpdateJob(3, file.getPath());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // Parsing runs off the test thread; version 3 being stored marks that it finished.
        assertTrue(TestEnv.waitFor(() -> SharedPreferenceUtils.getIntValue(mApp, ResourceParser.CUR_VERSION) == 3));
        ResourceObject saved = new ResourceObject("root_elvonex", mApp);
        assertEquals(root.getJSONArray("items").length(), saved.getChildCount());
        // Checked against the first tab's own items, so the second level of the tree is stored as
        // well.
        assertEquals(root.getJSONArray("items").getJSONObject(0).getJSONArray("items").length(),
                new ResourceObject("elvonex_home", mApp).getChildCount());

        // With the file deleted, parseTree for version 3, equal to the stored one, still returns
        // true and the saved tree keeps its children, which shows the file is not read again.
        file.delete();
        assertTrue(new ResourceParser(mApp).parseTree(file.getPath(), 3, false));
        assertEquals(root.getJSONArray("items").length(), new ResourceObject("root_elvonex", mApp).getChildCount());
    }

    /** A downloaded tree waits for an alarm (UpdateTask) while the app is in front; the alarm that goes off
     *  after the app left the front runs UpdateService, which parses it. */
    @Test
    public void treeDownloadedInFrontIsParsedByAnAlarmOnceTheAppIsAway() throws Exception {
        File file = new File(mApp.getFilesDir(), "tree.txt");
        Files.write(file.toPath(), new JSONObject(new String(Files.readAllBytes(new File("stubs/server/tree.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("trees").getJSONObject(0).toString().getBytes(StandardCharsets.UTF_8));
        // In front: the normal job is not run now, so no service is started and an alarm carrying
        // UPDATE_ACTION is scheduled instead.
        TestEnv.inFront(mApp, true);
        ResourceUpdater.getUpdater(mApp).addNormalUpdateJob(4, file.getPath());
        assertNull(shadowOf(mApp).getNextStartedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        assertEquals(UpdateReceiver.UPDATE_ACTION, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        // Leaving the front before the alarm fires is what lets the alarm's handling start
        // UpdateService.
        TestEnv.inFront(mApp, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // One-element array so the lambda can hand the found intent out to the test.
        Intent[] service = new Intent[1];
        assertTrue(TestEnv.waitFor(() -> (service[0] = shadowOf(mApp).getNextStartedService()) != null));
        Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);
        assertTrue(TestEnv.waitFor(() -> SharedPreferenceUtils.getIntValue(mApp, ResourceParser.CUR_VERSION) == 4));
    }

    /** A tree file cut short does not parse: the task stays queued and is tried again by an alarm after its
     *  delay, not by starting UpdateService again at once. */
    @Test
    public void treeThatFailsToParseIsRetriedByAnAlarm() throws Exception {
        String tree = new String(Files.readAllBytes(new File("stubs/server/tree.json").toPath()), StandardCharsets.UTF_8);
        File file = new File(mApp.getFilesDir(), "tree.txt");
        // Only the first half of the JSON is written, so the file is cut off and parsing fails.
        Files.write(file.toPath(), tree.substring(0, tree.length() / 2).getBytes(StandardCharsets.UTF_8));
        ResourceUpdater.getUpdater(mApp).addAtOnceUpdateJob(5, file.getPath());
        Robolectric.buildService(UpdateService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Waits for either outcome, a new alarm or a new service start, then requires that it was
        // the alarm; peek leaves both queues untouched for the checks below.
        assertTrue(TestEnv.waitFor(() -> alarms.peekNextScheduledAlarm() != null || shadowOf(mApp).peekNextStartedService() != null));
        assertNull(shadowOf(mApp).peekNextStartedService());
        assertEquals(UpdateReceiver.UPDATE_ACTION, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    /** The resource list that the strategy asks for (398) is the server's tree, packed: DownloadService fetches and
     *  unzips it, DownloadEventReceiver queues the update, and (the app away) UpdateService stores every level of the
     *  tree at the list's version: the tabs and their pages stay. */
    @Test
    public void strategysResourceListIsParsedIntoTheTree() throws Exception {
        StubServer server = new StubServer(18090);
        server.start();
        try {
            NaviHelper.getInstance(mApp).saveNaviModel(server.naviJson().toString());
            // DownloadService must be running to receive the download broadcasts sent in the loop.
            Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
            // Away from front so the queued update starts UpdateService at once instead of waiting
            // on an alarm.
            TestEnv.inFront(mApp, false);
            JSONArray get = server.readJson("strategy.json").getJSONArray("get");
            for (int i = 0; i < get.length(); i++) {
                // optJSONObject keeps items without extras from throwing; only items of type 398
                // with category "resource" are sent, all others are skipped.
                String category = get.getJSONObject(i).optJSONObject("extras") == null ? null
                        : get.getJSONObject(i).getJSONObject("extras").optString("category");
                if (get.getJSONObject(i).getInt("type") == 398 && "resource".equals(category)) {
                    // the item's request and its reply to the download service, as ActionService and SyncHandler send them
                    String model = ParserManager.getInstance(mApp).blockGetInfo(ParserManager.getReqCode(), 398,
                            NaviHelper.getInstance(mApp).getQueryUrl(), ParserUtils.getDownloadInfo(category, "0", null, null)).mContent;
                    mApp.sendBroadcast(new Intent(DownloadConstants.getDownloadServiceAction()).putExtra("model", model));
                }
            }
            Intent[] service = new Intent[1];
            // Other services may be started first; getNextStartedService consumes each one, so the
            // wait keeps taking started services until one is UpdateService.
            assertTrue(TestEnv.waitFor(() -> (service[0] = shadowOf(mApp).getNextStartedService()) != null
                    && UpdateService.class.getName().equals(service[0].getComponent().getClassName())));
            Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);
            // The expected version is that of the first entry in the resource category of
            // downloads.json.
            int version = server.readJson("downloads.json").getJSONObject("resource").getJSONArray("download")
                    .getJSONObject(0).getInt("version");
            assertTrue(TestEnv.waitFor(() -> SharedPreferenceUtils.getIntValue(mApp, ResourceParser.CUR_VERSION) == version));
            JSONArray tabs = server.readJson("tree.json").getJSONArray("trees").getJSONObject(0).getJSONArray("items");
            assertEquals(tabs.length(), new ResourceObject("root_elvonex", mApp).getChildCount());
            for (int i = 0; i < tabs.length(); i++) {
                // A tab without items must have no children: optJSONArray returns null, counted as
                // 0.
                JSONArray pages = tabs.getJSONObject(i).optJSONArray("items");
                assertEquals(pages == null ? 0 : pages.length(), new ResourceObject(tabs.getJSONObject(i).getString("treecode"), mApp).getChildCount());
            }
        } finally {
            // Stopped in finally because this test starts its own server instead of using setUp.
            server.stop();
        }
    }
}
