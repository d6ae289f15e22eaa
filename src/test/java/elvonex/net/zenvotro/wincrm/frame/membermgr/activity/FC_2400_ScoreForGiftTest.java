/*
 * Robolectric tests of exchanging points for gifts. The gift helper opens the gift grid from the
 * member centre, waits for its three cells and clicks one, returning the intent the grid started.
 * The first test goes from the gift list, through the delivery form and into the stub record,
 * checking the points deducted, the local total, the success dialog and the new order's title. The
 * second test submits four exchange passwords on the card screen, collects each reply dialog, and
 * checks the refusals, the lock message and that points are untouched. The shopping trolley
 * singleton is emptied before each test.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.ShopTrolley;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2400_ScoreForGiftTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MemberTab.start(mServer, MemberTab.VIP);
        // The trolley is a process-wide singleton, so items left by another test would change the
        // gift totals.
        ShopTrolley.getInstance().clear();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The gift grid's child (a row of FC_2400's grid, loaded by 393) opens the screen NaviEngine names. */
    private Intent gift(int position) throws Exception {
        // The grid is opened anew on each call, so every test starts from the member centre.
        FC_2400_ScoreForGift grid = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "积分换礼",
                FC_2400_ScoreForGift.class).get();
        GridView gv = grid.findViewById(R.id.gv_images);
        // The grid is filled when its reply arrives; the check waits for all three gifts.
        assertTrue(TestEnv.waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3));
        // No view is passed; position doubles as the item id.
        gv.performItemClick(null, position, position);
        // The intent is removed as it is returned, and it is null if the click started nothing.
        return shadowOf(grid).getNextStartedActivity();
    }

    /**
     * Returns the message of the newest dialog and presses its OK button, so the dialog's flow
     * goes on.
     */
    private static String confirmLatestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.gdialog_tv_message)).getText().toString();
        d.findViewById(R.id.gdialog_btn_ok).performClick();
        return text;
    }

    /** A 3800 gift checked in FC_2420 (its bar then shows the points left) and sent from the delivery form (416)
     *  costs the member 3800 points. */
    @Test
    public void exchangeTakesPoints() throws Exception {
        // Cell 0 leads to the gift list screen.
        Intent choose = gift(0);
        assertEquals(FC_2420_ScoreForGift.class.getName(), choose.getComponent().getClassName());
        FC_2420_ScoreForGift gifts = Robolectric.buildActivity(FC_2420_ScoreForGift.class, choose).setup().get();
        LinearLayout rows = gifts.findViewById(R.id.view_container);
        // The two rows are added when the list's reply arrives.
        assertTrue(TestEnv.waitFor(() -> rows.getChildCount() == 2));
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.select_count)).setChecked(true);
        // the exchange bar shows the points left after the gifts chosen
        assertEquals(gifts.getString(R.string.member_selected_gifts, 9000 - 3800),
                ((TextView) gifts.findViewById(R.id.selected_product)).getText().toString());
        // Exchanging opens the delivery form rather than sending anything yet.
        gifts.findViewById(R.id.exchange_now).performClick();
        Intent form = shadowOf(gifts).getNextStartedActivity();
        // The form is built from the recorded intent, because Robolectric does not start it.
        CommitUserInfoActivity commit = Robolectric.buildActivity(CommitUserInfoActivity.class, form).setup().get();
        ((EditText) commit.findViewById(R.id.input_name)).setText("林");
        ((EditText) commit.findViewById(R.id.input_mobilenum)).setText(MemberTab.VIP);
        ((EditText) commit.findViewById(R.id.input_address)).setText("朝阳区建国路1号");
        ((EditText) commit.findViewById(R.id.input_zipcode)).setText("100022");
        // Submitting sends the order. The result arrives asynchronously, so the checks below poll.
        commit.findViewById(R.id.commit_user_info).performClick();

        // 9000 - 3800 = 5200 must be left on the stub's record.
        assertTrue(TestEnv.waitFor(() -> MemberTab.customer(mServer, MemberTab.VIP).getInt("totalPoints") == 9000 - 3800));
        // The local user info must show the same 5200 once the reply is handled.
        assertTrue(TestEnv.waitFor(() -> UserManager.getUserManager(mApp).getUserInfo().getTotalPoints() == 5200));
        // The order number is any run of digits; the remaining points must read 5200.
        assertTrue(confirmLatestDialog().matches("兑换成功，订单号：[0-9]+。剩余积分5200"));
        // the order is titled with the gift's name
        JSONArray orders = MemberTab.customer(mServer, MemberTab.VIP).getJSONArray("orders");
        // The new order is the last entry in the orders array.
        assertEquals("保湿面霜", orders.getJSONObject(orders.length() - 1).getString("title"));
    }

    /** FC_2421's exchange password: a wrong one is refused (416003), the third locks (416002), points stay. */
    @Test
    public void exchangePasswordErrors() throws Exception {
        // Cell 2 leads to the password application screen instead of the gift list.
        Intent apply = gift(2);
        assertEquals(FC_2421_PointExchangeApplyForActivity.class.getName(), apply.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(FC_2421_PointExchangeApplyForActivity.class, apply).setup().get();
        // One reply text per attempt, indexed like pwds.
        String[] shown = new String[4];
        String[] pwds = {"1111", "2222", "3333", "8888"};
        for (int i = 0; i < pwds.length; i++) {
            ((EditText) card.findViewById(R.id.activate_edv_num)).setText(pwds[i]);
            // Each submit first shows a dialog that is confirmed before the request goes out.
            card.findViewById(R.id.submitBT).performClick();
            confirmLatestDialog();
            // The confirmed dialog is kept so the wait can tell it apart from the reply dialog.
            Dialog sent = ShadowDialog.getLatestDialog();
            int n = i;
            // The reply is a new dialog that has a message view.
            assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != sent
                    && ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message) != null));
            shown[n] = confirmLatestDialog();
        }
        // The first two wrong passwords are refused with the same message.
        assertEquals("兑换密码错误", shown[0]);
        assertEquals("兑换密码错误", shown[1]);
        // The fourth submit gets the lock message.
        assertEquals("兑换密码已锁定，请联系客服", shown[3]);
        // No attempt reached an exchange, so the stub still holds 9000 points.
        assertEquals(9000, MemberTab.customer(mServer, MemberTab.VIP).getInt("totalPoints"));
    }
}
