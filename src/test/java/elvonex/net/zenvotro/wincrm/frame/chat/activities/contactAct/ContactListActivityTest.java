package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Set;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** Contacts and groups come from 322; the search filters by name; "+" creates a group (328);
     *  a tapped group is joined (327) and its chat opens. */
    @Test
    public void contactsSearchCreateAndJoin() throws Exception {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        final ListView contacts = (ListView) activity.findViewById(R.id.contact_lv);
        final ListView groups = (ListView) activity.findViewById(R.id.group_lv);
        TestEnv.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        assertEquals(3, contacts.getAdapter().getCount()); // each contact once
        ((EditText) activity.findViewById(R.id.search_content)).setText("王");
        assertEquals(1, contacts.getAdapter().getCount());

        activity.findViewById(R.id.rightbtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.group_name_et)).setText("Weekend team");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2));

        shadowOf(groups).performItemClick(0);
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupId"));
    }

    /** A search that matches contacts but no group lists no group rows; one matching nothing lists none, and the next widens again. */
    @Test
    public void searchCountsOnlyMatches() throws Exception {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        final ListView contacts = (ListView) activity.findViewById(R.id.contact_lv);
        ListView groups = (ListView) activity.findViewById(R.id.group_lv);
        assertTrue(TestEnv.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3));
        ((EditText) activity.findViewById(R.id.search_content)).setText("王");
        assertEquals(0, groups.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.search_content)).setText("赵");
        assertEquals(0, contacts.getAdapter().getCount());
        // a query after one that matched nothing finds its matches again
        ((EditText) activity.findViewById(R.id.search_content)).setText("王");
        assertEquals(1, contacts.getAdapter().getCount());
    }

    /** Typing in the search box when the list could not be loaded (the box unreachable) shows no rows. */
    @Test
    public void searchWithoutLoad() throws Exception {
        mEnv.mServer.stop();
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_content)).setText("王");
        assertEquals(0, ((ListView) activity.findViewById(R.id.contact_lv)).getAdapter().getCount());
    }

    /** Leaving the list before its delayed contact refresh ends the refresh timer, so no refresh runs for the closed screen. */
    @Test
    public void leavingEndsTheRefreshTimer() throws Exception {
        Set<Thread> before = ChatTestEnv.timerThreads();
        ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class).setup();
        Set<Thread> timers = ChatTestEnv.timerThreads();
        timers.removeAll(before);
        assertEquals(1, timers.size());
        list.destroy();
        assertTrue(TestEnv.waitFor(() -> timers.stream().noneMatch(Thread::isAlive)));
    }

    /** A name's first letters keep a character that has no pinyin reading, such as full-width punctuation. */
    @Test
    public void firstSpellKeepsCharacterWithoutReading() {
        assertEquals("WS（2）", ContactListActivity.converterToFirstSpell("王三（2）"));
    }
}
