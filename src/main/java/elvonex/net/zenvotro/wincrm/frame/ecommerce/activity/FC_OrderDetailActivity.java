/*
 * Shows one stored order, found by the order number passed in the intent, together with the ticket
 * item it refers to. onCreate sets up the title bar, looks the order up in OrderPersist and then
 * fills the detail fields. A field is only filled when both the order and its matching
 * SpecialTicketItem are found, so otherwise the layout stays as inflated.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.OrderPersist;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SeckilllOrderInfo;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SpecialTicketItem;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData;

public class FC_OrderDetailActivity extends WinStatBaseActivity{

    private SeckilllOrderInfo order;
    private String phone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_order_detail_layout);
        phone = SharedPreferenceUtils.getStringValue(this, "phonenumber");
        initTitleBar();
        Intent intent = getIntent();
        if (intent != null) {
            String orderNo = intent.getStringExtra(FC_OrderActivity.ORDER_NO);
            // A missing extra or an unknown number leaves order null, and initView then skips
            // everything.
            if(orderNo != null)
                order = OrderPersist.getOrder(orderNo);
        }
        
        initView();
    }

    private void initView() {
        if(order != null)
        {
           // The ticket item is looked up by the order's id. Order-only fields such as the number
           // and ID card are also left empty when no item matches.
           SpecialTicketItem item = TicketData.getResult652(null).getSpecialTicketItem(order.id);
           if (item != null) {
               TextView tv_orderNo = (TextView)findViewById(R.id.tv_orderNo);
               TextView tv_orderTime = (TextView)findViewById(R.id.tv_orderTime);
               TextView tv_orderType = (TextView)findViewById(R.id.tv_orderType);              
               TextView tv_orderPrice = (TextView)findViewById(R.id.tv_orderPrice);
               TextView tv_orderApartment = (TextView)findViewById(R.id.tv_orderApartment);
               TextView tv_orderBookPrice = (TextView)findViewById(R.id.tv_bookPrice);
               TextView tv_IdCard = (TextView)findViewById(R.id.tv_idcard);
               
               tv_orderNo.setText(order.orderno653);
               tv_orderTime.setText(order.orderTime);
               tv_orderApartment.setText(item.apartment);
               tv_orderType.setText(item.homename + " " + item.getArea() + "平米");
               // Shows area multiplied by the per-unit price, followed by "元/m". For example an
               // area of 90 and a per-unit price of 100 give a product of 9000.
               tv_orderPrice.setText(item.getArea() * item.getPerPrice() + "元/m");
               tv_orderBookPrice.setText(item.price);
               tv_IdCard.setText(order.customerIdCardNum);
           }
           
        }
    }
    
    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button just closes this screen and returns to the order list.
                finish();
            }
        });
        bar.setBackTitle("返回");
        bar.setTitle("抢房源订单");
    }

}
