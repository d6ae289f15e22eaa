/*
 * Checks that the treasure-finding screen's radar turns faster the nearer the treasure beacon is.
 * setUp starts a fresh TestEnv, switches on the simulated beacon air, and clears the
 * WinBeaconManager and IndoorNaviInfoCenter singletons so they are built for this test's
 * application. The test opens the screen with the treasure's tree, FC and FV codes, taps the find
 * button, then advertises one iBeacon at two received strengths. After each advertisement it
 * checks the result row's distance text and the radar animation's duration.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure;

import static net.zenvotro.winbeacon.sdk.BeaconAir.HALL;
import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

@RunWith(RobolectricTestRunner.class)
public class FCIBeaconTreasureFindActivityTest {

    private Application mApp;
    private ActivityController<FCIBeaconTreasureFindActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        // These singletons would otherwise keep an earlier test's application and its receivers
        // and contexts.
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class);
    }

    @After
    public void tearDown() {
        // mScreen is set inside the test, so tearDown assumes the test got past buildActivity.
        mScreen.pause().stop().destroy();
    }

    @Test
    public void theRadarTurnsFasterNearerTheTreasure() throws Exception {
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_beacon_treasure");
        data.putString("fccode", "FC_BEACON_TREASURE");
        data.putString("fvcode", "FV_1000");
        // The intent's component is the class that the FC table gives for FC_BEACON_TREASURE, as a
        // navigation to this screen would have.
        Intent intent = new Intent(mApp, Class.forName(FcFvXMLManager.getInstance(mApp).getOneFC("FC_BEACON_TREASURE")))
                .putExtra("bundledata", data);
        mScreen = Robolectric.buildActivity(FCIBeaconTreasureFindActivity.class, intent).setup();
        Activity screen = mScreen.get();
        View go = screen.findViewById(R.id.treasure_goto_find);
        assertTrue(go.isEnabled());
        // The find view is visible only after this click, and the radar and result list are read
        // from it.
        go.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.treasure_navi_finding).getVisibility());
        View radar = screen.findViewById(R.id.treasure_navi_finding_radar);
        ListView list = screen.findViewById(R.id.treasure_navi_find_result_list);

        // about 1 m away: a 4 s turn
        BeaconAir.advertise(HALL, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -59);
        ShadowLooper.idleMainLooper();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("宝物出现，距离约1米", ((TextView) row.findViewById(R.id.treasure_result_list_item_distance)).getText().toString());
        assertEquals(4000, radar.getAnimation().getDuration());

        // walked off past 5 m: the radar slows to a 6 s turn
        BeaconAir.advertise(HALL, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -90);
        ShadowLooper.idleMainLooper();
        assertEquals(6000, radar.getAnimation().getDuration());
    }
}
