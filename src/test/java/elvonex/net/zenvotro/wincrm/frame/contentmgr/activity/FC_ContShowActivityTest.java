package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.zenvotro.winbase.download.DownloadManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;

/**
 * One item shown from the tree (FC_ContShow, its sap code the md5 of a download): not downloaded
 * yet, so navi, strategy 302 and the 398 lists of the strategy's categories find it; it is downloaded
 * and then opened.
 */
@RunWith(RobolectricTestRunner.class)
public class FC_ContShowActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void itemIsFoundThroughTheStrategyDownloadedAndOpened() throws Exception {
        final FC_ContShowActivity show = ContentScreensTest.open(
                ContentScreensTest.intent("FC_ContShow", null, "elvonex_news_notice"));
        final TextView tips = show.findViewById(R.id.act_cont_show_warn_msg);
        final String expected = show.getString(R.string.download_fc_cont_show_tips, "门店公告");
        CalendarEnv.waitFor(() -> expected.equals(tips.getText().toString()));
        // downloaded, then opened for viewing and the screen left
        CalendarEnv.waitFor(() -> show.isFinishing());
        Intent view = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(new File(view.getData().getPath()).length() > 0);

        // opened again: found in the download table and opened at once
        final FC_ContShowActivity again = ContentScreensTest.open(
                ContentScreensTest.intent("FC_ContShow", null, "elvonex_news_notice"));
        CalendarEnv.waitFor(() -> again.isFinishing());
        assertEquals(view.getData(), shadowOf(again).getNextStartedActivity().getData());
    }

    /** Closed, the screen is no longer among the download manager's event listeners. */
    @Test
    public void closedScreenStopsListeningToDownloads() throws Exception {
        ActivityController<FC_ContShowActivity> show = Robolectric.buildActivity(FC_ContShowActivity.class,
                ContentScreensTest.intent("FC_ContShow", null, "elvonex_news_notice")).setup();
        show.pause().stop().destroy();
        assertFalse(DownloadManager.getDownLoadManager(CalendarEnv.app).removeDownloadEventListener(show.get()));
    }
}
