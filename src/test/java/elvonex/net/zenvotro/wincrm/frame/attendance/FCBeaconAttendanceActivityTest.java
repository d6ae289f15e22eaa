/*
 * Runs the beacon attendance screen against a stub server whose 474 handler records each clock
 * request, with Bluetooth simulated by BeaconAir. setUp switches the simulated radio on and clears
 * the beacon, navigation and attendance singletons so no state carries over from another test. It
 * then starts the server and logs in anonymously, and tearDown stops the scan and the server. The
 * test walks the screen through its toasts in order: no work-area list, the list fetched, a
 * clock-in away from any beacon, then by a beacon a clock-in, a refused second clock-in and a
 * clock-out. It finally checks the records the server kept.
 */
package elvonex.net.zenvotro.wincrm.frame.attendance;

import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbeacon.attendance.BeaconAttendanceManager;
import net.zenvotro.winbeacon.attendance.clock.VirtualClockExecutor;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.BeaconAir;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.Anonymously;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;
import server.AttendanceCheck474;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FCBeaconAttendanceActivityTest {

    private Application mApp;
    private StubServer mServer;
    /**
     * Kept as a field so the test can read back, at the end, the clock requests the 474 handler
     * received.
     */
    private final AttendanceCheck474 mClock = new AttendanceCheck474();

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class, BeaconAttendanceManager.class,
                VirtualClockExecutor.class);
        mServer = new StubServer(18090);
        mServer.setHandler(474, mClock);
        mServer.start();
        Anonymously.login(mApp);
    }

    @After
    public void tearDown() throws Exception {
        WinBeaconManager manager = WinBeaconManager.getInstance(mApp);
        // stop is repeated until isStarted reports false, so the scan does not outlive this test
        // however many times it was started.
        while (manager.isStarted()) {
            manager.stop();
        }
        mServer.stop();
    }

    /**
     * Polls until the latest toast has this text; used where the toast follows a server reply,
     * while the plain assertEquals checks are for toasts shown at once on the click.
     */
    private static boolean toast(String text) throws Exception {
        return TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clockingInAndOutNeedsTheWorkAreaList() throws Exception {
        // as the app's start (MainCoreBaseActivity) and the attendance service do: regions, a running scan
        WinCRMApp.winBeaconInit(mApp);
        WinBeaconManager.getInstance(mApp).start();
        // the intent NaviEngine builds for the beacon tab's attendance row
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_beacon_attendance");
        data.putString("fccode", "FC_BEACON_ATTENDANCE");
        data.putString("fvcode", "FV_1000");
        // The intent's class comes from FcFvXMLManager's entry for FC_BEACON_ATTENDANCE, and the
        // three codes travel in a Bundle under the bundledata key.
        Intent intent = new Intent(mApp, Class.forName(FcFvXMLManager.getInstance(mApp).getOneFC("FC_BEACON_ATTENDANCE")))
                .putExtra("bundledata", data);
        Activity screen = Robolectric.buildActivity(FCBeaconAttendanceActivity.class, intent).setup().get();

        // no work-area list yet
        screen.findViewById(R.id.ibeacon_attendance_in).performClick();
        // This toast appears on the click itself, with no request made, so it is read without
        // polling.
        assertEquals("请先获取数据", ShadowToast.getTextOfLatestToast());
        ((TitleBarView) screen.findViewById(R.id.title_bar)).getRightButton().performClick();
        assertTrue(toast("获取考勤设备数据成功"));

        // away from the office: refused on the phone, nothing reaches the server
        screen.findViewById(R.id.ibeacon_attendance_in).performClick();
        // Checked directly, since the refusal comes before any request; the record count at the
        // end shows that no clock request was sent for it.
        assertEquals("你不在工作区域内，打卡失败", ShadowToast.getTextOfLatestToast());

        // by the counter's beacon: in, not twice, then out
        BeaconAir.advertise("C4:BE:84:00:00:02", "winbeacon", BeaconAir.iBeacon(REGION, 1, 2, -59), -65);
        // Idling the main looper delivers the advertisement to the running scan before clock-in is
        // tapped.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.ibeacon_attendance_in).performClick();
        assertTrue(toast("上班打卡成功"));
        screen.findViewById(R.id.ibeacon_attendance_in).performClick();
        // A second clock-in before clocking out is refused on the phone, so the server still ends
        // with only two records.
        assertEquals("你还没有下班,不能上班", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ibeacon_attendance_out).performClick();
        assertTrue(toast("下班打卡成功"));

        List<JSONObject> records = mClock.getRecords();
        // Exactly two records in order: the clock-in by the anonymous user with checktype 1, then
        // the clock-out with checktype 2.
        assertEquals(2, records.size());
        assertEquals("anonymous", records.get(0).getString("user"));
        assertEquals(1, records.get(0).getInt("checktype"));
        assertEquals(2, records.get(1).getInt("checktype"));
    }
}
