/*
 * Tests the logout confirmation screen and the close message that open pages listen for. logout
 * seeds a remembered password and opens the screen twice, cancelling the dialog once and
 * confirming it once. It then checks the sign-in state, the next screen and the cleared password.
 * The second test reads the listener count for message 1000 through reflection, and shows that a
 * destroyed member centre unregisters while a live one is finished by logout.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Field;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgObservable;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2000_MemberCenterActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2240_LogoutActivityTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Cancel keeps the member; confirm clears the login settings, signs out and opens LoginActivity. */
    @Test
    public void logout() throws Exception {
        Application app = MemberTab.start(mServer, MemberTab.VIP);
        SerialMap map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        // The password is seeded so the test can show that a confirmed logout clears it and a
        // cancelled one leaves the member signed in.
        map.put(LoginActivity.PWD, "123456");
        map.close();
        Intent intent = new Intent(app, FC_2240_LogoutActivity.class); // as NaviExecutor builds it for FC_2240

        FC_2240_LogoutActivity page = Robolectric.buildActivity(FC_2240_LogoutActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // setup shows the dialog. Idling the looper runs what the negative button posted, after
        // which the page is finishing but the member is still signed in.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(UserManager.getUserManager(app).isLogin());

        // A second build on the same intent gives a fresh screen and a fresh dialog. The latest
        // dialog now belongs to it.
        page = Robolectric.buildActivity(FC_2240_LogoutActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getUserManager(app).isLogin());
        // The confirmed logout starts LoginActivity from this page. The check that follows shows
        // the remembered password reads back as empty.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        assertEquals("", map.get(LoginActivity.PWD, ""));
        map.close();
    }

    /**
     * Reads MsgCenter's private static field stub by reflection and asks its MsgObservable how
     * many listeners are registered for message 1000. Renaming that field or changing its type
     * breaks this helper at run time, not at compile time.
     */
    private static int closeListeners() throws Exception {
        Field stub = MsgCenter.class.getDeclaredField("stub");
        stub.setAccessible(true);
        return ((MsgObservable) stub.get(null)).getListenerCount(1000);
    }

    /** A destroyed page no longer listens for the close message 1000; logout still finishes the pages left open. */
    @Test
    public void destroyedPagesStopListeningForLogout() throws Exception {
        Application app = MemberTab.start(mServer, MemberTab.VIP);
        // Counts are checked against this starting value, not against zero, so listeners
        // registered during start do not matter.
        int before = closeListeners();
        ActivityController<FC_2000_MemberCenterActivity> centre = MemberTab.openCentre(app, "elvonex_member_account");
        assertEquals(before + 1, closeListeners());
        // Driving the controller through pause, stop and destroy runs the lifecycle callbacks, and
        // the count must fall back to its starting value.
        centre.pause().stop().destroy();
        assertEquals(before, closeListeners());

        FC_2000_MemberCenterActivity open = MemberTab.openCentre(app, "elvonex_member_account").get();
        // The logout page itself is not kept. Only its dialog, reached through ShadowAlertDialog,
        // is used.
        Robolectric.buildActivity(FC_2240_LogoutActivity.class, new Intent(app, FC_2240_LogoutActivity.class)).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The centre opened after the destroyed one is still listening, so confirming logout must
        // finish it.
        assertTrue(open.isFinishing());
    }
}
