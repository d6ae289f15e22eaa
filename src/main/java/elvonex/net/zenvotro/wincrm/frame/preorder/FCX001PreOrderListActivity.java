/*
 * Lists the user's bookings, fetched page by page with WinProtocol380, and keeps PreOrderNotify's
 * scheduling in step with the list. onResume requests page 1. fillData builds the row list, and
 * scheduleAll hands the whole list to PreOrderNotify.processOrders. Tapping an open booking stores
 * a copy in TempData and opens PreOrderDetailActivity. Edits made on later screens come back
 * through the PRE_ORDER_EDIT_SUCCESS message, which swaps the matching row's order and
 * reschedules. A long press offers delete through WinProtocol440. The message listener is added in
 * onCreate and removed in onDestroy, so it only acts while this screen exists.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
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
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol380;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol440;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderResult;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class FCX001PreOrderListActivity extends WinStatBaseActivity {

    private ListView listView;

    private MyAdapter adapter;

    /**
     * Only PRE_ORDER_EDIT_SUCCESS is handled, and it expects the edited PreOrder as args[0]. Rows
     * are matched by itemId, and the return stops after the first match.
     */
    private MsgListener msgListener = new MsgListener() {
        public void onMsg(Object sender, int msg, Object... args) {
            // an order was edited elsewhere: replace the matching item and reschedule
            if (msg == MsgID.PRE_ORDER_EDIT_SUCCESS) {
                List<PreOrder> items = adapter.getItems();
                if (!Utils.isEmpty(items)) {
                    PreOrder editOrder = (PreOrder) args[0];
                    for (PreOrder po : items) {
                        if (Utils.equal(po.order.itemId, editOrder.order.itemId)) {
                            // The old scheduling is cancelled while po still holds the pre-edit
                            // order; after the swap, cancelOrder would see the new data instead.
                            PreOrderNotify.cancelOrder(po);
                            po.order = Utils.deepCopy(editOrder.order);
                            adapter.notifyDataSetChanged();
                            // processOrders is run again over every row, including the one just
                            // replaced.
                            scheduleAll();
                            return;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        logEvent();
        setContentView(R.layout.acvt_preorder_list_main_layout);

        initListView();
        initTitleBar();
        MsgCenter.addListener(MsgID.PRE_ORDER_EDIT_SUCCESS, msgListener);

        MsgCenter.fire(MsgID.PRE_ORDER_LIST_OPEN);
    }

    /**
     * If the intent or its "bundledata" extra is absent, no page info is set. A missing key inside
     * the bundle passes null to setPageInfo.
     */
    private void logEvent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                String mTreeCode = bundle.getString("treecode");
                String mTitle = bundle.getString("title");
                String mFcCode = bundle.getString("fccode");
                String mPFcCode = bundle.getString("pfc");
                setPageInfo(mFcCode, mTreeCode, mPFcCode);
                setPageDesp(mTitle);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only on first start. Because page 1 replaces the whole list
        // in fillData, returning from the detail or edit screens shows fresh data.
        requestList(1);
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle(getString(R.string.preorder_mine));
        bar.setBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestList(final int page) {
        // This text appears in the list's empty view while the request runs. Both callback
        // branches replace it with the no-order text, which is seen only when the list ends up
        // empty.
        setText(R.id.emptyText, getString(R.string.preorder_refreshing));
        final WinProtocol380 req = new WinProtocol380(page);
        req.setCallback(new WinProtocolBase.onResultCallback() {

            public void onProtocolResult(int errcode, Response resp, final String errinfo) {
                final M380PreOrderResult result = req.getResult();
                // On failure, the no-network toast takes priority over the server's errinfo. If
                // the device is connected and errinfo is empty, no toast is shown.
                if (result.success) {
                    ForeTask task = new ForeTask() {
                        public void onFore() {
                            setText(R.id.emptyText, getString(R.string.preorder_no_order));
                            fillData(page, result);
                        }
                    };
                    task.start();
                } else {
                    ForeTask task = new ForeTask() {
                        public void onFore() {
                            setText(R.id.emptyText, getString(R.string.preorder_no_order));
                            if (!AppUtils.isNetworkConnected()) {
                                toast(R.string.preorder_no_net_to_lookup_orders);
                            } else if (Utils.notEmpty(errinfo)) {
                                toast(errinfo);
                            }
                        }
                    };
                    task.start();
                }
            }
        });
        req.sendRequest(true);
    }

    /**
     * A null list skips scheduling, while an empty list is still passed to processOrders.
     */
    private void scheduleAll() {
        List<PreOrder> items = adapter.getItems();
        if (items != null) {
            PreOrderNotify.processOrders(items);
        }
    }

    /**
     * total only sets the initial capacity, with a floor of 20: a total of 5 gives capacity 20, a
     * total of 35 gives 35. It does not limit how many rows are added.
     */
    private void fillData(int page, M380PreOrderResult result) {
        int total = result.getTotal();
        if (total < 20) {
            total = 20;
        }

        List<PreOrder> items = new ArrayList<PreOrder>(total);
        // Page 1 discards the current rows. Any other page keeps them and appends the new ones,
        // though this class only ever requests page 1.
        if (page != 1) {
            List<PreOrder> others = adapter.getItems();
            if (others != null) {
                items.addAll(others);
            }
        }

        for (M380PreOrderItem item : result.items) {
            // Each server item has checkTimeout called on it before being wrapped in a fresh
            // PreOrder.
            item.checkTimeout();
            PreOrder po = new PreOrder();
            po.order = item;
            items.add(po);
        }
        // The rows are set before scheduling, so processOrders sees the final list.
        adapter.setItems(items);
        scheduleAll();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PreOrder p = adapter.getItem(position);
                // Finished or cancelled bookings ignore taps and are drawn gray without an arrow
                // in getView. Only open ones log the click and open the detail screen.
                if (!p.isCancel() && !p.isFinished()) {
                    WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_CLICK",
                            p.getPoiName());
                    edit(p);
                }
            }
        });

        // The context menu is registered for the whole list, so finished and cancelled rows can be
        // long-pressed and deleted too.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(getString(R.string.preorder_delete));
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The single menu item has no id, so it is recognised by its title text. Any other title
        // falls through to super.
        if (Utils.equal(getString(R.string.preorder_delete), item.getTitle())) {
            AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            PreOrder po = adapter.getItem(ai.position);
            deleteOrder(po);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The row stays in the list until the server reports success. Then it is removed, its
     * scheduling is cancelled, the adapter is refreshed and the remaining rows are rescheduled. On
     * failure the list is left untouched.
     */
    private void deleteOrder(final PreOrder po) {
        final WinProtocol440 req = new WinProtocol440();
        req.deleteOrder(po.order.itemId);
        req.setCallback(new WinProtocolBase.onResultCallback() {
            public void onProtocolResult(int type, Response response, String message) {
                new ForeTask() {
                    public void onFore() {
                        if (req.getResult().success) {
                            List<PreOrder> items = adapter.getItems();
                            items.remove(po);
                            PreOrderNotify.cancelOrder(po);
                            adapter.setItems(items);
                            scheduleAll();
                            toast(R.string.preorder_delete_succ);
                        } else {
                            toast(R.string.preorder_delete_fail);
                        }
                    }
                }.start();
            }
        });
        req.sendRequest(true);
    }

    private void edit(final PreOrder order) {
        // The detail screen receives Utils.deepCopy of the row, with isCreate set to false, which
        // makes it fetch shop info. Changes reach this list only through PRE_ORDER_EDIT_SUCCESS.
        PreOrder editOrder = Utils.deepCopy(order);
        editOrder.isCreate = false;
        TempData.put("preorder.model", editOrder);
        NaviEngine.doJumpForward(this, new Intent(FCX001PreOrderListActivity.this,
                PreOrderDetailActivity.class));
    }

    /**
     * convertView is reused across rows, so both branches below must set every colour and the
     * arrow's visibility. Otherwise a recycled row could keep gray styling on an open booking.
     */
    private class MyAdapter extends SimpleBaseAdapter<PreOrder> {
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FCX001PreOrderListActivity.this).inflate(
                        R.layout.item_preorder_list_layout, null);
            }

            PreOrder order = getItem(position);

            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            tvName.setText(order.order.poiName);

            TextView tvAddress = (TextView) convertView.findViewById(R.id.address);
            tvAddress.setText(order.order.poiAddress);

            TextView tvTime = (TextView) convertView.findViewById(R.id.time);
            tvTime.setText(order.order.date + " " + order.order.time);

            TextView timeTitle = (TextView) convertView.findViewById(R.id.time_title);

            TextView addressTitle = (TextView) convertView.findViewById(R.id.address_title);
            ImageView arr = (ImageView) convertView.findViewById(R.id.leftArrow);

            convertView.findViewById(R.id.status).setVisibility(View.GONE);

            // Finished or cancelled rows get a light gray background and gray text. INVISIBLE
            // hides the arrow but keeps its space, so the text stays aligned with open rows.
            if (order.isFinished() || order.isCancel()) {
                convertView.setBackgroundColor(Color.rgb(246, 246, 246));
                int gray = Color.rgb(162, 162, 162);
                tvName.setTextColor(gray);
                tvAddress.setTextColor(gray);
                tvTime.setTextColor(gray);
                timeTitle.setTextColor(gray);
                addressTitle.setTextColor(gray);

                arr.setVisibility(View.INVISIBLE);
            } else {
                convertView.setBackgroundColor(Color.WHITE);

                tvName.setTextColor(Color.BLACK);
                tvAddress.setTextColor(Color.BLACK);
                tvTime.setTextColor(Color.BLACK);
                timeTitle.setTextColor(Color.BLACK);
                addressTitle.setTextColor(Color.BLACK);
                arr.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        // Removing the listener first stops later edit messages from touching the adapter of a
        // destroyed screen.
        MsgCenter.remove(MsgID.PRE_ORDER_EDIT_SUCCESS, msgListener);
        super.onDestroy();

    }
}
