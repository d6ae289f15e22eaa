/*
 * Lets the user pick a province and then a city from a two-level list, and reports the choice by
 * firing MsgID.POI_CITY_SELECTED with a two-element array {province, city}, where null means no
 * restriction at that level. The data comes from the static result, which request396 builds from
 * AreaManager queries and which is reused while its success flag is set. Both lists share one
 * screen, and showProvinces and showCities switch between them by visibility. isShowProvinces, the
 * back button and the adapter's arrow logic all read that visibility, so which list is visible
 * drives navigation and row rendering.
 */
package elvonex.net.zenvotro.wincrm.frame.poi.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityListResult;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public class CitySelectActivity extends WinStatBaseActivity {

    private ListView listViewProvince;
    private ListView listViewCity;

    private MyAdapter provinceAdapter;
    private MyAdapter cityAdapter;
    /**
     * Shared by every instance of the activity; onCreate only rebuilds it while success is false,
     * so after one successful request396 the lists are reused for the rest of the process.
     */
    public static M396CityListResult result = new M396CityListResult();

    /**
     * Set when a province row is tapped, and sent as the first element of the message when a city
     * is picked.
     */
    private M396CityItem selectedProvince = null;

    // 当前是否显示省份列表
    private boolean isShowProvinces() {
        return this.listViewProvince.getVisibility() == View.VISIBLE;
    }

    private void showProvinces() {
        this.listViewProvince.setVisibility(View.VISIBLE);
        this.listViewCity.setVisibility(View.GONE);
    }

    private void showCities() {
        this.listViewProvince.setVisibility(View.GONE);
        this.listViewCity.setVisibility(View.VISIBLE);
        // Moves the city list back to its first row, so a scroll position left over from another
        // province does not carry over.
        listViewCity.setSelectionAfterHeaderView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_poi_city_select_layout);

        // The load runs only when no successful result is cached; request396 also writes the
        // static field itself and returns that same object.
        if (!result.success) {
            result = this.request396();
        }

        this.listViewProvince = (ListView) this.findViewById(R.id.poi_list_view_select_provinces);
        this.provinceAdapter = new MyAdapter();
        this.listViewProvince.setAdapter(this.provinceAdapter);
        this.listViewProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedProvince = provinceAdapter.getItem(position);
                // A "不限" province row means no region filter, so both elements of the message are
                // null.
                if ("不限".equals(selectedProvince.name)) {
                    finish();
                    MsgCenter.fire(MsgID.POI_CITY_SELECTED, new Object[]{null, null});
                }
                else {
                    // The city adapter is refilled with the tapped province's cities, which
                    // processResult prefixed with a "不限" row when the province has a code.
                    cityAdapter.setItems(selectedProvince.cities);
                    showCities();
                }
            }
        });

        this.listViewCity = (ListView) this.findViewById(R.id.poi_list_view_select_cities);
        this.cityAdapter = new MyAdapter();
        this.listViewCity.setAdapter(this.cityAdapter);
        this.listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                M396CityItem city = cityAdapter.getItem(position);
                finish();
                // A "不限" city row selects the whole province: only the province is sent and the
                // city element is null.
                if ("不限".equals(city.name)) {
                    MsgCenter.fire(MsgID.POI_CITY_SELECTED, new Object[]{selectedProvince, null});
                }
                else {
                    MsgCenter.fire(MsgID.POI_CITY_SELECTED, new Object[]{selectedProvince, city});
                }
            }
        });

        this.initTitleBar();

        // The lists are filled after both adapters exist, because the province click listener
        // writes into cityAdapter.
        this.provinceAdapter.setItems(result.provinces);
        showProvinces();
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) this.findViewById(R.id.title_bar);
        bar.setBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }
        );
        bar.setTitle(getString(R.string.poi_title_select_city));
    }

    @Override
    public void onBackPressed() {
        // 如果显示的是城市列表，则返回到省份列表，否则返回到前一界面
        if (this.isShowProvinces()) {
            finish();
        }
        else {
            this.showProvinces();
        }
    }

    /**
     * Inserts a "不限" row at index 0 of every province whose code is non-empty, carrying the
     * province's own code. This lets the city list offer "whole province" as its first choice.
     */
    public static void processResult(M396CityListResult result) {
        for (M396CityItem item : result.provinces) {
            if (Utils.notEmpty(item.code)) {
                M396CityItem specItem = new M396CityItem("不限", item.code);
                item.cities.add(0, specItem);
            }
        }
    }

    /**
     * 模拟实现省，市 服务器端请求
     */
    public static M396CityListResult request396() {

        // Queries every province, skipping rows whose code reads as 0, then queries each
        // province's cities the same way. Both queries bind the same source file path as the
        // "source=?" argument.
        M396CityListResult cityResult = new M396CityListResult();
        String[] args = {"/afiles/province_city.txt"};
        String selection = "source=?";
        AreaManager am = AreaManager.getInstance(WinCRMApp.getApplication());

        Cursor cp = am.getProvince(null, selection, args, null, null, null);
        while  (cp.moveToNext()) {
            String name = cp.getString(cp.getColumnIndex("name"));
            int code = cp.getInt(cp.getColumnIndex("code"));
            if (code == 0) {
                continue;
            }

            M396CityItem p = new M396CityItem(name, String.valueOf(code));
            cityResult.provinces.add(p);
        }
        cp.close();

        for (M396CityItem pitem : cityResult.provinces) {
            String selection_city = "source=?";
            // The province code is appended to the selection; for example, code 11 gives "source=?
            // AND province=11", with args still supplying the source value.
            selection = selection_city + " AND province=" + pitem.code;
            Cursor cc = am.getCity(null, selection, args, null, null, null);
            while (cc.moveToNext()) {
                String name = cc.getString(cc.getColumnIndex("name"));
                int code = cc.getInt(cc.getColumnIndex("code"));
                if (code == 0) {
                    continue;
                }

                M396CityItem city = new M396CityItem(name, String.valueOf(code));
                pitem.cities.add(city);
            }
            cc.close();
        }


        processResult(cityResult);
        // Setting success stops onCreate from reloading, and the static result is replaced here as
        // well as returned.
        cityResult.success = true;
        result = cityResult;
        return cityResult;
    }

    /**
     * One adapter class serves both lists. The arrow is decided by which list is currently
     * visible, not by which adapter is drawing the row.
     */
    private class MyAdapter extends SimpleBaseAdapter<M396CityItem> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.item_poi_city_layout, null);
            }

            M396CityItem item = getItem(position);

            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(item.name);

            ImageView image = (ImageView) convertView.findViewById(R.id.arrow);
            // The arrow is hidden first because convertView may be a recycled row that showed it.
            image.setVisibility(View.GONE);

            // 如果当前为省份状态，且选中的项目非“不限”项，就显示箭头
            if (isShowProvinces() && !Utils.equal("不限", item.name)) {
                image.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
