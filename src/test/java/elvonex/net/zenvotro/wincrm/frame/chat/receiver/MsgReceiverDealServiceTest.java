/*
 * Tests the intent service that handles socket messages no screen is listening to. A notice added
 * through the stub server's box plugin makes the app start MsgReceiverDealService. The test drops
 * other started services until it finds that one, runs it by hand, and checks the stored notice
 * and one notification. It then feeds a chat message and a contacts change directly in the "msg"
 * extra. It checks the stored chat content and the extras of the notification's content intent.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;

@RunWith(RobolectricTestRunner.class)
public class MsgReceiverDealServiceTest {

    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** Socket messages no screen listens to: the box's notice push (533) reaches the app broadcast,
     *  whose receiver starts the service; it stores the notice and notifies. A chat message (531) is
     *  stored under its sender and notified; a contacts change (534) notifies the main tab. */
    @Test
    public void backgroundMessagesAreStoredAndNotified() throws Exception {
        // The push reaches the service only through the app's broadcast receiver, so the service
        // intent is taken from the app's started services.
        mEnv.mServer.getBoxPlugin().addNotice(mEnv.mServer, new JSONObject().put("id", "n9").put("title", "Sale")
                .put("time", "20261216100000").put("istop", "0").put("brief", "Half price"));
        Intent started;
        do { // the app's other services go by
            started = TestEnv.nextStartedService(mEnv.mApp);
        } while (!MsgReceiverDealService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services itself; create().handleIntent() runs the
        // handling on this thread, so the checks right after see its writes.
        Robolectric.buildIntentService(MsgReceiverDealService.class, started).create().handleIntent();
        assertEquals("Sale", new NoticeModel(mEnv.mApp).getNotice("n9").getField("title"));
        NotificationManager nm = mEnv.mApp.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        String chat = new JSONObject().put("type", "531").put("messageid", "m7").put("messagetype", "contact")
                .put("content", "are you there?").put("contact", new JSONObject().put("id", "peer").put("name", "Bob")).toString();
        // Same "msg" extra shape the broadcast delivers, built directly; the "contact" id is the
        // key the message is stored and queried under.
        Robolectric.buildIntentService(MsgReceiverDealService.class, new Intent().putExtra("msg", chat)).create().handleIntent();
        assertEquals("are you there?", new MessageModel(mEnv.mApp).queryType("contact", "peer").get(0).getField("content"));

        String changed = new JSONObject().put("type", "534").put("messageid", "c1").put("confirmtype", "contact").toString();
        Robolectric.buildIntentService(MsgReceiverDealService.class, new Intent().putExtra("msg", changed)).create().handleIntent();
        // Reads the first notification the shadow manager holds, through its PendingIntent's saved
        // intent, and checks the extras the contacts change put there.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("isFresh", false));
        assertEquals("FC_5000", open.getStringExtra("fccode"));
    }
}
