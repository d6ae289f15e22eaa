// Test set-up of the chat screens: the stub server (CRM server and the box's chat plugin and socket), the
// winbase start (TestEnv), the navi saved as the start screen leaves it, a chat nick, and the app's
// WebSocketService bound to WsManager as WinCRMApp binds and starts it.
package elvonex.net.zenvotro.wincrm.frame.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import elvonex.net.zenvotro.wincrm.component.ws.WsManager;
import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;
import server.StubServer;

public class ChatTestEnv {

    public static final String IMEI = "356938035643809";

    public StubServer mServer;
    public Application mApp;
    private ServiceController<WebSocketService> mService;

    public ChatTestEnv start() throws Exception {
        set(WsManager.class, "sWsService", null);
        set(WebSocketService.class, "sConnection", null);
        set(WebSocketService.class, "mWsUri", null);
        set(WebSocketService.class, "mRetryTimes", 0);
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        WinBaseShared.setShared(mApp, "nick", "Ann");
        mService = Robolectric.buildService(WebSocketService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, WebSocketService.class), mService.get().onBind(new Intent()));
        WsManager ws = WsManager.newInstance(mApp);
        mService.startCommand(0, 1);
        assertTrue(TestEnv.waitFor(ws::isValid));
        return this;
    }

    public void stop() {
        mService.destroy();
        mServer.stop();
    }

    /** The live threads of the timers that are not daemons. */
    public static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !t.isDaemon() && "java.util.TimerThread".equals(t.getClass().getName()))
                .collect(Collectors.toSet());
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
