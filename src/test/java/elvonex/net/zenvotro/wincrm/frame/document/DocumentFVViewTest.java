/*
 * Robolectric test of a survey document form opened from the More tab. One DocumentForm394 handler
 * serves the stub server's 394 requests, which fetch the form, and its 430 requests, which submit
 * it, and it records each submission under its form key. The test fills the form's inputs and taps
 * the apply button, then checks the toast, dialog and recorded submissions for three cases:
 * invalid input, a first valid submission and a second one.
 */
package elvonex.net.zenvotro.wincrm.frame.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.DocumentForm394;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentFVViewTest {

    /**
     * Port 18090 is shared by the test classes here, so tearDown stops the server after each test.
     */
    private final StubServer mServer = new StubServer(18090);
    /**
     * A single instance handles both codes, so getResults sees what was submitted against the form
     * it served.
     */
    private final DocumentForm394 mForms = new DocumentForm394();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer.setHandler(394, mForms);
        mServer.setHandler(430, mForms);
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The form of the node's sapcode comes from 394; the filled form goes to 430 once, a second
     *  submission is refused (43009); a missing required item or a bad pattern sends nothing. */
    @Test
    public void formIsFilledAndSubmittedOnce() throws Exception {
        FC_7000_MoreActivity more = MoreTab.openMore(mApp).get();
        DocumentActivity doc = MoreTab.open(more, "门店调查", DocumentActivity.class).get();
        ViewGroup items = doc.findViewById(R.id.document_container);
        Button apply = doc.findViewById(R.id.applybtn);
        // The apply button becomes visible once the form has loaded, so the container's children
        // are only counted after that.
        assertTrue(TestEnv.waitFor(() -> apply.getVisibility() == View.VISIBLE));
        assertEquals(5, items.getChildCount());
        // Children 1 and 2 are the text items; each holds its input under the id edit.
        EditText name = items.getChildAt(1).findViewById(R.id.edit);
        EditText phone = items.getChildAt(2).findViewById(R.id.edit);
        // inputs and option boxes are laid out under their labels, not squeezed to nothing beside them
        ViewGroup visits = items.getChildAt(3).findViewById(R.id.radioGroup);
        // Widths stay zero until a layout pass has run, so waiting for them checks the items were
        // really measured.
        assertTrue(TestEnv.waitFor(() -> name.getWidth() > 0 && visits.getChildAt(0).getWidth() > 0));

        // Only the phone is filled, so the missing name blocks sending.
        phone.setText("13800000001");
        apply.performClick();
        assertEquals(doc.getString(R.string.doc_no_required), ShadowToast.getTextOfLatestToast());
        name.setText("Lin");
        // The name is now filled but "123" fails the phone pattern, and the same doc_no_required
        // text is shown.
        phone.setText("123");
        apply.performClick();
        assertEquals(doc.getString(R.string.doc_no_required), ShadowToast.getTextOfLatestToast());
        // Zero results proves neither rejected tap reached 430.
        assertEquals(0, mForms.getResults("elvonex_survey").size());

        phone.setText("13800000001");
        apply.performClick();
        // Waiting also for apply to be enabled again makes sure the request has finished before
        // the dialog is read.
        assertTrue(TestEnv.waitFor(() -> mForms.getResults("elvonex_survey").size() == 1 && apply.isEnabled()));
        assertTrue(message().startsWith(doc.getString(R.string.doc_submit_succ)));
        JSONObject sent = mForms.getResults("elvonex_survey").get(0);
        assertEquals("Lin", sent.getJSONArray("data").getJSONObject(0).getString("itemvalue"));
        // Entry 2 of data is the option item; its first chosen option carries the key w.
        assertEquals("w", sent.getJSONArray("data").getJSONObject(2).getJSONArray("itemoptions").getJSONObject(0).getString("itemkey"));

        // Resetting means the dialog found next can only come from the second submission, not from
        // the success dialog.
        ShadowDialog.reset();
        name.setText("Lin");
        phone.setText("13800000001");
        apply.performClick();
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && apply.isEnabled()));
        assertEquals(doc.getString(R.string.doc_43009), message());
        // The refused submission leaves the recorded count at one.
        assertEquals(1, mForms.getResults("elvonex_survey").size());
    }

    /**
     * Reads the message text of the most recent dialog; it fails if no dialog has been shown since
     * the last reset.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.gdialog_tv_message)).getText().toString();
    }
}
