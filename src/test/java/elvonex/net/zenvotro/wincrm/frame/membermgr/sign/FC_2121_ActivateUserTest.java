/*
 * Tests member activation from the login screen's entry. The counter member asks for a code
 * through 110, then activates by 122 with the code and a new password. Differing passwords keep
 * Activate disabled, and a wrong code is answered in the dialog with the 122101 text. dialogText
 * reads the latest dialog's message view and returns null when there is none, so the waits compare
 * safely. After success, the server holds the password hash and closing the dialog returns
 * RESULT_OK.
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

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.SmsCode110;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2121_ActivateUserTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String dialogText() {
        // Either the dialog or its message view may be missing while the request is in flight;
        // both cases give null, and waitFor keeps polling instead of throwing.
        TextView text = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message);
        return text == null ? null : text.getText().toString();
    }

    /**
     * From the login screen a counter member gets a code by 110 and activates with it and a new
     * password by 122 (differing passwords keep Activate disabled, a wrong code is refused); the
     * success dialog returns OK.
     */
    @Test
    public void activate() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Activity login = Robolectric.buildActivity(FC_2132_Login.class,
                new Intent(app, FC_2132_Login.class).putExtra("pfc", "FC_2200")).setup().get();
        // the entry shows its word
        assertEquals(login.findViewById(R.id.active_layout), CalendarEnv.findText(login.getWindow().getDecorView(), "激活会员").getParent());
        login.findViewById(R.id.active_layout).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        FC_2121_ActivateUser page = Robolectric.buildActivity(FC_2121_ActivateUser.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.activate_tv_reg_phone)).setText(MemberTab.MEMBER);
        page.findViewById(R.id.activate_btn_get_vcode).performClick();
        assertTrue(TestEnv.waitFor(() -> SmsCode110.sent(mServer, MemberTab.MEMBER) != null));
        String code = SmsCode110.sent(mServer, MemberTab.MEMBER);

        ((EditText) page.findViewById(R.id.activate_edv_pwd)).setText("abc123");
        ((EditText) page.findViewById(R.id.activate_edv_pwd_again)).setText("abc124");
        ((EditText) page.findViewById(R.id.activate_edv_vcode)).setText(code.equals("000000") ? "111111" : "000000");
        // All fields are filled, but the passwords differ, so Activate stays disabled.
        assertFalse(page.findViewById(R.id.activate_btn_active).isEnabled());
        ((EditText) page.findViewById(R.id.activate_edv_pwd_again)).setText("abc123");
        page.findViewById(R.id.activate_btn_active).performClick();
        String wrong = ErrorInfoConstants.getErrorDesc(122101, app);
        assertTrue(TestEnv.waitFor(() -> wrong.equals(dialogText())));

        ((EditText) page.findViewById(R.id.activate_edv_vcode)).setText(code);
        page.findViewById(R.id.activate_btn_active).performClick();
        String done = app.getString(R.string.active_success);
        assertTrue(TestEnv.waitFor(() -> done.equals(dialogText())));
        // The StubServer's record for the member must now hold the hash of the new password.
        assertEquals(UserMgrUtils.hashPwd("abc123"), MemberTab.customer(mServer, MemberTab.MEMBER).getString("password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
