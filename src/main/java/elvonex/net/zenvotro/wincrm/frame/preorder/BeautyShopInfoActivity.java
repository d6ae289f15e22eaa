/*
 * Shows the address, phone and mall of a shop picked on an earlier screen and lets the user start
 * a new booking there. onCreate reads the M385PoiItem stored in TempData under "poi.item.show",
 * titles the screen with its name and sends a WinProtocol386 request for its poiId. The reply is
 * stored in detailInfo and the fields are redrawn. The order button needs that reply: it builds a
 * new PreOrder from detailInfo, stores it in TempData under "preorder.model" and opens
 * PreOrderFirstStepActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol386;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

/**
 * poi 门店详情页面
 */
public class BeautyShopInfoActivity extends WinStatBaseActivity {

    /** poi 对象*/
    private M385PoiItem poiItem;
    
    /** poi 的详细信息 */
    private M386PoiInfoResult detailInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_poi_preorder_detail_layout);
        // The item must already be in TempData under this key when the screen starts, because
        // initTitle and requestDetailInfo both dereference it.
        poiItem = (M385PoiItem)TempData.get("poi.item.show");
        initTitle();
        
        Button btn = (Button)findViewById(R.id.orderButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrder();
            }
        });
        // Runs before the request is sent, so the three fields start blank rather than showing
        // layout defaults.
        updateViews();
        requestDetailInfo();
    }
    
    /**
     * 开始预约
     */
    private void goOrder() {
        // detailInfo stays null until the request callback assigns it, so a tap before the reply
        // arrives only shows a toast.
        if (detailInfo == null) {
            toast(R.string.poi_get_shopinfo_fial);
        } else {
            PreOrder order = new PreOrder();
            // The flag marks a brand-new booking, unlike the copies the list screen stores with
            // isCreate set to false.
            order.isCreate = true;
            order.updatePoiInfo(detailInfo);
            // The booking screens read the order from TempData under this key, the same key the
            // list and detail screens use.
            TempData.put("preorder.model", order);
            NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderFirstStepActivity.class));
        }
    }
    
    /**
     * 更新界面元素
     */
    public void updateViews() {
        if (detailInfo == null) {
            setText(R.id.address, "");
            setText(R.id.poiPhone, "");
            setText(R.id.marketPlace, "");
        } else {
            setText(R.id.address, detailInfo.address);
            setText(R.id.poiPhone, detailInfo.telephone);
            setText(R.id.marketPlace, detailInfo.mallName);
        }
        
    }

    /**
     * 初始化顶部标题有和返回按钮
     */
    private void initTitle() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setRightBtnVisiable(View.GONE);
        titleBar.setTitle(poiItem.name);
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px wide screen.
        titleBar.setTitleMaxWidth(AppUtils.getScreenWidth(this) / 2);
        titleBar.setBackListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.setTitleBarButtonWidth(this, titleBar, 70, 60);
    }
    
    /**
     * 请求poi的详细信息
     */
    private void requestDetailInfo() {
        final WinProtocol386 p = new WinProtocol386(poiItem.poiId);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            
            @Override
            public void onProtocolResult(int arg0, Response arg1, String arg2) {
                new ForeTask() {
                    
                    @Override
                    public void onFore() {
                        // The callback ignores its error arguments and assigns whatever getResult
                        // returns. The null check in goOrder is the only guard against a missing
                        // result.
                        detailInfo = p.getResult();
                        updateViews();
                    }
                }.start();
            }
        });
        p.sendRequest(true);
    }
    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
