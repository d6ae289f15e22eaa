/*
 * Runs IndoorNaviDetectService under Robolectric: advertisements in REGION are heard, each
 * beacon's content is taken from the bundled list or fetched through request 372 on a stub server,
 * and the content is shown. It shows as an IndoorNaviJumpActivity popup when the app is in front,
 * or as a notification that opens NotificationActivity when it is not. setUp resets the singletons
 * and the cached beacons.txt, logs in, configures the info center as the app does, and starts the
 * service. tearDown sends the stop action before destroying the service. mAsked records every 372
 * request, and handled() polls the service's cache until a beacon's content has been fetched. The
 * tests cover queueing behind an open popup, press marking by address or ids, and notifications
 * being held back after a press.
 */
package net.zenvotro.winbeacon.indoornavi;

import static net.zenvotro.winbeacon.sdk.BeaconAir.HALL;
import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.sdk.BeaconAir;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.indoornavi.IndoorNaviJumpActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2500_FreeTry;
import elvonex.net.zenvotro.wincrm.frame.notification.NotificationActivity;
import server.BeaconInfo372;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndoorNaviDetectServiceTest {

    // the hall's beacon is in the app's bundled bizres/beacons.txt, the counter's only on the server
    static final String COUNTER = "C4:BE:84:00:00:02";

    private Application mApp;
    private StubServer mServer;
    private ServiceController<IndoorNaviDetectService> mService;
    /** the 372 requests */
    private final List<JSONObject> mAsked = new CopyOnWriteArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        // Clears the singletons so that the queue, pressed marks and scanned beacons start empty
        // in each test.
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class, IndoorNaviShowManager.class);
        // Removes the cached beacon list so content from an earlier run can't answer in place of
        // the bundled list or the server.
        new File(DirConstants.DEFAULT_FILES_DIR + "beacons.txt").delete();
        mServer = new StubServer(18090);
        // The subclass records each request body and then delegates, so the stub's reply itself is
        // unchanged.
        mServer.setHandler(372, new BeaconInfo372() {
            @Override
            public Reply handle(Request request) throws Exception {
                mAsked.add(request.mInfo);
                return super.handle(request);
            }
        });
        mServer.start();
        // A one-element array lets the listener set a flag that waitFor polls; a failed login
        // leaves it false and fails the assertion.
        final boolean[] in = new boolean[1];
        new Anonymous(mApp, new Anonymous.IAnonymousListener() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onFailed(int errCode, String errorDesc) {
            }
        }).anonymousLogin();
        assertTrue(TestEnv.waitFor(() -> in[0]));

        IndoorNaviInfoCenter center = IndoorNaviInfoCenter.getInstance(mApp);
        // as WinCRMApp.winBeaconInit
        center.setListenUUIDs(new String[] {REGION});
        center.setNotificationIcon(R.drawable.ic_launcher);
        // The foreground target opens the popup; the background target is what the notifications'
        // content intents start.
        center.setForegroundJumpActivity(IndoorNaviJumpActivity.class);
        center.setBackgroundJumpActivity(NotificationActivity.class);
        Intent start = new Intent(center.getIndoorServiceStartAction()).setClass(mApp, IndoorNaviDetectService.class);
        mService = Robolectric.buildService(IndoorNaviDetectService.class, start).create();
        // A 500 ms lost timeout, which the background test goes past by moving the clock 600 ms.
        WinBeaconManager.getInstance(mApp).setTimeout(500, 60000);
        mService.startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        if (mService != null) {
            // Sends the stop action before destroy so the scan ends before the next test builds a
            // new service.
            mService.withIntent(new Intent(IndoorNaviInfoCenter.getInstance(mApp).getIndoorServiceStopAction())).startCommand(0, 2);
            mService.destroy();
        }
        mServer.stop();
    }

    private static void hear(String mac, int minor, int rssi) {
        // Every beacon heard here is in REGION with major 1 and a measured power of -59; the rssi
        // sets the distance.
        BeaconAir.advertise(mac, "winbeacon", BeaconAir.iBeacon(REGION, 1, minor, -59), rssi);
    }

    /** A key for the beacon of this address (beacons are equal by address). */
    private static WinBeacon beacon(String mac) {
        WinBeacon b = new WinBeacon();
        b.setMac(mac);
        return b;
    }

    /** Waits until the service has finished with the beacon: its content fetched and the show decided. */
    private boolean handled(String mac) throws Exception {
        // Returns waitFor's result, so a timeout gives false instead of throwing.
        WinBeacon b = beacon(mac);
        return TestEnv.waitFor(() -> {
            // The cache is keyed by beacon, and beacons are equal by address, so a bare key with
            // only the address finds the entry.
            IndoorNaviDetectorInfo info = mService.get().mCacheInDoorNaviDetectorInfos.get(b);
            return info != null && !info.isRequesting() && !TextUtils.isEmpty(info.getBgMessage());
        });
    }

    private List<Notification> notices() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copies the list so that notifications posted later don't change what the caller holds.
        return new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
    }

    @Test
    public void nearBeaconsShowTheirContentFromTheBundledListOrFromTheServer() throws Exception {
        // In front, content opens the popup activity instead of posting a notification.
        TestEnv.inFront(mApp, true);
        // the hall's beacon, 2.1 m away: its content comes from the bundled list and opens the popup
        hear(HALL, 1, -65);
        assertTrue(handled(HALL));
        Intent popup = shadowOf(mApp).getNextStartedActivity();
        assertEquals("欢迎光临", popup.getStringExtra("content_title"));
        assertEquals("欢迎来到一楼大厅，服务台在您的右手边。", popup.getStringExtra("content_message"));
        assertEquals(HALL, ((WinBeacon) popup.getSerializableExtra("content_beacon")).getMac());

        // the counter's beacon 6.7 m away: once a beacon was met, 3 m is the limit; coming nearer, its
        // average (6.7, then 3.9, then 2.5 m) passes and the server is asked
        hear(COUNTER, 2, -75);
        hear(COUNTER, 2, -60);
        // -60 dBm is about 1.1 m, so the averages run 6.7 → (6.7 + 1.1) / 2 ≈ 3.9 m, still over 3
        // m, so nothing is cached yet.
        assertNull(mService.get().mCacheInDoorNaviDetectorInfos.get(beacon(COUNTER)));
        hear(COUNTER, 2, -60);
        assertTrue(handled(COUNTER));
        // A single request means the hall's content came from the bundled list and not from the
        // server.
        assertEquals(1, mAsked.size());
        // as a customer (clienttype 0), major and minor as text
        assertEquals(0, mAsked.get(0).getInt("clienttype"));
        JSONObject asked = mAsked.get(0).getJSONArray("beacons").getJSONObject(0);
        assertEquals(REGION, asked.getString("uuid"));
        assertEquals("1", asked.getString("major"));
        assertEquals("2", asked.getString("minor"));
        // the popup is open: the counter's content waits behind the hall's
        IndoorNaviShowManager queue = IndoorNaviShowManager.getInstance(mApp);
        // The hall is on top because its popup is open; the counter waits below it.
        assertEquals(2, queue.getCount());
        assertEquals(HALL, queue.getTop().getMac());
        assertEquals("新品上架", queue.getInfo(beacon(COUNTER)).getTitle());
        // No second activity starts while the popup is open.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // the popup shows the hall (no picture); a tap beside it drops it for the counter, whose
        // picture shows and whose tap opens its page and marks it pressed
        IndoorNaviJumpActivity jump = Robolectric.buildActivity(IndoorNaviJumpActivity.class, popup).setup().get();
        ImageView image = jump.findViewById(R.id.ibeacon_jump_image);
        // The hall's content has no picture, so the image view is gone.
        assertEquals(View.GONE, image.getVisibility());
        jump.findViewById(R.id.ibeacon_jump_bg).performClick();
        // The counter's picture loads asynchronously after the hall is dropped, so the test waits
        // for a drawable.
        assertTrue(TestEnv.waitFor(() -> image.getDrawable() != null));
        jump.findViewById(R.id.ibeacon_jump_all).performClick();
        Intent[] page = new Intent[1];
        // Assigning inside the lambda keeps the started intent for the assertions that follow.
        assertTrue(TestEnv.waitFor(() -> (page[0] = shadowOf(mApp).getNextStartedActivity()) != null));
        assertEquals(FC_2500_FreeTry.class.getName(), page[0].getComponent().getClassName());
        assertEquals(0, queue.getCount());
        // A positive time means a press was recorded; an unpressed device gives -1, as the press
        // test shows.
        assertTrue(queue.getPressedTime(new SimpleBeaconDevice(REGION, 1, 2, COUNTER)) > 0);
    }

    /** The popup shows the beacon's title and message. */
    @Test
    public void thePopupShowsTheBeaconsTitleAndMessage() throws Exception {
        TestEnv.inFront(mApp, true);
        hear(HALL, 1, -65);
        assertTrue(handled(HALL));
        IndoorNaviJumpActivity jump = Robolectric.buildActivity(IndoorNaviJumpActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        assertEquals("欢迎光临", ((TextView) jump.findViewById(R.id.ibeacon_jump_title)).getText().toString());
        assertEquals("欢迎来到一楼大厅，服务台在您的右手边。", ((TextView) jump.findViewById(R.id.ibeacon_jump_message)).getText().toString());
    }

    /** A press marks that device alone, also when it is known only by its address or only by its ids. */
    @Test
    public void aPressMarksThatDeviceAlone() {
        IndoorNaviShowManager shows = IndoorNaviShowManager.getInstance(mApp);
        shows.setPressed(new SimpleBeaconDevice(HALL));
        // Marks a device known only by its ids, minor 1; the query with minor 2 must stay
        // unpressed.
        shows.setPressed(new SimpleBeaconDevice(REGION, 1, 1));
        assertTrue(shows.getPressed(new SimpleBeaconDevice(HALL)));
        assertFalse(shows.getPressed(new SimpleBeaconDevice(COUNTER)));
        // -1 is the pressed time of a device that was never pressed.
        assertEquals(-1, shows.getPressedTime(new SimpleBeaconDevice(COUNTER)));
        assertFalse(shows.getPressed(new SimpleBeaconDevice(REGION, 1, 2)));
    }

    @Test
    public void inTheBackgroundANotificationShowsUnlessPressedWithinTheInterval() throws Exception {
        // Not in front, so content becomes a notification and no activity starts.
        TestEnv.inFront(mApp, false);
        hear(HALL, 1, -65);
        assertTrue(handled(HALL));
        List<Notification> notices = notices();
        assertEquals(1, notices.size());
        assertEquals("欢迎光临", notices.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the beacon's background message, which differs from the popup's
        // message.
        assertEquals("您已到达一楼大厅。", notices.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent carries the beacon the notification was made for.
        Intent jump = shadowOf(notices.get(0).contentIntent).getSavedIntent();
        assertEquals(HALL, ((WinBeacon) jump.getSerializableExtra("content_beacon")).getMac());

        // the user opened it (NotificationActivity marks the beacon pressed); its interval is 600 s,
        // so meeting the beacon again soon shows nothing
        IndoorNaviShowManager.getInstance(mApp).setPressed(new SimpleBeaconDevice(REGION, 1, 1, HALL));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Waits until the hall has been dropped, so that the next advertisement is a fresh
        // sighting.
        assertTrue(TestEnv.waitFor(() -> WinBeaconManager.getInstance(mApp).getBeacons().isEmpty()));
        hear(HALL, 1, -65);
        assertTrue(handled(HALL));
        // Still one notice because the hall was pressed within its 600 s interval.
        assertEquals(1, notices().size());
        // No request was made: the hall's content again came from the bundled list.
        assertTrue(mAsked.isEmpty());

        // the counter's notice opens NotificationActivity, which opens the counter's page
        hear(COUNTER, 2, -60);
        assertTrue(handled(COUNTER));
        // The two notifications come in no fixed order, so the counter's is picked by its title.
        Notification notice = notices().get(0).extras.getString(Notification.EXTRA_TITLE).equals("新品上架") ? notices().get(0) : notices().get(1);
        Intent counter = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("elvonex_member_trial", counter.getStringExtra("treecode"));
        assertEquals(NotificationActivity.class.getName(), counter.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(NotificationActivity.class, counter).setup().get();
        Intent[] page = new Intent[1];
        // getNextStartedActivity consumes one intent per call, so the test polls until the started
        // one is the counter's page.
        assertTrue(TestEnv.waitFor(() -> (page[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && page[0].getComponent().getClassName().equals(FC_2500_FreeTry.class.getName())));
        // NotificationActivity finishes itself once it has opened the page.
        assertTrue(opened.isFinishing());
    }
}
