package elvonex.net.zenvotro.wincrm.component.initiator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitiatorTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
    }

    /** A first start: the area tables and the web assets are pending (no bundled JSON tree), doInit reports done
     *  at once and broadcasts it; once the areas are loaded and the web files copied, nothing is pending. */
    @Test
    public void firstStartInitsOnce() throws Exception {
        Initiator init = new Initiator(mApp);
        assertTrue(init.needInit());
        int[] done = new int[1];
        init.setInitListener(new Initiator.initListener() {
            @Override
            public void onInitDone() {
                done[0]++;
            }

            @Override
            public void onInitProgress(int progress) {
            }
        });
        init.doInit();
        assertEquals(1, done[0]);
        assertEquals(1, TestEnv.broadcasts(mApp, WinBaseConstant.getInitDoneAction()).size());
        assertTrue(TestEnv.waitFor(() -> !new Initiator(mApp).needInit()));
        assertTrue(new File(DirConstants.DEFAULT_WEB_DIR + "version.txt").exists());
    }
}
