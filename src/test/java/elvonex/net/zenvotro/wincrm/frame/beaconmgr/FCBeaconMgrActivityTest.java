/*
 * Checks the beacon manager screen with the beacon regions set up and the simulated radio on. Two
 * advertised beacons are listed: the one the stub server knows, with its distance, position and
 * content, and one known from the scan alone. Tapping either opens a detail screen whose edit
 * button is visible only for the known beacon. rowOfMajor finds a row by its major text, and
 * detailOf opens that row's detail through the intent started for a result. Each test gets a
 * started stub server and an anonymous login, and tearDown destroys the screen before stopping the
 * server.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.BeaconAir;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FCBeaconMgrActivityTest {

    private Application mApp;
    private StubServer mServer;
    /**
     * Null until the test builds the screen; tearDown checks it before driving the lifecycle down.
     */
    private ActivityController<FCBeaconMgrActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class);
        mServer = new StubServer(18090);
        mServer.start();
        Anonymously.login(mApp);
    }

    @After
    public void tearDown() {
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
        mServer.stop();
    }

    /** The row of the list that shows this text in its major (id) field. */
    private static int rowOfMajor(ListView list, String major) {
        // Each row is rebuilt through getView with a null convertView, so the search reads the
        // adapter's data and not the visible children; with rows showing 1 and 9, asking for "5"
        // returns -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (major.equals(((TextView) row.findViewById(R.id.ibeacon_mgr_item_id)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private Activity detailOf(Activity mgr, ListView list, int position) {
        // The row view is passed as the clicked view and the position also as the id; the screen
        // must answer with startActivityForResult using REQUEST_CODE_BEACON_DETAIL, and that
        // intent then builds the detail activity.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowActivity.IntentForResult next = shadowOf(mgr).getNextStartedActivityForResult();
        assertEquals(FCBeaconMgrFVView.REQUEST_CODE_BEACON_DETAIL, next.requestCode);
        return Robolectric.buildActivity(BeaconDetailActivity.class, next.intent).setup().get();
    }

    @Test
    public void nearbyBeaconsAreListedWithTheirContentAndOpenTheirDetail() throws Exception {
        WinCRMApp.winBeaconInit(mApp);
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_beacon_mgr");
        data.putString("fccode", "FC_BEACON_MGR");
        data.putString("fvcode", "FV_1000");
        Intent intent = new Intent(mApp, Class.forName(FcFvXMLManager.getInstance(mApp).getOneFC("FC_BEACON_MGR")))
                .putExtra("bundledata", data);
        mScreen = Robolectric.buildActivity(FCBeaconMgrActivity.class, intent).setup();
        Activity mgr = mScreen.get();
        // On opening, the BLE button is already selected, before any beacon has been heard.
        assertTrue(mgr.findViewById(R.id.ibeacon_mgr_ble_btn).isSelected());

        // the counter's beacon (configured on the server) and one the server does not know
        BeaconAir.advertise("C4:BE:84:00:00:02", "winbeacon", BeaconAir.iBeacon(REGION, 1, 2, -59), -59);
        BeaconAir.advertise("C4:BE:84:00:00:09", "winbeacon", BeaconAir.iBeacon(REGION, 9, 9, -59), -75);
        // Three seconds of main looper time let the scan results and the server's content for them
        // reach the list, whose count is then polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView list = mgr.findViewById(R.id.ibeacon_list);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 2));

        // Rows are found by their major text rather than by index, since the order of the two is
        // not asserted.
        int counter = rowOfMajor(list, "1");
        View row = list.getAdapter().getView(counter, null, list);
        assertEquals("1米", ((TextView) row.findViewById(R.id.ibeacon_mgr_item_distance)).getText().toString());
        ViewGroup position = row.findViewById(R.id.ibeacon_mgr_item_position_container);
        // The position container's first child holds the level label 一楼 with its trailing colon
        // and space, plus the counter's name.
        assertEquals("一楼: ", ((TextView) position.getChildAt(0).findViewById(R.id.ibeacon_mgr_item_label)).getText().toString());
        assertEquals("二号柜台", ((TextView) position.getChildAt(0).findViewById(R.id.ibeacon_mgr_item_info)).getText().toString());

        // the configured beacon's detail shows its content and may be edited
        Activity detail = detailOf(mgr, list, counter);
        assertEquals("新品上架", ((TextView) detail.findViewById(R.id.ibeacon_mgr_detail_msg_title)).getText().toString());
        assertEquals("二号柜台", ((TextView) detail.findViewById(R.id.ibeacon_mgr_detail_poi_info)).getText().toString());
        // On this detail screen the MAC container is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.ibeacon_mgr_detail_mac_container).getVisibility());
        TitleBarView title = detail.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, title.getRightButton().getVisibility());

        // the unknown one is listed from the scan alone, with nothing to edit
        Activity unknown = detailOf(mgr, list, 1 - counter);
        BeaconDevice device = (BeaconDevice) unknown.getIntent().getSerializableExtra(BeaconDetailActivity.EXTRA_IN_BEACON);
        // The device handed to this detail screen is not registered; its title shows unknown, and
        // its right button is INVISIBLE rather than GONE.
        assertFalse(device.isRegistered());
        assertEquals("unknown", ((TextView) unknown.findViewById(R.id.ibeacon_mgr_detail_msg_title)).getText().toString());
        assertEquals(View.INVISIBLE, ((TitleBarView) unknown.findViewById(R.id.title_bar)).getRightButton().getVisibility());
    }
}
