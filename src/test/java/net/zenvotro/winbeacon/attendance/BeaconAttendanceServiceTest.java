/*
 * Runs BeaconAttendanceService under Robolectric against a stub server and simulated iBeacon
 * advertisements, checking how it tracks and reports stays in the work area. setUp resets the
 * shared singletons and the saved beacon file, registers mStays to record uploaded stays, and logs
 * in anonymously before any test runs. The test puts the app in the background, starts the
 * service, and feeds it a car park beacon and then a REGION beacon. silence() moves the virtual
 * clock past the lost timeout and waits on mLost, which a scan listener fills. The test then
 * checks the uploaded stay and the notifications, and finally the STOP action and a sticky restart
 * with no intent.
 */
package net.zenvotro.winbeacon.attendance;

import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbeacon.attendance.clock.VirtualClockExecutor;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.BeaconAir;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconListener;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import elvonex.net.zenvotro.wincrm.R;
import server.AttendanceExit475;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconAttendanceServiceTest {

    /**
     * A second listened uuid next to REGION; beacons of it are scanned but must not count as
     * entering the work area.
     */
    static final String PARKING = "0C9A6B31-55E2-4D08-A3F7-6E41D2B85C90";

    private Application mApp;
    private StubServer mServer;
    /**
     * Registered for request 475 in setUp; it collects each stay the service uploads, which the
     * test reads back through getStays.
     */
    private final AttendanceExit475 mStays = new AttendanceExit475();
    private ServiceController<BeaconAttendanceService> mService;
    /**
     * Addresses the scan listener reports as lost, in order; silence() polls it until the expected
     * address shows up.
     */
    private final List<String> mLost = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        // Clears these singletons so that beacons, listeners and clock state left by an earlier
        // test don't leak into this one.
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class, BeaconAttendanceManager.class,
                VirtualClockExecutor.class);
        // Deleting the saved list means the non-empty file checked later must have been written
        // during this run.
        new File(DirConstants.DEFAULT_FILES_DIR + "attendance_beacons.txt").delete();
        mServer = new StubServer(18090);
        // The handler is set before start() so that the first upload already reaches mStays.
        mServer.setHandler(475, mStays);
        mServer.start();
        // A one-element array lets the anonymous listener set a flag that the test thread then
        // polls.
        final boolean[] in = new boolean[1];
        new Anonymous(mApp, new Anonymous.IAnonymousListener() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onFailed(int errCode, String errorDesc) {
            }
        }).anonymousLogin();
        // onFailed does nothing, so a failed login makes waitFor return false and this assertion
        // fails.
        assertTrue(TestEnv.waitFor(() -> in[0]));
    }

    @After
    public void tearDown() throws Exception {
        // mService stays null if the test failed before the service was built.
        if (mService != null) {
            mService.destroy();
        }
        WinBeaconManager manager = WinBeaconManager.getInstance(mApp);
        // Each start() needs its own stop(), so this keeps stopping until no start is left open.
        while (manager.isStarted()) {
            manager.stop();
        }
        mServer.stop();
    }

    private List<String> notices() {
        List<String> texts = new ArrayList<String>();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Collects the text line of each posted notification; a notification with no text adds
            // null.
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /** Lets the beacon's last sighting age past the 500 ms timeout and waits for the manager to drop it. */
    private void silence(String mac) throws Exception {
        // 600 ms is past the 500 ms lost timeout that the test sets with setTimeout.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(TestEnv.waitFor(() -> mLost.contains(mac)));
        // Runs the callbacks queued on the main looper by the loss, such as leaving the area,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enteringAndLeavingTheWorkAreaIsTrackedAndReported() throws Exception {
        // the app is not in front: the service tells by notification
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(), 1, null);
        // A cached process counts as not in front, so the service reports by notification rather
        // than in the UI.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        IndoorNaviInfoCenter center = IndoorNaviInfoCenter.getInstance(mApp);
        // as WinCRMApp.winBeaconInit, with BEACON_REGIONS naming the store and its car park
        center.setListenUUIDs(new String[] {REGION, PARKING});
        center.setNotificationIcon(R.drawable.ic_launcher);
        Intent start = new Intent(center.getBeaconAttendanceServiceStartAction()).setClass(mApp, BeaconAttendanceService.class);
        mService = Robolectric.buildService(BeaconAttendanceService.class, start).create();
        WinBeaconManager manager = WinBeaconManager.getInstance(mApp);
        // The first argument is the 500 ms timeout that silence() goes beyond.
        manager.setTimeout(500, 60000);
        manager.addScanListener(new WinBeaconListener() {
            public void onChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
            }

            public void onFound(WinBeacon beacon) {
            }

            public void onNearestChanged(WinBeacon oldNearest, WinBeacon newNearest) {
            }

            public void onLost(WinBeacon beacon) {
                mLost.add(beacon.getMac());
            }
        });
        mService.startCommand(0, 1);
        // the classic scan's interval bounds (strategy.properties, seconds) in ms: 20 s by day, 1 h at night
        assertEquals(20000, center.getMinScanInterval());
        assertEquals(3600000, center.getMaxScanInterval());

        // 368 names the work area's beacons, which the app keeps for its next start
        BeaconAttendanceManager attendance = BeaconAttendanceManager.getInstance(mApp);
        // The beacon list arrives from the server asynchronously, so the test waits until both
        // entries are there.
        assertTrue(TestEnv.waitFor(() -> attendance.getAttendanceBeacons().size() == 2));
        assertEquals(REGION, attendance.getAttendanceBeacons().get(0).getUuid());
        assertTrue(new File(DirConstants.DEFAULT_FILES_DIR + "attendance_beacons.txt").length() > 0);

        // a car park beacon comes and goes: no work area, nothing entered, nothing left
        BeaconAir.advertise("C4:BE:84:00:01:01", "winbeacon", BeaconAir.iBeacon(PARKING, 1, 1, -59), -60);
        ShadowLooper.idleMainLooper();
        silence("C4:BE:84:00:01:01");
        // A PARKING beacon is scanned and lost but never sets the entered state.
        assertFalse(attendance.isCurrentEnter());
        assertTrue(notices().isEmpty());

        // the counter's beacon: in the work area; when it falls silent the stay goes to the server
        BeaconAir.advertise("C4:BE:84:00:00:02", "winbeacon", BeaconAir.iBeacon(REGION, 1, 2, -59), -65);
        ShadowLooper.idleMainLooper();
        // Entering is decided as soon as the advertisement has been handled on the main looper.
        assertTrue(attendance.isCurrentEnter());
        silence("C4:BE:84:00:00:02");
        assertFalse(attendance.isCurrentEnter());
        // The stay is uploaded asynchronously after the loss, so the test waits for it.
        assertTrue(TestEnv.waitFor(() -> !mStays.getStays().isEmpty()));
        List<JSONObject> stays = mStays.getStays();
        assertEquals(1, stays.size());
        assertEquals("anonymous", stays.get(0).getString("user"));
        long enter = stays.get(0).getLong("enter");
        assertTrue(enter > 0);
        // The clock moved 600 between this enter and the loss, so the recorded gap is at least
        // that.
        assertTrue(stays.get(0).getLong("exit") - enter >= 600);
        List<String> notices = notices();
        // Exactly two notices, one for entering and one for leaving; the car park beacon added
        // none.
        assertEquals(2, notices.size());
        assertTrue(notices.contains("你进入了工作区域"));
        assertTrue(notices.contains("你离开了工作区域"));

        // STOP (WinCRMApp.stopServices) ends the scan
        mService.withIntent(new Intent(center.getBeaconAttendanceServiceStopAction())).startCommand(0, 2);
        assertFalse(manager.isStarted());

        // the system restarts the sticky service it killed, with no intent: the scan starts again
        mService.destroy();
        // Builds a controller without an intent and calls onStartCommand with null, the way the
        // system restarts a sticky service.
        mService = Robolectric.buildService(BeaconAttendanceService.class).create();
        mService.get().onStartCommand(null, 0, 1);
        assertTrue(manager.isStarted());
    }
}
