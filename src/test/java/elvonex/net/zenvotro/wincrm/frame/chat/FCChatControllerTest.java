package elvonex.net.zenvotro.wincrm.frame.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.FCContactListController;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.FCGroupDepartmentListController;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.FVContactList;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct.FCNoticeListController;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.TabPageXMLManager;

@RunWith(RobolectricTestRunner.class)
public class FCChatControllerTest {

    private ChatTestEnv mEnv;
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** The chat tabs of the resource tree (configuration_main.xml): each FC's controller builds its FV
     *  view, which loads what it shows from the box (notices 320, contacts 322 when the tab's bundle
     *  asks for a refresh). */
    @Test
    public void chatTabsShowTheirViews() throws Exception {
        View notices = tab("FC_5100", FCNoticeListController.class, new Bundle());
        final ListView noticeList = (ListView) notices.findViewById(R.id.lv_notice);
        assertTrue(TestEnv.waitFor(() -> noticeList.getAdapter() != null && noticeList.getAdapter().getCount() == 2));

        Bundle chatTag = new Bundle();
        chatTag.putBoolean("isFresh", true);
        Bundle args = new Bundle();
        args.putBundle("chatTag", chatTag);
        View groups = tab("FC_5000", FCGroupDepartmentListController.class, args);
        final ListView groupList = (ListView) groups.findViewById(R.id.group_lv);
        assertTrue(TestEnv.waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 3));

        View contacts = tab("FC_5200", FCContactListController.class, new Bundle());
        final ListView contactList = (ListView) contacts.findViewById(R.id.contact_lv);
        assertTrue(TestEnv.waitFor(() -> contactList.getAdapter() != null && contactList.getAdapter().getCount() == 3));

        View home = tab("FC_5300", FCChatController.class, new Bundle());
        assertEquals("this is home home...", ((TextView) home.findViewById(R.id.text)).getText());
    }

    /** A search on the 联系人 tab that matches no contact and no group lists no rows. */
    @Test
    public void contactSearchWithoutMatchListsNothing() throws Exception {
        View contacts = tab("FC_5200", FCContactListController.class, new Bundle());
        final ListView contactList = (ListView) contacts.findViewById(R.id.contact_lv);
        assertTrue(TestEnv.waitFor(() -> contactList.getAdapter() != null && contactList.getAdapter().getCount() == 3));
        ((EditText) contacts.findViewById(R.id.search_content)).setText("赵");
        assertEquals(0, contactList.getAdapter().getCount());
        assertEquals(0, ((ListView) contacts.findViewById(R.id.group_lv)).getAdapter().getCount());
    }

    /** Typing on the 联系人 tab when no list could be loaded (the box unreachable) shows no rows. */
    @Test
    public void contactSearchWithoutLoad() throws Exception {
        mEnv.mServer.stop();
        View contacts = tab("FC_5200", FCContactListController.class, new Bundle());
        ((EditText) contacts.findViewById(R.id.search_content)).setText("王");
        assertEquals(0, ((ListView) contacts.findViewById(R.id.contact_lv)).getAdapter().getCount());
    }

    /** Closing the 联系人 tab before its delayed contact refresh ends the refresh timer, so no refresh runs for the closed tab. */
    @Test
    public void closingContactTabEndsTheRefreshTimer() throws Exception {
        Set<Thread> before = ChatTestEnv.timerThreads();
        IFVView contacts = view("FC_5200", FCContactListController.class, new Bundle());
        Set<Thread> timers = ChatTestEnv.timerThreads();
        timers.removeAll(before);
        assertEquals(1, timers.size());
        contacts.onDestroy();
        assertTrue(TestEnv.waitFor(() -> timers.stream().noneMatch(Thread::isAlive)));
    }

    /** The 联系人 tab's first letters of a name keep a character that has no pinyin reading, such as
     *  full-width punctuation. */
    @Test
    public void contactFirstSpellKeepsCharacterWithoutReading() {
        assertEquals("WS（2）", FVContactList.converterToFirstSpell("王三（2）"));
    }

    private View tab(String fc, Class<?> controller, Bundle args) {
        return view(fc, controller, args).getLayoutView();
    }

    private IFVView view(String fc, Class<?> controller, Bundle args) {
        IFVView tab = TabPageXMLManager.getInstance(mHost).initViewAndData(fc);
        assertEquals(controller, tab.getClass());
        args.putString("fccode", fc);
        args.putString("fvcode", "FV_1000");
        args.putString("treecode", "elvonex_chat");
        tab.onCreate(mHost, args);
        tab.onShow();
        return tab;
    }
}
