/*
 * Robolectric tests of the shop's product list and the pages its rows open. Each test starts a
 * fresh app, opens the FC_3100 list through ShopEnv.openList, which waits for six rows from 393,
 * and taps a row. It then starts the activity of the recorded intent, and ShopEnv.start fails if
 * that intent names a different class. One test wraps the stock 393 handler to change a product
 * before the app sees it, and another follows the buy button into a web page and drives its
 * WebViewClient by hand.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.FC_3000_EcomController;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.poi.FCA000PoiActivity;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

import server.ProtocolHandler;
import server.Resource393;
import server.StubServer;

/**
 * The products list of the shop tab (FC_3100 with FV_1000 on elvonex_products) and the product pages
 * its rows open: FC_3110, FC_3130 (recommendations through 381, shop keys through 129), FC_3150, FC_3160.
 */
@RunWith(RobolectricTestRunner.class)
public class FC_3100_ProductShowTest {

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
    public void productPageShowsRecommendationsAndEnablesBuyOnceKeysAreStored() throws Exception {
        // Row 1 opens FC_3130, the page with recommendations.
        FC_3100_ProductShow list = ShopEnv.openList(mApp, "elvonex_products", 6);
        FC_3130_ProductionDetailShow page = ShopEnv.start(FC_3130_ProductionDetailShow.class, ShopEnv.tap(list, 1));
        TextView name = page.findViewById(R.id.prod_name);
        LinearLayout recommends = page.findViewById(R.id.image_container);
        // Four recommendation views are expected once the 381 reply has been shown.
        assertTrue(TestEnv.waitFor(() -> recommends.getChildCount() == 4));
        // the other products with an image, in the tree's order
        assertEquals("清透保湿精华", ((TextView) recommends.getChildAt(0)).getText().toString());
        assertEquals("水润防晒乳", ((TextView) recommends.getChildAt(3)).getText().toString());
        assertEquals("修护精华乳", name.getText().toString());
        // The buy button is enabled only after the shop key from 129 is stored in WinBaseShared,
        // which the next line reads back.
        assertTrue(TestEnv.waitFor(() -> page.findViewById(R.id.prod_buy).isEnabled()));
        assertEquals("21000001", WinBaseShared.getShared(mApp, "taobao_app_key"));
    }

    @Test
    public void shopTabListsItsRowsAndOpensThem() throws Exception {
        // The loaded list screen serves as the host activity for the shop tab.
        FC_3100_ProductShow host = ShopEnv.openList(mApp, "elvonex_products", 6);
        TabSpecInterface tab = ShopEnv.openTab(host, "FC_3000", "FV_1000", "elvonex_shop");
        assertTrue(tab instanceof FC_3000_EcomController);
        ListView rows = tab.getLayoutView().findViewById(R.id.list);
        assertTrue(TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6));
        // Row 2 of the tab leads to the POI screen rather than to a product page.
        rows.performItemClick(null, 2, 2);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FCA000PoiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void detailPagesShowTheProductsData() throws Exception {
        FC_3100_ProductShow list = ShopEnv.openList(mApp, "elvonex_products", 6);
        // Each row opens its product's own page class: row 0 FC_3110, row 3 FC_3150 and row 4
        // FC_3160.
        FC_3110_ProductionDetailShow p3110 = ShopEnv.start(FC_3110_ProductionDetailShow.class, ShopEnv.tap(list, 0));
        TextView price = p3110.findViewById(R.id.product_price);
        // Only the start is compared, as the price text may go on after the amount.
        assertTrue(TestEnv.waitFor(() -> price.getText().toString().startsWith("￥298")));
        assertEquals("早晚洁面后，取2-3滴于掌心，轻按于面部至吸收。",
                ((TextView) p3110.findViewById(R.id.product_tab_content_usage_text)).getText().toString());

        FC_3150_ProductionDetailShow p3150 = ShopEnv.start(FC_3150_ProductionDetailShow.class, ShopEnv.tap(list, 3));
        TextView size = p3150.findViewById(R.id.fc_3150_size);
        assertTrue(TestEnv.waitFor(() -> size.getText().toString().equals("尺码：S, M, L")));
        assertEquals("吊牌价：￥899", ((TextView) p3150.findViewById(R.id.fc_3150_tag_price)).getText().toString());

        FC_3160_ProductShowDetail p3160 = ShopEnv.start(FC_3160_ProductShowDetail.class, ShopEnv.tap(list, 4));
        TextView shown = p3160.findViewById(R.id.scan_result_type01);
        // FC_3160 shows the name and size on two lines of one view.
        assertTrue(TestEnv.waitFor(() -> shown.getText().toString().equals("修护晚霜\n50ml")));
    }

    @Test
    public void detailsTabHidesTheUsagePicture() throws Exception {
        // the serum's usage guide is a picture, not text: tapping 产品详情 shows the details alone
        mServer.setHandler(393, request -> {
            ProtocolHandler.Reply reply = new Resource393().handle(request);
            JSONArray items = reply.mContent.getJSONArray("items");
            for (int i = -1; i < items.length(); i++) {
                JSONObject node = i < 0 ? reply.mContent : items.getJSONObject(i);
                if ("elvonex_prod_3110".equals(node.optString("treecode"))) {
                    // The text guide is emptied and a picture served by the stub server is put in
                    // its place.
                    node.put("guide", "").put("guideurl", mServer.getBaseUrl() + "/files/prod_3140.png");
                }
            }
            return reply;
        });
        FC_3100_ProductShow list = ShopEnv.openList(mApp, "elvonex_products", 6);
        FC_3110_ProductionDetailShow page = ShopEnv.start(FC_3110_ProductionDetailShow.class, ShopEnv.tap(list, 0));
        ImageView usage = page.findViewById(R.id.product_tab_content_usage_img);
        // A drawable appears only once the picture has been fetched and set.
        assertTrue(TestEnv.waitFor(() -> usage.getDrawable() != null));
        page.findViewById(R.id.product_tab_detail_tag).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_tab_content_detail_text).getVisibility());
        // INVISIBLE keeps the picture's space in the layout while GONE removes the usage text
        // entirely.
        assertEquals(View.INVISIBLE, usage.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.product_tab_content_usage_text).getVisibility());
    }

    /** 立即购买 on FC_3110 opens the product's shop page (its tmallurl, served by the server), loading until the web view reports it finished. */
    @Test
    public void buyNowLoadsTheShopPageUntilItFinishes() throws Exception {
        FC_3100_ProductShow list = ShopEnv.openList(mApp, "elvonex_products", 6);
        FC_3110_ProductionDetailShow product = ShopEnv.start(FC_3110_ProductionDetailShow.class, ShopEnv.tap(list, 0));
        View buy = product.findViewById(R.id.product_buy_now);
        // The buy button becomes visible once the product's data has loaded.
        assertTrue(TestEnv.waitFor(() -> buy.getVisibility() == View.VISIBLE));
        buy.performClick();
        WebContentActivity page = ShopEnv.start(WebContentActivity.class, shadowOf(product).getNextStartedActivity());
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(mServer.getBaseUrl() + "/files/shop/prod_3110.html", url);
        // Robolectric's WebView does not fetch pages, so the URL is requested directly to prove
        // the server serves the expected shop page.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("清透保湿精华"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The WebViewClient callbacks are called by hand. The loading dialog survives
        // onPageStarted and is dismissed by onPageFinished.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
    }
}
