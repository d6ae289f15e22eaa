/*
 * Shows details for the POI that the previous screen stored in TempData under "poi.item.show". It
 * first fills the views from that item and then refreshes them from a WinProtocol386 request keyed
 * by the item's poiId. The walk, bus and drive buttons close the screen and fire MsgID.POI_ROUTE
 * through MsgCenter, carrying the route type and the item.
 */
package elvonex.net.zenvotro.wincrm.frame.poi;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol386;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.poi.map.MapConst;

public class PoiDetailActivity extends WinStatBaseActivity {
    private M385PoiItem poiItem;
    private M386PoiInfoResult detailInfo;
    private TitleBarView titleBar;

    private Button walkButton;
    private Button busButton;
    private Button driveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_poi_detail_layout);

        // Precondition: a M385PoiItem must already be in TempData under this key, because its
        // fields are read immediately below.
        poiItem = (M385PoiItem) TempData.get("poi.item.show");
        LOG.d("show detail ", poiItem.name, " id=", poiItem.poiId);

        initTitle();

        TextView nameView = (TextView) findViewById(R.id.poi_item_name);
        nameView.setText(poiItem.name);

        TextView telephoneView = (TextView) findViewById(R.id.poi_item_telephone);
        telephoneView.setText(poiItem.telephone);

        TextView typeNameView = (TextView) findViewById(R.id.poi_item_poiTypeName);
        typeNameView.setText(poiItem.poiTypeName);

        walkButton = (Button) findViewById(R.id.poi_route_walk);
        walkButton.setOnClickListener(routeButtonListener);

        busButton = (Button) findViewById(R.id.poi_route_bus);
        busButton.setOnClickListener(routeButtonListener);

        driveButton = (Button) findViewById(R.id.poi_route_drive);
        driveButton.setOnClickListener(routeButtonListener);

        requestDetailInfo();
    }

    private void initTitle() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setRightBtnVisiable(View.GONE);
        titleBar.setTitle(poiItem.name);
        // The title may take at most half the screen width; for example, a 1080-pixel-wide screen
        // allows 540.
        titleBar.setTitleMaxWidth(AppUtils.getScreenWidth(this) / 2);
        titleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Overwrites the name, telephone and type set in onCreate and also fills city, address and
     * post code. A null detailInfo leaves the first values in place.
     */
    private void onDetailResult() {
        if (detailInfo != null) {
            TextView nameView = (TextView) findViewById(R.id.poi_item_name);
            nameView.setText(detailInfo.name);

            TextView cityView = (TextView) findViewById(R.id.poi_item_city);
            cityView.setText(detailInfo.city);

            TextView addressView = (TextView) findViewById(R.id.poi_item_address);
            addressView.setText(detailInfo.address);

            TextView postCodeView = (TextView) findViewById(R.id.poi_item_postCode);
            postCodeView.setText(detailInfo.postCode);
            LOG.D("post code", detailInfo.postCode);

            TextView telephoneView = (TextView) findViewById(R.id.poi_item_telephone);
            telephoneView.setText(detailInfo.telephone);

            TextView typeNameView = (TextView) findViewById(R.id.poi_item_poiTypeName);
            typeNameView.setText(detailInfo.poiTypeName);
            LOG.D("type name ", detailInfo.poiTypeName);
        }
    }

    private void requestDetailInfo() {
        // Declared final so the callback can call getResult on the same protocol object.
        final WinProtocol386 p = new WinProtocol386(poiItem.poiId);
        p.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int errcode, Response response, String errMsg) {
                // The result is read and applied inside a ForeTask whatever errcode is; a null
                // result leaves the views as they are.
                new ForeTask() {

                    @Override
                    public void onFore() {
                        detailInfo = p.getResult();
                        onDetailResult();
                    }

                }.start();
            }
        });
        p.sendRequest(true);
    }

    /**
     * Built when the activity is constructed. It tells the buttons apart by identity with the
     * fields assigned in onCreate.
     */
    private View.OnClickListener routeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Bus is the default, so a view other than the three buttons also fires a bus route.
            int type = MapConst.ROUTE_BUS;
            if (v == walkButton) {
                type = MapConst.ROUTE_WALK;
            } else if (v == busButton) {
                type = MapConst.ROUTE_BUS;
            } else if (v == driveButton) {
                type = MapConst.ROUTE_DRIVE;
            }

            // The screen is finished before the message is fired. The message carries the route
            // type and the POI item, in that order, with this activity as sender.
            finish();

            LOG.D("", "fire poi_route" + poiItem.name);
            MsgCenter.fire(PoiDetailActivity.this, MsgID.POI_ROUTE, new Object[] {
                    type, poiItem
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
