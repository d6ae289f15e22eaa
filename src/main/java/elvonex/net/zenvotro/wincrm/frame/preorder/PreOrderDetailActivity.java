/*
 * Shows one booking and offers editing or cancelling it. onCreate reads the PreOrder from TempData
 * under "preorder.model", sets the page stats and fills the fields from order.order. For an order
 * whose isCreate is false, it also requests shop info by poiId with WinProtocol386, stores a
 * successful reply in order.poiInfo and redraws to fill in the mall name. The edit button opens
 * PreOrderFirstStepActivity, and the title bar's right button confirms and then cancels through
 * WinProtocol440. Both controls are hidden for finished or cancelled bookings.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol386;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol440;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderDetailActivity extends WinStatBaseActivity {

    private PreOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_preorder_detail_layout);
        // A PreOrder must already be in TempData under this key, as
        // FCX001PreOrderListActivity.edit puts there. If it is missing, the next line throws at
        // getPoiName.
        order = (PreOrder) TempData.get("preorder.model");
        setPageDesp(order.getPoiName());
        setPageInfo("FC_X001_ORDER", order.getPoiName(), null);
        initTitleBar();
        updateData();
        setOnClickListener(R.id.editButton, new View.OnClickListener() {
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(WinCRMApp.getApplication(),
                        "FC_X001_ORDER_MODIFY", order.getPoiName());
                editMe();
            }
        });
        mayRequestPoiInfo();
        // The button is hidden with INVISIBLE, so it keeps its space in the layout. Its click
        // listener stays attached.
        if (order.isFinished() || order.isCancel()) {
            setViewVisibility(R.id.editButton, View.INVISIBLE);
        }
    }

    private void updateData() {
        // Prefixing "" makes a null field show as the text "null" instead of passing null to
        // setText.
        setText(R.id.poiName, "" + order.order.poiName);
        setText(R.id.ordercode, "" + order.order.code);
        setText(R.id.datetime, order.order.date + " " + order.order.time);
        setText(R.id.address, "" + order.order.poiAddress);
        setText(R.id.poiPhone, "" + order.order.poiTelephone);
        // poiInfo is null until mayRequestPoiInfo's success callback fills it, so the mall field
        // starts blank and is redrawn afterwards.
        if (order.poiInfo != null) {
            setText(R.id.marketPlace, "" + order.poiInfo.mallName);
        } else {
            setText(R.id.marketPlace, "");
        }
    }

    /**
     * Nothing is put into TempData here, so the PreOrder already stored under "preorder.model" is
     * left in place when the booking screen opens.
     */
    private void editMe() {
        NaviEngine
                .doJumpForwardFinish(this, new Intent(PreOrderDetailActivity.this,
                        PreOrderFirstStepActivity.class));
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle(getString(R.string.preorder_mine));
        bar.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        bar.setRightBtnVisiable(View.VISIBLE);
        bar.setRightBtnTitle(getString(R.string.preorder_cancel));
        bar.setRightBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirm();
            }
        });
        AppUtils.setTitleBarButtonWidth(this, bar, 70, 60);
        // The cancel button is set up for every order and then hidden only for finished or
        // cancelled ones.
        if (order.isFinished() || order.isCancel()) {
            bar.setRightBtnVisiable(View.INVISIBLE);
        }
    }

    private void confirm() {
        // 构造按钮提示框
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.preorder_cancel_check);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelOrder();
            }
        }); 
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Back or a tap outside closes the dialog without cancelling the booking.
        b.setCancelable(true);
        b.show();
    }

    /**
     * On success the screen shows a toast and closes. If the list screen is underneath, its
     * onResume then reloads page 1.
     */
    private void cancelOrder() {
        WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_CANCEL",
                order.getPoiName());
        final WinProtocol440 req = new WinProtocol440();
        req.cancelOrder(order.order.itemId);
        req.setCallback(new WinProtocolBase.onResultCallback() {
            public void onProtocolResult(int arg0, Response arg1, final String msg) {
                new ForeTask() {
                    public void onFore() {
                        if (req.getResult().success) {
                            toast(R.string.preorder_cancel_succ);
                            finish();
                        } else {
                            // The message text from the callback is inserted into the failure
                            // string.
                            toast(getString(R.string.preorder_cancel_fail, msg));
                        }
                    }
                }.start();
            }
        });
        req.sendRequest(true);
    }

    private void mayRequestPoiInfo() {
        // New bookings skip the fetch. On a failed reply, the mall field stays blank and no
        // message is shown.
        if (!order.isCreate) {
            final WinProtocol386 poi = new WinProtocol386(order.order.poiId);
            poi.setCallback(new WinProtocolBase.onResultCallback() {
                public void onProtocolResult(int arg0, Response arg1, String arg2) {
                    final M386PoiInfoResult result = poi.getResult();
                    if (result.success) {
                        new ForeTask() {
                            public void onFore() {
                                order.poiInfo = result;
                                updateData();
                            }
                        }.start();
                    }
                }

            });
            poi.sendRequest(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
