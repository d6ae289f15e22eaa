/*
 * Shows a POI list and map through PoiListAndMapWraper with routes turned off, and passes the
 * activity lifecycle on to the wrapper. Clicking a "beautydate" POI builds a new pre-order from
 * the POI's id, name and telephone plus the optional extra parameter from the intent. The order
 * and item are handed to PreOrderFirstStepActivity through TempData. A PRE_ORDER_LIST_OPEN message
 * from MsgCenter closes this screen.
 */
package elvonex.net.zenvotro.wincrm.frame.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.poi.map.PoiListAndMapWraper;
import elvonex.net.zenvotro.wincrm.frame.poi.map.PoiListener;
import elvonex.net.zenvotro.wincrm.frame.preorder.PreOrderFirstStepActivity;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class FCA000PoiActivity extends ResourceDownloaderBaseActivity {
    private PoiListAndMapWraper poiWraper;

    /**
     * Registered in onCreate and removed in onDestroy. It finishes the activity only for
     * PRE_ORDER_LIST_OPEN and ignores every other message id.
     */
    private MsgListener msgListener = new MsgListener() {

        @Override
        public void onMsg(Object sender, final int msg, final Object... args) {

            if (msg == MsgID.PRE_ORDER_LIST_OPEN) {
                finish();
            }
        }

    };

    private String extraParam;
    
    /**
     * Reads "extra_params" from the "bundledata" bundle. extraParam stays null when the intent or
     * the bundle is missing.
     */
    private void params() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                extraParam = bundle.getString("extra_params");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mFcCode, mPFcCode and mTitle are inherited from the base activity.
        setPageInfo(mFcCode, null,  mPFcCode);
        setPageDesp(mTitle);

        // Must run before any POI click, because the click handler copies extraParam into the
        // order's cont field.
        params();
        
        poiWraper = new PoiListAndMapWraper();
        poiWraper.setShowRoute(false);
        poiWraper.setPoiListener(new PoiListener() {

            @Override
            public void onPoiClick(int index, M385PoiItem item) {
                // The POI item and the new order are stored under "poi.item.show" and
                // "preorder.model" for the next screen to read. The return skips the later type
                // checks.
                if (item.poiType.equals("beautydate")) {
                    TempData.put("poi.item.show", item);
                    
                    PreOrder order = new PreOrder();
                    order.isCreate = true;
                    order.order = new M380PreOrderItem();
                    order.order.poiId = item.poiId;
                    order.order.poiName = item.name;
                    order.order.poiTelephone = item.telephone;
                    order.order.cont = extraParam;
                    TempData.put("preorder.model", order);
                    
                    Intent intent = new Intent(FCA000PoiActivity.this,
                            PreOrderFirstStepActivity.class);
                    NaviEngine.doJumpForward(FCA000PoiActivity.this, intent);
                    return;
                }
                
                if (item.poiType.equals("hersheyspoly")) {
                }

            }

        });
        // The listener and route flag are set before create. getView is only used after create has
        // run.
        poiWraper.create(this);
        setContentView(poiWraper.getView());

        poiWraper.setTitle(mTitle);

        MsgCenter.addListener(MsgID.PRE_ORDER_LIST_OPEN, msgListener);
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
        // The message listener is removed before the wrapper is destroyed, so a late
        // PRE_ORDER_LIST_OPEN no longer reaches this activity.
        MsgCenter.remove(msgListener);
        poiWraper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
    }

    @Override
    protected void handleRightObjs(ResourceObjTitle title) {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        if (null != titleBar) {
            Button back = (Button) titleBar.findViewById(R.id.back);
            back.setText(title.getLeftTitle());
        }
    }

}
