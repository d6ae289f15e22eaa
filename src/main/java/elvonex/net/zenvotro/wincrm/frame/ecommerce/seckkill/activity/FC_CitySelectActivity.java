/*
 * Lets the user pick a city, showing only areas that have usable projects, in a two-level list
 * with every group expanded. onCreate registers for message 27000, reads Result651 from TicketData
 * and builds the adapter from it; when that message arrives, the listener reloads the data and
 * rebuilds the adapter. Tapping a usable project stores its poi as the global city code, sends two
 * refresh broadcasts, requests protocol 159 for that city's service phone and then finishes. If
 * the 159 reply fails, the same poi is sent with protocol 158 instead. onDestroy removes the
 * message listener.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol158;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol159;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.Result651;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.TicketData;

//城市选择页面
public class FC_CitySelectActivity extends WinStatBaseActivity{
	private static final String TAG  = FC_CitySelectActivity.class.getSimpleName();

	/**
	 * Set from the INTENT_SOURCE boolean extra in onCreate; it stays false when there is no intent
	 * or no extra.
	 */
	private boolean intent_source = false;

	private TitleBarView mTitleV;
	private Context mContext;
	private ProjectAdapter ex_adapter;
	private ExpandableListView ex_listView;
	/**
	 * poi of the last chosen project. Both the 159 request and the 158 fallback read it, so it
	 * must be set before they are sent.
	 */
	private String poicode;
	private BuildingProject project;
	/**
	 * Snapshot taken from TicketData and replaced on each 27000 message before the adapter
	 * rebuilds from it.
	 */
	private Result651 result651;

	public static final String INTENT_SOURCE = "source";
	/**
	 * Passed as both phone arguments of the 158 fallback request.
	 */
	private String mCommonPhoneNumber ="13800000000";
	private WinProtocol158 mWinProtocol158;
	private WinProtocol159 mWinProtocol159;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView; the flags then make the page full
		// screen.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acvt_seckill_cityselect_layout);
		mContext = FC_CitySelectActivity.this;
		// 27000: 数据刷新完成消息
		MsgCenter.addListener(msgListener, 27000);

		// Must be loaded before initView, because the adapter constructor builds its lists from
		// this field.
		result651 =TicketData.getResult651(null);

		initView();

		// statictics
		setPageInfo("FC_CITY_SELECT", null, null, mTitleV.getCenterTitle());

		Intent intent = getIntent();
		if(intent!=null){
			intent_source = intent.getBooleanExtra(INTENT_SOURCE, false);
		}
	}

	private void initView(){
		initTitle();

		ex_listView = (ExpandableListView) findViewById(R.id.project_exlistview);
		ex_listView.setGroupIndicator(null);

		ex_adapter = new ProjectAdapter();
		ex_listView.setAdapter(ex_adapter);
		ex_listView.setOnChildClickListener(onChildClickListener);
		// Expands each group once at start, so all usable projects show without tapping an area.
		for(int i=0;i<ex_adapter.getGroupCount();i++) {

			ex_listView.expandGroup(i);
		}
	}

	private void initTitle(){
		mTitleV = (TitleBarView) findViewById(R.id.title_bar);
		mTitleV.setBackBtnResource("返回", null, null);
		mTitleV.setBackListener(new BackClickListener());
		mTitleV.setRightBtnVisiable(View.INVISIBLE);
		mTitleV.setTitle("选择城市");
	}

	/**
	 * 接收返回按钮事件，关闭页面
	 */
	private class BackClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			back();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with addListener in onCreate, so a destroyed page gets no more 27000 messages.
		MsgCenter.remove(msgListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page through back(); other keys reach default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(){
		finish();
	}


	/**
	 * Only message 27000 is handled. The null check covers a message that arrives before initView
	 * has created the adapter.
	 */
	private final MsgListener msgListener =new MsgListener(){
		@Override
		public void onMsg(Object sender, int msg, Object... args) {
			switch (msg) {
				case 27000:
					result651 = TicketData.getResult651(null);
					if(ex_adapter!=null) {
						// refresData rebuilds both lists from the new result651, and
						// notifyDataSetChanged makes the list redraw from them.
						ex_adapter.refresData();
						ex_adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	private final ExpandableListView.OnChildClickListener onChildClickListener  =new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
			WinStatUtils.AddClickEvent(FC_CitySelectActivity.this, "FC_CITY_CHOOSE",
					getString(R.string.FC_CITY_CHOOSE));
			// The positions index the adapter's filtered lists, not result651.areas, so getChild
			// returns the project that is actually shown.
			BuildingProject selectProject = (BuildingProject) ex_adapter.getChild(groupPosition, childPosition);
			BuildingArea group = (BuildingArea) ex_adapter.getGroup(groupPosition);
			if(selectProject.effictive.equals(BuildingProject.OK)){//可用
				project = selectProject;
				poicode =project.poi;
                //将poicode记录到全局变量中
                WinCRMApp.setCityCode(poicode);

                // Both broadcasts are sent after the city code is stored, so any receiver that
                // reads it gets the new value.
                Intent intentReq652 =new Intent("elvonex.net.zenvotro.wincrm.ACTION_SPECIAL_TICKET_REFRESH");
                sendBroadcast(intentReq652);
                Intent intentNotify652 =new Intent("elvonex.net.zenvotro.wincrm.ACTION_NOTIFY_REFRESH");
                sendBroadcast(intentNotify652);

				// 请求159协议,获取所选城市的客服电话
				String imei = new HardwareInfo(mContext).getIMEI();
				mWinProtocol159 = new WinProtocol159(mContext, imei,FC_CitySelectActivity.this.poicode);
				mWinProtocol159.setCallback(callback_159);
				mWinProtocol159.sendRequest(true);

				// The page closes right after the request is sent; it does not wait for the 159
				// reply.
				finish();
			}else{
				Toast.makeText(FC_CitySelectActivity.this, "该城市暂无可抢楼盘，请选择其他城市", Toast.LENGTH_SHORT).show();
			}
			// Returning false leaves the click unconsumed by this listener.
			return false;
		}
	};


	/**
	 * Keeps a filtered copy of result651. parentlist holds the areas with at least one OK project,
	 * and childlist holds, at the same index, only that area's OK projects.
	 */
	class ProjectAdapter extends BaseExpandableListAdapter{
		private List<BuildingArea> parentlist;
		private List<List<BuildingProject>> childlist;

		public ProjectAdapter(){
			refresData();
		}

		public void refresData(){
			// Fresh lists are built on each call, so a null result or null areas leaves the
			// adapter empty rather than stale. For example, area A with projects (OK, NOOK) and
			// area B with (NOOK) give parentlist [A] and childlist [[A's OK project]].
			parentlist = new ArrayList<BuildingArea>();
			childlist = new ArrayList<List<BuildingProject>>();

			if(result651==null || result651.areas==null)
				return;
			for(int i=0 ; i<result651.areas.size(); i++){
				if(!result651.areas.get(i).ishasEffectiveProject()){
					continue;
				}
				parentlist.add(result651.areas.get(i));
				List<BuildingProject> projects = result651.areas.get(i).projects;
				List<BuildingProject> childs = new ArrayList<BuildingProject>();
				for(int j=0;j<projects.size();j++){
					if(projects.get(j).effictive.equals(BuildingProject.OK)){
						childs.add(projects.get(j));
					}
				}
				childlist.add(childs);
			}
		}

		@Override
		public int getGroupCount() {
			return parentlist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childlist.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentlist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childlist.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view to reuse.
			if( convertView == null ) {
				convertView = getLayoutInflater().inflate(R.layout.acvt_seckill_cityselect_item_group_layout, null);
			}
			TextView tv= (TextView) convertView.findViewById(R.id.tv_item);
			tv.setText(parentlist.get(groupPosition).areaName);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			if( convertView == null ) {
				convertView = getLayoutInflater().inflate(R.layout.acvt_seckill_cityselect_item_layout, null);
			}

			TextView tv= (TextView) convertView.findViewById(R.id.tv_item);
			BuildingProject project =childlist.get(groupPosition).get(childPosition);
			tv.setText(project.name);
			// Colors the row by its effictive flag: OK is black and any other value is gray.
			if(project.effictive.equals(BuildingProject.OK)){
				tv.setTextColor(Color.BLACK);
			}else{
				tv.setTextColor(Color.GRAY);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}


	/**
	 * 159协议回调:成功时保存客服电话,失败时改为请求158协议
	 */
	WinProtocolBase.onResultCallback callback_159 =new WinProtocolBase.onResultCallback() {
		@Override
		public void onProtocolResult(int type, Response response, String msg) {
			// Any nonzero mError counts as failure. It triggers the 158 request, which sends the
			// current poicode and puts mCommonPhoneNumber in both phone arguments.
			if(response.mError!= 0){

				//获取当前城市客服电话失败后,请求协议158
				mWinProtocol158 = new WinProtocol158(mContext,mCommonPhoneNumber,mCommonPhoneNumber,FC_CitySelectActivity.this.poicode);
				mWinProtocol158.setCallback(callback_158);
				mWinProtocol158.sendRequest(true);

			}else{

				Log.i(TAG,"159 success");
				try{
					// The telephone key is optional. When it is present, the number is saved to
					// shared preferences; when it is absent, nothing is written. A parse failure
					// only prints the stack trace.
					String jsonString =response.mContent;
					JSONObject object = new JSONObject(jsonString);
					if(object.has("telephone")){
						String phoneNumber = object.getString("telephone");
						SharedPreferenceUtils.setStringValue(mContext, "sun100CustomerServicePhoneNum", phoneNumber);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Handles the 158 fallback reply: success and the three known 158 error codes are only logged,
	 * and any other code is ignored.
	 */
	WinProtocolBase.onResultCallback callback_158 =new WinProtocolBase.onResultCallback() {
		@Override
		public void onProtocolResult(int type, Response response, String msg) {
			if (response.mError == 0) {

				Log.i(TAG,"158 success");

			} else if (response.mError == ErrorInfoConstants.ERROR_CODE_158900) {

				Log.i(TAG,ErrorInfoConstants.getErrorDesc(response.mError,mContext));

			} else if (response.mError == ErrorInfoConstants.ERROR_CODE_158901) {

				Log.i(TAG,ErrorInfoConstants.getErrorDesc(response.mError,mContext));

			} else if (response.mError ==ErrorInfoConstants.ERROR_CODE_158902){
				Log.i(TAG,ErrorInfoConstants.getErrorDesc(response.mError,mContext));
			}
		}
	};

}
