/*
 * Builds a point-of-interest screen from one inflated layout holding a title bar, a list and a
 * map, with a Switcher toggling between the list and the map. On create it tries to match the
 * located province and city against the region list in CitySelectActivity.result and requests POIs
 * by that region code, otherwise by location. Each reply is applied inside a ForeTask to the
 * shared PoiListAdapter, which the map reads back through MyProvider. City picks and route
 * requests arrive as MsgCenter messages, and taps on list rows or map popups are passed to
 * PoiListener. The host must forward onResume, onPause and onDestroy.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.location.LocationHelper;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol385;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiRequest;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiResult;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityItem;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;

public class PoiListAndMapWraper {

    private Activity activity;
    private View myView;
    private TitleBarView titleBar;
    private Switcher switcher;
    private ListView listView;
    private PoiListAdapter adapter;
    private MyMap myMap;

    private M396CityItem selCity = null;
    private M396CityItem selProvince = null;

    /**
     * Defaults to true; the map reads it through MyProvider.isShowRoute rather than holding its
     * own copy.
     */
    private boolean showRoute = true;

    public void setShowRoute(boolean show) {
        showRoute = show;
    }

    public boolean isShowRoute() {
        return showRoute;
    }

    private PoiListener poiListener;

    public void setPoiListener(PoiListener poiListener) {
        this.poiListener = poiListener;
    }

    /**
     * Call once before the getters. initTitle must run before tryLocationCity, because a
     * successful match calls updateCityName, which writes to titleBar. initListView must run
     * before any reply can arrive, because the reply fills the adapter.
     */
    public View create(Activity activity) {
        this.activity = activity;
        switcher = new Switcher();
        myMap = new MyMap();
        myMap.initBDManager();//初始化百度SDK

        myView = activity.getLayoutInflater().inflate(R.layout.acvt_poi_main_layout, null);
        initTitle();
        View listV = initListView();
        // provider was built when this object was constructed, so the location it hands the map
        // was read then, not at this call.
        View mapV = myMap.init(activity, myView, provider);
        switcher.init(myView, listV, mapV);

        // fall back to a location based request when the located city can't be matched
        if (!tryLocationCity()) {
            requestPoiListByLocation();
        }

        // Registered after the first request is sent; onDestroy removes it again.
        MsgCenter.addListener(msgListener, MsgID.POI_CITY_SELECTED, MsgID.POI_ROUTE);
        return myView;
    }

    /**
     * Returns true only when a request by region code was sent. If the region list has not loaded,
     * request396 is started but not waited for, and matching uses whatever result.provinces holds
     * at this moment.
     */
    private boolean tryLocationCity() {
        boolean ret = false;
        if (!CitySelectActivity.result.success) {
            CitySelectActivity.request396();
        }
        // Reads a location stored earlier under this key; with none, nothing is matched and create
        // falls back to a location request.
        BDLocation bdLoc = (BDLocation) TempData.get("baidu.location");
        if (bdLoc != null) {
            String loc_str = bdLoc.getAddrStr()+"("+bdLoc.getLongitude()+","+bdLoc.getLatitude()+")";
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_CURRENT_CITY", loc_str);

            String provinceName = bdLoc.getProvince();
            String cityName = bdLoc.getCity();
            if (!Utils.isEmpty(provinceName) && !Utils.isEmpty(cityName)) {
                // Only the first two characters of each name are compared, both here and against
                // the list entries in reqByCity and reqByProvince.
                provinceName = provinceName.substring(0, 2);
                cityName = cityName.substring(0, 2);
                LOG.d("POI: ", provinceName, cityName);
                // For these four cities the request goes by province code and selCity ends up
                // null, so the title shows the province name.
                if (activity.getString(R.string.poi_beijing).equalsIgnoreCase(cityName)
                        || activity.getString(R.string.poi_shanghai).equalsIgnoreCase(cityName)
                        || activity.getString(R.string.poi_tianjin).equalsIgnoreCase(cityName)
                        || activity.getString(R.string.poi_chongqin).equalsIgnoreCase(cityName)) {
                    ret = reqByProvince(provinceName);
                } else {
                    ret = reqByCity(provinceName, cityName);
                }
            }
        }
        return ret;
    }

    /**
     * Stops at the first province whose two-character prefix matches. If none of that province's
     * cities match, it returns false without trying any later province with the same prefix.
     */
    private boolean reqByCity(String provinceName, String cityName) {
        // query city code
        ArrayList<M396CityItem> provinces = CitySelectActivity.result.provinces;
        for (M396CityItem pi : provinces) {
            if (pi.name.substring(0, 2).equals(provinceName)) {
                for (M396CityItem ci : pi.cities) {
                    if (ci.name.substring(0, 2).equals(cityName)) {
                        selProvince = pi;
                        selCity = ci;
                        updateCityName();
                        requestPoiListByCode(ci.code);
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * The first province whose prefix matches wins. selCity is cleared so updateCityName shows the
     * province and the request uses the province code.
     */
    private boolean reqByProvince(String provinceName){
        provinceName = provinceName.substring(0, 2);
        // query province code
        ArrayList<M396CityItem> provinces = CitySelectActivity.result.provinces;
        for (M396CityItem pi : provinces) {
            if (pi.name.substring(0, 2).equals(provinceName)) {
                selProvince = pi;
                selCity = null;
                updateCityName();
                requestPoiListByCode(pi.code);
                return true;
            }
        }
        return false;
    }

    private static Context getApp() {
        return WinCRMApp.getApplication();
    }

    public View getView() {
        return myView;
    }

    public TitleBarView getTitleBar() {
        return titleBar;
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    private void initTitle() {
        titleBar = (TitleBarView) myView.findViewById(R.id.title_bar);

        setTitle(activity.getString(R.string.poi_near_shop));

        titleBar.setBackTitle("");
        titleBar.setBackBtnVisiable(View.VISIBLE);
        titleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setRightBtnTitle(activity.getResources().getString(R.string.poi_city));
        if (Project.isHersheyspoly()) {
          titleBar.setRightBackground(android.R.color.transparent);
        }
        titleBar.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCitySelector();
            }
        });
    }

    /**
     * The city name wins over the province name, which wins over the default label; the result is
     * shown on the right title button.
     */
    private void updateCityName() {
        String cityName = activity.getResources().getString(R.string.poi_city);
        if (selProvince != null) {
            cityName = selProvince.name;
            if (selCity != null) {
                cityName = selCity.name;
            }
        }
        titleBar.setRightBtnTitle(cityName);
    }

    /**
     * The pick is handled in msgListener on POI_CITY_SELECTED, not through an activity result.
     */
    private void showCitySelector() {
        NaviEngine.doJumpForward(activity, new Intent(activity, CitySelectActivity.class));
    }

    private View initListView() {
        listView = (ListView) myView.findViewById(R.id.poi_list);
        listView.setVisibility(View.VISIBLE);
        adapter = new PoiListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return listView;
    }

    /**
     * position indexes the adapter, so list rows and map popups resolve to the same item.
     */
    private void openPoiDetail(int position) {
        M385PoiItem poi = adapter.getItem(position);
        if (poiListener != null) {
            poiListener.onPoiClick(position, poi);
        }
    }

    private void requestPoiListByLocation() {
        WinProtocol385 poi = new WinProtocol385(M385PoiRequest.createByLocation());
        requestPoiList(poi);
    }

    private void requestPoiListByCode(String code) {
        WinProtocol385 poi = new WinProtocol385(M385PoiRequest.createByCity(code));
        requestPoiList(poi);
    }

    /**
     * The reply is applied inside a ForeTask's onFore. It is dropped if the activity is finishing,
     * if onDestroy has already nulled the adapter, or if the result failed; in those cases the
     * previous items stay.
     */
    private void requestPoiList(final WinProtocol385 poi) {
        poi.sendRequest(true);
        poi.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int error, Response response, String originData) {
                final M385PoiResult result  = poi.getResult();
                new ForeTask() {

                    @Override
                    public void onFore() {

                        if (!activity.isFinishing() && adapter != null && result.success) {
                            adapter.setItems(result.records);
                            // The map redraws from the adapter through the provider, so the items
                            // must be set first.
                            myMap.updatePoiList();
                        }

                    }
                }.start();
            }

        });
    }

    /**
     * Logs the tapped item's name as a stat event, then opens the same position through
     * openPoiDetail.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            String poi_name = adapter.getItem(position).name;
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A100_ORDER_CLICK", poi_name);
            openPoiDetail(position);
        }
    };

    /**
     * Gives the map read access to this wrapper's adapter, location and route flag, and routes
     * popup taps back through openPoiDetail.
     */
    private class MyProvider implements MyMap.MapDataProvider {

        private Location loc;

        public MyProvider() {
            // The location is read once, here, and never refreshed.
            loc = LocationHelper.getLocation(getApp());
        }

        @Override
        public Location getLocation() {
            return loc;
        }

        @Override
        public PoiListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onClickPopup(int index) {
            LOG.D("", "click popup by map: " + index);
            String poi_name = this.getAdapter().getItem(index).name;
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A200_ORDER_CLICK", poi_name);
            openPoiDetail(index);
        }

        @Override
        public boolean isShowRoute() {
            return PoiListAndMapWraper.this.isShowRoute();
        }

    }

    /**
     * A field initializer, so it exists before create passes it to myMap.init.
     */
    private MyProvider provider = new MyProvider();

    private MsgListener msgListener = new MsgListener() {

        @Override
        public void onMsg(Object sender, int msgID, Object... params) {
            LOG.D("", "On Messge: " + msgID);
            switch (msgID) {
                case MsgID.POI_CITY_SELECTED: {
                    // params[0] is the province and params[1] the city; either can be null. A null
                    // province switches back to a location request and resets the title to the
                    // default label.
                    selProvince = (M396CityItem) params[0];
                    selCity = (M396CityItem) params[1];
                    if (null == selProvince) {
                        updateCityName();
                        requestPoiListByLocation();
                    } else {
                        updateCityName();
                        // The city code takes precedence over the province code. The stat name
                        // joins both names, so province P with city C logs "PC" and requests C's
                        // code.
                        String code = selProvince.code;
                        String name = selProvince.name;
                        if (null != selCity) {
                            name = name + selCity.name;
                            code = selCity.code;
                            myMap.goAddress(selProvince.name, selCity.name);
                        } else {
                            myMap.goAddress(selProvince.name, "");
                        }

                        requestPoiListByCode(code);
                        WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_CITY_SELECT", name);

                    }
                    break;
                }
                case MsgID.POI_ROUTE: {
                    switcher.showMap();
                    // params[0] is a boxed Integer route mode and params[1] the target item. The
                    // map is shown before the route is drawn.
                    int mode = (Integer) params[0];
                    M385PoiItem poi = (M385PoiItem) params[1];
                    LOG.D("route","" + mode);
                    LOG.D("route","route to " + poi.name);
                    myMap.routeTo(mode, poi);
                    break;
                }
            }
        }
    };

    /**
     * Nulling the adapter makes any reply that arrives later fail the check in requestPoiList and
     * be dropped.
     */
    public void onDestroy() {
        myMap.destroy();
        adapter = null;
        MsgCenter.remove(msgListener);
    }

    public void onResume() {
        myMap.resume();
    }

    public void onPause() {
        myMap.pause();
    }
}
