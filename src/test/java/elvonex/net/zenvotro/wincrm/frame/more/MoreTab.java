// Test set-up (not a test) for the screens under the more tab (tree elvonex_more of stubs/server/
// tree.json): the stub server, a fresh app with the navi, the anonymous account and a signed-in
// member, the more page opened as NaviEngine opens FC_7000, and taps on its rows.
package elvonex.net.zenvotro.wincrm.frame.more;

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

import elvonex.net.zenvotro.wincrm.component.documentform.DocumentFormManager;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceRootObj;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgDBOperation;

import server.StubServer;

public class MoreTab {

    /** The member signed in: customer C0001, mobile 13800000001 (users.json, pushmsgs.json, qa.json). */
    public static final String CUSTOMER = "[{\"customerId\":\"C0001\",\"mobile\":\"13800000001\",\"nickName\":\"Lin\"}]";

    /** A fresh app talking to the server (started here on 18090), with the member signed in. */
    public static Application start(StubServer server) throws Exception {
        server.start();
        Application app = TestEnv.start();
        Singletons.clear(ResourceDBOperator.class, UserManager.class, UserInfo.class, DocumentFormManager.class,
                PushMsgDBOperation.class, ResourceRootObj.class);
        NaviHelper.getInstance(app).saveNaviModel(server.naviJson().toString());
        AccountHelper.getInstance(app).saveAccount("anonymous", "anonymous_123",
                server.getUsers().newToken("anonymous"), "3600", 0);
        UserMgrUtils.storeUserInfoDirect(app, CUSTOMER);
        return app;
    }

    /** The more page (FC_7000, FV_1000) with its rows loaded through 393. */
    public static ActivityController<FC_7000_MoreActivity> openMore(Application app) throws Exception {
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_more");
        data.putString("title", "更多");
        data.putString("fccode", "FC_7000");
        data.putString("fvcode", "FV_1000");
        data.putString("cache", "1");
        data.putInt("action", 1);
        data.putString("ptreecode", "root_elvonex");
        Intent intent = new Intent(app, FC_7000_MoreActivity.class).putExtra("bundledata", data);
        ActivityController<FC_7000_MoreActivity> more = Robolectric.buildActivity(FC_7000_MoreActivity.class, intent).setup();
        ListView list = more.get().findViewById(elvonex.net.zenvotro.wincrm.R.id.list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 0);
        return more;
    }

    /** Taps the row showing this name and returns the intent of the screen it starts. */
    public static Intent tap(Activity more, String name) throws Exception {
        ListView list = more.findViewById(elvonex.net.zenvotro.wincrm.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(elvonex.net.zenvotro.wincrm.R.id.more_listview_info);
            if (name.contentEquals(text.getText())) {
                list.performItemClick(null, i, i);
                return shadowOf(more).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the screen a row starts. */
    public static <T extends Activity> ActivityController<T> open(Activity more, String name, Class<T> cls) throws Exception {
        Intent intent = tap(more, name);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(name + " opens " + intent.getComponent());
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
