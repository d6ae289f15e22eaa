/*
 * Robolectric test of the flash sale order list. FilmService loads the three units of project
 * sy_hunnan, then three orders with different statuses are saved through OrderPersist. Opening
 * FC_ORDER is expected to keep only the paid order, both in the list and in OrderPersist, and
 * tapping it opens FC_OrderDetailActivity, which shows the order number and its unit's apartment
 * and price.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.FilmService;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.OrderPersist;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SeckilllOrderInfo;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData;

import server.StubServer;

/** "My flash sale orders" (FC_ORDER): only paid orders stay; a row opens its unit's details. */
@RunWith(RobolectricTestRunner.class)
public class FC_OrderActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
        // Clears orders and cached results that an earlier test's app left in static fields.
        ShopEnv.resetSeckill();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Saves an order for unit t1001 with the given number and status. The status is set through
     * updateOrderStatus, not by writing the field.
     */
    private static void order(String orderno, String status) {
        SeckilllOrderInfo o = new SeckilllOrderInfo();
        o.orderno653 = orderno;
        o.id = "t1001";
        o.orderTime = "2026-12-16 10:00";
        o.customerIdCardNum = "210102199001011234";
        o.updateOrderStatus(status);
        OrderPersist.saveOrder(o);
    }

    @Test
    public void unpaidOrdersAreDroppedAndAPaidOneShowsItsUnit() throws Exception {
        // The city code must be set before the service is created so that it loads this project's
        // units.
        WinCRMApp.setCityCode("sy_hunnan");
        Robolectric.buildService(FilmService.class).create();
        // The detail page's apartment and price come from these units, so the test waits until all
        // three are cached.
        assertTrue(TestEnv.waitFor(() -> TicketData.getResult652(null).tickets.size() == 3));
        order("S1", SeckilllOrderInfo.ORDER_UNPAID);
        order("S2", SeckilllOrderInfo.ORDER_PAID);
        order("S3", SeckilllOrderInfo.ORDER_INVAILD);

        FC_OrderActivity orders = ShopEnv.<FC_OrderActivity>open(mApp, "FC_ORDER", null, "elvonex_orders").get();
        ListView list = orders.findViewById(R.id.ticket_lv);
        assertEquals(1, list.getAdapter().getCount());
        // Since OrderPersist also holds one order, the unpaid and invalid orders were removed from
        // storage, not just hidden from the list.
        assertEquals(1, OrderPersist.getOrders().size());
        list.performItemClick(null, 0, 0);
        FC_OrderDetailActivity detail = ShopEnv.start(FC_OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("S2", ((TextView) detail.findViewById(R.id.tv_orderNo)).getText().toString());
        assertEquals("两室两厅", ((TextView) detail.findViewById(R.id.tv_orderApartment)).getText().toString());
        assertEquals("780000", ((TextView) detail.findViewById(R.id.tv_bookPrice)).getText().toString());
    }
}
