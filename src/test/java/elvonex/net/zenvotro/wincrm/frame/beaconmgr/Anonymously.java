// Test set-up (not a test): the anonymous login the app does at its start, which fetches the navi file
// and gives the requests their token.
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.anonymous.Anonymous;

public class Anonymously {

    public static void login(Application app) throws Exception {
        final boolean[] in = new boolean[1];
        new Anonymous(app, new Anonymous.IAnonymousListener() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onFailed(int errCode, String errorDesc) {
            }
        }).anonymousLogin();
        assertTrue(TestEnv.waitFor(() -> in[0]));
    }
}
