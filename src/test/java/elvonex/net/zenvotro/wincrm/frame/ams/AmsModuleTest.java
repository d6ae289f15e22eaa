/*
 * Walks the campaign phone-number flow through AmsModule. needInputPhone starts
 * InputPhoneActivity, which stays open on a too-short number and finishes on a valid one.
 * AmsModule then sends the number to the stub box, stored under the device's Wi-Fi MAC, and the
 * test expects phoneFlag to become 2. phoneFlag and phoneNumber are static, so setUp resets them
 * to 0 and an empty string before each test.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;

import server.StubServer;

/** The campaign's phone number: asked for once, checked, and handed to the in-store box (setmobilenum.cgi). */
@RunWith(RobolectricTestRunner.class)
public class AmsModuleTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
        AmsModule.phoneFlag.set(0);
        AmsModule.phoneNumber.set("");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void phoneIsAskedOnceCheckedAndSentToTheBox() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // With the flag at 0 no number is known, so the input screen is started from main.
        assertTrue(AmsModule.needInputPhone(main));
        InputPhoneActivity input = ShopEnv.start(InputPhoneActivity.class, shadowOf(main).getNextStartedActivity());
        EditText phone = input.findViewById(R.id.editPhone);
        // Five digits are rejected and the screen stays open.
        phone.setText("12345");
        input.findViewById(R.id.submitBtn).performClick();
        assertFalse(input.isFinishing());
        phone.setText("13912345678");
        input.findViewById(R.id.submitBtn).performClick();
        assertTrue(input.isFinishing());

        String mac = ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // The send to the box runs off the test thread; flag 2 marks that it is done.
        assertTrue(TestEnv.waitFor(() -> AmsModule.phoneFlag.get().intValue() == 2));
        // The stub box keeps numbers under the MAC that the shadow Wi-Fi manager reports.
        JSONObject known = mServer.getBox().getPhone(mac);
        assertEquals("13912345678", known.getString("num"));
        // sent: not asked again
        assertFalse(AmsModule.needInputPhone(main));
        // needInputPhone returning false also started no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
