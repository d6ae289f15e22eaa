/*
 * Robolectric test of the profile screen: it starts the app with MemberTab.start for the VIP
 * member against a stub server on port 18090, and loads the area tables first. It then edits the
 * name and street on the profile screen and saves them. Finally it checks the stub server's
 * customer record and the user info held by UserManager. Each test stops the server in tearDown,
 * so the port is free for the next test.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.areas.AreaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2200_MemberInfoTest {

    /**
     * A new stub server is built for each test instance, and tearDown stops it.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The app is started against this server for the VIP member; each later lookup of the
        // customer record uses the same member key.
        mApp = MemberTab.start(mServer, MemberTab.VIP);
        // the province and city names, loaded at the start as Initiator does
        Singletons.clear(AreaManager.class);
        // The AreaManager singleton is cleared first, so the area file is added to a fresh
        // instance rather than to one left over from another test.
        AreaManager.getInstance(mApp).addAreaFile(AreaManager.AREA_FILE);
        AreaDBWrapper areas = new AreaDBWrapper(mApp);
        // This polls until the city lookup resolves 北京市 to 110100, so the area tables are in place
        // before the profile screen reads them.
        assertTrue(TestEnv.waitFor(() -> "110100".equals(areas.getCityIdByName("北京市"))));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A changed name and street saved on the profile (412) reach the server and the stored member; the birthday stays yyyyMMdd. */
    @Test
    public void profileSaved() throws Exception {
        // The profile screen is reached from the member centre by its row label, as a user would
        // tap it.
        Activity info = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "个人资料", FC_2200_MemberInfo.class).get();
        ((EditText) info.findViewById(R.id.name_input)).setText("林小姐");
        ((EditText) info.findViewById(R.id.address_input)).setText("朝阳区建国路88号");
        // Saving is asynchronous, so each result below is polled or read only after a poll has
        // succeeded.
        info.findViewById(R.id.update_userinfo).performClick();
        // Once lastName has arrived, the street and birthday from the same save can be read
        // directly.
        assertTrue(TestEnv.waitFor(() -> "林小姐".equals(MemberTab.customer(mServer, MemberTab.VIP).getString("lastName"))));
        assertEquals("朝阳区建国路88号", MemberTab.customer(mServer, MemberTab.VIP).getJSONArray("addresses").getJSONObject(0).getString("address1"));
        // The birthday was not edited and must come back as the eight-digit 19900101.
        assertEquals("19900101", MemberTab.customer(mServer, MemberTab.VIP).getString("birthday"));
        // The local user info updates separately from the server record, so it gets its own wait.
        assertTrue(TestEnv.waitFor(() -> "林小姐".equals(UserManager.getUserManager(mApp).getUserInfo().getLastName())));
    }
}
