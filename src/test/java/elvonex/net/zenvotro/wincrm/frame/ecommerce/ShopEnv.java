// Test set-up (not a test) for the commerce screens (trees elvonex_shop, elvonex_seckill, elvonex_poi and
// elvonex_barscan of stubs/server/tree.json): the stub server, a fresh app with the navi and the
// anonymous account, the tabs as TabManager builds them, the FC_3100 lists as NaviEngine opens them,
// and taps on their rows.
package elvonex.net.zenvotro.wincrm.frame.ecommerce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceRootObj;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.FC_3100_ProductShow;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.TabPageXMLManager;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

import server.StubServer;

public class ShopEnv {

    /** A fresh app talking to the server (started here). */
    public static Application start(StubServer server) throws Exception {
        server.start();
        Application app = TestEnv.start();
        Singletons.clear(ResourceDBOperator.class, UserManager.class, UserInfo.class, ResourceRootObj.class);
        NaviHelper.getInstance(app).saveNaviModel(server.naviJson().toString());
        AccountHelper.getInstance(app).saveAccount("anonymous", "anonymous_123",
                server.getUsers().newToken("anonymous"), "3600", 0);
        return app;
    }

    /** Drops the flash sale's cached 651/652 results and orders, which an earlier test's app filled. */
    public static void resetSeckill() throws Exception {
        set(Class.forName("elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData"), "result652",
                new elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.Result652());
        set(Class.forName("elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData"), "result651",
                new elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.Result651());
        set(Class.forName("elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.OrderPersist"), "sOrders", null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The bundle NaviEngine and TabManager give a page of this tree node. */
    public static Bundle args(String fc, String fv, String treecode) {
        Bundle data = new Bundle();
        data.putString("fccode", fc);
        data.putString("fvcode", fv);
        data.putString("treecode", treecode);
        data.putString("cache", "1");
        data.putInt("action", 1);
        return data;
    }

    /**
     * Lets LocalActivityManager start embedded FC screens: with the SDK sandbox flag on, Android 15's
     * ActivityThread asks the package manager a question Robolectric does not answer; and Robolectric's
     * Activity shadow answers getParent() from its own field, which only its activity controller sets,
     * so an embedded screen is given there the parent that Activity.attach gave it, as on a device.
     */
    public static void embeddable() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                java.lang.reflect.Proxy.newProxyInstance(ShopEnv.class.getClassLoader(),
                        new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, a) -> {
                    if (method.getName().equals("onActivityPreCreated")) {
                        shadowOf((Activity) a[0]).setParent(org.robolectric.util.ReflectionHelpers.getField(a[0], "mParent"));
                    }
                    return null;
                }));
        Class<?> flags = com.android.sdksandbox.flags.Flags.class;
        Object defaults = org.robolectric.util.ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
        if (!(defaults instanceof com.android.sdksandbox.flags.FakeFeatureFlagsImpl)) {
            com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                    (com.android.sdksandbox.flags.FeatureFlags) defaults);
            fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            org.robolectric.util.ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", fake);
        }
    }

    /** The tab of this tree node as TabManager builds it (action 1), shown in the host. */
    public static TabSpecInterface openTab(Activity host, String fc, String fv, String treecode) {
        embeddable();
        TabSpecInterface tab = (TabSpecInterface) TabPageXMLManager.getInstance(host).initViewAndData(fc);
        tab.onCreate(host, args(fc, fv, treecode));
        host.setContentView(tab.getLayoutView());
        tab.onResume();
        return tab;
    }

    /** The screen NaviEngine starts for a node: its FC's activity with the node's bundledata. */
    public static <T extends Activity> ActivityController<T> open(Application app, String fc, String fv, String treecode)
            throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(FcFvXMLManager.getInstance(app).getOneFC(fc));
        Intent intent = new Intent(app, cls).putExtra("bundledata", args(fc, fv, treecode));
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** An FC_3100 list (FV_1000) of this node with its rows loaded through 393. */
    public static FC_3100_ProductShow openList(Application app, String treecode, int rows) throws Exception {
        FC_3100_ProductShow list = ShopEnv.<FC_3100_ProductShow>open(app, "FC_3100", "FV_1000", treecode).get();
        ListView view = list.findViewById(R.id.list);
        TestEnv.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return list;
    }

    /** Taps row i of a list screen and returns the intent of the screen it starts. */
    public static Intent tap(Activity screen, int i) {
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(null, i, i);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Starts the screen of an intent the app built. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(cls.getSimpleName() + " expected, started " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
