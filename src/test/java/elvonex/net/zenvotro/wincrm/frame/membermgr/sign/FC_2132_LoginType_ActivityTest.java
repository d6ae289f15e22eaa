/*
 * Tests the event login by invitation code (105) from the member centre's account page.
 * loginByCode opens the invitation entry, types the code and taps login; it is public and static
 * because FC_Scan_CheckinActivityTest signs its guest in with it. A good code shows a dialog whose
 * positive button starts the main screen, and stores the guest id in preferences plus rows in the
 * local user and sign-in tables. An unknown code only gets a toast.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2132_LoginType_ActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MemberTab.start(mServer, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The event login by invitation code (105) stores the guest and its check-in stations, then opens the main tab. */
    public static Activity loginByCode(Activity centre, String code) throws Exception {
        // The entry is found by its label 邀请码登录 on the centre page and must open
        // FC_2132_LoginType_Activity.
        Activity login = MemberTab.open(centre, "邀请码登录", FC_2132_LoginType_Activity.class).get();
        ((EditText) login.findViewById(R.id.activate_edv_phonenum)).setText(code);
        // The reply comes later, so callers have to wait for the dialog or the toast themselves.
        login.findViewById(R.id.vip_login).performClick();
        return login;
    }

    @Test
    public void invitationCodeLogin() throws Exception {
        Activity centre = MemberTab.openCentre(mApp, "elvonex_member_account").get();
        Activity login = loginByCode(centre, "1234");
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(main != null);
        // Guest id 20001 is kept in the "user_information" preferences under the key shown.
        assertEquals("20001", mApp.getSharedPreferences("user_information", 0).getString("audia_userid", null));
        Cursor c = MmbrInfoDbOperation.getInstance().query("AudiA3_signin", null, "user_id=?", new String[] {"20001"}, null, null);
        // Code 1234 brings two check-in stations, each stored as its own row for the guest.
        assertEquals(2, c.getCount());
        c.close();
        // the guest's bind flag and bind time land in their own columns
        c = MmbrInfoDbOperation.getInstance().query("AudiA3_User", null, "user_id=?", new String[] {"20001"}, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(c.getColumnIndex("is_bind")));
        assertEquals("2099-12-31 00:00:00", c.getString(c.getColumnIndex("bind_time")));
        c.close();
    }

    /** A code no guest has is refused with 105002 (check_user_error); no dialog opens. */
    @Test
    public void unknownCodeRefused() throws Exception {
        Activity centre = MemberTab.openCentre(mApp, "elvonex_member_account").get();
        loginByCode(centre, "9999");
        String expected = mApp.getString(R.string.check_user_error);
        assertTrue(TestEnv.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        Dialog d = ShadowDialog.getLatestDialog();
        // The check passes whether no dialog was created at all or one exists but is not showing.
        assertTrue(d == null || !d.isShowing());
    }
}
