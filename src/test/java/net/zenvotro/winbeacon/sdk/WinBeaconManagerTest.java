package net.zenvotro.winbeacon.sdk;

import static net.zenvotro.winbeacon.sdk.BeaconAir.REGION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WinBeaconManagerTest {

    static final String MAC_A = "C4:BE:84:00:00:0A";
    static final String MAC_B = "C4:BE:84:00:00:0B";

    private WinBeaconManager mManager;

    /** "found A", "changed A", "lost B", "nearest A>B" (mac's last letter, - for none) */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();

    private static String n(WinBeacon b) {
        return b == null ? "-" : b.getMac().substring(b.getMac().length() - 1);
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        BeaconAir.switchOn();
        WinBeaconManager.sManager = null;
        mManager = WinBeaconManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        mManager.addScanListener(new WinBeaconListener() {
            public void onChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
                mEvents.add("changed " + n(newBeacon));
            }

            public void onFound(WinBeacon beacon) {
                mEvents.add("found " + n(beacon));
            }

            public void onNearestChanged(WinBeacon oldNearest, WinBeacon newNearest) {
                mEvents.add("nearest " + n(oldNearest) + ">" + n(newNearest));
            }

            public void onLost(WinBeacon beacon) {
                mEvents.add("lost " + n(beacon));
            }
        });
    }

    @After
    public void tearDown() {
        while (mManager.isStarted()) {
            mManager.stop();
        }
    }

    @Test
    public void advertisementsOfTheRegionBecomeBeaconsNearestFirst() throws Exception {
        assertTrue(mManager.isBleSupported());
        assertEquals(WinBeaconManager.BT_MODE_BLE, mManager.getBtMode());
        mManager.addBleListenUUIDs(new String[] {REGION});
        mManager.setTimeout(500, 60000);
        // two users of the one manager
        mManager.start();
        mManager.start();

        // major 0x0102, minor 0xC350 (unsigned), measured power -59 dBm, heard at -70 dBm
        BeaconAir.advertise(MAC_A, "winbeacon", BeaconAir.iBeacon(REGION.toLowerCase(), 258, 50000, -59), -70);
        WinBeacon a = mManager.getNearestBeacon();
        assertEquals(REGION, a.getProximityUuid());
        assertEquals(258, a.getMajor());
        assertEquals(50000, a.getMinor());
        assertEquals(-59, a.getTxPower());
        assertEquals("winbeacon", a.getName());
        assertEquals(3.836, a.getAccuracy(), 0.001);
        assertEquals(WinBeacon.PROXIMITY_NEAR, a.getProximity());

        BeaconAir.advertise(MAC_B, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -50);
        // another region, and a record cut short, are not beacons of this manager
        BeaconAir.advertise("C4:BE:84:00:00:0C", "x", BeaconAir.iBeacon("11111111-2222-3333-4444-555555555555", 1, 1, -59), -40);
        BeaconAir.advertise("C4:BE:84:00:00:0D", "x", Arrays.copyOf(BeaconAir.iBeacon(REGION, 1, 1, -59), 29), -40);
        List<WinBeacon> beacons = mManager.getBeacons();
        assertEquals(2, beacons.size());
        assertEquals(MAC_B, beacons.get(0).getMac());
        assertEquals(0.225, beacons.get(0).getAccuracy(), 0.001);
        assertEquals(WinBeacon.PROXIMITY_IMMEDIATE, beacons.get(0).getProximity());
        assertEquals(MAC_A, beacons.get(1).getMac());

        // a new reading of A at -60 dBm (1.146 m) is averaged with the last
        BeaconAir.advertise(MAC_A, "winbeacon", BeaconAir.iBeacon(REGION, 258, 50000, -59), -60);
        assertEquals((3.836 + 1.146) / 2, mManager.getBeacons().get(1).getAvgAccuracy(), 0.001);

        // B falls silent: after the 500 ms timeout it is lost and A is the nearest
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        BeaconAir.advertise(MAC_A, "winbeacon", BeaconAir.iBeacon(REGION, 258, 50000, -59), -60);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(TestEnv.waitFor(() -> mEvents.contains("lost B")));
        assertEquals(Arrays.asList("found A", "nearest ->A", "found B", "nearest A>B", "changed A", "changed A",
                "lost B", "nearest B>A"), mEvents);
        assertEquals(MAC_A, mManager.getNearestBeacon().getMac());

        // a service stopping with no BEACON_REGIONS configured has no uuids to remove
        mManager.removeBleListenUUIDs(null);

        // the scan stops with the last user only
        mManager.stop();
        assertEquals(1, mManager.getBeacons().size());
        mManager.stop();
        assertFalse(mManager.isStarted());
        assertTrue(mManager.getBeacons().isEmpty());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** The nearest beacon heard farther off than another stored beacon hands "nearest" on to it. */
    @Test
    public void nearestThatMovesAwayHandsOnToTheNearerOne() throws Exception {
        mManager.addBleListenUUIDs(new String[] {REGION});
        mManager.start();
        BeaconAir.advertise(MAC_A, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -50);
        BeaconAir.advertise(MAC_B, "winbeacon", BeaconAir.iBeacon(REGION, 1, 2, -59), -60);
        // A at -70 dBm (3.836 m): its average (0.225 + 3.836) / 2 passes B's 1.146 m
        BeaconAir.advertise(MAC_A, "winbeacon", BeaconAir.iBeacon(REGION, 1, 1, -59), -70);
        assertEquals(MAC_B, mManager.getNearestBeacon().getMac());
        assertEquals(Arrays.asList("found A", "nearest ->A", "found B", "changed A", "nearest A>B"), mEvents);
    }
}
