/*
 * Walks the forgotten-password flow from the login screen to a new stored password. It seeds the
 * login settings with a phone and password and opens LoginActivity, then follows the intent its
 * forget link starts. It requests a code and reads it back from the stub server. It confirms once
 * with a wrong code and once with the right one, then checks the server's hash and that the
 * settings keep the phone but lose the password.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.SmsCode110;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2142_ForgetPasswordTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * From LoginActivity a member gets a code (110) and resets the password with it (115; a wrong
     * code fails); a trailing space typed after the new password is not stored, as login trims it;
     * the remembered password of the login settings is dropped.
     */
    @Test
    public void reset() throws Exception {
        Application app = MemberTab.start(mServer, null);
        // The settings map is closed before the screen opens. A new one is opened at the end to
        // read what the flow left behind.
        SerialMap map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        map.put(LoginActivity.PHONE, MemberTab.VIP);
        map.put(LoginActivity.PWD, "123456");
        map.close();
        // setup drives create, start, resume and visible, so the views exist before they are
        // clicked.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The page is built from the exact intent the forget link started, so whatever extras it
        // carries reach FC_2142_ForgetPassword.
        FC_2142_ForgetPassword page = Robolectric.buildActivity(FC_2142_ForgetPassword.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.forget_pwd_edv_phone)).setText(MemberTab.VIP);
        page.findViewById(R.id.forget_pwd_btn_get_vcode).performClick();
        // The code is read from the stub server's record for the phone. The wait ends once that
        // record exists.
        assertTrue(TestEnv.waitFor(() -> SmsCode110.sent(mServer, MemberTab.VIP) != null));
        String code = SmsCode110.sent(mServer, MemberTab.VIP);

        ((EditText) page.findViewById(R.id.forget_pwd_edv_pwd)).setText("abc123 ");
        ((EditText) page.findViewById(R.id.forget_pwd_edv_pwd_again)).setText("abc123");
        ((EditText) page.findViewById(R.id.forget_pwd_edv_vcode)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed above is 000000, or 111111 when the sent code is itself 000000, so this
        // confirm always carries a wrong code and must fail.
        page.findViewById(R.id.forget_pwd_btn_confirm).performClick();
        String failed = app.getString(R.string.forget_pwd_reset_failed);
        assertTrue(TestEnv.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) page.findViewById(R.id.forget_pwd_edv_vcode)).setText(code);
        page.findViewById(R.id.forget_pwd_btn_confirm).performClick();
        String done = app.getString(R.string.forget_pwd_reset_success);
        assertTrue(TestEnv.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        // The expected hash is of abc123 without the trailing space typed in the first field. So
        // the reset succeeds with the two fields differing only by that space, and the space is
        // not part of the stored hash.
        assertEquals(UserMgrUtils.hashPwd("abc123"), MemberTab.customer(mServer, MemberTab.VIP).getString("password"));
        map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        // After the reset the password entry reads back as empty while the phone entry is kept.
        assertEquals("", map.get(LoginActivity.PWD, ""));
        assertEquals(MemberTab.VIP, map.get(LoginActivity.PHONE, ""));
        map.close();
    }
}
