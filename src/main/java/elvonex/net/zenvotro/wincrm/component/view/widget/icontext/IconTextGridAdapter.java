/*
 * A grid adapter over AppInfo entries that shows each app's icon and name. getView reuses the
 * recycled view when one is given, otherwise inflates the cell layout, and fills it by view
 * lookups on every call. Item ids are the list positions.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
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

public class IconTextGridAdapter extends BaseAdapter {
	private Context mContext;

	private List<AppInfo> mItems = new ArrayList<AppInfo>();
	private final LayoutInflater mFactory;

	public IconTextGridAdapter(Context context) {
		mContext = context;
		mFactory = LayoutInflater.from(mContext);
	}

	/**
	 * Neither this nor setListItems notifies the grid; callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void addItem(AppInfo it) {
		mItems.add(it);
	}

	public void setListItems(List<AppInfo> lit) {
		// The caller's list is kept by reference, so later addItem calls append to it.
		mItems = lit;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo item = mItems.get(position);
		View btv;
		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds the returned view itself.
			btv = mFactory.inflate(R.layout.item_widget_icontext_gride_layout, parent, false);
		} else { 
			btv = convertView;
		}

		ImageView img = (ImageView) btv.findViewById(R.id.fb_item_icon);
		img.setImageDrawable(item.getAppIcon());
		TextView nameText = (TextView) btv.findViewById(R.id.fb_itme_txt);
		nameText.setText(item.getAppName());

		return btv;
	}
}
