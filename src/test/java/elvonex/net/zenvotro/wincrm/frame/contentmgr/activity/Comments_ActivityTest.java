/*
 * Drives the comment screen against the stub server behind CalendarEnv. Comments are first posted
 * synchronously with protocol 436, then the screen is built and checked page by page: ten rows per
 * page, newest first. Load-more is triggered by calling the screen's scroll callbacks directly and
 * then advancing the main looper so delayed work runs. A post is checked on screen and, in the
 * first test, by requesting page 1 of 387 straight from the server.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;

/**
 * The comments of a content item (as WebContentActivity opens them): the first page of 387, the
 * next page when the list is scrolled to its end, and a new comment posted with 436.
 */
@RunWith(RobolectricTestRunner.class)
public class Comments_ActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /**
     * Counts comment rows: the adapter's count less its footer views, or 0 before the screen has
     * set an adapter.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void pagesLoadMoreAndPost() throws Exception {
        // Eleven comments, one more than a page of ten, so a second page exists; mError 0 means
        // each post succeeded.
        for (int i = 1; i <= 11; i++) {
            assertEquals(0, new WinProtocol436(CalendarEnv.app, "4001", "comment " + i, "c1002", new JSONArray())
                    .sendSyncRequest().mError);
        }
        Intent intent = new Intent(CalendarEnv.app, Comments_Activity.class).putExtra("mContentId", "4001")
                .putExtra("sharecontent", "门店公告");
        final Comments_Activity comments = Robolectric.buildActivity(Comments_Activity.class, intent).setup().get();
        final ListView list = comments.findViewById(R.id.list);
        // Page 1 holds the ten newest of the eleven.
        CalendarEnv.waitFor(() -> rows(list) == 10);
        // The count label is the total, 11, followed by the string resource's suffix.
        assertEquals("11" + comments.getString(R.string.article_coments_num),
                ((TextView) comments.findViewById(R.id.massage_comment_num)).getText().toString());

        // scrolled to the footer: page 2 brings the oldest comment
        comments.onScroll(list, 0, 11, 12);
        // The idle state after that scroll is what asks for the next page; the looper is then
        // advanced three seconds so tasks posted with delays up to that run.
        comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CalendarEnv.waitFor(() -> rows(list) == 11);
        // Index 10 is the eleventh row, the single comment of page 2, which with newest first is
        // the oldest.
        assertEquals("comment 1", ((TextView) list.getAdapter().getView(10, null, list)
                .findViewById(R.id.massage_comment_content)).getText().toString());

        EditText edit = comments.findViewById(R.id.editText1);
        edit.setText("fresh");
        comments.findViewById(R.id.massage_comment_fabu).performClick();
        // The field is cleared at once on the click, before any reply arrives.
        assertEquals("", edit.getText().toString());
        CalendarEnv.waitFor(() -> {
            // Polls page 1 of 387 with a blocking request: the total must reach 12 and the first
            // entry be the new comment under the environment's user.
            JSONObject page = new JSONObject(ParserManager.getInstance(CalendarEnv.app).blockGetInfo(ParserManager.getReqCode(),
                    387, NaviHelper.getInstance(CalendarEnv.app).getQueryUrl(), "{\"contentId\":\"4001\",\"page\":\"1\"}").mContent);
            JSONObject last = page.getJSONArray("contents").getJSONObject(0);
            return page.getInt("totalRecord") == 12 && "fresh".equals(last.getString("content"))
                    && CalendarEnv.USER_ID.equals(last.getString("customerName"));
        });
        // the list is loaded again from page 1
        CalendarEnv.waitFor(() -> rows(list) == 10);
    }

    /** With 11 comments the user loads page 2 and posts one: the reloaded list starts with it, and load-more brings page 2 again. */
    @Test
    public void postAfterPageTwoShowsCommentAndPagesAgain() throws Exception {
        // Same eleven comments as above; here the post results are not checked.
        for (int i = 1; i <= 11; i++) {
            new WinProtocol436(CalendarEnv.app, "4001", "comment " + i, "c1002", new JSONArray()).sendSyncRequest();
        }
        Intent intent = new Intent(CalendarEnv.app, Comments_Activity.class).putExtra("mContentId", "4001")
                .putExtra("sharecontent", "门店公告");
        final Comments_Activity comments = Robolectric.buildActivity(Comments_Activity.class, intent).setup().get();
        final ListView list = comments.findViewById(R.id.list);
        CalendarEnv.waitFor(() -> rows(list) == 10);
        comments.onScroll(list, 0, 11, 12);
        comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CalendarEnv.waitFor(() -> rows(list) == 11);

        ((EditText) comments.findViewById(R.id.editText1)).setText("fresh");
        comments.findViewById(R.id.massage_comment_fabu).performClick();
        // After the post the list is reloaded to ten rows of page 1, with the new comment first.
        CalendarEnv.waitFor(() -> rows(list) == 10 && "fresh".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.massage_comment_content)).getText().toString()));
        comments.onScroll(list, 0, 11, 12);
        comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With 12 comments in all, load-more now adds the two of page 2 to page 1's ten.
        CalendarEnv.waitFor(() -> rows(list) == 12);
    }
}
