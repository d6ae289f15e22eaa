/*
 * Wraps a Baidu MapView for the POI screen, showing the user's location, one marker per POI from
 * the provider's adapter, a popup for a tapped POI with a route button, route overlays, and
 * geocoded centering on a chosen province or city. initBDManager creates the BMapManager that init
 * later hands to MKSearch, so it has to run before init. init then sets zoom and center, adds the
 * location overlay, and creates the single popup view. Markers are rebuilt by updatePoiList, which
 * keeps poiPositions aligned so a tapped overlay index maps back to an adapter position. Search
 * results arrive asynchronously in searchListener, and pause, resume and destroy forward the
 * host's lifecycle to the view and the manager.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;

class MyMap {

    /**
     * True from init until destroy, so callers can use isValid to check whether the map is usable.
     */
    private boolean valid = false;

    private MapView mapView;

    private MapDataProvider provider;

    private Activity activity;

    private BMapManager mapMgr;

    /**
     * Runs the route and geocode searches; their results arrive later in searchListener.
     */
    private MKSearch mkSearch;

    private MyLocationOverlay myLocLay;

    // 地图上的Poi项标注图层
    private MyPoiOverlay poiItemsLay;

    // Adapter position of each marker, indexed by overlay index
    private final List<Integer> poiPositions = new ArrayList<Integer>();

    /**
     * A single popup view, added to the map once in init and then moved and refilled by popup for
     * each tapped POI.
     */
    private View petPopView;

    /**
     * Implemented by the host screen. getLocation must return a non-null Location, because init,
     * routeTo and updateMyLocation read it directly.
     */
    public interface MapDataProvider {

        Location getLocation();

        PoiListAdapter getAdapter();

        boolean isShowRoute();

        void onClickPopup(int index);
    }

    public boolean isValid()
    {
        return this.valid;
    }

    public void initBDManager()
    {
        this.mapMgr = new BMapManager(WinCRMApp.getApplication());

        this.mapMgr.init(
            WinCRMApp.getApplication().getResources().getString(R.string.mapkey), null);
    }

    public View init(
        Activity activity,
        View parentView,
        MapDataProvider provider)
    {
        this.valid = true;
        this.activity = activity;
        this.provider = provider;

        this.mapView = (MapView) parentView.findViewById(R.id.poi_mapView);
        // The map starts hidden; init returns it so the caller decides when to show it.
        this.mapView.setVisibility(View.GONE);
        this.mapView.setBuiltInZoomControls(true);

        this.zoomMap(12);

        Location loc = provider.getLocation();
        this.centerMap(loc.getLatitude(), loc.getLongitude());

        this.updateMyLocation();

        this.mkSearch = new MKSearch();
        this.mkSearch.init(this.mapMgr, this.searchListener);

        this.petPopView = activity.getLayoutInflater().inflate(R.layout.item_poi_map_layout, null);

        // The route button appears only when the provider allows routes.
        this.petPopView.findViewById(R.id.poi_route_to).setVisibility(isShowRoute() ? View.VISIBLE : View.GONE);

        this.petPopView.setVisibility(View.GONE);

        // The popup is attached with a null geo point; popup later gives it a real position
        // through updateViewLayout.
        this.mapView.addView(
            petPopView,
            new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT,
                null,
                MapView.LayoutParams.BOTTOM_CENTER));

        return this.mapView;
    }

    private boolean isShowRoute() {
        // Defaults to true when there is no provider, although init assigns the provider before
        // this is called.
        return (this.provider == null) ? true : this.provider.isShowRoute();
    }

    private void zoomMap(int zoom) {
        if (mapView != null) {
            MapController mc = mapView.getController();
            mc.setZoom(zoom);
        }
    }

    // 将经度或纬度转换成GeoPoint
    public static GeoPoint makePoint(double lat, double lon) {
        // GeoPoint stores microdegrees as ints, so for example 39.915 becomes 39915000; the cast
        // truncates toward zero.
        return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
    }

    /**
     * Returns null when latitude or longitude is null or not a number, because the exception is
     * caught and only printed.
     */
    public static GeoPoint makePoint(M385PoiItem item) {
        GeoPoint point = null;
        try {
            point = makePoint(
                Double.valueOf(item.latitude),
                Double.valueOf(item.longitude));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    private void hidePopup()
    {
        this.petPopView.setVisibility(View.GONE);
    }

    /**
     * Adapter position of the POI whose popup was shown last, or -1 before any popup; the click
     * listeners read it when they fire.
     */
    private int popIndex = -1;

    public void popup(int index) {
        // index is an adapter position. Overlay taps map their overlay index to it through
        // poiPositions.
        GeoPoint pt = makePoint(this.provider.getAdapter().getItem(index));
        // If the item's coordinates do not parse, nothing is shown and popIndex keeps its previous
        // value.
        if (pt != null)
        {
            M385PoiItem poiItem = provider.getAdapter().getItem(index);
            TextView tvShopName = (TextView) petPopView.findViewById(R.id.tv_shop_name);
            tvShopName.setText(poiItem.name);
            petPopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopup();
                    MyMap.this.provider.onClickPopup(popIndex);
                }
            });
            ImageButton routeToView = (ImageButton) petPopView.findViewById(R.id.poi_route_to);
            routeToView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.D("", "路线");
                    hidePopup();
                    if (popIndex >= 0)
                    {
                        M385PoiItem poiItem = provider.getAdapter().getItem(popIndex);
                        routeTo(MapConst.ROUTE_WALK, poiItem);
                    }
                }
            });

            // Anchors the popup's bottom centre at the POI point, offset by 0 and -30, so it sits
            // relative to the marker.
            MapView.LayoutParams layoutParam = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT,
                pt,
                0, -30,
                MapView.LayoutParams.BOTTOM_CENTER);
            mapView.updateViewLayout(petPopView, layoutParam);
            petPopView.setVisibility(View.VISIBLE);

            popIndex = index;
        }
    }

    /**
     * Plans a route from the provider's current location to the POI; any routeType other than the
     * three MapConst values starts no search. The listener draws the result, and end.pt is null
     * when the POI's coordinates do not parse.
     */
    public void routeTo(int routeType, M385PoiItem poiItem)
    {
        Location loc = this.provider.getLocation();
        double stLatitude = loc.getLatitude();
        double stLongitude = loc.getLongitude();
        MKPlanNode start = new MKPlanNode();
        start.pt = MyMap.makePoint(stLatitude, stLongitude);

        MKPlanNode end = new MKPlanNode();
        end.pt = MyMap.makePoint(poiItem);

        // 选择路线规划 : 步行, 公交, 驾车
        if (MapConst.ROUTE_WALK == routeType)
        {
            mkSearch.walkingSearch(null, start, null, end);
        }
        else if (MapConst.ROUTE_BUS == routeType)
        {
            mkSearch.transitSearch(null, start, end);
        }
        else if (MapConst.ROUTE_DRIVE == routeType)
        {
            mkSearch.drivingSearch(null, start, null, end);
        }
    }

    public void goAddress(String province, String city)
    {
        LOG.d("geoLocation: ", province, city);

        // 因为只选了省份, 所以region设置为province
        if (Utils.isEmpty(city))
        {
            // The name is passed as both the address and the region; the coordinates come back in
            // onGetAddrResult.
            int n = mkSearch.geocode(province, province);
            LOG.d(n);
        }
        else
        {
            int n = mkSearch.geocode(city, city);
            LOG.d(n);
        }
    }

    public void updatePoiList() {
        LOG.D("", "updatemap");
        Drawable mark = WinCRMApp.getApplication().getResources().getDrawable(R.drawable.ic_poi_map_pos);
        if (this.poiItemsLay == null)
        {
            this.poiItemsLay = new MyPoiOverlay(mark, this.mapView);
            this.mapView.getOverlays().add(this.poiItemsLay);
        }

        // Markers and positions are cleared together so that overlay index i keeps mapping to
        // poiPositions.get(i).
        this.poiItemsLay.removeAll();
        this.poiPositions.clear();

        List<M385PoiItem> items = provider.getAdapter().getItems();
        // position counts every item, including skipped ones. With items [A with bad coordinates,
        // B], marker 0 maps to position 1.
        int position = -1;
        for (M385PoiItem item : items)
        {
            position++;
            try
            {
                double lon = Double.parseDouble(item.longitude);
                double lat = Double.parseDouble(item.latitude);
                GeoPoint pt = makePoint(lat, lon);

                OverlayItem oi = new OverlayItem(pt, item.name, item.name);
                this.poiItemsLay.addItem(oi);
                this.poiPositions.add(position);
            }
            catch (Exception e) {
                LOG.E("", e.getMessage());
            }
        }

        // Centers on adapter item 0; if that item's coordinates fail to parse, center logs the
        // error and the map stays where it was.
        if (Utils.notEmpty(items))
        {
            this.center(0);
        }

        this.mapView.refresh();
    }

    /**
     * 显示当前位置
     */
    private void updateMyLocation()
    {
        // The location overlay is created once and reused; later calls only replace its data and
        // marker.
        if (this.myLocLay == null)
        {
            this.myLocLay = new MyLocationOverlay(this.mapView);
            this.mapView.getOverlays().add(this.myLocLay);
        }

        Location location = this.provider.getLocation();
        LocationData loc = new LocationData();
        loc.longitude = location.getLongitude();
        loc.latitude = location.getLatitude();
        loc.direction = 2.0f;

        this.myLocLay.setData(loc);

        Drawable img = this.activity.getResources().getDrawable(R.drawable.ic_poi_map_mylocation);
        this.myLocLay.setMarker(img);
        this.mapView.refresh();
    }

    private void center(int index)
    {
        M385PoiItem item = this.provider.getAdapter().getItem(index);
        this.center(item);
    }

    private void center(M385PoiItem item)
    {
        double lat, lon;
        try {
            lat = Double.valueOf(item.latitude);
            lon = Double.valueOf(item.longitude);
            this.centerMap(lat, lon);
        }
        catch (Exception e) {
            LOG.E("", e.getMessage());
        }
    }

    private void centerMap(double latitude, double longitude) {
        GeoPoint point = makePoint(latitude, longitude);
        this.mapView.getController().setCenter(point);
    }

    public void center(GeoPoint p)
    {
        this.mapView.getController().setCenter(p);
    }

    public void refresh()
    {
        this.mapView.refresh();
    }

    public void pause()
    {
        this.mapView.onPause();
        this.mapMgr.stop();
        LOG.D("", "map view pause");
    }

    public void resume()
    {
        this.mapView.onResume();
        this.mapMgr.start();
        LOG.D("", "onResume");
    }

    /**
     * mapView and mapMgr become null here, and the other methods use them without checks, so none
     * of them should be called after destroy.
     */
    public void destroy()
    {
        this.valid = false;
        this.mapView.destroy();
        this.mapMgr.destroy();
        this.mapView = null;
        this.mapMgr = null;
    }

    private class MyPoiOverlay extends ItemizedOverlay<OverlayItem> {

        public MyPoiOverlay(Drawable mark, MapView mapview) {
            super(mark, mapview);
        }

        @Override
        protected boolean onTap(int index) {
            // Translates the overlay index to an adapter position, because items with bad
            // coordinates leave gaps between the two.
            popup(poiPositions.get(index));
            return true;
        }
    }

    private MKSearchListener searchListener = new MKSearchListener()
    {

        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
            if (result != null) {
                // Only the first route of the first plan is drawn; the error code is not examined
                // when a result is present.
                showRoute(result.getPlan(0).getRoute(0));
            }
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
            if (result != null) {
                showRoute(result.getPlan(0).getRoute(0));
            }
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
            if (result != null) {
                showRoute(result.getPlan(0).getRoute(0));
            }
        }

        @Override
        public void onGetAddrResult(MKAddrInfo result, int error) {
            if (error != 0) {
                LOG.e("地图地址解析错误:", error);
            }
            else {
                // Only results with type 0 are used to move the map.
                if (result.type == 0) {
                    final GeoPoint p = result.geoPt;

                    new ForeTask() {
                        public void onFore() {
                            int count = provider.getAdapter().getCount();
                            LOG.d("onGeoLocation: ", count, p.getLatitudeE6(), p.getLongitudeE6());
                            // The map recenters on the geocoded point only when the POI list is
                            // empty, so it does not override the centering done by updatePoiList.
                            if (count < 1)
                            {
                                MyMap.this.center(p);
                                MyMap.this.mapView.refresh();
                            }
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
        }

        /**
         * 显示路线
         */
        private void showRoute(MKRoute route)
        {
            LOG.D("", "on map route result");

            // Clearing every overlay removes any earlier route, and the location and POI layers
            // are then re-added, so only one route is shown at a time.
            MyMap.this.mapView.getOverlays().clear();
            MyMap.this.mapView.getOverlays().add(myLocLay);

            // 添加Poi标注图层
            MyMap.this.mapView.getOverlays().add(poiItemsLay);
            MyMap.this.mapView.refresh();

            // 添加路径图层
            RouteOverlay routeLay = new RouteOverlay(MyMap.this.activity, MyMap.this.mapView);
            MyMap.this.mapView.getOverlays().add(routeLay);

            routeLay.setData(route);
            MyMap.this.mapView.refresh();
        }
    };

}
