/*
 * Drives BoxManager through simulated Wi-Fi broadcasts against a stub box server and checks what
 * it broadcasts, stores, schedules and shows. setUp gives the phone a connection to the "winbox"
 * network with a fixed BSSID, network id 5 and MAC, plus two scan results. wifi() sends the
 * system's network-state broadcast. nextStatus() polls the recorded broadcasts for a box status
 * and then clears them, so each call sees only later ones. The third test sends single box
 * protocols directly through send(), which waits for the listener's error code.
 */
package net.zenvotro.winbase.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.box.protocol.Box11301Protocol;
import net.zenvotro.winbase.box.protocol.Box11302Protocol;
import net.zenvotro.winbase.box.protocol.Box11304Protocol;
import net.zenvotro.winbase.box.protocol.Box11305Protocol;
import net.zenvotro.winbase.box.protocol.Box11306Protocol;
import net.zenvotro.winbase.box.protocol.Box11398Protocol;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.download.DownloadBoxService;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BoxManagerTest {

    /**
     * The phone's MAC; the stub server keeps phone records under it, as getPhone(MAC) reads them.
     */
    private static final String MAC = "02:11:22:33:44:55";

    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        mServer = new StubServer(18090);
        mServer.start();
        // the phone's wifi: the box's network
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("winbox");
        shadowOf(info).setBSSID("0a:0b:0c:0d:0e:0f");
        shadowOf(info).setNetworkId(5);
        shadowOf(info).setMacAddress(MAC);
        WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        // Of these two nearby networks, the first test expects only "shop-open" back from
        // getNearWifis.
        shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("shop-open", "0a:0b:0c:0d:0e:10",
                "", -50, 2412), ShadowScanResult.newInstance("cafe", "0a:0b:0c:0d:0e:11", "", -60, 2412)));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** the wifi state change the system broadcasts */
    private void wifi(boolean connected) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The NetworkInfo is of Wi-Fi type; the connected flag sets both the detailed state and
        // the isConnected value, while availability is always true.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        mApp.sendBroadcast(intent);
    }

    /** the status of the next ACTION_BOX_STATUS broadcast */
    private int nextStatus() throws Exception {
        final List<Intent> status = new ArrayList<Intent>();
        // Each try collects every status broadcast recorded so far, and the first one found is
        // returned once the list is non-empty.
        assertTrue("no box status", TestEnv.waitFor(() -> {
            for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
                if (BoxConstants.getActionBoxStatus().equals(i.getAction())) {
                    status.add(i);
                }
            }
            return !status.isEmpty();
        }));
        // Clearing every recorded broadcast means the next nextStatus call only sees statuses sent
        // after this point.
        shadowOf(mApp).clearBroadcastIntents();
        return status.get(0).getIntExtra(BoxConstants.EXTRA_STATUS, -1);
    }

    /** sends the protocol as its callers do; its result code */
    private static int send(BoxProtocolBase protocol) throws Exception {
        final BlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
        // Only the error argument is queued; the type and response are ignored.
        protocol.setListener((type, error, rsp) -> result.add(error));
        protocol.sendRequest();
        Integer error = result.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", error);
        return error;
    }

    @Test
    public void joiningTheBoxWifiLogsInAndStartsTheAccessPeriod() throws Exception {
        WinBaseShared.setShared(mApp, "init_done", "1.0");
        BoxManager box = BoxManager.getInstance(mApp);
        wifi(true);

        assertEquals(BoxConstants.BOX_STATUS_CONNECTED, nextStatus());
        // the access time is asked again (11301) after the status
        assertTrue(TestEnv.waitFor(() -> box.getBoxType() == BoxConstants.BOX_TYPE_HAS_NETWORK));
        assertEquals("box-0001", box.getBoxId());
        assertEquals("box-0001", WinBaseShared.getShared(mApp, "box_id"));
        // The time is in seconds, so 1800 is a 30-minute access period; the lower bound 1790
        // allows for seconds that pass after the reply, and the toast checked later shows the same
        // period as 30.
        assertTrue(box.getTime() > 1790 && box.getTime() <= 1800);
        // 5 is the network id that setUp gave the connection.
        assertEquals(5, box.getLastNwId());
        assertTrue(box.isConnectable());
        assertFalse(box.isTimeOut());
        List<Box11305Protocol.Wifi> near = box.getNearWifis();
        assertEquals(1, near.size());
        assertEquals("shop-open", near.get(0).getSsid());

        // The stub recorded the phone's login under its MAC, including the device model and a "bg"
        // value of 0.
        assertEquals(Build.MODEL, mServer.getBox().getPhone(MAC).getString("model"));
        assertEquals(0, mServer.getBox().getPhone(MAC).getInt("bg"));
        assertEquals(2, WinBaseShared.getIntShared(mApp, "box_count"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // each answer with a time sets the timeout alarm again (cancel, then set)
        final ShadowAlarmManager.ScheduledAlarm[] alarm = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(TestEnv.waitFor(() -> (alarm[0] = alarms.getNextScheduledAlarm()) != null));
        // The timeout alarm must fire about 1800 s from now, matching the access period, with 5 s
        // tolerance.
        assertEquals((double) (System.currentTimeMillis() + 1800 * 1000), alarm[0].getTriggerAtMs(), 5000);
        // The toast is posted to the main looper, so the looper is run before the latest toast is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.box_conn_msg, "winbox", 30), ShadowToast.getTextOfLatestToast());
        // Connecting to the box also starts DownloadBoxService.
        assertEquals(DownloadBoxService.class.getName(),
                TestEnv.nextStartedService(mApp).getComponent().getClassName());
    }

    @Test
    public void accessOverLeavingTheWifiAndNoBoxAreReported() throws Exception {
        // The stub now grants zero access time, so the box is reached but the period is already
        // over: timed out, not connectable, and no toast.
        mServer.getBox().getBox().put("time", 0);
        BoxManager box = BoxManager.getInstance(mApp);
        wifi(true);
        assertEquals(BoxConstants.BOX_STATUS_CONNECTED, nextStatus());
        assertTrue(TestEnv.waitFor(() -> box.isTimeOut() && box.getBoxType() == BoxConstants.BOX_TYPE_HAS_NETWORK));
        assertFalse(box.isConnectable());
        assertNull(ShadowToast.getTextOfLatestToast());

        wifi(false);
        assertEquals(BoxConstants.BOX_STATUS_DISCONNECTED, nextStatus());
        assertFalse(box.isConnectToBox());

        // With the stub stopped, joining the Wi-Fi again gets no answer from a box, so the status
        // is DISCONNECTED rather than CONNECTED.
        mServer.stop();
        wifi(true);
        assertEquals(BoxConstants.BOX_STATUS_DISCONNECTED, nextStatus());
        assertFalse(box.isConnectToBox());
    }

    @Test
    public void phoneNumberDebugClockAndDownloadProtocols() throws Exception {
        // AmsModule hands the number to the box, then the box knows it by the phone's MAC
        final BlockingQueue<String> set = new LinkedBlockingQueue<String>();
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("mobilenum", "13800000001"));
        args.add(new BasicNameValuePair("mac", MAC));
        // The stub answers setmobilenum.cgi with {"error":0}, and a later 11301 request returns
        // the stored number, which is also saved as self_num.
        BoxUtils.asyncSend("setmobilenum.cgi", null, args, result -> set.add(String.valueOf(result)));
        assertEquals("{\"error\":0}", set.poll(10, TimeUnit.SECONDS));
        Box11301Protocol status = new Box11301Protocol(mApp);
        assertEquals(0, send(status));
        assertEquals("13800000001", status.getSelfNum());
        assertEquals("13800000001", WinBaseShared.getShared(mApp, "self_num"));

        // the debug screen's "delete user mac": only a phone that logged in has something to delete
        assertEquals(1, send(new Box11304Protocol(mApp)));
        assertEquals(0, send(new Box11302Protocol(mApp)));
        assertEquals(0, send(new Box11304Protocol(mApp)));
        assertFalse(mServer.getBox().getPhone(MAC).has("login"));

        assertEquals(0, send(new Box11306Protocol(mApp)));
        // After 11306, the stub's clock must match the phone's current time to within 2 seconds.
        assertEquals((double) System.currentTimeMillis(), mServer.getBox().now(), 2000);

        // BOX_RESOURCE_FLAG=0: the box's resource list is left out
        Box11398Protocol downloads = new Box11398Protocol(mApp);
        assertEquals(0, send(downloads));
        // Exactly one download model is returned, and its string mentions box-doc-1.
        assertEquals(1, downloads.getDownloadModels().size());
        assertTrue(downloads.getDownloadStrings().get(0).contains("box-doc-1"));
    }
}
