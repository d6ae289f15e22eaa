/*
 * Runs WsManager and WebSocketService against the stub server's websocket and checks message
 * routing and reconnection. setUp first clears static fields left by an earlier test and fakes the
 * device id the service connects with. It then registers the service's binder so
 * WsManager.newInstance can bind. Only after that does it start the service and wait until
 * WsManager reports a valid connection, before registering a 531 callback that collects text
 * messages. Statuses and messages without a callback are read back from the app's broadcasts
 * through TestEnv.broadcasts.
 */
package elvonex.net.zenvotro.wincrm.component.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnection;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnectionHandler;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WsManagerTest {

    /**
     * Device id reported by the shadow TelephonyManager; the test expects it as the contact id the
     * peer sees.
     */
    private static final String IMEI = "356938035643809";

    private StubServer mServer;
    private Application mApp;
    private ServiceController<WebSocketService> mService;
    private WsManager mWs;
    /**
     * Filled from the connection's thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> mTexts = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // statics of an earlier test's binding and connection
        reset(WsManager.class, "sWsService", null);
        reset(WebSocketService.class, "sConnection", null);
        reset(WebSocketService.class, "mWsUri", null);
        // Retry count back to 0 so an earlier test's retries do not carry over into this one.
        reset(WebSocketService.class, "mRetryTimes", 0);
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        // Granted so the service may read the device id set on the next line.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        // the app binds WsManager to the service, then starts it (WinCRMApp.startServices)
        mService = Robolectric.buildService(WebSocketService.class).create();
        // The binder must be registered before WsManager.newInstance binds, and the service is
        // started only afterwards.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, WebSocketService.class), mService.get().onBind(new Intent()));
        mWs = WsManager.newInstance(mApp);
        mService.startCommand(0, 1);
        assertTrue(TestEnv.waitFor(mWs::isValid));
        mWs.setCallback(531, new WsCallback() {
            @Override
            public void onStatusChanged(int status) {
            }

            @Override
            public void onTextMsg(String message) {
                mTexts.add(message);
            }

            @Override
            public void onBinaryMsg(byte[] message) {
            }
        });
    }

    @After
    public void tearDown() {
        mService.destroy();
        mServer.stop();
    }

    /** A message sent goes to the other device and is confirmed; an answer reaches the 531 callback,
     *  a type without a callback the app broadcast. */
    @Test
    public void messagesAreSentReceivedAndRouted() throws Exception {
        final List<String> peer = new CopyOnWriteArrayList<String>();
        WebSocketConnection other = new WebSocketConnection();
        // A second client on the stub's port 8091, registered with imei=peer so messages addressed
        // to devicenum peer reach it.
        other.connect("ws://127.0.0.1:8091/boxplugin/connect?type=203&imei=peer", new WebSocketConnectionHandler() {
            @Override
            public void onTextMessage(String payload) {
                peer.add(payload);
            }
        });
        assertTrue(TestEnv.waitFor(other::isConnected));

        // Sent as 530; the test expects the peer to get it as type 531 with this device's IMEI as
        // contact id, and the sender's 531 callback to get the bare messageid as confirmation.
        mWs.sendUpdate(530, "{\"type\":\"530\",\"messageid\":\"m1\",\"user\":\"Ann\",\"content\":\"hello\","
                + "\"contact\":{\"id\":\"c9\",\"devicenum\":\"peer\"}}");
        assertTrue(TestEnv.waitFor(() -> mTexts.contains("{\"messageid\":\"m1\"}") && peer.size() == 1));
        JSONObject delivered = new JSONObject(peer.get(0));
        assertEquals("531", delivered.getString("type"));
        assertEquals("hello", delivered.getString("content"));
        assertEquals(IMEI, delivered.getJSONObject("contact").getString("id"));

        // The peer answers, addressed to this device's IMEI; it arrives as the second text, with
        // contact id "peer".
        other.sendTextMessage("{\"type\":\"530\",\"messageid\":\"m2\",\"user\":\"Bob\",\"content\":\"hi\","
                + "\"contact\":{\"devicenum\":\"" + IMEI + "\"}}");
        assertTrue(TestEnv.waitFor(() -> mTexts.size() == 2));
        assertEquals("peer", new JSONObject(mTexts.get(1)).getJSONObject("contact").getString("id"));

        // Type 533 has no callback, so WsManager broadcasts it as ACTION_MSG_RECEIVED; by then
        // only one status broadcast, the connect, should have gone out.
        mServer.getMessageSocket().pushAll(new JSONObject().put("type", "533").put("extras", "{}"));
        assertTrue(TestEnv.waitFor(() -> TestEnv.broadcasts(mApp, WsManager.ACTION_MSG_RECEIVED).size() == 1));
        assertTrue(TestEnv.broadcasts(mApp, WsManager.ACTION_MSG_RECEIVED).get(0).getStringExtra("msg").contains("533"));
        assertEquals(1, TestEnv.broadcasts(mApp, WsManager.ACTION_STATUS_CHANGED).size());
        other.disconnect();
    }

    /** A lost connection is retried after the back-off; after a logout it is not. */
    @Test
    public void lostConnectionIsRetriedButNotAfterLogout() throws Exception {
        mServer.stop();
        assertTrue(TestEnv.waitFor(() -> !mWs.isValid() && lastStatus() == WsManager.STATUS_DISCONNECT));
        // A new server on the same port, then the main looper is advanced 5 seconds so the delayed
        // retry can run.
        mServer = new StubServer(18090);
        mServer.start();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(TestEnv.waitFor(() -> mWs.isValid() && lastStatus() == WsManager.STATUS_CONNECTED));

        // The logout broadcast disconnects; idling 200 seconds and sleeping half a second give any
        // delayed retry time to run, and the connection must stay invalid.
        mApp.sendBroadcast(new Intent(mApp.getString(R.string.loginout_broadcast_intent)));
        assertTrue(TestEnv.waitFor(() -> !mWs.isValid() && lastStatus() == WsManager.STATUS_DISCONNECT));
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertFalse(mWs.isValid());
    }

    /**
     * Status carried by the latest ACTION_STATUS_CHANGED broadcast, or -1 if none was sent yet.
     */
    private int lastStatus() {
        List<Intent> all = TestEnv.broadcasts(mApp, WsManager.ACTION_STATUS_CHANGED);
        return all.isEmpty() ? -1 : all.get(all.size() - 1).getIntExtra(WsManager.EXTRA_STATUS, -1);
    }

    /**
     * Sets a static field by reflection even when private; the target object is null because the
     * field is static.
     */
    private static void reset(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
