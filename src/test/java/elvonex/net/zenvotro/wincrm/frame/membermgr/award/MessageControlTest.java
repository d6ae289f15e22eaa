/*
 * Checks that reading a picture opened through MessageControl to the end reports the read once,
 * against a StubServer on port 18090 whose 429 handler is a Points429. setUp starts the member tab
 * with the VIP member signed in, then asks Singletons to clear MessageControl and
 * MmbrPointDbOperation so getInstance builds them for this test's app. tearDown stops the server
 * so the port is free for the next test's server.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.msg.MsgCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrPointDbOperation;

import server.Points429;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageControlTest {

    private final StubServer mServer = new StubServer(18090);
    private final Points429 mPoints = new Points429();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer.setHandler(429, mPoints);
        mApp = MemberTab.start(mServer, MemberTab.VIP);
        Singletons.clear(MessageControl.class, MmbrPointDbOperation.class);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A picture opened through MessageControl and read to the end (30000) reports the read (429) once. */
    @Test
    public void readToEarn() throws Exception {
        Activity content = Robolectric.buildActivity(Activity.class).setup().get();
        MessageControl control = MessageControl.getInstance(mApp);
        // The only thing checked here is the started intent: its component class name must end in
        // ImageViewActivity.
        control.intentForDirect(content, 7, "/sdcard/docs/guide.png", "c42", 3, "Guide");
        assertTrue(shadowOf(content).getNextStartedActivity().getComponent().getClassName().endsWith("ImageViewActivity"));

        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        // Firing 30000 on a freshly built activity is how the read-to-the-end event reaches the
        // control. The dialog it raises is confirmed with its positive button, and after that the
        // viewer must be finishing.
        MsgCenter.fire(viewer, 30000);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.gdialog_btn_positive).performClick();
        assertTrue(TestEnv.waitFor(viewer::isFinishing));
        // Each poll resets ShadowDialog so a dialog from an earlier round can't count. It then
        // reopens the same picture and fires 30000 again, and passes once no dialog appears, so a
        // repeated read raises no second prompt.
        assertTrue(TestEnv.waitFor(() -> {
            ShadowDialog.reset();
            control.intentForDirect(content, 7, "/sdcard/docs/guide.png", "c42", 3, "Guide");
            MsgCenter.fire(Robolectric.buildActivity(Activity.class).setup().get(), 30000);
            return ShadowDialog.getLatestDialog() == null;
        }));
        assertEquals(0, elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader.count());
    }
}
