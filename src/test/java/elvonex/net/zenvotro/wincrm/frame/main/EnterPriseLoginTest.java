/*
 * Drives the enterprise sign-in screen against a stub server. A helper fills in the VIP's mobile
 * and a password and presses login. The test then checks first for a refusal dialog, and
 * afterwards for a started activity and an account token that the server maps back to the VIP.
 * Each test begins from a fresh app with only the anonymous account, and the server is stopped
 * after it.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EnterPriseLoginTest {

    /**
     * One server per test instance on a fixed port; tearDown stops it so the next test's server
     * can take the same port.
     */
    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Builds a new screen on every call, so the second attempt types into a fresh page rather than
     * the one behind the refusal dialog. It returns that page so the caller can read the
     * activities it starts.
     */
    private EnterPriseLogin login(Application app, String pwd) {
        // as FC_2230_MemberInfo opens it for a member who is not signed in, under a navi of logintype 4
        Intent intent = new Intent(app, EnterPriseLogin.class)
                .putExtra(EnterPriseLogin.LOGINTYPE, EnterPriseLogin.LOGIN_TYPE_ALWAYS);
        // setup() takes the activity through create, start and resume, so the input views exist
        // before the text is set.
        EnterPriseLogin page = Robolectric.buildActivity(EnterPriseLogin.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.input_name)).setText(MemberTab.VIP);
        ((EditText) page.findViewById(R.id.input_password)).setText(pwd);
        page.findViewById(R.id.login).performClick();
        return page;
    }

    /** 101 refuses a wrong password with a dialog; the right one stores the account and opens the main tab. */
    @Test
    public void enterpriseLogin() throws Exception {
        // A null mobile means no member is stored, only the anonymous account.
        Application app = MemberTab.start(mServer, null);
        login(app, "654321");
        // The reply arrives asynchronously, so this polls. The null checks let polling go on while
        // no dialog, or one without the message view, is latest. The text must equal the app's
        // description for code 10101.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message) != null
                && ErrorInfoConstants.getErrorDesc(10101, app).contentEquals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.gdialog_tv_message)).getText())));
        EnterPriseLogin page = login(app, "123456");
        // Success is shown by any started activity, plus the stored token resolving to the VIP in
        // the server's user table.
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).getNextStartedActivity() != null));
        assertEquals(MemberTab.VIP, mServer.getUsers().userOf(AccountHelper.getInstance(app).getAccountToken()));
    }
}
