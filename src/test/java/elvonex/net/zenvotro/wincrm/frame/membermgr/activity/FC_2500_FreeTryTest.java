/*
 * Robolectric tests of free trials. The product helper starts the app for a given member, empties
 * the trolley and opens the trial list from the member centre. It waits for two rows, taps the
 * apply button of the chosen row, and builds the apply screen from the started intent. One test
 * shows a plain member applying for row 1 through the delivery form, lowering the stub's T002
 * stock and recording campaign CAMP02. The other two show each trial refusing the other kind of
 * member with a dialog and no started screen. A stored flag for the current month then disables
 * applying to row 0 for the VIP member.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.ShopTrolley;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.Members;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2500_FreeTryTest {

    /**
     * Stopped in tearDown; one test also stops it part way through, before starting the app again.
     */
    private final StubServer mServer = new StubServer(18090);
    /**
     * Set by product on each call, because the member differs from test to test.
     */
    private Application mApp;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** FC_2520 for the trial product in row i of FC_2500, with the stock 391 brings shown. */
    private FC_2520_FreeTryApply product(String member, int row) throws Exception {
        // The app is started for the given member on every call, so each apply screen belongs to
        // that member.
        mApp = MemberTab.start(mServer, member);
        ShopTrolley.getInstance().clear();
        FC_2500_FreeTry list = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "免费试用",
                FC_2500_FreeTry.class).get();
        ListView rows = list.findViewById(R.id.list);
        // Two trial rows are expected once the list's reply is in.
        assertTrue(TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // The row is built through the adapter because Robolectric does not lay out the list; its
        // apply button is clicked directly.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ft_button).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Built from the recorded intent, which Robolectric does not launch itself.
        return Robolectric.buildActivity(FC_2520_FreeTryApply.class, intent).setup().get();
    }

    /** A member applies for the members' trial: the delivery form sends 417 and the stock goes down. */
    @Test
    public void memberApplies() throws Exception {
        FC_2520_FreeTryApply apply = product(MemberTab.MEMBER, 1);
        TextView rest = apply.findViewById(R.id.ft_rest_num);
        // The stock text must contain 20 before applying.
        assertTrue(TestEnv.waitFor(() -> rest.getText().toString().contains("20")));
        apply.findViewById(R.id.btn_apply).performClick();
        // Applying opens the delivery form built here from the apply screen's started intent.
        CommitUserInfoActivity commit = Robolectric.buildActivity(CommitUserInfoActivity.class,
                shadowOf(apply).getNextStartedActivity()).setup().get();
        ((EditText) commit.findViewById(R.id.input_mobilenum)).setText(MemberTab.MEMBER);
        ((EditText) commit.findViewById(R.id.input_address)).setText("浦东新区世纪大道2号");
        ((EditText) commit.findViewById(R.id.input_zipcode)).setText("200120");
        commit.findViewById(R.id.commit_user_info).performClick();
        // The stock drops by one, from 20 to 19, once the 417 request is handled.
        assertTrue(TestEnv.waitFor(() -> Members.of(mServer).section("products").getJSONObject("T002").getInt("quantity") == 19));
        // The trial is recorded as the first entry on the member's stub record.
        assertEquals("CAMP02", MemberTab.customer(mServer, MemberTab.MEMBER).getJSONArray("trials").getJSONObject(0).getString("campaignId"));
    }

    /** The members' trial refuses a VIP member without a request, and says it is for ordinary members. */
    @Test
    public void vipRefusedTheMembersTrial() throws Exception {
        FC_2520_FreeTryApply apply = product(MemberTab.VIP, 1);
        // The button is enabled, so the refusal below comes from the member check, not from a
        // disabled button.
        assertTrue(TestEnv.waitFor(() -> apply.findViewById(R.id.btn_apply).isEnabled()));
        apply.findViewById(R.id.btn_apply).performClick();
        // No form was started, so nothing is sent.
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals("该试用仅限普通会员申请。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message)).getText().toString());
    }

    /** The VIP trial refuses a plain member without a request; an application this month disables applying. */
    @Test
    public void vipGateAndThreeMonths() throws Exception {
        // Row 0 is the VIP trial, opened here as a plain member.
        FC_2520_FreeTryApply apply = product(MemberTab.MEMBER, 0);
        assertTrue(TestEnv.waitFor(() -> apply.findViewById(R.id.btn_apply).isEnabled()));
        apply.findViewById(R.id.btn_apply).performClick();
        assertNull(shadowOf(apply).getNextStartedActivity());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The stock stays at 5 because no request was sent.
        assertEquals(5, Members.of(mServer).section("products").getJSONObject("T001").getInt("quantity"));

        // The server is stopped before product starts the app again for the VIP member.
        mServer.stop();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: a month value of 11 gives an entry of
        // year/12: followed by the VIP number.
        SharedPreferenceUtils.setStringSetValue(mApp, "set_button_freetry_disable",
                Collections.singleton(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + ":" + MemberTab.VIP));
        FC_2520_FreeTryApply again = product(MemberTab.VIP, 0);
        TextView rest = again.findViewById(R.id.ft_rest_num);
        // The stock is shown even though applying is disabled.
        assertTrue(TestEnv.waitFor(() -> rest.getText().toString().contains("5")));
        // The stored entry for this month and member disables the button.
        assertFalse(again.findViewById(R.id.btn_apply).isEnabled());
    }
}
