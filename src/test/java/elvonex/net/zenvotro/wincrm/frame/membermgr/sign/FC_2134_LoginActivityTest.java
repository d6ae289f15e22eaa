/*
 * Checks two member screens against the stub server: phone check-in login and counter recognition.
 * phoneLogin first submits an unknown number and expects an alert dialog with no screen started.
 * It then submits the member number and expects the welcome screen and the customer id C0001.
 * recognizeMember restarts the app with a member, submits one card number with two names and
 * checks the toast each time.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2134_LoginActivityTest {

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

    /** Phone check-in login without a box (177): the member is stored and the welcome screen opens; an unknown phone opens none. */
    @Test
    public void phoneLogin() throws Exception {
        Activity centre = MemberTab.openCentre(mApp, "elvonex_member_account").get();
        Activity login = MemberTab.open(centre, "手机号签到登录", FC_2134_LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.phone_num)).setText("13900009999");
        login.findViewById(R.id.activation).performClick();
        // Waiting for the dialog makes sure the reply has been handled, so the null check that
        // follows really means no screen was started.
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.phone_num)).setText(MemberTab.VIP);
        login.findViewById(R.id.activation).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        assertTrue(TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent welcome = shadowOf(login).getNextStartedActivity();
        assertEquals(FC_2134_WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // After the member number is accepted, the signed-in user's id must be the customer C0001.
        assertEquals("C0001", UserManager.getUserManager(mApp).getUserInfo().getId());
    }

    /** Counter member recognition (120): a known card number is recognised, a wrong name is not. */
    @Test
    public void recognizeMember() throws Exception {
        // setUp has already started the server and app with no member. Both are stopped and
        // started again with MemberTab.VIP, and mApp is replaced.
        mServer.stop();
        mApp = MemberTab.start(mServer, MemberTab.VIP);
        Activity rec = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member_account").get(), "识别会员", RecognizeActivity.class).get();
        ((EditText) rec.findViewById(R.id.activate_edv_input_pwd)).setText("600000000002");
        ((EditText) rec.findViewById(R.id.activate_edv_user_name)).setText("王");
        rec.findViewById(R.id.activate_btv_recognize).performClick();
        String ok = mApp.getString(R.string.discriminate_succ);
        assertTrue(TestEnv.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast())));

        // The reset drops the success toast, so only a toast raised by the second click can
        // satisfy the next wait.
        ShadowToast.reset();
        ((EditText) rec.findViewById(R.id.activate_edv_user_name)).setText("李");
        // Only the name has changed, so the same card number paired with another name must now be
        // refused.
        rec.findViewById(R.id.activate_btv_recognize).performClick();
        String fail = mApp.getString(R.string.discriminate_fail);
        assertTrue(TestEnv.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
    }
}
