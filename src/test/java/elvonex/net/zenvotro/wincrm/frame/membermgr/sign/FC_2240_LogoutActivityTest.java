package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import net.zenvotro.winbase.utils.sql.SerialMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2240_LogoutActivityTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Cancel keeps the member; confirm clears the login settings, signs out and opens LoginActivity. */
    @Test
    public void logout() throws Exception {
        Application app = MemberTab.start(mServer, MemberTab.VIP);
        SerialMap map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        map.put(LoginActivity.PWD, "123456");
        map.close();
        Intent intent = new Intent(app, FC_2240_LogoutActivity.class); // as NaviExecutor builds it for FC_2240

        FC_2240_LogoutActivity page = Robolectric.buildActivity(FC_2240_LogoutActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(UserManager.getUserManager(app).isLogin());

        page = Robolectric.buildActivity(FC_2240_LogoutActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getUserManager(app).isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        map = new SerialMap(app, LoginActivity.LOGIN_DB, LoginActivity.LOGIN_TABLE_SETTING);
        assertEquals("", map.get(LoginActivity.PWD, ""));
        map.close();
    }
}
