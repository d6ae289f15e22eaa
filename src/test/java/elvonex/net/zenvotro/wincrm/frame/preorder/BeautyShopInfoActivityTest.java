/*
 * Starts the counter page with only an id and a name in TempData and checks that the page fills
 * the rest from the StubServer. Its order button then hands a new PreOrder to the first booking
 * step through TempData "preorder.model", not through the Intent.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

import server.StubServer;

/** A counter's page: its details from 386, then a new appointment there. */
@RunWith(RobolectricTestRunner.class)
public class BeautyShopInfoActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void counterDetailsThenANewAppointment() throws Exception {
        M385PoiItem item = new M385PoiItem();
        item.poiId = "p003";
        item.name = "Elvonex 南京西路旗舰店";
        // The activity reads its counter from TempData, so the item must be put there before the
        // plain Intent starts it.
        TempData.put("poi.item.show", item);
        BeautyShopInfoActivity shop = ShopEnv.start(BeautyShopInfoActivity.class, new Intent(mApp, BeautyShopInfoActivity.class));
        TextView mall = shop.findViewById(R.id.marketPlace);
        // The mall name comes only from the 386 reply, so the test polls for it.
        assertTrue(TestEnv.waitFor(() -> "恒隆广场".contentEquals(mall.getText())));
        shop.findViewById(R.id.orderButton).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(PreOrderFirstStepActivity.class.getName(), next.getComponent().getClassName());
        // After the click the PreOrder is flagged as new, carries the counter's id and holds the
        // two entries of the counter's poiInfo.
        PreOrder order = (PreOrder) TempData.get("preorder.model");
        assertTrue(order.isCreate);
        assertEquals("p003", order.order.poiId);
        assertEquals(2, order.poiInfo.items.size());
    }
}
