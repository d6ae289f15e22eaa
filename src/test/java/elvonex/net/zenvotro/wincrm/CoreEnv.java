// Test set-up (not a test) for the core screens: the stub server, a fresh app (optionally with the navi
// and the anonymous account StartActivity leaves behind), and a bounded run of the main looper, its
// clock included, beside the real threads that talk to the server.
package elvonex.net.zenvotro.wincrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.parser.NaviHelper;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceRootObj;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

import server.StubServer;

public class CoreEnv {

    /** A first start of the app; with signedIn the navi and the anonymous account are saved. */
    public static Application start(StubServer server, boolean signedIn) throws Exception {
        Application app = TestEnv.start();
        Singletons.clear(ResourceDBOperator.class, ResourceUpdater.class, ResourceRootObj.class,
                UserManager.class, UserInfo.class, AreaManager.class);
        if (signedIn) {
            NaviHelper.getInstance(app).saveNaviModel(server.naviJson().toString());
            AccountHelper.getInstance(app).saveAccount("anonymous", "anonymous_123",
                    server.getUsers().newToken("anonymous"), "3600", 0);
        }
        return app;
    }

    /** Lets the app work (main looper time goes on about as fast as real time) until the condition
     *  holds, up to 30 s. */
    public static boolean run(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return false;
    }
}
