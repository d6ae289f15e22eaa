/*
 * Checks the group member screen, the group detail screen and a blocking request made while the
 * server is down. The first test joins a group through GroupDealLogic and opens the members grid
 * with that group's id. It polls until two members show, then checks that mute and pin store the
 * id in shared storage and that quitting finishes the screen. The last test stops the stub server,
 * runs SyncRequest.request on a plain thread and records anything that call throws.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.groupAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupDealLogic;
import elvonex.net.zenvotro.wincrm.frame.chat.model.SyncRequest;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersListActivityTest {

    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** The members come from 324; mute and pin keep the group's id; quitting (327) closes the screen. */
    @Test
    public void membersMutePinAndQuit() throws Exception {
        // Joining first makes g1 a group of this user, so the members screen has something to
        // load.
        assertTrue(new GroupDealLogic(mEnv.mApp).joinGroup("Ann", "g1"));
        GroupMembersListActivity members = Robolectric.buildActivity(GroupMembersListActivity.class,
                new Intent(mEnv.mApp, GroupMembersListActivity.class).putExtra("group_id", "g1")).setup().get();
        // Members arrive from a request after setup, so the grid count is polled.
        assertTrue(TestEnv.waitFor(() -> ((GridView) members.findViewById(R.id.member_list_gv)).getAdapter().getCount() == 2));

        members.findViewById(R.id.shutdown_info_bn).performClick();
        members.findViewById(R.id.top_info_bn).performClick();
        // Each button stores the group's id under its own key; both reading g1 shows they take it
        // from the "group_id" extra.
        assertEquals("g1", WinBaseShared.getShared(mEnv.mApp, "member_shutdown_ids"));
        assertEquals("g1", WinBaseShared.getShared(mEnv.mApp, "member_top_id"));

        members.findViewById(R.id.quit_group).performClick();
        // Quitting makes a request before closing, so finishing is polled.
        assertTrue(TestEnv.waitFor(members::isFinishing));
    }

    /** The group's detail screen shows the group and its members from 324. */
    @Test
    public void groupDetailShowsMembers() throws Exception {
        // This screen reads the extra "groupId", whereas the members screen reads "group_id".
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(mEnv.mApp, GroupDetailActivity.class).putExtra("groupId", "g1")).setup().get();
        final ListView lv = (ListView) detail.findViewById(R.id.contact_lv);
        assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        assertEquals("门店动态", ((TextView) detail.findViewById(R.id.group_name)).getText());
    }

    /** A blocking request from a plain worker thread that gets no reply content (the box is
     *  unreachable) returns null instead of throwing. */
    @Test
    public void requestWithoutReplyFromWorker() throws Exception {
        // With the server stopped before the call, the request gets no reply content to read.
        mEnv.mServer.stop();
        // A one-slot array lets the lambda hand back a throwable, since a captured local must be
        // effectively final.
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                new SyncRequest(mEnv.mApp).request(324, "{}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        // join() waits for the worker, so thrown[0] is read only after the request has returned or
        // thrown.
        worker.join();
        assertNull(thrown[0]);
    }
}
