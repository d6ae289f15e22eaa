/*
 * Lists today's calendar alerts for the user's first child. After the base class reports its
 * download finished, the child's name is taken and the alerts are loaded in the background. Each
 * alert's description is worked out there, and the results replace the list on the main thread.
 * When a row is drawn, the child's name and the alert's title are put into the description text.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_1130LocalMsgsListActivity extends ResourceDownloaderBaseActivity {
	private ListView mListView;
	private List<CalendarAlert> mMsgs;
	private MessageAdapter mAdapter;
	private CalendarLogic mCalendarLogic;
	private String mChildName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_pm_fc1130_layout);
		
		mMsgs = new ArrayList<CalendarAlert>();
		
		mListView = (ListView) findViewById(R.id.acvt_fc1130_msgs_listview);
		
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		
		mCalendarLogic = CalendarLogic.getInstance();
	}
	
	@Override
	public void updateCurrentView() {
	}
	
	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
		
		// Only the first child in the list is used. When there is no child, mChildName stays null
		// and queryDatas loads nothing.
		UserInfoWithChilds uwc = mUserMgr.getUserChild();
		if (uwc != null) {
			List<UserInfoWithChilds.Child> childs = uwc.getChilds();
			if (childs != null && !childs.isEmpty()) {
				mChildName = childs.get(0).getName();
			}
		}
		
		queryDatas();
	}
	
	private void queryDatas() {
		if (mChildName != null) {
			new AsyncTask<Void, Void, List<CalendarAlert>>() {
	
				@Override
				protected List<CalendarAlert> doInBackground(Void... params) {
					// The alerts are loaded into a new list off the main thread; mMsgs itself is
					// only changed on the main thread.
					List<CalendarAlert> alerts = new ArrayList<CalendarAlert>();
					// Today's date is passed as a "yyyy-MM-dd" string, so only alerts for the
					// current day are fetched.
					alerts.addAll(mCalendarLogic.getCalendarAlerts(DateUtils.getCurrDate("yyyy-MM-dd")));
					for (CalendarAlert alert : alerts) {
						// false is passed for every alert, and the resulting description template
						// is stored on the alert for getView to fill in.
						alert.setAlertDes(mCalendarLogic.getCalendarAlertDes(alert, false));
					}
					return alerts;
				}
	
				@Override
				protected void onPostExecute(List<CalendarAlert> result) {
					// The new result replaces the previous list rather than adding to it, so
					// calling queryDatas again does not produce duplicate rows.
					mMsgs.clear();
					mMsgs.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
				
			}.execute();
		}
	}
	
	class ViewHolder {
		public TextView mMsgTv;
		public TextView mTimeTv;
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMsgs == null ? 0 : mMsgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mMsgs.get(position);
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

			CalendarAlert msg = mMsgs.get(position);
			// The stored description is a template. Every "${name}" is replaced with the first
			// child's name and every "${title}" with the alert's own title.
			String des = msg.getAlertDes();
			des = des.replace("${name}", mChildName);
			des = des.replace("${title}", msg.getTitle());
			holder.mMsgTv.setText(des);
			holder.mTimeTv.setText(msg.getAlertDate());
			return convertView;
		}
	}
}
