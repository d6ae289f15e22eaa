package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zenvotro.winbase.download.DownloadDBOperator;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;

/**
 * One item shown from the tree (FC_ContShow, its sap code the md5 of a download): not downloaded
 * yet, so navi, strategy 302 and the 398 lists of the strategy's categories find it and its download
 * is created.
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

    private static int state(String md5) {
        Cursor c = DownloadDBOperator.getDownloadDBOperator(CalendarEnv.app).getDownloadBySelection("res_md5=?", new String[] {md5});
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("res_task_state")) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void itemIsFoundThroughTheStrategyAndItsDownloadCreated() throws Exception {
        final FC_ContShowActivity show = ContentScreensTest.open(
                ContentScreensTest.intent("FC_ContShow", null, "elvonex_news_notice"));
        final TextView tips = show.findViewById(R.id.act_cont_show_warn_msg);
        final String expected = show.getString(R.string.download_fc_cont_show_tips, "Store notice");
        CalendarEnv.waitFor(() -> expected.equals(tips.getText().toString()));
        // the download of the item whose md5 is the node's sap code
        CalendarEnv.waitFor(() -> state("c3189667bec81935487684f27cb8fb4d") > 0);
    }
}
