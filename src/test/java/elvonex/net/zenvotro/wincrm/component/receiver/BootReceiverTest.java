/*
 * One test sends BOOT_COMPLETED to the app and checks, in start order, which services the receiver
 * started.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
    }

    /** After boot the app's services run again: the WebSocket (ENABLE_WEBSOCKET=1) and the downloads. */
    @Test
    public void bootStartsServices() throws Exception {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // started-service queue is read.
        ShadowLooper.idleMainLooper();
        // nextStartedService takes services off the queue in start order, so the WebSocket service
        // must come before DownloadService.
        assertEquals(WebSocketService.class.getName(), TestEnv.nextStartedService(mApp).getComponent().getClassName());
        assertEquals(DownloadService.class.getName(), TestEnv.nextStartedService(mApp).getComponent().getClassName());
    }
}
