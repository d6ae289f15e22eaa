/*
 * Covers the coupon screen with the VIP signed in. The first test waits for the pager to load two
 * coupon pages, opens the first page's dialog and tries a wrong password and then the right one.
 * The second test builds FV_5000 by hand on an activity that has only been created, and calls
 * updateCurrentView before any coupons have arrived.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.CouponManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_GetCouponActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FV_5000_CouponListViewTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MemberTab.start(mServer, MemberTab.VIP);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A coupon page (its image loaded) taken at the shop: a wrong password leaves it unused, its sapcode uses it. */
    @Test
    public void couponUsedWithItsPassword() throws Exception {
        Activity coupons = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "领优惠券", FC_GetCouponActivity.class).get();
        ViewPager pager = coupons.findViewById(R.id.viewPager);
        // The click listener on the first page's image is the sign it has loaded; an earlier
        // performClick would find no listener and open no dialog.
        assertTrue(TestEnv.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0
                && pager.getChildAt(0).findViewById(R.id.imgView).hasOnClickListeners()));
        // Used state is read back through CouponManager by the coupon code.
        CouponManager coupon = CouponManager.getCouponManager(mApp);
        pager.getChildAt(0).findViewById(R.id.imgView).performClick();
        // The same dialog serves both attempts: 1234 leaves the coupon unused, 8888 marks it used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(R.id.use_coupon_pwd_et);
        pwd.setText("1234");
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        assertFalse(coupon.isCouponUsed("elvonex_member_coupon_50"));
        pwd.setText("8888");
        dialog.findViewById(R.id.win_dialog_right_btn).performClick();
        assertTrue(coupon.isCouponUsed("elvonex_member_coupon_50"));
    }

    /** Drawn before its coupons have loaded, the flipper shows no page yet. */
    @Test
    public void updatedBeforeTheCouponsLoad() throws Exception {
        // tap returns the intent the row would start, without building that activity.
        Intent intent = MemberTab.tap(MemberTab.openCentre(mApp, "elvonex_member").get(), "领优惠券");
        FV_5000_CouponListView view = new FV_5000_CouponListView();
        // The activity is only created, and the view is given the same bundledata the activity
        // receives.
        view.onCreate(Robolectric.buildActivity(FC_GetCouponActivity.class, intent).create().get(), intent.getBundleExtra("bundledata"));
        view.updateCurrentView();
        // The pager is read through the view's field; a count of 0 means no page was made.
        assertEquals(0, view.mViewPager.getAdapter().getCount());
    }
}
