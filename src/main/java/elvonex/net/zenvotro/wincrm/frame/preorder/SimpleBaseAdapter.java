/*
 * A BaseAdapter over a replaceable List that leaves getView to subclasses. A null list counts as
 * zero items, and setItems calls notifyDataSetChanged so attached views redraw.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据的Adapter，子类只需实现getView
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    private List<T> mItems;

    /**
     * 替换数据并刷新
     */
    public void setItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the list order changes.
        return position;
    }
}
