/*
 * Checks that scanning a product point code opens that product's page and earns its points exactly
 * once, and that a code made with another key, or a plain web link, is refused. Each test gets a
 * stub server whose 429 handler, Points429, keeps each member's earned points, and an app from
 * MoreTab.start that uses this server. The test builds QR info, encodes it into a link and passes
 * that link to scan(). scan() opens the scan page from the more page and returns the scanner's
 * result to it.
 */
package elvonex.net.zenvotro.wincrm.frame.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winscanner.core.WinScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import elvonex.net.zenvotro.wincrm.frame.more.MoreTab;

import server.Members;
import server.Points429;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FCX005ScanQRcodeTest {

    /**
     * Passed to MoreTab.start in setUp and stopped in tearDown, so each test has its own server.
     */
    private final StubServer mServer = new StubServer(18090);
    private final Points429 mPoints = new Points429();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The handler is set before MoreTab.start, so the app's point requests from this test
        // reach mPoints.
        mServer.setHandler(429, mPoints);
        mApp = MoreTab.start(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A product's QR code (company 7, type 3) opens the product node 7_3 and earns its points
     *  through 429 once (added to the member's points); a code made with another key is refused without any request. */
    @Test
    public void scannedProductCodeOpensProductAndEarnsPointsOnce() throws Exception {
        QREncrypt.QRInfo info = new QREncrypt.QRInfo();
        info.key = "elvonexacmevendor";
        info.version = 'w';
        // Company 7 and type 3 make the tree code "7_3" that the product page must open.
        info.company = 7;
        info.type = 3;
        info.serialNO = 1024;
        // The encoded info goes in the link's i parameter.
        String code = "http://qr.example/p?i=" + QREncrypt.encode(info);
        FC_7000_MoreActivity more = MoreTab.openMore(mApp).get();

        Activity product = scan(more, code);
        // Points are earned off the main thread, so this polls for up to 10 s until 10 points are
        // recorded for the member.
        assertTrue(TestEnv.waitFor(() -> mPoints.getPoints("13800000001") == 10));
        // The member's totals include the 10 earned points: 9000 plus 10 overall and 300 plus 10
        // for the month.
        assertEquals(9010, Members.of(mServer).customer("13800000001").getInt("totalPoints"));
        assertEquals(310, Members.of(mServer).customer("13800000001").getInt("monthPoints"));
        // Polls until the product page has started the content page with bundledata treecode
        // "7_3".
        assertTrue(TestEnv.waitFor(() -> {
            Intent next = shadowOf(product).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(FC_4210_ContentMgrActivity.class.getName())
                    && "7_3".equals(next.getBundleExtra("bundledata").getString("treecode"));
        }));
        // the loader's thread finishes the page just after it opens the node
        assertTrue(TestEnv.waitFor(product::isFinishing));

        // Scanning the same code again must not earn twice: the sleep and the looper pass give any
        // second request time to arrive, yet the count stays at 10.
        scan(more, code);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(10, mPoints.getPoints("13800000001"));

        // Only the key changes, so the refusal comes from the key alone.
        info.key = "otheracmevendor";
        Activity refused = scan(more, "http://qr.example/p?i=" + QREncrypt.encode(info));
        assertEquals(refused.getString(R.string.scan_failed), ((TextView) refused.findViewById(R.id.scan_text)).getText().toString());
        assertTrue(refused.findViewById(R.id.scan_text).isShown());
        // Decoding with the first key yields null for a code encoded with the other key, so the
        // page refuses it.
        assertNull(QREncrypt.decode(QREncrypt.encode(info), "elvonexacmevendor"));

        // an ordinary web link, whose query has "=", is no point code either
        refused = scan(more, "http://shop.example/list?page=2&sort=new");
        assertEquals(refused.getString(R.string.scan_failed), ((TextView) refused.findViewById(R.id.scan_text)).getText().toString());
    }

    /** Opens the scan page from the more page; the scanner stand-in answers with the code. */
    private static Activity scan(Activity more, String code) throws Exception {
        // Opens the scan page through the more page's entry with this label.
        FCX005ScanQRcode scan = MoreTab.open(more, "扫码积分", FCX005ScanQRcode.class).get();
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        assertEquals(WinScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The scan page must start the scanner in QR-code mode before it can be given a result.
        assertTrue(scanner.getBooleanExtra("scan.qrcode", false));
        // Returns the scanner's answer in the content extra; idling the main looper runs the
        // page's handling of it.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("content", code));
        ShadowLooper.idleMainLooper();
        return scan;
    }
}
