/*
 * Shows the download center list and lets the user start, pause, resume, stop, open or delete
 * downloads, and refresh the list from the server. Download events and parser results arrive
 * through listener callbacks that only post messages to mHandler, whose Callback rebuilds the
 * adapter list and closes the refresh dialog. A refresh either starts DownloadBoxService or runs a
 * chain of parser requests: navi, then strategy 302, then one 398 download request per category,
 * whose results are broadcast to the download service. onCreate registers both listeners and
 * onDestroy removes them.
 */
package elvonex.net.zenvotro.wincrm.component.download.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.download.DownloadBoxService;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.parser.model.G302StrategyModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.MenuDropDownView;

public class DownloadActivityV2 extends ListActivity {

	private final static String TAG = DownloadActivityV2.class.getSimpleName();
	private final static int DROPDOWN_REFRESH = 0;
	private final static int DROPDOWN_STOPALL = 1;
	private final static int DROPDOWN_STARTALL = 2;
	private final static int MESSAGE_UPDATE_DOWNLOAD_LIST = 1;
	private final static int MESSAGE_DISMISS_REFRESH_DIALOG = 2;

	private DownloadManager mDownloadManager;
	private DownloadListAdapterV2 mAdapter;
	private MenuDropDownView mDropDownView;
	private Button mBackButton;
	private Button mMoreButton;
	private Button mRefreshButton;
	private TextView mTitle;
	private ProgressDialog mRefreshDialog;
	/**
	 * When the "url" intent extra is present, the list shows only the request for that URL.
	 */
	private String mExtraUrl = null;
	/**
	 * Lets only the first onResume load the list; after that, the list is rebuilt when download
	 * events arrive.
	 */
	private boolean mFirstEnter = true;
	/**
	 * Set from the "outside" intent extra and checked in onDestroy.
	 */
	private boolean mFromAlert = false;

	private NaviHelper mNaviHelper;
	private ParserManager mParserManager;
	/**
	 * Request code under which MyParserListener is registered and every getInfo call is made, so
	 * this screen's results come back to it.
	 */
	private int mReqCode;

	/**
	 * Created in onCreate, so its Callback runs on the main thread, where the list and dialog can
	 * be touched.
	 */
	private Handler mHandler;
	private EventListener mEventListener = new EventListener();

	private class EventListener implements DownloadEventListener {

		@Override
		public void onReceiveDownloadEvent(DownloadRequest request, int action, int result) {
			switch (action) {
			// Only actions 1 and 7 with result 0 close the dialog and rebuild the list; every
			// other event is ignored.
			case 1:
			case 7:
				if (result == 0) {
					mHandler.sendEmptyMessage(MESSAGE_DISMISS_REFRESH_DIALOG);
					mHandler.sendEmptyMessage(MESSAGE_UPDATE_DOWNLOAD_LIST);
				}
				break;
			}
		}
	}

	private class Callback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_DOWNLOAD_LIST:

				// Builds a fresh list each time. With mExtraUrl it holds just that request;
				// otherwise it holds every request whose completed bytes differ from its total
				// size, so 500 of 1000 bytes is listed and 1000 of 1000 is left out.
				List<DownloadRequest> lists = new ArrayList<DownloadRequest>();
				if (null != mExtraUrl) {
					lists.add(mDownloadManager.getDownloadRequestByUrl(mExtraUrl));
				} else {
					List<DownloadRequest> tmpLists = mDownloadManager.getAllDownloadRequest();

					for (DownloadRequest r : tmpLists) {
						if (r.getByteCompleted() != r.getSizeTotal()) {
							lists.add(r);
						}
					}
				}

				mAdapter.setLists(lists);
				mAdapter.notifyDataSetChanged();
				// Which button is shown depends on the new adapter count.
				adjustMoreButton();
				break;
			case MESSAGE_DISMISS_REFRESH_DIALOG:

