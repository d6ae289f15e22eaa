/*
 * Shows the confirmation screen after a pre-order is created or edited, reading the same PreOrder
 * from TempData under "preorder.model" that the earlier steps filled. It displays the order's
 * date, time, code and shop name, with a success text chosen by isCreate. It also hides the title
 * bar's back button, so the button below is the way out. That button records a statistics click
 * and then leaves through goList.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderFourthStepActivity extends WinStatBaseActivity {

    private PreOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_preorder_order_fourth_layout);

        order = (PreOrder) TempData.get("preorder.model");

        setPageDesp(order.getPoiName());

        if (order.isCreate)
            setPageInfo("FC_A000_ORDER_R_OK", order.getPoiName(), null);
        else
            setPageInfo("FC_X001_ORDER_M_OK", order.getPoiName(), null);


        Button successBtn = (Button) findViewById(R.id.backSuccessButton);
        successBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The statistics event id differs by mode, but the label text is the same.
                if (order.isCreate) {
                    WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_ORDER_CHECKORDER", PreOrderFourthStepActivity.this.getString(R.string.preorder_lookup_mine));
                } else {
                    WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_CHECKORDER", PreOrderFourthStepActivity.this.getString(R.string.preorder_lookup_mine));
                }
                goList();
            }
        });

        initTitleBar();
        initData();
    }

    /**
     * A new order leads on to the order list screen, while an edit just closes this screen.
     */
    private void goList() {
        if (order.isCreate) {
            NaviEngine.doJumpForwardFinish(this, new Intent(this, FCX001PreOrderListActivity.class));
        } else {
            finish();
        }
    }

    private void initData() {

        // Date and time are shown as stored on the order and joined by a space; the code is shown
        // as stored.
        setText(R.id.datetime, order.order.date + " " + order.order.time);
        setText(R.id.ordercode, order.order.code);
        setText(R.id.name, order.order.poiName);

        if (order.isCreate) {
            setText(R.id.successInfo, getString(R.string.preorder_apply_for_succ));

        } else {

            setText(R.id.successInfo, getString(R.string.preorder_apply_for_edit_succ));
        }


    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle(order.order.poiName);
        // Back is hidden so the success button decides where the user goes next.
        bar.setBackBtnVisiable(View.GONE);

        AppUtils.setTitleBarButtonWidth(this, bar, 70, 60);

    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
