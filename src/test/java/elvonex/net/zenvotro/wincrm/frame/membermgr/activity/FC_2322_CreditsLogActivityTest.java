/*
 * Robolectric tests of the points log screens, driven through the member centre against a stub
 * server. The first test seeds the total and this month's used points, checks the three figures on
 * the log, opens the validity page from the log's button and checks its three records. The second
 * test appends an order to the stub record and checks that the exchange list shows it. Both tests
 * take their screen through pause, stop, restart and resume, then wait and drain the main looper,
 * so the checks confirm that a return to the page does not list the rows again.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2322_CreditsLogActivityTest {

    /**
     * Stopped in tearDown after each test.
     */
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

    /**
     * Reads a TextView's text inside any view, such as a decor view or an adapter row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The points log (112) and its validity page: the 112 figures and the 157 records, listed once after a return to the page. */
    @Test
    public void creditsAndValidity() throws Exception {
        // The same JSONObject the stub serves is changed in place, so the changes below reach the
        // next reply.
        JSONObject c = MemberTab.customer(mServer, MemberTab.VIP);
        c.put("totalPoints", 8888);
        // curmonthusedpoint is set as a string, in the form the month section uses.
        c.getJSONObject("month").put("curmonthusedpoint", "123");
        Activity log = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "积分记录",
                FC_2322_CreditsLogActivity.class).get();
        View root = log.getWindow().getDecorView();
        // The figures are prefixed by labels, so only the endings are checked; the first figure is
        // polled because it waits for the reply.
        assertTrue(TestEnv.waitFor(() -> text(root, R.id.mmbr_canuse_pointTV).endsWith("8888")));
        assertTrue(text(root, R.id.mmbr_thismonth_usedTV).endsWith("123"));
        // The two other figures come from the same reply, so they are read directly once the first
        // is in.
        assertTrue(text(root, R.id.lastmonth_balanceTV).endsWith("8700"));

        log.findViewById(R.id.query_point_timeBT).performClick();
        // Robolectric records the started intent but does not launch it, so the validity page is
        // built from that intent here.
        ActivityController<FC_PointValidityActivity> page = Robolectric.buildActivity(FC_PointValidityActivity.class, shadowOf(log).getNextStartedActivity()).setup();
        Activity validity = page.get();
        ListView list = validity.findViewById(R.id.listLV);
        // The adapter is set only when the records arrive, so it is checked for null before its
        // count.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.scoreTV).endsWith("300"));
        // The title is filled separately from the list, so it gets its own wait.
        assertTrue(TestEnv.waitFor(() -> text(validity.getWindow().getDecorView(), R.id.title_timeTV).contains("500")));
        // This simulates leaving the page and coming back.
        page.pause().stop().restart().resume();
        // The pause gives any request fired on return time to answer before the looper is drained.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Still 3 rows: the return did not append a second copy of the records.
        assertEquals(3, list.getAdapter().getCount());
    }

    /** The exchange records (160) list the member's orders, the one 416 just made included, once after a return to the page. */
    @Test
    public void exchangeRecords() throws Exception {
        // The order is appended to the stub's orders before the screen opens, so the list's reply
        // includes it.
        MemberTab.customer(mServer, MemberTab.VIP).getJSONArray("orders").put(new JSONObject()
                .put("picurl", "").put("title", "香氛礼盒").put("pointdesc", "7800积分").put("changetime", "2026-12-16 10:00:00").put("status", "0"));
        ActivityController<FC_2324_PointExchangeQueryActivity> records = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "兑换记录",
                FC_2324_PointExchangeQueryActivity.class);
        ListView list = records.get().findViewById(R.id.exchange_queryLV);
        // Two rows are expected: the order already in the stub record plus the one appended above.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // The appended order is the second row, at index 1.
        assertEquals("香氛礼盒", text(list.getAdapter().getView(1, null, list), R.id.prod_name_titleTV));
        // Status "0" is expected to show the member_exchange_on text in the row's arrow view.
        assertEquals(mApp.getString(R.string.member_exchange_on), text(list.getAdapter().getView(1, null, list), R.id.arrowsTV));

        // leaving the screen and coming back fetches no page again
        records.pause().stop().restart().resume();
        // The wait and the looper drain give any fetch fired on return the chance to add rows
        // before the count is checked.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
    }
}
