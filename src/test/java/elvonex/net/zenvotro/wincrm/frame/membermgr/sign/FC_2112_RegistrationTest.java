/*
 * Tests the registration screen opened from login with "pfc" FC_2132, down the two paths chosen by
 * the SIM state. Without a SIM, the typed number goes to the StubServer, which records a code
 * readable through SmsCode110.sent, and the screen opens FC_2121_ActivateUser. With a SIM, the
 * shadow SmsManager captures the outgoing text, and the test fires its sent and delivery intents
 * to move the screen on to FC_2132_Login.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import elvonex.net.zenvotro.wincrm.AppRun;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.SmsCode110;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2112_RegistrationTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Without a SIM the typed number goes out by 110 and a "success" reply opens FC_2121 (flag 1, the number). */
    @Test
    public void registerWithoutSim() throws Exception {
        Application app = MemberTab.start(mServer, null);
        // The SIM state is set before the activity is built so the screen takes the path that asks
        // the server instead of texting.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // as FC_2132_Login opens it under REGISTRATION_MEMBER=0
        Intent intent = new Intent(app, FC_2112_Registration.class).putExtra("pfc", "FC_2132");
        FC_2112_Registration page = Robolectric.buildActivity(FC_2112_Registration.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.activate_edv_phonenum)).setText(MemberTab.MEMBER);
        page.findViewById(R.id.mBtnRegister).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity below
        // then takes it.
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FC_2121_ActivateUser.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", -1));
        assertEquals(MemberTab.MEMBER, next.getStringExtra("phonenumber"));
        // A non-null code for the typed number shows the request really reached the server.
        assertTrue(SmsCode110.sent(mServer, MemberTab.MEMBER) != null);
    }

    /** With a SIM the registration text goes to the navi's SMS number; when the phone reports it sent and
     *  delivered, the screen goes on to sign-in. */
    @Test
    @Config(shadows = AppRun.Sms.class)
    public void registerWithSimTextsTheServer() throws Exception {
        Application app = MemberTab.start(mServer, null);
        Intent intent = new Intent(app, FC_2112_Registration.class).putExtra("pfc", "FC_2132");
        FC_2112_Registration page = Robolectric.buildActivity(FC_2112_Registration.class, intent).setup().get();
        // No number is typed on this path, so the SIM branch sends its text without reading the
        // phone field.
        page.findViewById(R.id.mBtnRegister).performClick();
        ShadowSmsManager.TextSmsParams text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NaviHelper.getInstance(app).getSmsServer(), text.getDestinationAddress());
        assertEquals(app.getString(R.string.sms_content), text.getText());
        // Nothing is started yet, because the screen moves on only after the phone's reports
        // arrive.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Sending both pending intents with RESULT_OK plays the sent and delivered reports.
        // idleMainLooper then runs the receivers so the login start and the finish happen before
        // the asserts.
        text.getSentIntent().send(Activity.RESULT_OK);
        text.getDeliveryIntent().send(Activity.RESULT_OK);
        ShadowLooper.idleMainLooper();
        // The next activity is read from the application's shadow, not the page's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FC_2132_Login.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
