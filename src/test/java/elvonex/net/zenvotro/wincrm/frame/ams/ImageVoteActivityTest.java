/*
 * Checks that tapping an item of the FC_4240 picture grid opens ImageVoteActivity with the tapped
 * index, and that the viewer shows that item's title and like count. The calendar environment is
 * started before and stopped after each test. The test first downloads content and records one
 * like through protocol 436. It then opens the grid and the viewer, in that order.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.ContentScreensTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivityTest;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4240_ContentMgrActivity;

/**
 * A file of a content grid whose node has "jump" opens the image viewer instead of the file; the
 * viewer shows the tapped item and takes its like count from 387 (after one like through 436).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageVoteActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void tapOpensViewerWithLikeCount() throws Exception {
        // Prepares the content the grid lists, reusing FC_4210_ContentMgrActivityTest's download
        // helper; the grid below is expected to hold two items.
        FC_4210_ContentMgrActivityTest.download("doc", 2);
        JSONArray like = new JSONArray().put(new JSONObject().put("type", "like").put("name", "like").put("num", "1"));
        // A single like entry with num "1" is sent synchronously through protocol 436 and must
        // come back with error 0; this is the count the viewer must later report.
        assertEquals(0, new WinProtocol436(CalendarEnv.app, "4001", null, null, like).sendSyncRequest().mError);

        final FC_4240_ContentMgrActivity pictures = ContentScreensTest.open(
                ContentScreensTest.intent("FC_4240", "FV_1000", "elvonex_news_pictures"));
        final GridView grid = pictures.findViewById(R.id.gv_images);
        CalendarEnv.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The order of the two items is not assumed: the loop finds 门店公告 by name and keeps the
        // last match, and index stays -1 if no item has that name.
        int index = -1;
        for (int i = 0; i < 2; i++) {
            if ("门店公告".equals(((IconTextBrand) grid.getItemAtPosition(i)).getName())) {
                index = i;
            }
        }
        final IconTextBrand item = (IconTextBrand) grid.getItemAtPosition(index);
        // A null view and id 0 are passed, since only the position matters here; the started
        // intent must carry that same index.
        grid.performItemClick(null, index, 0);
        Intent intent = shadowOf(pictures).getNextStartedActivity();
        assertEquals(ImageVoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(index, intent.getIntExtra("index", -1));

        ImageVoteActivity viewer = Robolectric.buildActivity(ImageVoteActivity.class, intent).setup().get();
        // The vote count of the tapped item is polled until it reaches the single like sent above,
        // because the viewer fills it in after it opens.
        CalendarEnv.waitFor(() -> item.getVoteCount() == 1);
        assertEquals("门店公告", ((TitleBarView) viewer.findViewById(R.id.title_bar))
                .getTitleView().getText().toString());
    }
}
