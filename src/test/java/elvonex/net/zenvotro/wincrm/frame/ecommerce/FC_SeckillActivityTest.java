/*
 * Robolectric tests of the flash sale screen. Each test starts a fresh app against the stub
 * server, and resetSeckill clears the static TicketData results and OrderPersist orders that
 * outlive earlier tests. openTab creates FilmService, embeds FC_SECKILL in a bare host activity
 * and returns the embedded activity once it shows that it has no units. The tests then either
 * choose a project through the city screen or set a city code and broadcast a refresh, and they
 * check the pager of units, stored preferences and saved orders.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity.FC_CitySelectActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity.FC_ShowBigPhotoTouchActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.FilmService;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.OrderPersist;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SeckilllOrderInfo;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

import server.StubServer;

/**
 * The flash sale tab (FC_SECKILL embedded in its tab) with FilmService, which the app starts for this
 * tenant: units of the chosen project (652), the city screen (651, 159) and buying (653, 654).
 */
@RunWith(RobolectricTestRunner.class)
public class FC_SeckillActivityTest {

    /**
     * All these test classes use port 18090, so the server is stopped after every test.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
        // Without this reset, units or orders cached by an earlier test would already be present
        // when the tab opens.
        ShopEnv.resetSeckill();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The tab as the app opens it, FilmService running and no project chosen yet (no units). */
    private FC_SeckillActivity openTab() throws Exception {
        // The service is only created, as no start command is sent.
        Robolectric.buildService(FilmService.class).create();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TabSpecInterface tab = ShopEnv.openTab(host, "FC_SECKILL", "FV_1000", "elvonex_seckill");
        ViewGroup body = tab.getLayoutView().findViewById(R.id.body_layout);
        // The body holds one child once the embedded screen's view is attached.
        assertTrue(TestEnv.waitFor(() -> body.getChildCount() == 1));
        // The tab exposes only views, so the embedded activity is reached through the context of
        // its pager.
        FC_SeckillActivity seckill = (FC_SeckillActivity) body.getChildAt(0).findViewById(R.id.viewpager).getContext();
        // Robolectric's getParent() answers only what its shadow was told
        shadowOf(seckill).setParent(host);
        // Waiting for no_tickets to show means the tab has finished its first load with no project
        // chosen.
        assertTrue(TestEnv.waitFor(() -> seckill.findViewById(R.id.no_tickets).getVisibility() == View.VISIBLE));
        return seckill;
    }

    /**
     * Depth-first search returning the first EditText under the view, or null. The loop condition
     * ends at once for views that are not groups.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void choosingAProjectShowsItsUnitsAndStoresItsServicePhone() throws Exception {
        FC_SeckillActivity seckill = openTab();
        // The back button serves as the city picker and shows 选择城市 until a city is chosen.
        Button city = seckill.findViewById(R.id.back);
        assertEquals("选择城市", city.getText().toString());
        city.performClick();
        Intent select = shadowOf(seckill).getNextStartedActivity();
        // ShopEnv.start checks that the intent names FC_CitySelectActivity before building it.
        FC_CitySelectActivity cities = ShopEnv.start(FC_CitySelectActivity.class, select);
        ExpandableListView list = cities.findViewById(R.id.project_exlistview);
        // only the selectable projects of 沈阳
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // The click goes through the list's own item-click handling, and the result is checked by
        // the city code it stores in WinCRMApp.
        list.performItemClick(child, 1, 0);
        assertEquals("sy_hunnan", WinCRMApp.getCityCode());
        ViewPager pager = seckill.findViewById(R.id.viewpager);
        // The pager's adapter reaching three pages shows the 652 units of the chosen project
        // arrived; one dot is added per unit.
        assertTrue(TestEnv.waitFor(() -> pager.getAdapter().getCount() == 3));
        assertEquals(3, ((ViewGroup) seckill.findViewById(R.id.dots)).getChildCount());
        assertEquals(View.GONE, seckill.findViewById(R.id.no_tickets).getVisibility());
        assertTrue(TestEnv.waitFor(() -> "沈阳".contentEquals(city.getText())));
        assertTrue(TestEnv.waitFor(() -> "024-88886666".equals(
                SharedPreferenceUtils.getStringValue(mApp, "sun100CustomerServicePhoneNum"))));
        // the unit's picture leads to its page by tree code (the web page reads the id kept here)
        pager.findViewWithTag(0).findViewById(R.id.film_info).performClick();
        assertEquals("t1001", SharedPreferenceUtils.getStringValue(mApp, "id"));
    }

    @Test
    public void unitPhotoPageShowsTheUnitsPicture() throws Exception {
        // The photo page is opened for node elvonex_seckill_t1001 without an FV code; a drawable
        // appears only after the picture has been loaded.
        FC_ShowBigPhotoTouchActivity photo = ShopEnv.<FC_ShowBigPhotoTouchActivity>open(mApp, "FC_SECKILL_PHOTO", null,
                "elvonex_seckill_t1001").get();
        android.widget.ImageView image = photo.findViewById(R.id.image);
        assertTrue(TestEnv.waitFor(() -> image.getDrawable() != null));
    }

    @Test
    public void buyingAUnitOnSaleKeepsAnUnpaidOrderWithTheIdCard() throws Exception {
        FC_SeckillActivity seckill = openTab();
        // a project chosen as the city screen does it
        WinCRMApp.setCityCode("sy_hunnan");
        // This city code and broadcast pick a project without going through the city screen.
        mApp.sendBroadcast(new Intent("elvonex.net.zenvotro.wincrm.ACTION_SPECIAL_TICKET_REFRESH"));
        ViewPager pager = seckill.findViewById(R.id.viewpager);
        assertTrue(TestEnv.waitFor(() -> pager.getAdapter().getCount() == 3));
        // the third unit's sale starts in hours: it cannot be bought yet
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager finish switching pages before the page views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(pager.findViewWithTag(2).findViewById(R.id.ticket_buy).isEnabled());
        // the second's starts in minutes: the server refuses it and its reason shows
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.findViewWithTag(1).findViewById(R.id.ticket_buy).performClick();
        // Confirming the purchase sends the request, and the dialog's message is then replaced by
        // the server's refusal text.
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_ok).performClick();
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message) != null
                && "尚未开抢".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message)).getText().toString())));
        // A refused purchase saves no order.
        assertEquals(0, OrderPersist.getOrders().size());

        pager.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.findViewWithTag(0).findViewById(R.id.ticket_buy).performClick();
        // the project's one ticket name of its 652 reply (the app keeps one), whichever unit was tapped
        assertEquals("是否抢购本房源：\n浑南新城特惠房",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_ok).performClick();
        // A one-element array lets the lambda below keep the dialog it found, since lambdas can
        // only capture effectively final locals.
        AlertDialog[] idCard = new AlertDialog[1];
        // 653 took a unit: the ID card is asked for (after the progress dialog)
        assertTrue(TestEnv.waitFor(() -> (idCard[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && editText(idCard[0].getWindow().getDecorView()) != null));
        editText(idCard[0].getWindow().getDecorView()).setText("210102199001011234");
        // Confirming the prompt is what saves the order with the typed number.
        idCard[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(() -> OrderPersist.getOrders().size() == 1
                && "210102199001011234".equals(OrderPersist.getOrders().get(0).customerIdCardNum)));
        SeckilllOrderInfo order = OrderPersist.getOrders().get(0);
        assertEquals("t1001", order.id);
        assertEquals(SeckilllOrderInfo.ORDER_UNPAID, order.orderStatus);
    }
}
