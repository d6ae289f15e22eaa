/*
 * Shows a 200-pixel-wide PopupWindow that lists the itemName of each ItemData, and passes a row
 * click to the caller's listener before closing the popup. dismiss drops the popup, so the next
 * showAsDropDown calls initView again and builds a fresh popup, ListView and adapter. The adapter
 * reads the outer datas field on every call, so the list set through setAdapterData survives that
 * rebuild.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;

public class MenuDropDownView {

    private LayoutInflater mInflater;
    private PopupWindow popWindow;
    private Context context;

    private View layout;
    private ListView mListView;
    private ListViewAdapter mAdapter;

    /**
     * Starts empty, so the list shows no rows until setAdapterData is called.
     */
    private List<ItemData> datas = new ArrayList<>();

    private AdapterView.OnItemClickListener onItemClickListener;

    public MenuDropDownView(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflated without a parent because the popup, not a view group, hosts it.
        layout = mInflater.inflate(R.layout.wgt_widget_menu_dropdown_layout, null);
        mListView = (ListView) layout.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onListClickListener);
        mAdapter = new ListViewAdapter(context);
        mListView.setAdapter(mAdapter);
        // The width is a fixed 200 pixels; the height wraps the list.
        popWindow = new PopupWindow(layout, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_title_bar));
        popWindow.setFocusable(true);
        // Together with the background set above, outside-touchable lets a touch outside the popup
        // close it, and focusable lets the popup take key events such as back.
        popWindow.setOutsideTouchable(true);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void showAsDropDown(View parent) {
        // Needed after dismiss, which sets popWindow to null.
        if (popWindow == null)
            initView();
        popWindow.showAsDropDown(parent, 0, 0);
    }

    public boolean isShowing() {
        return popWindow == null ? false : popWindow.isShowing();
    }

    public void dismiss() {
        // The popup reference is dropped. showAsDropDown builds a new popup when needed.
        if (popWindow == null)
            return;
        popWindow.dismiss();
        popWindow = null;
    }

    public void setAdapterData(List<ItemData> dropDownDatas) {
        // The caller's list is kept by reference, not copied, and must not be null because
        // getCount calls size on it.
        datas = dropDownDatas;
        mAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The caller's listener runs first, while the popup is still showing; position indexes
            // datas.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(parent, view, position, id);
            if (isShowing())
                dismiss();
        }
    };

    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        public ListViewAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its ID.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when no old one is offered, and its
            // TextView is cached in the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_widget_menu_dropdown_layout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(datas.get(position).itemName);
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }

    }

    public static class ItemData {
        /**
         * itemID is not read by this class; only itemName is shown.
         */
        public int itemID;
        public String itemName;
    }

}
