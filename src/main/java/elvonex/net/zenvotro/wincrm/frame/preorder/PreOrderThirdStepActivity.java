/*
 * Runs the third step of the pre-order flow, which collects the contact name, phone, memo and
 * agreement consent for the PreOrder shared through TempData. For a new order, empty name and
 * phone fields are pre-filled from SharedPreferences, and valid values are saved back when the
 * user submits. On submit the input is validated, copied onto the order, and sent with
 * WinProtocol440 as a create or an edit. On success the order is moved to the fourth step, with
 * the server's code and itemId copied onto it for a new order.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol440;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.common.WebViewLocalActivity;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderThirdStepActivity extends WinStatBaseActivity{

    private PreOrder order;

    /**
     * These preference keys remember the last contact details across orders. They are read and
     * written only when an order is being created.
     */
    private static String KEY_NAME = "preorder.edit.name";
    private static String KEY_PHONE = "preorder.edit.phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.acvt_preorder_order_third_layout);
        order =(PreOrder)TempData.get("preorder.model");

        setPageDesp(order.getPoiName());
        setPageInfo("FC_A000_ORDER_R_USRINFO", order.getPoiName(), null);

        this.setOnClickListener(R.id.submitButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitServer();
            }
        });
        initTitleBar();
        initData();
    }

    private void initData(){
        // Stored values fill only fields that are still empty on the order. A name or phone
        // already set on the order, for example from an earlier pass through this step, is kept.
        if(order.isCreate){
            if(Utils.isEmpty(order.order.myName)){
                order.order.myName = SharedPreferenceUtils.getStringValue(this, KEY_NAME);
            }
            if(Utils.isEmpty(order.order.myPhone)){
                order.order.myPhone = SharedPreferenceUtils.getStringValue(this, KEY_PHONE);
            }
        }

        setText(R.id.name, order.order.myName);
        setText(R.id.phone, order.order.myPhone);
        setText(R.id.memo, order.order.memo);

        setOnClickListener(R.id.agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_ORDER_AGREEMENTS",getString(R.string.agreement));
                showAgreement();
            }
        });
    }

    /**
     * The agreement page opens with doJumpForward and not the finishing jump, so this screen and
     * its typed input stay underneath it.
     */
    private void showAgreement(){
        Intent intent = new Intent(this, WebViewLocalActivity.class);
        intent.putExtra("type", "loreal_agreement");

        NaviEngine.doJumpForward(this, intent);
    }

    /**
     * This reads the view text untrimmed, while submitServer trims before sending. Surrounding
     * spaces are therefore kept in the stored values but not in the request.
     */
    private void saveNamePhone(){
        if(order.isCreate){
            String name = getViewText(R.id.name);
            String phone = getViewText(R.id.phone);

            SharedPreferenceUtils.setStringValue(this, KEY_NAME, name);
            SharedPreferenceUtils.setStringValue(this, KEY_PHONE, phone);
        }
    }

    private void initTitleBar(){
        TitleBarView title = (TitleBarView) findViewById(R.id.title_bar);
        title.setTitle(order.order.poiName);
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        AppUtils.setTitleBarButtonWidth(this, title, 70, 60);
    }

    private void goBack(){
        NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderSecondStepActivity.class));
    }

    /**
     * The checks run in order: agreement ticked, name not empty, phone not empty, then phone
     * format. The first failure shows a toast and returns without sending anything. The name and
     * phone are saved only after all checks pass, so invalid input is never remembered.
     */
    private void submitServer(){
        CheckBox agree = (CheckBox) findViewById(R.id.agree);
        if(!agree.isChecked()){
            toast(R.string.preorder_agreement_need);
            return;
        }

        String name = getViewText(R.id.name).trim();
        String phone = getViewText(R.id.phone).trim();
        String memo = getViewText(R.id.memo).trim();

        if(Utils.isEmpty(name)){
            toast(R.string.preorder_need_name);
            return;
        }
        if(Utils.isEmpty(phone)){
            toast(R.string.preorder_need_phone);
            return;
        }
        if(!UserAccountMatcher.isPhoneNum(phone)){
            toast(R.string.preorder_invalid_phone);
            return;
        }

        //save the name and phone.
        saveNamePhone();

        //do the request.
        this.order.order.myName = name;
        this.order.order.myPhone = phone;
        this.order.order.memo = memo;


            // The button is disabled so the order cannot be submitted twice. It is enabled again
            // only when the request fails.
            this.disable(R.id.submitButton);
            final WinProtocol440 req = new WinProtocol440();

            if(order.isCreate) {
                req.createOrder(order.order);
            }else{
                req.editOrder(order.order);
            }

            req.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(final int resultCode, final Response response, final String err) {
                    new ForeTask() {
                        @Override
                        public void onFore() {
                            if (req.getResult().success) {
                                // For a new order the server's code and itemId are copied onto the
                                // shared order, so they travel with it to the next step.
                                if(order.isCreate) {
                                    order.order.code = req.getResult().code;
                                    order.order.itemId = req.getResult().itemId;
                                }

                                onSubmitSuccess();
                            } else {
                                PreOrderThirdStepActivity.this.enable(R.id.submitButton);

                                // The failure message is chosen in order: the server's description
                                // first, then the callback's err text, then the generic failure
                                // string.
                                if(!Utils.isEmpty(req.getResult().description)){
                                    toast(getString(R.string.preorder_submit_fail, req.getResult().description));
                                }else{
                                    if(err!=null && err.length()>0){
                                        toast(getString(R.string.preorder_submit_fail, err));
                                    }else{
                                        toast(getString(R.string.preorder_submit_fail2));
                                    }
                                }
                            }
                        }
                    }.start();
                }
            });
            req.sendRequest(true);

    }

    /**
     * Both a created and an edited order end on the fourth step. Only an edit fires
     * PRE_ORDER_EDIT_SUCCESS.
     */
    private void onSubmitSuccess(){

        // Notify listeners that an existing order was edited.
        if(!order.isCreate) {
            MsgCenter.fire(MsgID.PRE_ORDER_EDIT_SUCCESS, new Object[]{order});
        }

        NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderFourthStepActivity.class));
    }

    protected void onDestroy() {
        super.onDestroy();

    }
}
