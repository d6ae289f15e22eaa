/*
 * Shows the stored action messages of one type as a list, newest first. Each time the screen is
 * created or returns to the front, it reads them again from the local database and hands them to
 * the adapter after removing repeats. Tapping a row opens its page in the in-app browser, but only
 * for page type "0" with an http address.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.ActivityUtils;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.preorder.SimpleBaseAdapter;

public class FC1110PushMessageListActivity extends ResourceDownloaderBaseActivity{
	private ListView listView;
	private MsgAdapter adapter;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ActionItemModel item = (ActionItemModel) parent.getAdapter().getItem(position);
			openItem(item);
		}
	};
	

	private void openItem(ActionItemModel item) {
		LOG.d("click message: ", item.mPageType, item.mPage);
		// Any other page type, or a page that is not an http address, is only logged and does
		// nothing.
		if ("0".equals(item.mPageType)) {
			String pageUrl = item.mPage;
			if (Utils.isHttp(pageUrl)) {
				ActivityUtils.startWebActivity(this, pageUrl, getString(R.string.lookup_msg));
			}
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_pm_main_layout);
		
		listView = (ListView) findViewById(R.id.pmListView);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.emptyView));
		
		listView.setOnItemClickListener(itemClickListener);
		
		queryData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		queryData();
	}
	
	/**
	 * Runs from onCreate and again from every onResume, so the list is refreshed each time the
	 * screen returns to the front.
	 */
	private void queryData() {
		BaseDBOperator dbOpr = BaseDBOperator.getInstance(this);
		
		String selection = "type IN(?,?,?,?,?,?)";
		String[] selectionArgs = {"503"};
		String orderby = "timestamp desc";
		// The rows arrive sorted by timestamp, newest first, with no limit.
		List<ActionItemModel> listActions = dbOpr.getActionItemModels(selection, selectionArgs, null, null, orderby, 0);
		
		//将重复的消息去掉
		List<ActionItemModel> items = new ArrayList<ActionItemModel>(listActions.size());
		Set<String> ids = new HashSet<String>(listActions.size());
		// Because the rows are newest first, the first row seen for each action id is the one
		// kept. For example, ids A, B, A become A, B, and the older A is dropped.
		for (ActionItemModel item : listActions) {
			if (!ids.contains(item.mActionId)) {
				items.add(item);
				ids.add(item.mActionId);
			}
		}
		adapter.setItems(items);
		
		LOG.d("messages....");
		// This logs the full list before duplicates were removed, not the rows being shown.
		for (ActionItemModel item : listActions) {
			LOG.d(item.mPageType ,item.mPage);
		}
	}
	
	
	
	@Override
	public void updateCurrentView() {
	}

	
	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}
	
	/**
	 * Reuses a row view when the list passes one in and inflates a new one only when it does not.
	 * Concatenating with "" turns a null message into the text "null".
	 */
	private class MsgAdapter extends SimpleBaseAdapter<ActionItemModel> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_pm_list_layout, null);
			}
			
			ActionItemModel msg = getItem(position);
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			tv.setText(msg.mMsg + "");
			
			return convertView;
		}
		
	}
}
