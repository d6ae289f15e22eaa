/*
 * Pages through the server's push messages for the signed-in mobile number and keeps page 1 cached
 * in a local database for offline use. Loading starts only after the base class reports its
 * download finished, which sets the user name and restores the saved totals. Scrolling to the end
 * of the list asks for the next page. Only one request runs at a time, because mProtocol stays set
 * until its callback clears it. A page 1 response replaces the list, the saved totals and the
 * cache. A later page adds to the list. A failed page 1 falls back to the cache.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol370;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item370PushMsg;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result370PushMsg;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgDBOperation;

public class FC_1120PushMsgListActivity extends ResourceDownloaderBaseActivity implements AbsListView.OnScrollListener{
	private static final String KEY_TOTAL_COUNT = "pushmsg_371_total_count";
	private static final String KEY_TOTAL_PAGE = "pushmsg_371_total_page";
	
	private ListView mListView;
	private List<Item370PushMsg> mDatas;
	private MessageAdapter mAdapter;
	
	private WinProtocol370 mProtocol;
	private PushMsgDBOperation mMsgDB;
	private String mUsrName;
	
	private int mCurPage = 0;
	private int mTotalCount = 0;
	private int mTotalPage = 0;
	/**
	 * Holds the index just past the last visible row, which onScroll updates.
	 */
	private int mLastItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_pm_fc1130_layout);
		
		mListView = (ListView) findViewById(R.id.acvt_fc1130_msgs_listview);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		
		mMsgDB = PushMsgDBOperation.getInstance();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped, the last row is on screen and fewer
		// rows are shown than the server reported. For example, with 20 rows shown, rows 12 to 19
		// visible and a total of 45, mLastItem is 20, so page mCurPage+1 is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
			mLastItem == mAdapter.getCount() &&
			mLastItem < mTotalCount ) {
			queryDatas(mCurPage+1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem +visibleItemCount;
	}
	
	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
		
		UserInfo usr = mUserMgr.getUserInfo();
		if (usr != null) {
			mUsrName = usr.getMobileNum();
		}
		
		if (mUsrName != null) {
			mDatas = new ArrayList<Item370PushMsg> ();
			// Restoring the saved totals before the first request lets the page check in
			// queryDatas run before any response has arrived.
			mTotalCount = SharedPreferenceUtils.getIntValue(this, KEY_TOTAL_COUNT);
			mTotalPage = SharedPreferenceUtils.getIntValue(this, KEY_TOTAL_PAGE);
			queryDatas(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (Project.isPgdolf()) {
			// Until onResourceDownloadSuccess sets mUsrName, this call is blocked by the guard in
			// queryDatas.
			queryDatas(1);
		}
	}
	
	private void queryFromLocal() {
		// The cache holds only page 1, so the current page is set to 1 and the next scroll asks
		// the server for page 2.
		mCurPage = 1;
		mDatas.clear();
		mDatas.addAll(mMsgDB.getPushMsgs());
		mAdapter.notifyDataSetChanged();
	}
	
	private void queryDatas(final int curpage) {
		// The request is skipped when there is no user, when a request is already running, or when
		// the total page count is known and curpage is past it. For example, with 3 pages, a
		// request for page 4 is dropped, but any page is allowed while the total is still 0.
		if (mUsrName != null && 
			mProtocol == null && 
			(mTotalPage <= 0 || mTotalPage >= curpage)) {
			
			if (NetworkUtils.isNetworkConnected(this)) {
				mProtocol = new WinProtocol370(this, mUsrName, null, curpage, mTotalCount);
				mProtocol.setCallback(new WinProtocolBase.onResultCallback() {
					@Override
					public void onProtocolResult(int resultType, Response data, String errMsg) {
						final Result370PushMsg result = mProtocol.getResult();
						if (result != null) {
							mCurPage = result.getCurPage();
							// The page number comes from the server's reply, not from the request.
							// Only page 1 resets the totals and replaces the cached messages.
							if (mCurPage == 1) {
								mTotalCount = result.getTotalCount();
								mTotalPage = result.getTotalPage();
								SharedPreferenceUtils.setIntValue(FC_1120PushMsgListActivity.this, KEY_TOTAL_COUNT, mTotalCount);
								SharedPreferenceUtils.setIntValue(FC_1120PushMsgListActivity.this, KEY_TOTAL_PAGE, mTotalPage);
								mMsgDB.clearMsgs();
								mMsgDB.savePushMsgs(result.getItems());
							}
							final boolean reload = mCurPage == 1;
							new ForeTask() {
								@Override
								public void onFore() {
									if (reload) {
										mDatas.clear();
									}
									mDatas.addAll(result.getItems());
									mAdapter.notifyDataSetChanged();
								}
							}.start();
						}
						else if (curpage == 1){
							new ForeTask() {
								@Override
								public void onFore() {
									queryFromLocal();
								}
							}.start();
						}
						
						// Clearing this lets the next queryDatas call through the guard, whether
						// or not the request succeeded.
						mProtocol = null;
					}
				});
				mProtocol.sendRequest(true);
			}
			else {
				// When offline, the cache is shown only for page 1 and only if nothing is listed
				// yet, so rows already shown are never replaced.
				if (curpage == 1 && mDatas.isEmpty()) {
					queryFromLocal();
				}
			}
			
			
		}
	}
	
	
	class ViewHolder {
		public TextView mMsgTv;
		public TextView mTimeTv;
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mDatas stays null until the user name is known, so the count is 0 until then.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_pm_fc1130_layout, null);
				holder = new ViewHolder();
				holder.mMsgTv = (TextView) convertView.findViewById(R.id.item_fc_1130_msg_content);
				holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_fc_1130_msg_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Item370PushMsg msg = mDatas.get(position);
			holder.mMsgTv.setText(msg.getMessage());
			holder.mTimeTv.setText(msg.getAlertTime());
			return convertView;
		}
	}
}
