// Test set-up for the calendar and content screens: a first start of the winbase layer
// (TestEnv.start), the calendar singletons of an earlier test dropped, the stub server running with
// its navi saved, an account logged in, and a user whose first child was born BIRTH_DAYS days ago, stored as the
// login (UserInfo) and the member screens (UserInfoWithChilds) store them.
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import server.StubServer;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

public class CalendarEnv {

    public static final String USER_ID = "c1001";
    public static final String CHILD_ID = "k1";
    public static final int BIRTH_DAYS = 100;

    public static Application app;
    public static StubServer server;

    public static void start(boolean withChild) throws Exception {
        app = TestEnv.start();
        for (String[] s : new String[][] {
                {"frame.calendar.db.CalendarDbOperation", "instance"}, {"frame.calendar.logic.CalendarLogic", "instance"},
                {"frame.calendar.logic.GrowthLogLogic", "instance"}, {"component.usermgr.UserManager", "sUserMgr"}}) {
            Field f = Class.forName("elvonex.net.zenvotro.wincrm." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new StubServer(18090);
        server.start();
        NaviHelper.getInstance(app).saveNaviModel(server.naviJson().toString());
        // logged in as the start's login (101) leaves it
        AccountHelper.getInstance(app).saveAccount("13800000001", "123456",
                server.getUsers().newToken("13800000001"), "86400", 0);

        UserInfo user = new UserInfo();
        user.setId(USER_ID);
        user.setMobileNum("13800000001");
        UserMgrUtils.storeUserInfoDirect(app, UserInfo.toJSON(user).toString());
        UserInfoWithChilds family = new UserInfoWithChilds(USER_ID, "123456");
        if (withChild) {
            family.addChildInfo(family.createChildInfo(CHILD_ID, "Lily", date(-BIRTH_DAYS), "F"));
        }
        UserMgrUtils.storeParentInfoWithChildDirect(app, family.toJsonString());
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Today plus days, yyyy-MM-dd. */
    public static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The first view under root showing this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main tab screen as the app opens it after the start, once its tab of this name is shown; the tab is then tapped. */
    public static MainTabActivity openTab(String name) throws Exception {
        // the tab's two pages are embedded through LocalActivityManager
        elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv.embeddable();
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final View decor = main.getWindow().getDecorView();
        waitFor(() -> findText(decor, name) != null);
        View tab = findText(decor, name);
        while (!tab.isClickable() && tab.getParent() instanceof View) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper (and the background work it waits for) until the condition holds, up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
