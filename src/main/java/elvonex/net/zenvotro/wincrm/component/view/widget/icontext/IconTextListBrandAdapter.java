/*
 * Feeds IconTextBrand entries to an Android list view and picks one of two row layouts per entry,
 * by whether the entry reports itself as downloaded. Data comes in through addItem or either
 * setListItems overload. getView then inflates a row or reuses a recycled one, and hands the entry
 * to that row view's bindView. getItemViewType applies the same downloaded test, so the framework
 * recycles each row only into a slot of the matching kind.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;

public class IconTextListBrandAdapter extends BaseAdapter {
	/**
	 * NORMAL
	 */
	public static final int ITEM_TYPE_NORMAL = 0;
	/**
	 * UNDOWNLOAD
	 */
	public static final int ITEM_TYPE_UNDOWNLOAD = 1;
	/**
	 * ITEM_TYPE_COUNT
	 */
	public static final int ITEM_TYPE_COUNT = 2;
	private Context mContext;
	/**
	 * This is the backing list. After setListItems(List) it is the caller's own list, so a later
	 * addItem or the SparseArray overload changes that list too.
	 */
	private List<IconTextBrand> mItems = new ArrayList<IconTextBrand>();
	private final LayoutInflater mFactory;
	
	public IconTextListBrandAdapter(Context context) {
		mContext = context;
		mFactory = LayoutInflater.from(mContext);
	}
	
	/**
	 * add IconText to mItems
	 * @param item
	 */
	public void addItem(IconTextBrand item) {
		// Does not call notifyDataSetChanged, so a list already on screen shows the new row only
		// after some later notify.
		mItems.add(item);
	}

	/**
	 * set the list data
	 * 
	 * @param items
	 */
	public void setListItems(List<IconTextBrand> items) {
		// The list is kept by reference, not copied, and a null argument would make getCount
		// throw.
		mItems = items;
		notifyDataSetChanged();
	}

	/**
	 * set the list data
	 * 
	 * @param items
	 */
	public void setListItems(SparseArray<IconTextBrand> items) {

		mItems.clear();
		
		IconTextBrand item;

		// SparseArray.valueAt walks entries in ascending key order, so the rows follow the keys:
		// keys 7, 2, 5 give rows for 2, 5, 7.
		for (int i = 0, z = items.size(); i < z; i++) {
			item = items.valueAt(i);
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		// This must agree with the choice in getView: 0 for downloaded entries and 1 otherwise,
		// both below ITEM_TYPE_COUNT.
		return mItems.get(position).isDownloaded() ? ITEM_TYPE_NORMAL : ITEM_TYPE_UNDOWNLOAD;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}
	
	public boolean isSelectable(int position) {
		return mItems.get(position).isSelectable();
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same entry gets a different id once rows are inserted before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		
		final IconTextBrand itemData = mItems.get(position);
		final int itemViewType = itemData.isDownloaded() ? ITEM_TYPE_NORMAL : ITEM_TYPE_UNDOWNLOAD;
		
		switch (itemViewType) {
		case ITEM_TYPE_NORMAL:
			
			// A recycled view of another class is dropped and a fresh row is inflated, since the
			// cast below needs the layout's root to be an FC4210ItemView.
			if (convertView == null || !(convertView instanceof FC4210ItemView)) {
				itemView = mFactory.inflate(R.layout.item_widget_icontext_brand_normal_layout, parent, false);
			} else {
				itemView = convertView;
			}
			
			((FC4210ItemView) itemView).bindView(itemData);
			
			break;

		case ITEM_TYPE_UNDOWNLOAD:
			
			// Same reuse test for the other layout, whose root must be an FC4210ItemDownloadView
			// for the cast below.
			if (convertView == null || !(convertView instanceof FC4210ItemDownloadView)) {
				itemView = mFactory.inflate(R.layout.item_widget_icontext_brand_layout, parent, false);
			} else {
				itemView = convertView;
			}
			
			((FC4210ItemDownloadView) itemView).bindView(itemData);
			
			break;
			
		// itemViewType is only ever one of the two values above, so this branch would return
		// convertView unchanged.
		default:
			break;
		}
		
		return itemView;
	}
	

}
