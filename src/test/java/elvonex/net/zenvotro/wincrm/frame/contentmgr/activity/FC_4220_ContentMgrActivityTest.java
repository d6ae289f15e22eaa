/*
 * Checks the knowledge list against files the 4210 test's download helper has already fetched: the
 * screen opened on its tree shows one tile with the video marker hidden, and tapping it starts an
 * activity for a result on guide.html. A second test binds the 4220 and 4240 row views twice each,
 * first to notice.txt and then to guide.txt. It then reads the download manager's listener map and
 * checks that the first file's URL is gone. Every test runs between a CalendarEnv start and stop.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4220ItemView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4240ItemView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;

/**
 * The knowledge list under the topics (FC_4220): the downloaded file of its filter is shown as a
 * tile (not a video) that opens the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FC_4220_ContentMgrActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the shared environment for each test: the app and stub server that the download
        // helper and the screens use.
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        // Pairs each start with a stop so no test runs on the environment another test left.
        CalendarEnv.stop();
    }

    @Test
    public void tileOpensTheDownloadedFile() throws Exception {
        // Returns only after two download-finished broadcasts, so both doc files are on disk
        // before the screen reads its list.
        FC_4210_ContentMgrActivityTest.download("doc", 2);
        final FC_4220_ContentMgrActivity knowledge = ContentScreensTest.open(
                ContentScreensTest.intent("FC_4220", "FV_1000", "elvonex_news_knowledge"));
        final ListView list = knowledge.findViewById(R.id.list);
        // Of the two downloaded doc files, this screen's filter keeps exactly one.
        CalendarEnv.waitFor(() -> list.getChildCount() == 1);
        FC4220ItemView tile = (FC4220ItemView) list.getChildAt(0);
        // The marker must be INVISIBLE, not GONE, for the assertion to hold.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.vedio_icon).getVisibility());
        list.performItemClick(tile, 0, 0);
        CalendarEnv.waitFor(() -> shadowOf(knowledge).peekNextStartedActivityForResult() != null);
        // The path ends with guide.html, so the single tile is the guide file, not the notice.
        assertTrue(shadowOf(knowledge).getNextStartedActivityForResult().intent.getData().getPath().endsWith("guide.html"));
    }

    /** The 4220 and 4240 rows, reused for another file, no longer listen to the former file's progress. */
    @Test
    public void reusedRowsLeaveTheirFormerFilesProgress() throws Exception {
        FC4220ItemView row = (FC4220ItemView) LayoutInflater.from(CalendarEnv.app).inflate(R.layout.item_cont_4220_layout, null);
        FC4240ItemView row2 = (FC4240ItemView) LayoutInflater.from(CalendarEnv.app).inflate(R.layout.item_cont_4240_layout, null);
        // Binding notice first and guide second means each row ends on guide, and notice is the
        // former file that must be dropped.
        for (String name : new String[] {"notice.txt", "guide.txt"}) {
            IconTextBrand item = FC_4210_ContentMgrActivityTest.notDownloaded(name);
            // Gives the two items different row ids from their name lengths: 10 for notice.txt,
            // then 9 for guide.txt.
            item.setRowId(name.length());
            row.bindView(item);
            row2.bindView(item, 300, "");
        }
        // Only the absence of notice's URL is asserted; whether guide's listener is present is not
        // checked here.
        assertFalse(FC_4210_ContentMgrActivityTest.progressListeners().containsKey(CalendarEnv.server.getBaseUrl() + "/files/notice.txt"));
    }
}
