/*
 * Tests the registration screen as it opens with "init_login" true. The number gets a code through
 * the 110 handler, a wrong code must show the 122101 error text, and the right code registers and
 * signs the member in. The screen then opens FC_2201_MemberInfo with "from" 0 and "init_login"
 * passed on. The StubServer runs on port 18090 and is stopped after the test.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;

import server.SmsCode110;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2115_RegistrationTest {

    private static final String PHONE = "13800000009";
    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Registration as StartActivity opens it (REGISTRATION_MEMBER=2): a code by 110, 122 with it (a
     * wrong one shows the error), login 102 with the phone as password, then the baby info FC_2201.
     */
    @Test
    public void register() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Intent intent = new Intent(app, FC_2115_Registration.class).putExtra("init_login", true);
        FC_2115_Registration page = Robolectric.buildActivity(FC_2115_Registration.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.input_mobile_number)).setText(PHONE);
        page.findViewById(R.id.get_activate_code).performClick();
        // The code request is asynchronous, so the test polls until the server has recorded a code
        // for PHONE.
        assertTrue(TestEnv.waitFor(() -> SmsCode110.sent(mServer, PHONE) != null));
        String code = SmsCode110.sent(mServer, PHONE);

        ((EditText) page.findViewById(R.id.input_activate_code)).setText(code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.do_register).performClick();
        TextView result = page.findViewById(R.id.activate_result_txt);
        String wrong = ErrorInfoConstants.getErrorDesc(122101, app);
        // contentEquals is used because getText returns a CharSequence that may not be a String.
        assertTrue(TestEnv.waitFor(() -> wrong.contentEquals(result.getText())));

        ((EditText) page.findViewById(R.id.input_activate_code)).setText(code);
        page.findViewById(R.id.do_register).performClick();
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FC_2201_MemberInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("from", -1));
        // The "init_login" flag the page was opened with must reach FC_2201_MemberInfo.
        assertTrue(next.getBooleanExtra("init_login", false));
        assertEquals(PHONE, UserManager.getUserManager(app).getUserInfo().getMobileNum());
    }
}
