// Test set-up (not a test) for the member screens (tree elvonex_member of stubs/server/tree.json):
// the stub server, a fresh app with the navi, the anonymous account and a member signed in as the
// sign-in stores it (the server's customer record of members.json), the member centre opened as
// NaviEngine opens FC_2000, and taps on its rows.
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceRootObj;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2000_MemberCenterActivity;

import server.Members;
import server.StubServer;

public class MemberTab {

    /** The VIP member of members.json (password 123456) and a plain member. */
    public static final String VIP = "13800000001";
    public static final String MEMBER = "13800000002";

    /** A fresh app talking to the server (started here), with this member signed in (null: nobody). */
    public static Application start(StubServer server, String mobile) throws Exception {
        server.start();
        Application app = TestEnv.start();
        Singletons.clear(ResourceDBOperator.class, UserManager.class, UserInfo.class, ResourceRootObj.class);
        NaviHelper.getInstance(app).saveNaviModel(server.naviJson().toString());
        AccountHelper.getInstance(app).saveAccount("anonymous", "anonymous_123",
                server.getUsers().newToken("anonymous"), "3600", 0);
        if (mobile != null) {
            UserMgrUtils.storeUserInfoDirect(app,
                    Members.customerReply(Members.of(server).customer(mobile)).getJSONArray("customer").toString());
        }
        return app;
    }

    /** The customer record the server holds now. */
    public static org.json.JSONObject customer(StubServer server, String mobile) throws Exception {
        return Members.of(server).customer(mobile);
    }

    /** The member centre (FC_2000, FV_1000) of this tree node with its rows loaded through 393. */
    public static ActivityController<FC_2000_MemberCenterActivity> openCentre(Application app, String treecode) throws Exception {
        Bundle data = new Bundle();
        data.putString("treecode", treecode);
        data.putString("fccode", "FC_2000");
        data.putString("fvcode", "FV_1000");
        data.putString("cache", "1");
        data.putInt("action", 1);
        Intent intent = new Intent(app, FC_2000_MemberCenterActivity.class).putExtra("bundledata", data);
        ActivityController<FC_2000_MemberCenterActivity> centre = Robolectric.buildActivity(FC_2000_MemberCenterActivity.class, intent).setup();
        ListView list = centre.get().findViewById(R.id.list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 0);
        return centre;
    }

    /** Taps the row showing this name and returns the intent of the screen it starts. */
    public static Intent tap(Activity centre, String name) throws Exception {
        ListView list = centre.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.item_title);
            if (name.contentEquals(text.getText())) {
                list.performItemClick(null, i, i);
                return shadowOf(centre).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the screen a row of the member centre starts. */
    public static <T extends Activity> ActivityController<T> open(Activity centre, String name, Class<T> cls) throws Exception {
        Intent intent = tap(centre, name);
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(name + " opens " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
