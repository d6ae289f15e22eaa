/*
 * Robolectric test of point syncing. It registers a Points429 handler for request 429 on the stub
 * server, then queues two uploads in PointsUploader. It opens the sync screen from the member
 * centre and presses the sync button. It then checks that the queue empties, that the handler
 * credited the VIP member, and that the reopened screen shows the last sync time and count.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429UserPoint;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader;

import server.Points429;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2325SyncPointsActivityTest {

    private final StubServer mServer = new StubServer(18090);
    /**
     * Records the points each 429 request credits, by member, so the test can read the total back.
     */
    private final Points429 mPoints = new Points429();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Registered before the app starts, so every 429 the app sends goes to mPoints.
        mServer.setHandler(429, mPoints);
        mApp = MemberTab.start(mServer, MemberTab.VIP);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Queued point uploads (PointsUploader) go up in one 429 when the sync button is pressed; the queue empties,
     *  and the screen opened again shows the upload's time and count (WinProtocol429 keeps them). */
    @Test
    public void queuedPointsSync() throws Exception {
        // Two tasks are queued before the screen opens, so its count shows 2.
        PointsUploader.addUploadTask(new M429UserPoint("1", "QR-0001", ""));
        PointsUploader.addUploadTask(new M429UserPoint("1", "QR-0002", ""));
        Activity sync = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "积分同步",
                FC_2325SyncPointsActivity.class).get();
        // Only the presence of "2" in the count text is checked.
        assertTrue(((TextView) sync.findViewById(R.id.sync_count)).getText().toString().contains("2"));
        sync.findViewById(R.id.sync_points_button).performClick();
        // The queue is emptied only after the upload succeeds, so this poll waits for the round
        // trip.
        assertTrue(TestEnv.waitFor(() -> PointsUploader.count() == 0));
        // The handler's tally for the VIP member must be 20 after the two queued uploads.
        assertEquals(20, mPoints.getPoints(MemberTab.VIP));
        // A fresh open of the screen reads back the stored sync time and count.
        Activity again = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "积分同步",
                FC_2325SyncPointsActivity.class).get();
        String time = ((TextView) again.findViewById(R.id.sync_time)).getText().toString();
        // (?s) lets the dot match line breaks. The text needs four digits followed by 年 somewhere,
        // and must end with 共计同步2 笔资料.
        assertTrue(time, time.matches("(?s).*[0-9]{4}年.*共计同步2 笔资料"));
    }
}
