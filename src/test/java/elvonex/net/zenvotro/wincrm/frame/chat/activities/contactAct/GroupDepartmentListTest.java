/*
 * Drives the group and department contact screens under Robolectric against a chat test
 * environment that setUp starts and tearDown stops for each test. Each test first sets the
 * "refresh" preference. It then builds GroupDepartmentList and polls until the group list holds
 * three rows, because the rows fill in after setup returns. From there a test either follows a
 * department into its contacts, a contact's details and a call, or types into the search box and
 * checks the contact list's row count and visibility.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.ChatTestEnv;

@RunWith(RobolectricTestRunner.class)
public class GroupDepartmentListTest {

    /**
     * Rebuilt in setUp for every test and stopped in tearDown; these tests use only its
     * application, for preferences.
     */
    private ChatTestEnv mEnv;

    @Before
    public void setUp() throws Exception {
        mEnv = new ChatTestEnv().start();
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    /** Groups and departments (322, asked for by the "refresh" setting); a department lists its
     *  contacts; a contact without a device opens its details, which fetch the full record (323) and
     *  dial the telephone through the device's dialer. */
    @Test
    public void departmentContactDetailsAndDial() throws Exception {
        // Uses commit(), not apply(), so the flag is written before the activity is built and
        // starts loading.
        mEnv.mApp.getSharedPreferences("refresh", 0).edit().putBoolean("refresh", true).commit();
        GroupDepartmentList list = Robolectric.buildActivity(GroupDepartmentList.class).setup().get();
        final ListView groups = (ListView) list.findViewById(R.id.group_lv);
        // The groups arrive after setup() returns, so the count is polled with TestEnv.waitFor
        // rather than checked once.
        assertTrue(TestEnv.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
        // Row 2 is the department the rest of the test follows; the click only records the started
        // intent, which getNextStartedActivity hands back without launching anything.
        shadowOf(groups).performItemClick(2);
        Intent department = shadowOf(list).getNextStartedActivity();
        assertEquals(DepartmentContactsActivity.class.getName(), department.getComponent().getClassName());

        // Building with the recorded intent gives the contacts screen the same extras the list put
        // in it.
        DepartmentContactsActivity contacts = Robolectric.buildActivity(DepartmentContactsActivity.class, department).setup().get();
        assertEquals("服务部", ((TextView) contacts.findViewById(R.id.title)).getText());
        ListView lv = (ListView) contacts.findViewById(R.id.lv_notice);
        // Checked with no wait: the department's contacts are present as soon as setup() returns,
        // unlike the groups above.
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Intent details = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());

        ContactDetails detail = Robolectric.buildActivity(ContactDetails.class, details).setup().get();
        final TextView tel = (TextView) detail.findViewById(R.id.contact_telephone);
        // The telephone appears only once the full record is fetched, so it is polled for; the
        // email is read right after, when that same fetch has landed.
        assertTrue(TestEnv.waitFor(() -> "13800000003".equals(tel.getText().toString())));
        assertEquals("zhang.wei@store.example", ((TextView) detail.findViewById(R.id.contact_email)).getText());
        // Tapping the number opens a choice dialog instead of calling; getLatestAlertDialog picks
        // up that dialog and item 0 is the choice that calls.
        tel.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        // ACTION_CALL, so the number is called directly, with the same digits as the number shown
        // above.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
    }

    /** The search runs over the stored search column (name, pinyin, first letters, department). */
    @Test
    public void searchFindsContactsByPinyin() throws Exception {
        mEnv.mApp.getSharedPreferences("refresh", 0).edit().putBoolean("refresh", true).commit();
        GroupDepartmentList list = Robolectric.buildActivity(GroupDepartmentList.class).setup().get();
        final ListView groups = (ListView) list.findViewById(R.id.group_lv);
        // Searching starts only after the group load; the result is then checked with no wait, so
        // filtering must finish within setText.
        assertTrue(TestEnv.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
        ((EditText) list.findViewById(R.id.search_content)).setText("wang");
        // contact_lv is a separate list from group_lv and holds the search results.
        ListView found = (ListView) list.findViewById(R.id.contact_lv);
        assertEquals(1, found.getAdapter().getCount());
    }

    /** The user searches "wang" (one contact shows), then types on to "wangzzz": no contact is left on screen. */
    @Test
    public void searchWithoutMatchClearsContacts() throws Exception {
        mEnv.mApp.getSharedPreferences("refresh", 0).edit().putBoolean("refresh", true).commit();
        GroupDepartmentList list = Robolectric.buildActivity(GroupDepartmentList.class).setup().get();
        final ListView groups = (ListView) list.findViewById(R.id.group_lv);
        assertTrue(TestEnv.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
        EditText search = (EditText) list.findViewById(R.id.search_content);
        ListView found = (ListView) list.findViewById(R.id.contact_lv);
        search.setText("wang");
        assertEquals(1, found.getAdapter().getCount());
        // The longer query narrows a result that held one row; the list must then be both empty
        // and hidden (GONE), not just empty.
        search.setText("wangzzz");
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(View.GONE, found.getVisibility());
    }
}
