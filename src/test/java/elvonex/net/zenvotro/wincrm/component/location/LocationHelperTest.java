/*
 * Robolectric tests for locating the device. The first test reads LocationHelper.getLocation
 * before any fix, where it gives a 0,0 place from the network provider. It then seeds a GPS
 * last-known location in the shadow LocationManager and runs BdLocationService once, after which
 * getLocation returns that GPS fix. The second test starts LocationNotifyService twice and then
 * destroys it, reading its private mClient and mHandler by reflection to check that each new start
 * and the destroy stop the client and request thread created before.
 */
package elvonex.net.zenvotro.wincrm.component.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.LocationClient;

import java.lang.reflect.Field;

import net.zenvotro.winbase.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
    }

    /** Before any fix the saved place is 0,0 from the network; the location service keeps the
     *  device's fix (GPS here) for the app (share, POI). */
    @Test
    public void locationServiceKeepsTheLastFix() {
        Location none = LocationHelper.getLocation(mApp);
        assertEquals("network", none.getProvider());
        assertEquals(0.0, none.getLatitude(), 0);

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.2304);
        gps.setLongitude(121.4737);
        // The GPS fix is seeded before the service starts, so that the service finds it as the
        // last known location and saves it.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // Creating the service and sending one start command (id 1) runs it once, and the
        // getLocation call below reads what it kept.
        Robolectric.buildService(BdLocationService.class).create().startCommand(0, 1);

        Location kept = LocationHelper.getLocation(mApp);
        assertEquals("gps", kept.getProvider());
        assertEquals(31.2304, kept.getLatitude(), 1e-9);
        assertEquals(121.4737, kept.getLongitude(), 1e-9);
    }

    /**
     * Looks the field up on LocationNotifyService whatever the object's class, because the client
     * and handler are private and not exposed.
     */
    private static Object field(Object service, String name) throws Exception {
        Field f = LocationNotifyService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }

    /** Starting the notify service again stops the previous client and its request thread;
     *  destroying it stops the current ones. */
    @Test
    public void notifyServiceStopsItsClientOnRestartAndDestroy() throws Exception {
        ServiceController<LocationNotifyService> service = Robolectric.buildService(LocationNotifyService.class).create().startCommand(0, 1);
        LocationClient first = (LocationClient) field(service.get(), "mClient");
        // The request thread is the one running the handler's looper. It is captured now because
        // the next start replaces mHandler.
        Thread firstThread = ((Handler) field(service.get(), "mHandler")).getLooper().getThread();
        assertTrue(first.isStarted());

        service.startCommand(0, 2);
        LocationClient second = (LocationClient) field(service.get(), "mClient");
        Thread secondThread = ((Handler) field(service.get(), "mHandler")).getLooper().getThread();
        assertFalse(first.isStarted());
        // The join is bounded at 5 s, so if the old looper has not quit by then the isAlive check
        // fails instead of the test hanging.
        firstThread.join(5000);
        assertFalse(firstThread.isAlive());
        assertTrue(second.isStarted());

        service.destroy();
        assertFalse(second.isStarted());
        secondThread.join(5000);
        assertFalse(secondThread.isAlive());
    }
}
