/*
 * Opens the shop's campaign screens through ShopEnv, each as an FC_3100_ProductShow picked by an
 * fccode, fvcode and treecode. The tests check what the stub server's replies turn into: rows in
 * the live timeline and the prize list, a tag kept on a live row, and the hunt's list and
 * two-column grid with its exchange dialog. A last test checks a medal lit by a tapped beacon
 * popup. Views fill asynchronously, so each check polls with TestEnv.waitFor rather than reading
 * an adapter at once. setUp starts the application with a fresh server and tearDown stops it.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviDetectorInfo;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviShowManager;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.FC_3100_ProductShow;
import elvonex.net.zenvotro.wincrm.frame.indoornavi.IndoorNaviJumpActivity;

import server.ProtocolHandler;
import server.Resource393;
import server.StubServer;

/**
 * The campaign pages of the shop's "车展活动" list, each an FV view in FC_3100: the live timeline, the
 * prize steps and the treasure hunt (list and grid) with its exchange dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FV_1000_LiveBroadcastTest {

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

    /**
     * Opens a campaign screen by its three codes with this test's application and returns the
     * activity taken from ShopEnv.open's result.
     */
    private FC_3100_ProductShow open(String fc, String fv, String treecode) throws Exception {
        return ShopEnv.<FC_3100_ProductShow>open(mApp, fc, fv, treecode).get();
    }

    @Test
    public void timelineAndPrizeStepsShowTheirRows() throws Exception {
        FC_3100_ProductShow live = open("FC_AMS_LIVE", "FV_1000", "elvonex_ams_live");
        ListView rows = live.findViewById(R.id.list);
        // waitFor polls until the adapter exists and holds exactly two rows; wrapping it in
        // assertTrue makes a timeout fail the test instead of letting it go on with an empty list.
        assertTrue(TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // getView with a null convertView builds a fresh row for index 1, the second entry, so its
        // time text is read without the list having laid that row out.
        TextView time = rows.getAdapter().getView(1, null, rows).findViewById(R.id.time_textview);
        assertEquals("14:00", time.getText().toString());

        FC_3100_ProductShow prize = open("FC_AMS_PRIZE", "FV_1000", "elvonex_ams_prize");
        ListView steps = prize.findViewById(R.id.list);
        // Only a lower bound: the prize screen must show at least two steps, and its exact count
        // is left open.
        assertTrue(TestEnv.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() >= 2));
    }

    @Test
    public void aRowWithAThreeCharacterTagStillListsTheTimeline() throws Exception {
        // the server tags the second live row "#a#": opening the timeline still lists both rows
        mServer.setHandler(393, request -> {
            // The handler wraps the stock Resource393 reply and edits it only when the reply's
            // treecode is the live one, so replies to the other screens' 393 requests are left
            // unchanged.
            ProtocolHandler.Reply reply = new Resource393().handle(request);
            if ("elvonex_ams_live".equals(reply.mContent.optString("treecode"))) {
                // Item index 1, the second row, gets the filter value "#a#"; the test expects that
                // row to still be listed and to keep the value in its model.
                reply.mContent.getJSONArray("items").getJSONObject(1).put("filter", "#a#");
            }
            return reply;
        });
        FC_3100_ProductShow live = open("FC_AMS_LIVE", "FV_1000", "elvonex_ams_live");
        ListView rows = live.findViewById(R.id.list);
        assertTrue(TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // The adapter's items are InfoMessageModel objects, so the tag is read back from the model
        // rather than from the row's views.
        assertEquals("#a#", ((InfoMessageModel) rows.getAdapter().getItem(1)).getFilter());
    }

    @Test
    public void huntWithoutMedalsShowsTheUnfinishedDialog() throws Exception {
        FC_3100_ProductShow hunt = open("FC_AMS_HUNT", "FV_1000", "elvonex_ams_hunt");
        ListView rows = hunt.findViewById(R.id.list);
        // the booths' rows show once their pictures have loaded
        assertTrue(TestEnv.waitFor(() -> rows.getChildCount() >= 2
                && "展台二号".contentEquals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_cat_type)).getText())));

        // The same hunt opened as FV_2000 shows the booths in a grid; with two cells it must use
        // two columns.
        FC_3100_ProductShow grid = open("FC_AMS_HUNT", "FV_2000", "elvonex_ams_hunt_grid");
        GridView cells = grid.findViewById(R.id.gv_images);
        assertTrue(TestEnv.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2));
        assertEquals(2, cells.getNumColumns());
        // No booth popup was tapped in this test, so the exchange tap shows a dialog whose layout
        // background the drawable shadow reports as created from bg_ams_medal_unfinished.
        grid.findViewById(R.id.tv_exchange).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        assertEquals(R.drawable.bg_ams_medal_unfinished,
                org.robolectric.Shadows.shadowOf(warn.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
    }

    /** The popup of a booth's beacon (indoor navigation), once tapped, lights that booth's medal in the hunt. */
    @Test
    public void aBoothWhosePopupWasTappedLightsItsMedal() throws Exception {
        // A beacon and its popup info are registered with IndoorNaviShowManager; the info's title
        // is 展台一号, and the first grid cell is the one expected to be lit below.
        WinBeacon booth = new WinBeacon();
        booth.setProximityUuid("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
        booth.setMajor(1);
        booth.setMinor(1);
        booth.setMac("00:11:22:33:44:01");
        IndoorNaviDetectorInfo info = new IndoorNaviDetectorInfo();
        info.setTitle("展台一号");
        IndoorNaviShowManager.getInstance(mApp).put(booth, info);
        // Clicking ibeacon_jump_all on the jump screen is the tap on the popup; it happens before
        // the grid opens, so the grid's first load already sees it.
        Robolectric.buildActivity(IndoorNaviJumpActivity.class).setup().get().findViewById(R.id.ibeacon_jump_all).performClick();

        FC_3100_ProductShow grid = open("FC_AMS_HUNT", "FV_2000", "elvonex_ams_hunt_grid");
        GridView cells = grid.findViewById(R.id.gv_images);
        assertTrue(TestEnv.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2));
        // State 1 marks the lit medal of the tapped booth in cell 0, and state 0 the untouched
        // booth in cell 1.
        assertEquals(1, ((InfoMessageModel) cells.getAdapter().getItem(0)).getState());
        assertEquals(0, ((InfoMessageModel) cells.getAdapter().getItem(1)).getState());
    }
}
