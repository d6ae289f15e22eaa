/*
 * Shows the member's point-exchange records as a paged list that grows as the user scrolls.
 * onResume asks WinProtocol160 for the current page when nothing is listed. The result callback
 * appends each item to mPointRecoders and its picture URL to mUrls. loadMessage then runs on the
 * foreground thread, starts image loading and refreshes the adapter, which shares that same list.
 * Image-loader callbacks refresh the list again so pictures appear, and mIsloading, set by each
 * request and cleared by onLoad, keeps onResume and the scroll listener from starting a second
 * request while one is pending.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.TaskUtil;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol160;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M160Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M160ResultItem;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_2324_PointExchangeQueryActivity extends ResourceDownloaderBaseActivity {

	private static final String TAG = FC_2324_PointExchangeQueryActivity.class.getSimpleName();

	private WinProtocol160 mWinProtocol160;
	private PointExchangeAdapter mAdapter;
	private Context mContext;
	private ListView mXListView;
	private LinearLayout mResourceLoading;
	private TextView mTextloadingTV;
	private ProgressBar mProgressPB;
	private ResourceImageLoader mProImageLoader;

	/**
	 * Every row the adapter shows; it is the same list object the adapter holds, so items appended
	 * here appear after notifyDataSetChanged.
	 */
	private List<M160ResultItem> mPointRecoders;

	/**
	 * Page to request next; each successful or cached response replaces it with the page number
	 * that response reports.
	 */
	private int mPage = 1;

	/**
	 * Total record count as last reported by a response; it starts at 20, and paging stops once
	 * the row count reaches it.
	 */
	private int mMax = 20;

	/**
	 * Picture URLs of every row in load order; the whole list is handed to the image loader on
	 * each load.
	 */
	private ArrayList<String> mUrls;

	/**
	 * Set to the adapter's row count each time the list settles on its last row. With totalcount
	 * 50: 20 and 40 rows are below 50, so pages 2 and 3 load. With 50 rows, "no more data" shows.
	 */
	private int mStartindex;

	private UserManager mUserMgr;

	private String mMobile;

	/**
	 * True from the moment a request is sent until onLoad runs.
	 */
	private boolean mIsloading = false;

	private TextView mError;

	/**
	 * Refreshes the list when the loader finishes its job, and per image only when the reported
	 * code is 183, so bitmaps that arrive after the rows were drawn get shown.
	 */
	private ResourceImageLoader.ImageLoaderCallback mProImageLoaderCallback = new ResourceImageLoader.ImageLoaderCallback() {
		@Override
		public void onLoadJobComplete(int resultcode) {
			onLoad(mPointRecoders);
		}

		@Override
		public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
			if(resultcode == 183) {
				onLoad(mPointRecoders);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNeedLoadResource = false;
		// requestFeature has to run before setContentView, or Android throws once content has been
		// added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_score_exchange_query_layout);
		mContext = this;
		mXListView = (ListView) findViewById(R.id.exchange_queryLV);
		mResourceLoading = (LinearLayout) findViewById(R.id.loadingLL);
		mTextloadingTV = (TextView) findViewById(R.id.txt_loadingTV);
		mProgressPB = (ProgressBar) findViewById(R.id.progressPB);
		mError = (TextView) findViewById(R.id.mmbr_errorTV);

		mPointRecoders = new ArrayList<M160ResultItem>();
		mUrls = new ArrayList<String>();
		mAdapter = new PointExchangeAdapter(this, mPointRecoders);
		mXListView.setAdapter(mAdapter);
    	setListener();
    	initByIntent();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so mMobile is already set when the first request may need
		// it for the cached fallback.
		mUserMgr = UserManager.getUserManager(mContext);
		mMobile = mUserMgr.getUserInfo().getMobileNum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTitleBar();
		// Runs only while nothing is listed and no request is pending, so returning to the
		// foreground does not append the current page again.
		if (mPointRecoders.isEmpty() && !mIsloading) {
			showProgressDialog();
			getFromServer(mPage);
		}
	}

	/**
	 * The fc code comes from the "bundledata" bundle, while the parent code is read straight from
	 * the intent extras; setPageInfo runs only when that bundle is present.
	 */
	private void initByIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundledata = intent.getBundleExtra("bundledata");
			if (bundledata != null) {
				mFcCode = bundledata.getString("fccode");
				mPFcCode = intent.getStringExtra("pfc");
				setPageInfo(
						mFcCode,
						null,
						mPFcCode,
						getString(R.string.member_score_exchange_query));
			}
		}
	}

    // 给ListView设定滑动监听器，判断是否滑动到了底部 
	private void setListener() {
		mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The next page is considered only when scrolling settles and the adapter's
					// last row is on screen.
					int last = view.getLastVisiblePosition();
					int count = mAdapter.getCount();
					if (last == count - 1) {
						mStartindex = count;
						if (mStartindex >= mMax) {
							// Enough rows are listed: the footer stays visible with its spinner
							// hidden, acting as an end-of-list note.
							mResourceLoading.setVisibility(View.VISIBLE);
							mProgressPB.setVisibility(View.GONE);
							mTextloadingTV.setText(getString(R.string.no_more_data));
							break;
						} else {
							if (mIsloading == false) {
								mResourceLoading.setVisibility(View.VISIBLE);
								// The page is advanced before the request; the response later
								// overwrites it with the page it reports.
								mPage = mPage + 1;
								getFromServer(mPage);
							}
						}
					} else {
							// Away from the last row the footer is hidden.
							mResourceLoading.setVisibility(View.GONE);
					}
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(getString(R.string.member_score_exchange_query));
    	View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(FC_2324_PointExchangeQueryActivity.this);
			}
		};
		titlebarview.setBackListener(listener);
	}

	private void getFromServer(int index) {
		mIsloading = true;
		// A new protocol object is made per request; the callback reads its result through this
		// field.
		mWinProtocol160 = new WinProtocol160(index);
		mWinProtocol160.setCallback(new WinProtocolBase.onResultCallback() {
	           @Override
	            public void onProtocolResult(int protocolId, Response response, String responseCode) {
			    // 0 means success. -1 falls back to the local cache for this page and mobile. Any
			    // other code is logged and the current list is kept.
			    if (response.mError == 0) {
			    	// Items are appended, not replaced, so each page lands below the rows already
			    	// shown; a null item list leaves mMax and mPage unchanged.
			    	ArrayList<M160ResultItem> items = mWinProtocol160.getResult().items;
			    	if (items != null) {
			    		mMax = mWinProtocol160.getResult().totalcount;
			    		mPage = Integer.parseInt(mWinProtocol160.getResult().curpage);
			    		for (M160ResultItem item : items) {
			    			mPointRecoders.add(item);
				        	mUrls.add(item.picurl);
			    		}
			    	}
			    	loadMessage();
				} else if(response.mError == -1) {
					// The cache is keyed by the page number as a string and the user's mobile
					// number.
					M160Result result = WinProtocol160.getLocalCache(mPage + "", mMobile);
					if(result.items != null) {
						mMax = result.totalcount;
			    		mPage = Integer.parseInt(result.curpage);
			    		for (M160ResultItem item : result.items) {
			    			mPointRecoders.add(item);
				        	mUrls.add(item.picurl);
			    		}
					}
					loadMessage();
				}
					else {
					Log.e(TAG, response.mError + "");
					// loadMessage still runs on other codes, so the progress dialog closes and
					// onLoad clears mIsloading.
					loadMessage();
				}
	        }
	    });
	    mWinProtocol160.sendRequest(true);
	}

	private void loadMessage() {
		// Posted through TaskUtil.fore because it touches views.
		TaskUtil.fore(new Runnable() {
			@Override
			public void run() {
				if(mProImageLoader == null) {
					mProImageLoader = new ResourceImageLoader(mContext);
					mProImageLoader.setImageLoaderCallback(mProImageLoaderCallback);
				}
				mProImageLoader.loadImageByUrl(mUrls, null, null);
				// Stacking from the top is forced for the first page or when fewer than 10 records
				// exist in total; otherwise the setting is left as it is.
				if(mMax < 10 || mPage == 1) {
					mXListView.setStackFromBottom(false);
				} 
				onLoad(mPointRecoders);
	        	hideProgressDialog();
	        	
	        	// An empty list after a load reveals the error text.
	        	if (mPointRecoders.size() == 0) {
	        		mError.setVisibility(View.VISIBLE);
	        	}
			}
		});
	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}

	/**
	 * Rebinds the shared list, clears the loading flag and hides the footer; reached from
	 * loadMessage and from the image-loader callback.
	 */
	private void onLoad(List<M160ResultItem> list) {
		mAdapter.notice(list);
		mIsloading = false;
		mResourceLoading.setVisibility(View.GONE);
	}

	/**
	 * Binds each record to a row, reusing inflated rows through a CouponHolder stored as the view
	 * tag.
	 */
	class PointExchangeAdapter extends ResourceBaseAdapter {

		private List<M160ResultItem> mList;
		private LayoutInflater mInflater;

		public PointExchangeAdapter(ResourceDownloaderBaseActivity ctx,
				List<M160ResultItem> list) {
			super(ctx);
			this.mList = list;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public M160ResultItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the given list and redraws; the activity passes the list the adapter already
		 * holds.
		 */
		public void notice(List<M160ResultItem> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_mmbr_score_exchange_query_layout, null);
				CouponHolder holder = new CouponHolder();
				holder.icon = (ImageView)v.findViewById(R.id.pictureIV);
				holder.nameView = (TextView)v.findViewById(R.id.prod_name_titleTV);
				holder.pointView = (TextView)v.findViewById(R.id.capacityTV);
				holder.dateView = (TextView)v.findViewById(R.id.timeTV);
				holder.statusView = (TextView)v.findViewById(R.id.arrowsTV);
				v.setTag(holder);
			} else {
				v = convertView;
			}

			CouponHolder holder = (CouponHolder)v.getTag();

			M160ResultItem record = getItem(position);
			holder.nameView.setText(record.title);
			holder.pointView.setText(record.pointdesc);
			holder.dateView.setText(record.changetime);
			// Status "0" gets the pending label and background; any other value is shown as
			// finished.
			if (record.status.equals("0")) {
				holder.statusView.setText(getString(R.string.member_exchange_on));
				Drawable drawble = getBaseContext().getResources().getDrawable(R.drawable.img_mmbr_point_pending);
				holder.statusView.setBackgroundDrawable(drawble);
			} else {
				holder.statusView.setText(getString(R.string.member_exchange_finish));
				Drawable drawble = getBaseContext().getResources().getDrawable(R.drawable.img_mmbr_point_completed);
				holder.statusView.setBackgroundDrawable(drawble);
			}
			
			// Any exception from the image lookup is ignored, and the icon keeps whatever it
			// showed before.
			try {
				holder.icon.setImageBitmap(mProImageLoader.getLoadedImage(record.picurl));
			} catch (Exception e) {
			}
			return v;
		}
	}

	/**
	 * Views of one row, kept in the row's tag so getView looks them up only when a row is first
	 * inflated.
	 */
	class CouponHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView pointView;
		public TextView dateView;
		public TextView statusView;
	}
}
