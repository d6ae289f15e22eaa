/*
 * Signs a member in through LoginActivity with auto-login ticked. It then signs out and builds the
 * screen again on the same intent, checking the filled-in password, the ticked remember box and a
 * sign-in that happens without any click.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * 101 then 104 sign the member in and open the main tab; with auto-login ticked the phone and
     * password are remembered and the next start signs in by itself.
     */
    @Test
    public void loginRemembersAndAutoLogins() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Intent intent = new Intent(app, LoginActivity.class);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.login_id)).setText(MemberTab.VIP);
        ((EditText) page.findViewById(R.id.login_pwd)).setText("123456");
        // Only the auto box is clicked, yet the second part checks login_reg_pwd. So ticking auto
        // must also leave the remember box checked after a restart.
        page.findViewById(R.id.login_auto).performClick();
        page.findViewById(R.id.login_btn).performClick();
        // The test waits first for a started screen and then for the sign-in state, and does not
        // rely on the order in which the two happen.
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).getNextStartedActivity() != null));
        UserManager users = UserManager.getUserManager(app);
        assertTrue(TestEnv.waitFor(users::isLogin));
        assertEquals(MemberTab.VIP, users.getUserInfo().getMobileNum());

        // Logout signs the member out but must keep the stored phone and password, or the screen
        // built next would have nothing to sign in with.
        users.Logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The stored password is already in the field once setup returns, before the automatic
        // sign-in is awaited.
        assertEquals("123456", ((TextView) again.findViewById(R.id.login_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.login_reg_pwd)).isChecked());
        assertTrue(TestEnv.waitFor(users::isLogin));
        assertTrue(TestEnv.waitFor(() -> shadowOf(again).getNextStartedActivity() != null));
    }
}
