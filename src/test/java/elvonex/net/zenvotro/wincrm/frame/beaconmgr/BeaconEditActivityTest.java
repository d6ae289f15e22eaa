/*
 * Edits a beacon's content end to end against the stub server. The test fetches the counter's
 * beacon through protocol 372, opens its detail screen and follows the edit request into
 * BeaconEditActivity. There it sets the title, the store and a three-level position through
 * dialogs, then saves. It checks both the beacon the server now holds and the title on the
 * refreshed detail screen. The dialog helpers wait for the wanted alert by title and skip a
 * ProgressDialog, which can be the latest dialog while data loads. Each test gets its own started
 * server and an anonymous login first.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol372;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import server.BeaconSite;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconEditActivityTest {

    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        mServer = new StubServer(18090);
        mServer.start();
        Anonymously.login(mApp);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The choice dialog (or text dialog) once it is up: not the progress dialog. */
    private static AlertDialog dialog(String title) throws Exception {
        // The latest alert dialog counts only when it is not a ProgressDialog (itself an
        // AlertDialog subclass), is showing and has this title; polling covers dialogs that open
        // after a server reply.
        assertTrue(TestEnv.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && title.equals(String.valueOf(shadowOf(d).getTitle()));
        }));
        // Fetched again after the wait, because the dialog found inside the lambda cannot be
        // handed out of it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(String title, int item) throws Exception {
        AlertDialog d = dialog(title);
        // clickOnItem selects the entry at this index and the positive button confirms it; idling
        // the main looper then lets the screen act on the choice before the next step.
        shadowOf(d).clickOnItem(item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editedContentIsRegisteredOnTheServer() throws Exception {
        // the counter's beacon as the manager list got it from 372
        WinBeacon scanned = new WinBeacon();
        scanned.setBle(true);
        scanned.setProximityUuid("6A3F1C2E-8B4D-4E7A-9C15-2D7E0B93A4F1");
        scanned.setMajor(1);
        scanned.setMinor(2);
        scanned.setName("winbeacon");
        List<WinBeacon> asked = new ArrayList<WinBeacon>();
        asked.add(scanned);
        // The 372 request carries the single scanned beacon; the callback adds the BeaconDevice
        // objects parsed from the reply, and exactly one is expected back.
        final WinProtocol372 p372 = new WinProtocol372(mApp, 1, asked);
        final List<BeaconDevice> got = new ArrayList<BeaconDevice>();
        p372.setCallback((type, response, message) -> got.addAll(p372.parseSuccessResponse(response)));
        p372.sendRequest(true);
        assertTrue(TestEnv.waitFor(() -> got.size() == 1));

        // The fetched device reaches the detail screen under EXTRA_IN_BEACON; its right title
        // button starts the edit screen for a result, and that same intent builds the edit
        // activity.
        Activity detail = Robolectric.buildActivity(BeaconDetailActivity.class,
                new Intent(mApp, BeaconDetailActivity.class).putExtra(BeaconDetailActivity.EXTRA_IN_BEACON, got.get(0))).setup().get();
        ((TitleBarView) detail.findViewById(R.id.title_bar)).getRightButton().performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(BeaconEditActivity.class, toEdit).setup().get();

        // the title by text, the store from 373's list, the position by 374's levels
        edit.findViewById(R.id.ibeacon_mgr_edit_msg_title).performClick();
        // The title dialog's text field is filled and confirmed as a user would, and the looper is
        // idled so the screen takes the text.
        AlertDialog text = dialog("消息标题");
        ((EditText) text.findViewById(R.id.dlg_ibeacon_mgr_edit_dlg_info)).setText("限时试用");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.ibeacon_mgr_edit_treecode).performClick();
        // Entry 4 of the store list is 二楼休息区, the name the treecode field must then show.
        choose("门店信息", 4);
        assertEquals("二楼休息区", ((TextView) edit.findViewById(R.id.ibeacon_mgr_edit_treecode)).getText().toString());
        LinearLayout position = edit.findViewById(R.id.ibeacon_mgr_edit_position_cotainer);
        position.getChildAt(0).performClick();
        // Tapping the first position row opens the level dialog titled 一楼, where item 1 is picked.
        choose("一楼", 1);
        // 二号柜台 has shelves: the next level comes by itself and asks for a shelf
        choose("货架", 1);
        assertTrue(TestEnv.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // After the two choices the container holds three rows, and the third row's info reads B架.
        assertEquals(3, position.getChildCount());
        assertEquals("B架", ((TextView) position.getChildAt(2).findViewById(R.id.ibeacon_mgr_item_info)).getText().toString());

        ((TitleBarView) edit.findViewById(R.id.title_bar)).getRightButton().performClick();
        // Saving is awaited by polling isFinishing, then the result code must be RESULT_OK.
        assertTrue(TestEnv.waitFor(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // the server now answers the new content for the beacon
        JSONArray beacons = BeaconSite.of(mServer).beacons();
        JSONObject counter = null;
        // The stored beacon is picked out by its mac; if none matches, counter stays null and the
        // next line throws.
        for (int i = 0; i < beacons.length(); i++) {
            if ("C4:BE:84:00:00:02".equals(beacons.getJSONObject(i).optString("mac"))) {
                counter = beacons.getJSONObject(i);
            }
        }
        assertEquals("限时试用", counter.getString("title"));
        assertEquals("P005", counter.getJSONObject("poi").getString("code"));
        // The position nests one item per level, and the third, innermost item must hold the
        // itemcode F1-C2-B.
        assertEquals("F1-C2-B", counter.getJSONObject("position").getJSONObject("item").getJSONObject("item").getJSONObject("item").getString("itemcode"));

        // and the detail screen shows what came back
        shadowOf(detail).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Handing the edit screen's result intent back to the detail screen makes it show the new
        // title.
        assertEquals("限时试用", ((TextView) detail.findViewById(R.id.ibeacon_mgr_detail_msg_title)).getText().toString());
    }
}
