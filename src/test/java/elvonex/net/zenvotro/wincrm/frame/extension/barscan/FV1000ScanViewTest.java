/*
 * Robolectric tests of the barcode page, reached both as an FC_3100 screen with FV_SCAN and as the
 * FC_X002 tab. In the first test the scanner's result is fed back to the page and the main looper
 * is advanced, so the 439 lookup runs and opens the product page. A typed code with spaces then
 * opens the not-found page. The other tests check that the tab wires the same input and scan
 * button, and that the result page builds its text around the product name.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.FC_3100_ProductShow;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

import server.StubServer;

/**
 * The barcode page (FV1000ScanView) as the shop's "扫码查询" row (FC_3100, FV_SCAN) and the FC_X002 tab
 * show it: a scanned or typed code is looked up through 439 and opens the product (FC_3140) or the
 * not-found page.
 */
@RunWith(RobolectricTestRunner.class)
public class FV1000ScanViewTest {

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
    public void scannedCodeOpensTheProductAndAnUnknownTypedCodeTheNotFoundPage() throws Exception {
        FC_3100_ProductShow page = ShopEnv.<FC_3100_ProductShow>open(mApp, "FC_3100", "FV_SCAN", "elvonex_scan").get();
        page.findViewById(R.id.scan_bar).performClick();
        Intent scan = shadowOf(page).getNextStartedActivity();
        // The scan button starts the scanner activity, which is named only by class.
        assertEquals("net.zenvotro.winscanner.core.WinScannerActivity", scan.getComponent().getClassName());
        // The scanner's reply is delivered as if it had finished, with the code in the content
        // extra.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "6921882121383"));
        // the page looks the code up half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        assertTrue(TestEnv.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
        FC_3140_ProductInfoActivity product = ShopEnv.start(FC_3140_ProductInfoActivity.class, next[0]);
        assertEquals("水润防晒乳", ((TextView) product.findViewById(R.id.product_name)).getText().toString());
        assertEquals("RMB198/40ml", ((TextView) product.findViewById(R.id.product_price)).getText().toString());

        ((EditText) page.findViewById(R.id.bar_code_edit)).setText(" 123 ");
        page.findViewById(R.id.query_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
        ProductInfoErrorActivity error = ShopEnv.start(ProductInfoErrorActivity.class, next[0]);
        assertEquals("123", next[0].getStringExtra("code"));
        assertEquals(mApp.getString(R.string.winscanner_notfound),
                ((TextView) error.findViewById(R.id.message_txt)).getText().toString());
        // The error page's back button finishes it.
        error.findViewById(R.id.back_btn).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void scanTabShowsTheScanPage() throws Exception {
        FC_3100_ProductShow host = ShopEnv.<FC_3100_ProductShow>open(mApp, "FC_3100", "FV_SCAN", "elvonex_scan").get();
        // The scan page, already open as a screen, serves as the host activity for the tab.
        TabSpecInterface tab = ShopEnv.openTab(host, "FC_X002", "FV_1000", "elvonex_barscan");
        assertTrue(tab instanceof FCX002ScanController);
        assertTrue(tab.getLayoutView().findViewById(R.id.bar_code_edit) instanceof EditText);
        // Checking for a click listener shows that the tab wires up the scan button, not just lays
        // it out.
        assertTrue(tab.getLayoutView().findViewById(R.id.scan_bar).hasOnClickListeners());
    }

    @Test
    public void resultPageColoursTheName() {
        Intent i = new Intent(mApp, ResultActivity.class).putExtra("name", "清爽洁面乳");
        ResultActivity result = ShopEnv.start(ResultActivity.class, i);
        // The expected text is the first resource string, then the name, then the second string.
        assertEquals(mApp.getString(R.string.search_result_first) + "清爽洁面乳" + mApp.getString(R.string.search_result_second),
                ((TextView) result.findViewById(R.id.tv_search_result)).getText().toString());
    }
}
