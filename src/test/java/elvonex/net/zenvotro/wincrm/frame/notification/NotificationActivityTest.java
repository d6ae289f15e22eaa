package elvonex.net.zenvotro.wincrm.frame.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;

/** A notice of a stored action item (by its hash) whose page is a downloaded file; a notice of a
 *  tree code is opened in IndoorNaviDetectServiceTest, one without falls back to the root. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(false);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void contentActionOpensTheDecryptedDownload() throws Exception {
        FC_4210_ContentMgrActivityTest.download("courseware", 2);
        ActionItemModel item = new ActionItemModel();
        item.mHashCode = "c0ffee";
        item.mPageType = "2";
        item.mPage = "4102";
        BaseDBOperator.getInstance(CalendarEnv.app).addActionRecord(item);
        Robolectric.buildActivity(NotificationActivity.class,
                new Intent(CalendarEnv.app, NotificationActivity.class).putExtra("msghash", "c0ffee")).setup();
        Intent[] open = new Intent[1];
        CalendarEnv.waitFor(() -> (open[0] = shadowOf(CalendarEnv.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        // the encrypted lesson, decrypted into the app's files
        assertEquals(new File(CalendarEnv.app.getFilesDir(), "lesson2.zpt").getPath(), open[0].getData().getPath());
    }

    /** A notice without a tree code (the hall beacon's) opens the root: the main screen, whose own page
     *  the root does not name, so nothing opens over it. */
    @Test
    public void noticeWithoutTreeCodeOpensTheMainScreen() throws Exception {
        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(CalendarEnv.app, NotificationActivity.class).putExtra("treecode", "")).setup().get();
        CalendarEnv.waitFor(notice::isFinishing);
        Intent main = shadowOf(CalendarEnv.app).getNextStartedActivity();
        assertEquals(WinCRMApp.getMainTabIntent(CalendarEnv.app).getComponent(), main.getComponent());
        assertNull(shadowOf(CalendarEnv.app).getNextStartedActivity());
    }
}
