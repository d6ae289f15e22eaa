/*
 * Checks the member message list fed by 370. It opens from the more page, loads ten rows, and
 * scrolling to the end pulls page two. After the server is stopped, a reopened screen still shows
 * the kept first page.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_1120PushMsgListActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The member's messages come from 370 a page at a time (newest first), the next page when the
     *  list is scrolled to its end; page 1 is kept and shown when the server cannot be reached. */
    @Test
    public void messagesArePagedAndKept() throws Exception {
        FC_7000_MoreActivity more = MoreTab.openMore(mApp).get();
        FC_1120PushMsgListActivity msgs = MoreTab.open(more, "我的消息", FC_1120PushMsgListActivity.class).get();
        ListView list = msgs.findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 10));
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.item_fc_1130_msg_content);
        assertEquals("门店公告12：本周新品上架", first.getText().toString());

        // The listener is called directly. First 0 plus 10 visible out of 10 total means the end
        // is reached, and going idle asks for page 2, which adds two rows for 12.
        msgs.onScroll(list, 0, 10, 10);
        msgs.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 12));
        // no page 3
        msgs.onScroll(list, 2, 10, 12);
        msgs.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // No callback signals an empty reply, so the check waits a fixed second and drains the
        // main looper before counting.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getCount());

        // With the server stopped, the reopened screen can show only what was stored, which is the
        // first page of 10, not all 12.
        mServer.stop();
        FC_1120PushMsgListActivity offline = MoreTab.open(more, "我的消息", FC_1120PushMsgListActivity.class).get();
        ListView kept = offline.findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(TestEnv.waitFor(() -> kept.getAdapter().getCount() == 10));
    }
}