				if (null != mRefreshDialog && mRefreshDialog.isShowing()) {
					mRefreshDialog.dismiss();
				}
				break;
			}

			return true;
		}
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_more:
				// A new drop-down is built on each tap, with items from initMenuDropDownData.
				mDropDownView = new MenuDropDownView(DownloadActivityV2.this);
				mDropDownView.setAdapterData(initMenuDropDownData());
				mDropDownView.setListItemClickListener(onDropItemClickListener);
				mDropDownView.showAsDropDown(v);
				break;
			case R.id.back:
				NaviEngine.doJumpBack(DownloadActivityV2.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
				break;
			case R.id.rightbtn:
				WinStatUtils.AddClickEvent(DownloadActivityV2.this, "DOWNLOAD_REFRESH");
				refreshDownloadList();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onDropItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuDropDownView.ItemData clickItem = (MenuDropDownView.ItemData) parent.getAdapter().getItem(position);
			switch (clickItem.itemID) {
			case DROPDOWN_REFRESH:
				WinStatUtils.AddClickEvent(DownloadActivityV2.this, "DOWNLOAD_REFRESH");
				refreshDownloadList();
				break;
			case DROPDOWN_STOPALL:
				mDownloadManager.stopAllNoImmTasks();
				break;
			case DROPDOWN_STARTALL:
				mDownloadManager.startAllDownloadTasks(true);
				break;
			}

		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "item: " + position + " has been clicked");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_cmmn_download_layout);

		mParserManager = ParserManager.getInstance(this);
		mReqCode = ParserManager.getReqCode();
		mParserManager.addListener(mReqCode, new MyParserListener());

		mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());
		mDownloadManager.addDownloadEventListener(mEventListener);
		mHandler = new Handler(new Callback());

		Intent intent = getIntent();
		if (null != intent) {
			mExtraUrl = intent.getStringExtra("url");
			Bundle extras = intent.getExtras();
			if (null != extras) {
				mExtraUrl = extras.getString("url");
			}

			mFromAlert = intent.getBooleanExtra("outside", false);
		}

		mAdapter = new DownloadListAdapterV2(this);
		setListAdapter(mAdapter);

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		mBackButton = (Button) findViewById(R.id.back);
		mBackButton.setOnClickListener(mButtonClickListener);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.download_center);

		mMoreButton = (Button) findViewById(R.id.download_more);
		mMoreButton.setOnClickListener(mButtonClickListener);

		mRefreshButton = (Button) findViewById(R.id.rightbtn);
		mRefreshButton.setOnClickListener(mButtonClickListener);

		mNaviHelper = NaviHelper.getInstance(this);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the list gets the item menu, and the pressed row's position picks the request whose
		// state decides which items are visible.
		if (v.getId() == android.R.id.list) {
			getMenuInflater().inflate(R.menu.download_item_menu, menu);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			adjustContextMenu(menu, info.position);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// The position indexes the adapter list set by the last update message.
		DownloadRequest request = mAdapter.getItem(position);

		switch (item.getItemId()) {
		case R.id.item_start:
			mDownloadManager.forceStartTask(request);
			break;
		case R.id.item_pause:
			mDownloadManager.pauseTask(request);
			break;
		case R.id.item_resume:
			mDownloadManager.forceResumeTask(request);
			break;
		case R.id.item_stop:
			mDownloadManager.stopTask(request);
			break;
		case R.id.item_open:
			FileHelper.openFile(this, new File(request.getStoredFilePath()));
			break;
		case R.id.item_delete:
			mDownloadManager.destroyTask(request);
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (true == mFirstEnter) {
			mHandler.sendEmptyMessage(MESSAGE_UPDATE_DOWNLOAD_LIST);
			mFirstEnter = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing both listeners stops callbacks into this finished activity.
		mParserManager.removeListener(mReqCode);
		mDownloadManager.removeDownloadEventListener(mEventListener);

		// Dismissing a still-open dialog keeps its window from outliving the activity.
		if (null != mRefreshDialog && mRefreshDialog.isShowing()) {
			mRefreshDialog.dismiss();
		}

		if (true == mFromAlert) {
			startMainActivity();
		}
	}

	private void startMainActivity() {
	}

	private void adjustMoreButton() {
		// With items in the list, the more button replaces the refresh button; an empty list shows
		// only the refresh button.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mMoreButton.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.GONE);
		} else {
			mMoreButton.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshButton.setText(R.string.download_refresh_label);
		}
	}

	private void adjustContextMenu(ContextMenu menu, int position) {
		DownloadRequest request = mAdapter.getItem(position);

		// download request states
		switch (request.getState()) {
		case 0:
		case 1:
			menu.findItem(R.id.item_start).setVisible(true);
			break;
		case 2:
		case 3:
			menu.findItem(R.id.item_pause).setVisible(true);
			menu.findItem(R.id.item_stop).setVisible(true);
			break;
		case 4:
			menu.findItem(R.id.item_resume).setVisible(true);
			menu.findItem(R.id.item_stop).setVisible(true);
			break;
		case 6:
			menu.findItem(R.id.item_start).setVisible(true);
			break;
		case 8:
			menu.findItem(R.id.item_open).setVisible(true);
			break;
		}

		// Delete is made visible for every state, including states not listed above.
		menu.findItem(R.id.item_delete).setVisible(true);
	}

	/**
	 * The item ids are the DROPDOWN constants that onDropItemClickListener switches on.
	 */
	private List<MenuDropDownView.ItemData> initMenuDropDownData() {
		List<MenuDropDownView.ItemData> mListData = new ArrayList<MenuDropDownView.ItemData>();

		MenuDropDownView.ItemData item1 = new MenuDropDownView.ItemData();
		item1.itemID = DROPDOWN_REFRESH;
		item1.itemName = getResources().getString(R.string.download_refresh_label);

		mListData.add(item1);

		MenuDropDownView.ItemData item2 = new MenuDropDownView.ItemData();
		item2.itemID = DROPDOWN_STOPALL;
		item2.itemName = getResources().getString(R.string.download_stopall_label);

		mListData.add(item2);

		MenuDropDownView.ItemData item3 = new MenuDropDownView.ItemData();
		item3.itemID = DROPDOWN_STARTALL;
		item3.itemName = getResources().getString(R.string.download_startall_label);

		mListData.add(item3);
		return mListData;
	}

	private void refreshDownloadList() {

		BoxManager bm = BoxManager.getInstance(getApplicationContext());

		// Box types 1 and 2 refresh through DownloadBoxService; any other type starts the navi
		// request chain handled by MyParserListener.
		switch (bm.getBoxType()) {
		case 1:
		case 2:
			Intent dbintent = new Intent(DownloadActivityV2.this, DownloadBoxService.class);
			startService(dbintent);
			break;
		default:
			mParserManager.getInfo(mReqCode, ParserConstants.GET_TYPE_NAVI, WinProperty.getInstance().getParameter("NAVI_ADDRESS"), null, false);
			break;
		}

		// The dialog is closed by MESSAGE_DISMISS_REFRESH_DIALOG, sent either from a download
		// event or at the end of the parser chain.
		mRefreshDialog = new ProgressDialog(this);
		mRefreshDialog.setCanceledOnTouchOutside(false);
		mRefreshDialog.setTitle(R.string.download_refresh_label);
		mRefreshDialog.setMessage(getString(R.string.download_refresh_msg));
		mRefreshDialog.show();
	}

	private class MyParserListener implements IParserListener {

		@Override
		public void onResult(int type, int reqCode, Response response, String message) {

			// A non-null message skips all handling except closing the dialog.
			if (null != response && null == message) {
				switch (type) {
				case ParserConstants.GET_TYPE_NAVI: {
					String navi = response.mContent;
					// The saved navi model supplies the query URL used for the strategy request
					// and every later request.
					mNaviHelper.saveNaviModel(navi);

					String info = ParserUtils.getStategyInfo(null);
					mParserManager.getInfo(mReqCode, ParserConstants.GET_TYPE_302_STRATEGY, mNaviHelper.getQueryUrl(), info, true);
					break;
				}
				case ParserConstants.GET_TYPE_302_STRATEGY: {
					// Stays true unless at least one download request is sent, so the dialog
					// closes here when there is nothing further to wait for.
					boolean shouldDismiss = true;
					if (response.mError == 0) {
						G302StrategyModel model = new G302StrategyModel();
						model.instance(response.mContent);

						if (model.mGetItems.size() > 0) {

							String params = null;
							List<ActionItemModel> items = model.mGetItems.get(ParserConstants.GET_TYPE_398_DOWNLOAD);

							if (null != items && items.size() > 0) {
								int n = items.size();
								for (int i = 0; i < n; i++) {
									ActionItemModel item = items.get(i);
									if (null != item) {
										params = null;
										try {
											// Each item's extras must be JSON with a category
											// string; a failure is logged and that item is
											// skipped.
											JSONObject js = new JSONObject(item.mStringExtras);
											params = js.getString("category");
										} catch (Exception e) {
											Log.e(TAG, "failed to get the category", e);
										}

										if (params != null) {
											// Categories are split on a literal '|'; for example,
											// "a|b" sends two 398 requests, each carrying the
											// stored download version.
											String[] categorys = params.split("\\|");
											if (null != categorys && categorys.length > 0) {
												shouldDismiss = false;
												String ver = String.valueOf(DownloadSharedHelper.getDownloadVersion(DownloadActivityV2.this));
												for (String cate : categorys) {
													String info = ParserUtils.getDownloadInfo(cate, ver, null, null);
													mParserManager.getInfo(mReqCode, ParserConstants.GET_TYPE_398_DOWNLOAD, mNaviHelper.getQueryUrl(), info, true);
												}
											}
										}
									}
								}
							}
						}
					}

					if (true == shouldDismiss) {
						mHandler.sendEmptyMessage(MESSAGE_DISMISS_REFRESH_DIALOG);
					}
					break;
				}
				case ParserConstants.GET_TYPE_398_DOWNLOAD: {
					if (response.mError == 0) {
						// A successful download response is passed to the download service by
						// broadcast, carrying the raw content.
						Intent intent = new Intent();
						intent.setAction(DownloadConstants.getDownloadServiceAction());
						intent.putExtra(DownloadConstants.EXTRA_DOWNLOAD_MODEL, response.mContent);
						DownloadActivityV2.this.sendBroadcast(intent);
					}

					// Any 398 response closes the dialog, even when several category requests were
					// sent.
					mHandler.sendEmptyMessage(MESSAGE_DISMISS_REFRESH_DIALOG);
					break;
				}
				}
			} else {
				mHandler.sendEmptyMessage(MESSAGE_DISMISS_REFRESH_DIALOG);
			}
		}

	}

}
