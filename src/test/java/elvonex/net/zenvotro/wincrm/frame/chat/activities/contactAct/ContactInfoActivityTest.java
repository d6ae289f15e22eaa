/*
 * Checks the member card screen of a stored contact with only the winbase start and no stub
 * server. The card reads the contact and writes the shared values that hold muted and pinned
 * member ids.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        net.zenvotro.winbase.TestEnv.start();
    }

    /** The member card of a stored contact: mute appends to the muted list, pin keeps one id;
     *  an unknown member closes the card. */
    @Test
    public void muteAndPinAMember() {
        ContactModel bob = new ContactModel(RuntimeEnvironment.getApplication());
        bob.setField("id", "s1002");
        bob.setField("name", "李强");
        bob.save();
        // Starts from an empty muted list to show how an empty value is extended: the first mute
        // leaves no leading comma.
        WinBaseShared.setShared(RuntimeEnvironment.getApplication(), "member_shutdown_ids", "");
        ContactInfoActivity card = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent().putExtra("member_id", "s1002")).setup().get();
        assertEquals("李强", ((TextView) card.findViewById(R.id.nick_tv_tag)).getText());
        card.findViewById(R.id.shutdown_info_bn).performClick();
        assertEquals("s1002", WinBaseShared.getShared(card, "member_shutdown_ids"));
        // Replaces the stored list with another id, to check that a mute appends with a comma
        // instead of overwriting.
        WinBaseShared.setShared(card, "member_shutdown_ids", "s1001");
        card.findViewById(R.id.shutdown_info_bn).performClick();
        assertEquals("s1001,s1002", WinBaseShared.getShared(card, "member_shutdown_ids"));
        card.findViewById(R.id.top_info_bn).performClick();
        // Pinning stores the single id, not a list.
        assertEquals("s1002", WinBaseShared.getShared(card, "member_top_id"));

        // create() alone is enough: an unknown member_id finishes the card while it is being
        // created.
        assertTrue(Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent().putExtra("member_id", "nobody")).create().get().isFinishing());
    }
}
