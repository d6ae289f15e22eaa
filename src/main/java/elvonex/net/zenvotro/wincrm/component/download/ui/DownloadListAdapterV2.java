/*
 * Backs a list view with the request list given to setLists. getView reuses a recycled row when
 * one is passed, otherwise inflates item_cmmn_download_layout, then has the row bind itself to the
 * request at that position.
 */
package elvonex.net.zenvotro.wincrm.component.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadRequest;

import elvonex.net.zenvotro.wincrm.R;

/**
 * Rows of the download centre: one DownloadListItem per request, rebound when a row is reused.
 */
public class DownloadListAdapterV2 extends BaseAdapter {

	private Context mContext;

	/**
	 * setLists swaps this reference and does not call notifyDataSetChanged.
	 */
	private List<DownloadRequest> mLists = new ArrayList<DownloadRequest>();

	public DownloadListAdapterV2(Context context) {
		mContext = context;
	}

	public void setLists(List<DownloadRequest> lists) {
		mLists = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mLists == null ? 0 : mLists.size();
	}

	@Override
	public DownloadRequest getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because every row this adapter hands out comes from the same layout,
		// whose root is a DownloadListItem.
		DownloadListItem item = (DownloadListItem) convertView;
		if (item == null) {
			item = (DownloadListItem) LayoutInflater.from(mContext).inflate(R.layout.item_cmmn_download_layout, parent, false);
		}
		item.bind(mContext, getItem(position));
		return item;
	}
}
