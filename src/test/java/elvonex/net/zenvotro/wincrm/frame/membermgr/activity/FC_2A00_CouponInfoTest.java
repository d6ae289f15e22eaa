/*
 * Robolectric tests of the card member screens, signed in through the 133 card login instead of
 * the plain member start. The setup starts the app with a null member and calls loadUser133 with
 * card, password and a third value. It waits for the reply's error code to be 0. The tests then
 * open the member card row and the VIP points row from the member centre, check the card number,
 * name and points, and follow the coupons link. There the list shows one coupon on each tab.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2A00_CouponInfoTest {

    /**
     * Stopped in tearDown after each test.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    /** Signed in with the member card login (133) as EnterPriseLogin does it. */
    @Before
    public void setUp() throws Exception {
        // Started with a null member; the user is loaded by the 133 call below.
        mApp = MemberTab.start(mServer, null);
        // A one-element array lets the anonymous listener write the result, since a captured local
        // must be effectively final. It starts at -1, so the wait can tell "no reply yet" from 0.
        final int[] error = {-1};
        UserManager.getUserManager(mApp).loadUser133(MemberTab.VIP, "123456", "60", new UserRequestListener() {
            @Override
            public void onUserRequestResult(Response response, String msg, Object result) {
                // Only the error code is kept; the message and result are ignored.
                error[0] = response.mError;
            }
        });
        // A failed login never sets 0, so the wait fails and the setup stops there.
        assertTrue(TestEnv.waitFor(() -> error[0] == 0));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Text of a view in an activity; the View overload below serves adapter rows.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The member card row (FC_2230) shows the card 133 brought. */
    @Test
    public void memberCard() throws Exception {
        // The card number and name come from the 133 login, not from a request of this screen.
        Activity card = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "会员卡", FC_2230_MemberInfo.class).get();
        assertEquals("600000000001", text(card, R.id.mmbr_fc_2230_cardNo));
        assertEquals("林", text(card, R.id.mmbr_fc_2230_user_name));
    }

    /** VIP points (FC_2310, 131) lead to the card's coupons (132), split by status and expiry date. */
    @Test
    public void vipPointsAndCoupons() throws Exception {
        // Changed in place on the stub's record, so the 131 reply carries 7777.
        MemberTab.customer(mServer, MemberTab.VIP).put("totalPoints", 7777);
        Activity vip = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "VIP积分", FC_2310_QueryVipPoints.class).get();
        // FC_2310 shows the 131 reply 100 ms after it arrives
        assertTrue(TestEnv.waitFor(() -> {
            // Each poll advances the main looper so the delayed display can run before the text is
            // read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return "7777".equals(text(vip, R.id.consumeexp_available));
        }));
        // Once the points are shown, the other fields from the same reply are read directly.
        assertEquals("600000000001", text(vip, R.id.vip_number));
        assertEquals("600", text(vip, R.id.points_activities_available));

        vip.findViewById(R.id.cashcoupon_mine).performClick();
        // Built from the intent the coupons link started, since Robolectric does not launch it.
        Activity coupons = Robolectric.buildActivity(FC_2A00_CouponInfo.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_listview);
        // One coupon on the first tab once the 132 reply is in.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("50元代金券", text(list.getAdapter().getView(0, null, list), R.id.item_fc_2a00_coupon_name));
        // The right tab switches the list to the other group, with no new wait: the switch uses
        // coupons already loaded.
        coupons.findViewById(R.id.coupon_right_tab).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The single row on this tab is a different coupon from the one on the first tab.
        assertEquals("20元代金券", text(list.getAdapter().getView(0, null, list), R.id.item_fc_2a00_coupon_name));
    }

    /**
     * Overload for adapter rows and other views.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
