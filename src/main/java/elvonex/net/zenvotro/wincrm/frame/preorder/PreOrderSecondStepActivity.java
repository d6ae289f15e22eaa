/*
 * Runs the second step of the pre-order flow, where the user picks one BA entry for the order
 * shared through TempData under "preorder.model". The order must already be stored there, because
 * it is used without a null check. The list shows the order's poiInfo items, and a tap stores the
 * tapped item's id in order.order.baId. Next goes straight to the third step for a new order. For
 * an existing order it sends an edit request here and moves to the fourth step on success. The
 * back button returns to the first step, and the shared order is left in place.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoItem;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderSecondStepActivity  extends WinStatBaseActivity {


    private ListView listView;
    private MyAdapter adapter;
    private PreOrder order;

    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.acvt_preorder_order_second_layout);
        order =(PreOrder)TempData.get("preorder.model");

       // For a new order the selection is cleared each time this screen opens and then set to the
       // first item's id. With no items, baId stays null and no row is highlighted.
       if (order.isCreate){
           order.order.baId = null;
           if(order.poiInfo!=null && order.poiInfo.items!=null && order.poiInfo.items.size()>0){
               order.order.baId=order.poiInfo.items.get(0).id;
           }
       }

        setPageDesp(order.getPoiName());
        // The page statistics id depends on whether the order is being created or edited.
        if(order.isCreate){
            setPageInfo("FC_A000_ORDER_R_BA", order.getPoiName(), null);
        }else {
            setPageInfo("FC_X001_ORDER_M_BA", order.getPoiName(), null);
        }

        mNextButton = (Button) findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextStep();
            }
        });

        initTitleBar();
        initListView();
        initData();
    }

    private void initData(){
        setText(R.id.address, order.order.poiAddress);
        setText(R.id.telephone, order.order.poiTelephone);
        setText(R.id.datetime, order.order.date+" "+order.order.time);
    }

    private void initListView(){
        listView = (ListView) this.findViewById(R.id.listView);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(order.poiInfo.items);

        // This must run after mNextButton is assigned, because the button is disabled here.
        // onCreate calls initListView after it sets up the button.
        setButtonNextUse(order);
        listView.setOnItemClickListener(itemClickListener);
    }

    // Disables the next button when there is no BA to choose from.
    private void setButtonNextUse(PreOrder preOrder){
        // The check relies on exceptions: a null poiInfo or items list, or an empty list, throws
        // at get(0) and disables the button. An item with an empty name throws nothing, so the
        // button stays enabled.
        try{
            if(!TextUtils.isEmpty(preOrder.poiInfo.items.get(0).name)){
                Log.i(PreOrderSecondStepActivity.class.getName(),"EXIST BA");
            }
        }catch (Exception e){
            mNextButton.setEnabled(false);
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

    /**
     * This finishes this screen and opens the first step again. Changes already written to the
     * shared order, such as baId, stay on it.
     */
    private void goBack(){
        NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderFirstStepActivity.class));
    }

    /**
     * The adapter shows each item's name and draws white on black for the item whose id equals
     * order.order.baId. Every other item is drawn black on white.
     */
    private class MyAdapter extends SimpleBaseAdapter<M386PoiInfoItem>{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Both branches below set the text and background colours,
            // so a reused row never keeps the previous row's highlight.
            if(convertView==null){
                convertView = PreOrderSecondStepActivity.this.getLayoutInflater().inflate(R.layout.item_preorder_order_second_layout,null);
            }

            M386PoiInfoItem item = getItem(position);
            TextView view = (TextView) convertView.findViewById(R.id.name);
            view.setText(item.name);

            if(Utils.equal(order.order.baId, item.id)){
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.BLACK);
            }else{
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

    }

    /**
     * A tap writes the chosen id into the shared order. notifyDataSetChanged then redraws the
     * visible rows, so the old highlight clears and the new one appears. The click statistics
     * event carries the item's name and uses an id that depends on create or edit.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

            order.order.baId = PreOrderSecondStepActivity.this.adapter.getItem(pos).id;
            PreOrderSecondStepActivity.this.adapter.notifyDataSetChanged();

            String title = PreOrderSecondStepActivity.this.adapter.getItem(pos).name;
            if(order.isCreate){
                WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_ORDER_BA", title);
            }else{
                WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_BA", title);
            }
        }
    };

    /**
     * A new order does not contact the server here and is submitted by the third step. An existing
     * order is saved at this point with the selected BA.
     */
    private void goNextStep() {

        if (this.order.isCreate){
            NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderThirdStepActivity.class));
        }else{
            // The button is disabled so the edit cannot be sent twice. It is enabled again only on
            // failure, because on success this screen is finished.
            this.disable(R.id.nextButton);
            final WinProtocol440 req = new WinProtocol440();
            req.editOrder(order.order);
            req.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(final int resultCode, final Response response, final String err) {
                    new ForeTask() {
                        @Override
                        public void onFore() {
                            if (req.getResult().success) {
                                onSubmitSuccess();
                            } else {
                                PreOrderSecondStepActivity.this.enable(R.id.nextButton);

                                // The failure message is chosen in order: the server's description
                                // first, then the callback's err text, then a generic message when
                                // both are empty.
                                if(!Utils.isEmpty(req.getResult().description)){
                                    toast(getString(R.string.preorder_submit_fail, req.getResult().description));
                                }else{
                                    if(err!=null && err.length()>0){
                                        toast(getString(R.string.preorder_submit_fail, err));
                                    }else{
                                        toast(R.string.preorder_submit_fail2);
                                    }
                                }
                            }
                        }
                    }.start();
                }
            });
            req.sendRequest(true);
        }
    }
    /**
     * Only the edit path reaches this method, so PRE_ORDER_EDIT_SUCCESS fires only for edits. The
     * order object goes with the event, and the fourth step then replaces this screen.
     */
    private void onSubmitSuccess(){

        // Notify listeners that the order was edited.
        MsgCenter.fire(MsgID.PRE_ORDER_EDIT_SUCCESS, new Object[]{order});

        NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderFourthStepActivity.class));
    }

    /**
     * Nothing is released here beyond what the superclass does.
     */
    protected void onDestroy() {
        super.onDestroy();

    }
}
