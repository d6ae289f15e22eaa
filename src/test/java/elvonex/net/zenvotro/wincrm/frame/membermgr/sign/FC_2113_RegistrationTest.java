/*
 * Tests the registration form reached from the login screen's register link. In the first test,
 * the VIP number is refused with error 103231 shown as a toast and nobody signed in; then a new
 * number registers, is signed in, and the server stores the hash of its password. The second test
 * drives the form's own checks on the mobile format and on matching passwords, where the message's
 * place depends on focus. register builds a fresh page from the given intent each time, fills all
 * three fields and taps Register.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2113_RegistrationTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * From the login screen (REGISTRATION_MEMBER=1) the member registers with 103, is signed in
     * with 102, and closing the success dialog returns OK; a taken number is refused.
     */
    @Test
    public void registerThenLogin() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Intent login = new Intent(app, FC_2132_Login.class).putExtra("pfc", "FC_2200");
        Activity loginPage = Robolectric.buildActivity(FC_2132_Login.class, login).setup().get();
        loginPage.findViewById(R.id.login_tv_register_note).performClick();
        Intent intent = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(FC_2113_Registration.class.getName(), intent.getComponent().getClassName());

        // MemberTab.VIP is already a customer on the server, so this attempt must fail.
        FC_2113_Registration page = register(intent, MemberTab.VIP);
        String taken = ErrorInfoConstants.getErrorDesc(103231, app);
        // The wait's result is ignored here; if it timed out, the assertEquals below still fails
        // and shows the actual toast text.
        TestEnv.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken, ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getUserManager(app).isLogin());

        // The same intent builds a new page, so nothing from the refused attempt carries over.
        page = register(intent, "13800000009");
        UserManager users = UserManager.getUserManager(app);
        assertTrue(TestEnv.waitFor(() -> users.isLogin()));
        // Sign-in happens after the registration reply, so both the login state and the dialog are
        // polled for.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive) != null));
        assertEquals("13800000009", users.getUserInfo().getMobileNum());
        // The StubServer's customer record must hold UserMgrUtils.hashPwd of the typed password,
        // not the plain "abc123".
        assertEquals(UserMgrUtils.hashPwd("abc123"), MemberTab.customer(mServer, "13800000009").getString("password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive).performClick();
        // Only after the positive button is clicked does the page report RESULT_OK to the login
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * The form flags what it can't register: an invalid mobile leaves Register disabled, and
     * differing passwords are named under the field that has the focus and keep it disabled
     * wherever the focus is.
     */
    @Test
    public void formFlagsAnInvalidMobileAndDifferingPasswords() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Activity loginPage = Robolectric.buildActivity(FC_2132_Login.class, new Intent(app, FC_2132_Login.class)).setup().get();
        loginPage.findViewById(R.id.login_tv_register_note).performClick();
        FC_2113_Registration page = Robolectric.buildActivity(FC_2113_Registration.class,
                shadowOf(loginPage).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.activate_edv_phonenum)).setText("1390");
        ((EditText) page.findViewById(R.id.activate_edv_pwd)).setText("abc123");
        ((EditText) page.findViewById(R.id.activate_edv_pwd_again)).setText("abc123");
        // "1390" has four digits, so it fails the mobile check. The message is already set right
        // after setText, so validation runs as the text changes.
        assertEquals(app.getString(R.string.register_mobile_num_err),
                ((TextView) page.findViewById(R.id.activate_edv_phonenum_valid)).getText().toString());
        assertFalse(page.findViewById(R.id.activate_btv_active).isEnabled());

        ((EditText) page.findViewById(R.id.activate_edv_phonenum)).setText("13900000222");
        // With the eleven-digit 13900000222 and matching passwords, every check passes and
        // Register is enabled.
        assertTrue(page.findViewById(R.id.activate_btv_active).isEnabled());
        EditText again = page.findViewById(R.id.activate_edv_pwd_again);
        // Focus goes to the confirm field before editing so the mismatch message lands under it
        // (active_tv_pwd_again_valid).
        again.requestFocus();
        again.setText("abc124");
        assertEquals(app.getString(R.string.register_pwd_not_cosistent),
                ((TextView) page.findViewById(R.id.active_tv_pwd_again_valid)).getText().toString());
        assertFalse(page.findViewById(R.id.activate_btv_active).isEnabled());
        // still disabled when the mobile is edited afterwards, with the focus off the passwords
        EditText phone = page.findViewById(R.id.activate_edv_phonenum);
        phone.requestFocus();
        phone.setText("13900000223");
        // Register must stay disabled because the passwords still differ, even though the edit now
        // happens in the mobile field.
        assertFalse(page.findViewById(R.id.activate_btv_active).isEnabled());
    }

    private static FC_2113_Registration register(Intent intent, String mobile) {
        // Reset first so a dialog left by an earlier attempt is not taken as this one's latest.
        ShadowDialog.reset();
        FC_2113_Registration page = Robolectric.buildActivity(FC_2113_Registration.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.activate_edv_phonenum)).setText(mobile);
        ((EditText) page.findViewById(R.id.activate_edv_pwd)).setText("abc123");
        ((EditText) page.findViewById(R.id.activate_edv_pwd_again)).setText("abc123");
        page.findViewById(R.id.activate_btv_active).performClick();
        return page;
    }
}
