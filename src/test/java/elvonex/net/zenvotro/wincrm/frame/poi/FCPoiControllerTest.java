/*
 * Drives the store finder tab end to end under Robolectric against a StubServer on port 18090.
 * setUp loads the province and city table and a fixed GPS fix before any screen opens, because the
 * tab lists stores by position and the city screen reads its lists from that table. The single
 * test then walks one path: tab, city screen, back to the tab, store page, and back to the tab's
 * map. Screens pass work on through Intents taken from the host's shadow and through static or
 * shared state such as CitySelectActivity.result and TempData.
 */
package elvonex.net.zenvotro.wincrm.frame.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.areas.AreaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.location.BdLocationService;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityListResult;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.poi.map.CitySelectActivity;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

import server.StubServer;

/**
 * The store finder tab (FC_A000): stores near the device (385), another city picked on the city screen
 * (385 by city code), a store's page (386) and a bus route to it on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FCPoiControllerTest {

    /**
     * Created for each test instance and stopped in tearDown, because the other test classes here
     * bind the same port.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
        // Dropping any cached position means the tab must wait for the fix simulated below, rather
        // than reuse one stored by an earlier test.
        TempData.remove("baidu.location");
        // the province and city table the app's first start fills (Initiator)
        Singletons.clear(AreaManager.class);
        // This static is reset so that a city list picked in an earlier test cannot fill the city
        // screen.
        CitySelectActivity.result = new M396CityListResult();
        // Singletons.clear has just dropped the shared instance, so this builds a fresh one for
        // the new application.
        AreaManager areas = AreaManager.getInstance(mApp);
        areas.addAreaFile("/afiles/province_city.txt");
        // The file loads asynchronously, so this polls until more than 30 province rows carry this
        // source. try-with-resources closes the cursor on every poll.
        assertTrue(TestEnv.waitFor(() -> {
            try (Cursor c = areas.getProvince(null, "source=?", new String[]{"/afiles/province_city.txt"}, null, null, null)) {
                return c.getCount() > 30;
            }
        }));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9080);
        here.setLongitude(116.4600);
        // The fix goes into the shadow LocationManager first. BdLocationService is then created
        // and started once so that it picks the fix up before the tab asks for a position.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildService(BdLocationService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Scans the adapter in order and returns the first item whose name matches, so a duplicate
     * name resolves to its earliest row. Every item must be an M396CityItem or the cast fails. A
     * missing name throws an AssertionError that names it.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((M396CityItem) list.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void nearbyStoresThenAnotherCityThenARouteToAStore() throws Exception {
        // A bare Activity only hosts the tab. Intents the tab starts are read back from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TabSpecInterface tab = ShopEnv.openTab(host, "FC_A000", "FV_1000", "elvonex_poi");
        assertTrue(tab instanceof FCPoiController);
        View view = tab.getLayoutView();
        ListView stores = view.findViewById(R.id.poi_list);
        // The list fills only after the server's 385 reply, so this polls until exactly two stores
        // are shown.
        assertTrue(TestEnv.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2));
        TextView distance = stores.getAdapter().getView(0, null, stores).findViewById(R.id.poi_item_distance);
        // about 150 m from the first counter
        assertTrue(distance.getText().toString(), distance.getText().toString().matches("距离：1\\d\\d米"));

        // The right button starts the city screen. Robolectric does not launch it, so the Intent
        // is taken from the host and started by hand.
        view.findViewById(R.id.rightbtn).performClick();
        Intent select = shadowOf(host).getNextStartedActivity();
        CitySelectActivity cities = ShopEnv.start(CitySelectActivity.class, select);
        ListView provinces = cities.findViewById(R.id.poi_list_view_select_provinces);
        // 上海市 is both a province and a city, so the same name is looked up in each list. The
        // province click is what fills the city list.
        provinces.performItemClick(null, position(provinces, "上海市"), 0);
        ListView cityList = cities.findViewById(R.id.poi_list_view_select_cities);
        cityList.performItemClick(null, position(cityList, "上海市"), 0);
        // Picking a city reloads the tab's list, which drops from two stores to one.
        assertTrue(TestEnv.waitFor(() -> stores.getAdapter().getCount() == 1));
        stores.performItemClick(null, 0, 0);

        // The store tap starts the detail screen from the host. The postal code appears only after
        // the 386 reply arrives.
        PoiDetailActivity detail = ShopEnv.start(PoiDetailActivity.class, shadowOf(host).getNextStartedActivity());
        TextView postCode = detail.findViewById(R.id.poi_item_postCode);
        assertTrue(TestEnv.waitFor(() -> "200040".contentEquals(postCode.getText())));
        // The bus route button must close the detail screen. The route then shows on the tab's
        // map, which becomes visible while the store list is set to GONE.
        detail.findViewById(R.id.poi_route_bus).performClick();
        assertTrue(detail.isFinishing());
        MapView map = view.findViewById(R.id.poi_mapView);
        assertTrue(TestEnv.waitFor(() -> map.getVisibility() == View.VISIBLE));
        // ORs over every overlay, so a RouteOverlay anywhere on the map passes.
        boolean route = false;
        for (Overlay o : map.getOverlays()) {
            route |= o instanceof RouteOverlay;
        }
        assertTrue(route);
        assertEquals(View.GONE, stores.getVisibility());
    }
}
