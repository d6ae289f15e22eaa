/*
 * Tests the login screen as opened with "pfc" FC_2200. login builds the page, fills the account
 * and password, and taps login; dialogText reads the latest dialog's message. The tests cover
 * fetching the navi before the 102 login, the 会员 tab's right button changing once a member has
 * signed in, and refusals made on the screen and by the server. The StubServer runs on port 18090
 * and is stopped after each test.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.NaviHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2200_MemberInfo;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2132_LoginTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The login screen as ResourceDownloaderBaseActivity.gotoLogin opens it, with the fields filled and login tapped. */
    private FC_2132_Login login(Application app, String user, String pwd) {
        Intent intent = new Intent(app, FC_2132_Login.class).putExtra("pfc", "FC_2200");
        FC_2132_Login page = Robolectric.buildActivity(FC_2132_Login.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.phonenumeditext)).setText(user);
        ((EditText) page.findViewById(R.id.passwordeditext)).setText(pwd);
        page.findViewById(R.id.login_btv_login).performClick();
        return page;
    }

    private static String dialogText() {
        // With no dialog yet this returns null, so callers can compare without a null check.
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message);
        return text == null ? null : text.getText().toString();
    }

    /** Without a navi the screen fetches it first, then 102 signs the member in and the screen returns OK. */
    @Test
    public void loginFetchesNaviFirst() throws Exception {
        // The server and app are started directly, not through MemberTab.start, so the screen must
        // fetch the navi itself before logging in.
        mServer.start();
        Application app = TestEnv.start();
        // UserManager and UserInfo are cleared so no sign-in state from an earlier test carries
        // over.
        Singletons.clear(UserManager.class, UserInfo.class);
        FC_2132_Login page = login(app, MemberTab.VIP, "123456");
        UserManager users = UserManager.getUserManager(app);
        assertTrue(TestEnv.waitFor(users::isLogin));
        assertEquals(MemberTab.VIP, users.getUserInfo().getMobileNum());
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK));
        // The login URL the app now keeps must equal the "login" entry of the server's navi JSON,
        // which shows the navi was fetched from this server.
        assertEquals(mServer.naviJson().getString("login"), NaviHelper.getInstance(app).getLoginUrl());
    }

    /** The 会员 tab's right button (登录, dk 1 / ignore 1 in the tree) opens the sign-in for nobody; once the
     *  member has signed in (102) and the main screen resumes, it reads and opens the member's page, its child. */
    @Test
    public void memberTabsRightButtonFollowsTheSignIn() throws Exception {
        Application app = MemberTab.start(mServer, null);
        MainTabActivity main = CalendarEnv.openTab("会员");
        View decor = main.getWindow().getDecorView();
        // A one-element array lets the lambda store the view it finds.
        View[] right = new View[1];
        CalendarEnv.waitFor(() -> (right[0] = CalendarEnv.findText(decor, "登录")) != null);
        right[0].performClick();
        assertEquals(FC_2132_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(app, MemberTab.VIP, "123456");
        assertTrue(TestEnv.waitFor(UserManager.getUserManager(app)::isLogin));
        // Pausing and resuming the main screen is what makes it read the new sign-in state;
        // afterwards the same view must show 我的资料.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        assertEquals(right[0], CalendarEnv.findText(decor, "我的资料"));
        right[0].performClick();
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals(FC_2200_MemberInfo.class.getName(), mine.getComponent().getClassName());
        // The member page is opened with treecode elvonex_member_mine in its "bundledata" bundle.
        assertEquals("elvonex_member_mine", mine.getBundleExtra("bundledata").getString("treecode"));
    }

    /** A malformed account is refused on the screen; a wrong password is refused by 102 and nobody is signed in. */
    @Test
    public void refusals() throws Exception {
        Application app = MemberTab.start(mServer, null);
        String invalid = app.getString(R.string.login_invalid_userinfo);
        // "1380000" is too short for a mobile number and "vip@example" has no dot after the @.
        // Both are refused at once on the screen, so no wait is needed.
        login(app, "1380000", "123456");
        assertEquals(invalid, dialogText());
        login(app, "vip@example", "123456");
        assertEquals(invalid, dialogText());
        // A well-formed account with the wrong password does reach the server, so the 102203 text
        // is polled for.
        login(app, "vip@example.com", "654321");
        assertTrue(TestEnv.waitFor(() -> ErrorInfoConstants.getErrorDesc(102203, app).equals(dialogText())));
        assertFalse(UserManager.getUserManager(app).isLogin());
    }
}
