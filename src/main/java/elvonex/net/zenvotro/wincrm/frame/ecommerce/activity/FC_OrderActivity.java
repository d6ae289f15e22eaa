/*
 * Lists stored order records and opens a detail screen for the one tapped. onCreate loads the
 * orders from OrderPersist and deletes those not in status "2" from the store. It then binds the
 * list to an adapter over mItems and shows a "no orders" panel if the adapter is empty. A row tap
 * passes the order number to FC_OrderDetailActivity, which looks the order up in the same store.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.OrderPersist;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SeckilllOrderInfo;

public class FC_OrderActivity extends ResourceDownloaderBaseActivity {

    public final static String ORDER_NO = null;

    private ListView mTicketLV;
    /**
     * The adapter and the click handler both index this list by row position, so it must stay in
     * step with what the adapter reports.
     */
    private List<SeckilllOrderInfo> mItems = new ArrayList<SeckilllOrderInfo>();
    private OrderAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_order_layout);
        mTicketLV = (ListView) findViewById(R.id.ticket_lv);
        // only paid orders (status "2") are kept, all others are deleted
        mItems = OrderPersist.getOrders();
        for (int i = 0; i < mItems.size(); i++) {
            SeckilllOrderInfo order = mItems.get(i);
            if (!"2".equals(order.orderStatus)) {
                OrderPersist.delete(order.orderno653);
                // Steps the index back after a delete so the loop checks position i again.
                i--;
            }
        }
        mAdapter = new OrderAdapter();
        mTicketLV.setAdapter(mAdapter);
        mTicketLV.setOnItemClickListener(onListClickListener);
        // Runs after the adapter is set, so the count it checks is the list being shown.
        maybeUpdateEmptyView();
    }
    
    private void maybeUpdateEmptyView(){
        
        // Only ever makes the empty panel visible and never hides it again.
        if ( mAdapter == null || mAdapter.getCount() <= 0) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.no_order_view);           
            layout.setVisibility(View.VISIBLE);
        } 
    }
    
    private AdapterView.OnItemClickListener onListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            SeckilllOrderInfo orderInfo = mItems.get(position);
            Intent intent = new Intent();
            // Uses the same ORDER_NO key that FC_OrderDetailActivity reads the order number back
            // from.
            intent.putExtra(FC_OrderActivity.ORDER_NO, orderInfo.orderno653);
            intent.setClass(FC_OrderActivity.this, FC_OrderDetailActivity.class);
            FC_OrderActivity.this.startActivity(intent);
        }
    };
    
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeckilllOrderInfo orderinfo = mItems.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(FC_OrderActivity.this)
                        .inflate(R.layout.item_order_layout, null);
                holder = new ViewHolder();
                holder.orderno603 = (TextView) convertView
                        .findViewById(R.id.ticket_order_no);
                holder.orderTypeTV = (TextView) convertView
                        .findViewById(R.id.order_type);
                holder.orderId = (TextView) convertView.findViewById(R.id.order_subject);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.orderno603.setText(orderinfo.orderno653);
            String orderStatus = orderinfo.orderStatus;
            // "1", "3" and "2" map to unpaid, cancelled and paid labels. For null, empty or any
            // other code the status text is not set, so a recycled row keeps the text it had
            // before.
            if (orderStatus != null && !orderStatus.equals("")) {
                if (orderStatus.equals("1"))
                    holder.orderTypeTV.setText("未支付");
                else if (orderStatus.equals("3"))
                    holder.orderTypeTV.setText("已取消");
                else if (orderStatus.equals("2"))
                    holder.orderTypeTV.setText("已支付");
            }
            return convertView;
        }

        class ViewHolder {
            TextView orderno603;
            TextView orderTypeTV;
            TextView orderId;
        }
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Only closes the progress dialog, because the list comes from OrderPersist and not from
        // the downloaded resource.
        hideProgressDialog();
    }

}
