/*
 * Covers the notice list and notice details. On first run the list stores contacts and then lists
 * the notices, so the test polls until two rows show and checks a stored contact. Opening a row
 * starts the details screen with the notice's id. The details fetch the content, and their right
 * button starts a chat with the notice's replier. The second test shows that search filters within
 * setText and widens again when the text gets shorter.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;

@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** First run: contacts (322) are stored, then the notices (320) are listed, pinned first; a notice
     *  opens its details, which fetch the content (321) and reply to the notice's replier. */
    @Test
    public void noticesAreListedAndOpened() throws Exception {
        ActivityController<NoticeListActivity> list = Robolectric.buildActivity(NoticeListActivity.class).setup();
        final ListView lv = (ListView) list.get().findViewById(R.id.lv_notice);
        assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        // The contact is already stored once the notices show, since contacts are stored before
        // the notices are listed.
        assertEquals("张伟", new ContactModel(mEnv.mApp).query("s2001").getField("name"));
        // Robolectric does not lay views out by itself; measuring and laying out gives the list a
        // size before row views are built by hand below.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        // Row 0 is the pinned notice, since pinned notices sort first.
        assertEquals("营业时间", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name_or_title)).getText());
        // Row 1 is the other notice; its id travels in the "noticeId" extra.
        shadowOf(lv).performItemClick(1);
        Intent details = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(NoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n2", details.getStringExtra("noticeId"));

        NoticeDetailsActivity detail = Robolectric.buildActivity(NoticeDetailsActivity.class, details).setup().get();
        final TextView content = (TextView) detail.findViewById(R.id.notice_content);
        // The content comes from a request and is polled; the title is checked at once afterwards.
        assertTrue(TestEnv.waitFor(() -> content.getText().toString().startsWith("周六请携带您的设备")));
        assertEquals("服务日", ((TextView) detail.findViewById(R.id.notice_title)).getText());
        detail.findViewById(R.id.rightbtn).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the same contact id the list stored above.
        assertEquals("s2001", chat.getStringExtra("contactId"));
    }

    /** The user searches "营业x" (nothing matches), then deletes back to "营业": the notice 营业时间 shows again. */
    @Test
    public void searchShorterTextBringsNoticeBack() throws Exception {
        ActivityController<NoticeListActivity> list = Robolectric.buildActivity(NoticeListActivity.class).setup();
        final ListView lv = (ListView) list.get().findViewById(R.id.lv_notice);
        assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        EditText search = (EditText) list.get().findViewById(R.id.search_content);
        // A query no notice matches empties the list; shortening it must filter again from all
        // notices, not from the empty result, for the row to come back.
        search.setText("营业x");
        assertEquals(0, lv.getAdapter().getCount());
        search.setText("营业");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("营业时间", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name_or_title)).getText());
    }
}
