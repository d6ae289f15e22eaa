/*
 * Checks that the hardware info screen lists the beacons the shared scan hears and reads each
 * one's battery level over GATT. With BeaconAir switched on and the singletons cleared, the test
 * starts the scan and has HALL advertise with a battery of 75. It then opens the screen through
 * its FC/FV intent. The main looper is advanced by fixed amounts to step through building the
 * list, starting the read, getting the answer and closing the connection. tearDown destroys the
 * screen if one was built, then stops the scan until it reports stopped.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import static net.zenvotro.winbeacon.sdk.BeaconAir.HALL;
import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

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

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

@RunWith(RobolectricTestRunner.class)
public class FCBeaconHardwareInfoMgrActivityTest {

    private Application mApp;
    /**
     * Kept so tearDown can pause, stop and destroy the screen; it stays null if the test fails
     * before building it.
     */
    private ActivityController<FCBeaconHardwareInfoMgrActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        BeaconAir.switchOn();
        Singletons.clear(WinBeaconManager.class, IndoorNaviInfoCenter.class);
    }

    @After
    public void tearDown() throws Exception {
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
        WinBeaconManager manager = WinBeaconManager.getInstance(mApp);
        while (manager.isStarted()) {
            manager.stop();
        }
    }

    /**
     * Reads the text of the first row only, built fresh through getView; each row of this list is
     * a plain TextView.
     */
    private String row(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    @Test
    public void theBatteryOfEachBeaconFoundIsReadOverGatt() throws Exception {
        // the shared scan runs (the attendance or indoor-navi service keeps it going) and hears the hall's beacon
        WinBeaconManager.getInstance(mApp).start();
        BeaconAir.advertise(HALL, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -62);
        // The simulated device answers a battery read with 75, which the row must later show as
        // 75%.
        BeaconAir.battery(HALL, 75);
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_beacon_hardware");
        data.putString("fccode", "FC_BEACON_HARDWARE");
        data.putString("fvcode", "FV_1000");
        Intent intent = new Intent(mApp, Class.forName(FcFvXMLManager.getInstance(mApp).getOneFC("FC_BEACON_HARDWARE")))
                .putExtra("bundledata", data);
        mScreen = Robolectric.buildActivity(FCBeaconHardwareInfoMgrActivity.class, intent).setup();
        ListView list = mScreen.get().findViewById(R.id.ibeacon_list);

        // a second after opening the list is built, half a second later the first read begins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // At 1.1 s the list holds the beacon with its major and minor, but its battery text still
        // shows the read as pending.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list).contains("主编号=1  副编号=1"));
        assertTrue(row(list).contains("剩余电量：正在获取中"));

        // the beacon's GATT server answers the read of its battery level
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The extra 500 ms passes the start of the read; the row is then polled, because the
        // answer is not checked at a fixed moment.
        assertTrue(TestEnv.waitFor(() -> row(list).contains("剩余电量=75%")));
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HALL)).getBluetoothGatts();
        // Exactly one GATT connection was opened to HALL for the read.
        assertEquals(1, gatts.size());
        // the connection is closed a second after its disconnect, without holding up the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After a further second of looper time the connection must be closed.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
    }
}
