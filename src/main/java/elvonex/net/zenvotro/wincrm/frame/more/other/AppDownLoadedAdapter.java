/*
 * Binds AppInfo items to rows showing an icon, a name, and an action icon with a label. The sysApp
 * flag picks the uninstall action over install.
 */
package elvonex.net.zenvotro.wincrm.frame.more.other;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.mobileinfo.AppInfo;

import elvonex.net.zenvotro.wincrm.R;

public class AppDownLoadedAdapter extends BaseAdapter {

	private List<AppInfo> mItems = new ArrayList<AppInfo>();
	private Context mContext;

	private final LayoutInflater mFactory;

	
	public AppDownLoadedAdapter(Context con) {
		mContext = con;
		mFactory = LayoutInflater.from(mContext);
	}

	public void addItem(AppInfo it) {
		mItems.add(it);
	}

	public void setListItems(List<AppInfo> lit) {
		// Keeps the caller's list object, so later changes to it show after notifyDataSetChanged,
		// and a following SparseArray overload call clears that same list.
		mItems = lit;
	}

	public void setListItems(SparseArray<AppInfo> lit) {

		// valueAt walks the values in ascending key order, so positions follow the keys, not
		// insertion order.
		mItems.clear();
		int m = lit.size();
		for (int i = 0; i < m; i++) {
			mItems.add(lit.valueAt(i));
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo item = mItems.get(position);
		View btv;
		// Recycled rows are reused as they are, so every view in the row is reset below to avoid
		// showing a previous item's data.
		if (convertView == null) {
			btv = mFactory.inflate(R.layout.item_cmmn_app_download_layout,
					parent, false);
		} else {
			btv = convertView;
		}

		ImageView img = (ImageView) btv.findViewById(R.id.fb_item_icon);
		img.setImageDrawable(item.getAppIcon());
		TextView nameText = (TextView) btv.findViewById(R.id.fb_itme_txt);
		nameText.setText(item.getAppName());
		
		ImageView acionImg = (ImageView)btv.findViewById(R.id.action_icon);
		TextView actionText = (TextView)btv.findViewById(R.id.action_txt);
		if(item.isSysApp()){
			acionImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_uninstall));
			actionText.setText(mContext.getResources().getString(R.string.app_uninstall_label));
		}else {
			acionImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_installing));
			actionText.setText(mContext.getResources().getString(R.string.app_install_label));
		}
		
		return btv;
	}

}
