/*
 * Opens the member-info screen from rows of the member centre with no member signed in, and checks
 * the sales contact that request 159 fills in. The first test takes its expected values from the
 * server's seckill.json. The second sets a city code first, then follows the call button through
 * its confirmation to a dial intent. Each test gets a fresh app in setUp and stops the server
 * afterwards.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_MemberInfoActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // A null mobile leaves only the anonymous account signed in.
        mApp = MemberTab.start(mServer, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 专属顾问 before a project is chosen: 159 for the city code the app keeps by default (its source)
     *  answers that source's sales contact; its own tree code keeps the row's name on reload. */
    @Test
    public void advisorOfTheAppsSourceShows() throws Exception {
        // openCentre waits until rows have loaded; open taps the named row and fails unless that
        // row starts FC_MemberInfoActivity.
        FC_MemberInfoActivity info = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "专属顾问", FC_MemberInfoActivity.class).get();
        TextView phone = info.findViewById(R.id.man_phone);
        // Polls until 159 has filled in the number; the result is not asserted, and the
        // assertEquals lines below check it.
        TestEnv.waitFor(() -> phone.getText().length() > 0);
        // The expected contact is the seckill.json source keyed by the app's src_name string, so
        // this test follows that data file.
        org.json.JSONObject source = mServer.readJson("seckill.json").getJSONObject("sources").getJSONObject(mApp.getString(R.string.src_name));
        assertEquals(source.getString("telephone"), phone.getText().toString());
        assertEquals(source.getString("username"), ((TextView) info.findViewById(R.id.sales_man)).getText().toString());
        // The resource for tree code elvonex_member_sales must still carry the row's name.
        assertEquals("专属顾问", new elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject("elvonex_member_sales", mApp)
                .getResData().getName());
    }

    /** The member centre's sales row: the chosen project's sales contact comes through 159; a tap on the row and OK call the number. */
    @Test
    public void salesContactIsCalled() throws Exception {
        // Set before the screen opens so the 159 request names this project; the fixed number and
        // name below come from its reply.
        WinCRMApp.setCityCode("sy_hunnan");
        FC_MemberInfoActivity info = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "销售顾问", FC_MemberInfoActivity.class).get();
        TextView phone = info.findViewById(R.id.man_phone);
        TestEnv.waitFor(() -> phone.getText().length() > 0);
        assertEquals("024-88886666", phone.getText().toString());
        assertEquals("王经理", ((TextView) info.findViewById(R.id.sales_man)).getText().toString());

        info.findViewById(R.id.call_salesman).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper so the call activity has been started before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:024-88886666", call.getDataString());
    }
}
