/*
 * A tab-page controller that hosts the POI list and map wrapper with routes shown. Clicking a POI
 * stores it in TempData under "poi.item.show" and opens PoiDetailActivity, which reads it back.
 * Lifecycle calls and tab show/hide are passed on to the wrapper, with show/hide switching its
 * view between VISIBLE and GONE.
 */
package elvonex.net.zenvotro.wincrm.frame.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.poi.map.PoiListAndMapWraper;
import elvonex.net.zenvotro.wincrm.frame.poi.map.PoiListener;
import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCPoiController extends FCNormalViewController {

    private PoiListAndMapWraper poiWraper;

    @Override
    public void onCreate(Activity acvt, Bundle args) {
        super.onCreate(acvt, args);
        // mActivity is the inherited field that the click listener and create use.
        mActivity = acvt;
        poiWraper = new PoiListAndMapWraper();
        poiWraper.setShowRoute(true);
        poiWraper.setPoiListener(new PoiListener() {

            @Override
            public void onPoiClick(int index, M385PoiItem item) {
                TempData.put("poi.item.show", item);
                Intent intent = new Intent(mActivity, PoiDetailActivity.class);
                NaviEngine.doJumpForward(mActivity, intent);
            }

        });

        // The listener and route flag must be set before create, and getLayoutView relies on
        // create having run.
        poiWraper.create(mActivity);
    }

    @Override
    public View getLayoutView() {
        return poiWraper.getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing.
    }

    @Override
    public void onResume() {
        poiWraper.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        poiWraper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        poiWraper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
        poiWraper.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        super.onHide();
        poiWraper.getView().setVisibility(View.GONE);
    }

}
