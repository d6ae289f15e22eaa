/*
 * Drives the SMS activation screen end to end under Robolectric, against a stub server started in
 * setUp and stopped after each test. The test opens the member centre and removes the anonymous
 * account so the screen has to sign in again. It installs a fake telephony SMS service so
 * SmsManager can send, types the member number and taps activation. It then replays the recorded
 * sent intent as the radio's success report and checks the stored flag and the next screen.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;
import android.os.Binder;
import android.os.IInterface;
import android.widget.EditText;

import java.lang.reflect.Proxy;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2133_LoginActivityTest {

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

    /** The screen logs in anonymously (101); the activation text goes to the navi's SMS number and, once sent, the phone is active and the main tabs open. */
    @Test
    @SuppressWarnings("unchecked")
    public void smsActivation() throws Exception {
        Activity centre = MemberTab.openCentre(mApp, "elvonex_member_account").get();
        AccountHelper account = AccountHelper.getInstance(mApp);
        // Removing the account first gives the wait below meaning: hasAccountExist can only turn
        // true again once the screen has signed in by itself.
        account.removeAccount("anonymous");
        Activity sms = MemberTab.open(centre, "短信激活", FC_2133_LoginActivity.class).get();
        assertTrue(TestEnv.waitFor(() -> account.hasAccountExist(null)));

        // the phone's SMS service (the SmsManager asks it for the subscription and message format; sim 1, GSM);
        // Robolectric's SmsManager shadow records the texts
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        Binder binder = new Binder();
        // The proxy answers every ISms call with no real service behind it. asBinder returns the
        // binder it is attached to, int methods return 1, boolean methods return false and all
        // other methods return null.
        IInterface service = (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms},
                (proxy, method, args) -> "asBinder".equals(method.getName()) ? binder
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false : null);
        // attachInterface makes queryLocalInterface on this binder hand back the proxy itself, so
        // callers reach it in-process rather than through a transaction.
        binder.attachInterface(service, iSms.getName());
        // The service is registered under the name isms, the name the telephony SMS service is
        // looked up by.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, service);
        ((EditText) sms.findViewById(R.id.phone_num)).setText(MemberTab.MEMBER);
        sms.findViewById(R.id.activation).performClick();
        // The shadow's record is read right after the click, so the text has to be sent within
        // performClick.
        ShadowSmsManager.TextSmsParams text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000", text.getDestinationAddress());
        // Only two parts of the text are checked: the member number followed by a dot, and the
        // ending .a.
        assertTrue(text.getText().contains(MemberTab.MEMBER + ".") && text.getText().endsWith(".a"));

        // the radio reports the text sent
        mApp.sendOrderedBroadcast(shadowOf(text.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        // The saved sent intent is broadcast with RESULT_OK to stand for the radio's report.
        // Idling the main looper delivers it before the assertions run.
        ShadowLooper.idleMainLooper();
        // The default false means an absent key fails the test just as a stored false would.
        assertTrue(SharedPreferenceUtils.getBooleanValue(mApp, "crm_if_acitivate", false));
        // getNextStartedActivity removes the intent it returns, so the started screen can be taken
        // only once.
        assertEquals(WinCRMApp.getMainTabIntent(mApp).getComponent(), shadowOf(sms).getNextStartedActivity().getComponent());
    }
}
