/*
 * Covers the member and enterprise password-change screens, opened from the member centre with a
 * member signed in at setUp. The change helper opens a row, fills in the old password and the new
 * one twice, then taps modify. Each test then waits on the stub server's record. The enterprise
 * test also confirms the dialog that follows and checks that the login screen opens and the old
 * password stops working.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2160_ModifyPasswordTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MemberTab.start(mServer, MemberTab.VIP);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Opens the centre's row named row as screen cls, types oldPwd, puts newPwd in both new fields
     * and taps modify. It returns without waiting, so callers must poll for the outcome.
     */
    private Activity change(String row, Class<? extends Activity> cls, String oldPwd, String newPwd) throws Exception {
        Activity page = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member_account").get(), row, cls).get();
        ((EditText) page.findViewById(R.id.modify_pwd_edv_old_pwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.modify_pwd_edv_pwd1)).setText(newPwd);
        ((EditText) page.findViewById(R.id.modify_pwd_edv_pwd2)).setText(newPwd);
        page.findViewById(R.id.modify_pwd_btv_modify).performClick();
        return page;
    }

    /** The member password change (107) stores the new hash on the server and in the signed-in member. */
    @Test
    public void memberPassword() throws Exception {
        change("修改密码", FC_2160_ModifyPassword.class, "123456", "654321");
        String hash = UserMgrUtils.hashPwd("654321");
        // The hash is compared without regard to letter case, so a hash stored in other case still
        // matches.
        assertTrue(TestEnv.waitFor(() -> hash.equalsIgnoreCase(MemberTab.customer(mServer, MemberTab.VIP).getString("password"))));
    }

    /** The enterprise change (173) replaces the sign-in password of 101, then signs out to LoginActivity. */
    @Test
    public void enterprisePassword() throws Exception {
        Activity page = change("修改企业密码", FC_2161_ModifyPasswordEnt.class, "123456", "654321");
        // The stub's user store must accept the new password before the dialog is handled.
        assertTrue(TestEnv.waitFor(() -> mServer.getUsers().checkPassword(MemberTab.VIP, "654321")));
        // The wait ends only when the latest dialog has a positive button, not as soon as any
        // dialog is shown.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive).performClick();
        // The positive button leads to LoginActivity, taken here as the next started screen of the
        // page.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Once the change is done, the old password must be refused by the stub's user store.
        assertEquals(false, mServer.getUsers().checkPassword(MemberTab.VIP, "123456"));
    }
}
