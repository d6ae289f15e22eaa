/*
 * Shows a member's point items with their gain and expiry dates in a paged list, plus a header
 * line about points expiring. Each resume sends two requests. WinProtocol112, built from the
 * stored mobile number and password, fills the header. WinProtocol157 fetches one page of point
 * items while the list is still empty. Both callbacks treat error code 0 as fresh data, -1 as a
 * locally cached result and any other code as a failure, then post to mHandler, which changes the
 * views. Scrolling to the last row asks for the next page until the row count reaches the server's
 * total, and mIsloading keeps page requests from overlapping.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol112;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol157;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M112Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M157Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M157ResultItem;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;

/**
 * 积分有效期
 *
 */
public class FC_PointValidityActivity extends WinStatBaseActivity {

    private static final String TAG = FC_PointValidityActivity.class
            .getSimpleName();

    private static final int ACTION_GETSCOREINFO = 1; // 获取积分

    private static final int ACTION_GETPOINTINFO = 2; // 获取积分失效时间

    private Activity mContext;

    private LinearLayout mResourceLoading; // 加载更多

    private TextView mTextloadingTV;

    private TextView mTitle_timeTV; // 积分有限期

    private TextView mError;

    private ListView mXListView;

    private List<M157ResultItem> mMsgs;

    private PointValidityAdapter mAdapter;

    /**
     * Starts at 1. The scroll listener pre-increments it before a request, and callback_157 then
     * replaces it with the page number the response reports.
     */
    private int mPage = 1; // 刷新页数

    /**
     * Total item count from the last page response that carried items; it stays 0 until such a
     * response arrives.
     */
    private int mMax = 0;// 定义最大条数

    /**
     * Set by loadProtocol and cleared only when mHandler handles ACTION_GETSCOREINFO, so neither
     * onResume nor the scroll listener starts a page request while one is pending.
     */
    private boolean mIsloading = false; // 是否处于加载状态

    private int mStartindex;

    private ProgressBar mProgressPB;

    private UserManager mUserMgr;

    private WinCrmProgressDialog mProgressDialog;

    /**
     * Filled by pointTime and used by both callbacks as the local cache key, so pointTime must run
     * before loadProtocol, as it does in onResume.
     */
    private String mMobile;

    private WinProtocol157 mWinProtocol157;

    private WinProtocol112 mWinProtocol112;

    /**
     * Codes read from the launching intent and passed to setPageInfo.
     */
    private String mFcCode;

    private String mPFcCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_mmbr_point_validity_layout);
        // init must run before setListener, which attaches to the list view that init looks up.
        initTitleBar();
        init();
        setListener();

    }

    private void init() {
        mContext = this;

        mXListView = (ListView) findViewById(R.id.listLV);
        mResourceLoading = (LinearLayout) findViewById(R.id.loadingLL);
        mTextloadingTV = (TextView) findViewById(R.id.txt_loadingTV);
        mProgressPB = (ProgressBar) findViewById(R.id.progressPB);
        mTitle_timeTV = (TextView) findViewById(R.id.title_timeTV);
        mError = (TextView) findViewById(R.id.mmbr_errorTV);
        // Created before any request, because onResume checks it to decide whether the first page
        // is still needed.
        mMsgs = new ArrayList<M157ResultItem>();
        // 获取数据显示dialog
        showProgressDialog();
        mUserMgr = UserManager.getUserManager(mContext);
        initByIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The list page is requested only while mMsgs is empty and no
        // request is pending, since callback_157 appends that page's items to mMsgs.
        pointTime();
        if (mMsgs.isEmpty() && !mIsloading) {
            loadProtocol(mPage);
        }
        
    }

    /**
     * Builds a new WinProtocol112 on every call; its result reaches callback_112, which forwards
     * it to mHandler as ACTION_GETPOINTINFO.
     */
    private void pointTime() {
        mMobile = mUserMgr.getUserInfo().getMobileNum();
        String password = mUserMgr.getUserInfo().getPassword();
        mWinProtocol112 = new WinProtocol112(mContext, mMobile, password);
        mWinProtocol112.setCallback(callback_112);
        mWinProtocol112.sendRequest(true);
    }

    /**
     * Marks a request as pending, then asks for the given page. callback_157 appends any items and
     * always posts ACTION_GETSCOREINFO, which clears the flag.
     */
    private void loadProtocol(int curpage) {
        mIsloading = true;
        mWinProtocol157 = new WinProtocol157(curpage);
        mWinProtocol157.setCallback(callback_157);
        mWinProtocol157.sendRequest(true);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(getString(R.string.member_score_validity));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
        };
        titlebarview.setBackListener(listener);
    }

    /**
     * With a "bundledata" bundle, the page info uses its "fccode" and the intent's "pfc" extra.
     * Without one, it falls back to the fixed "FC_Point" code and the query title string. A null
     * intent sets no page info.
     */
    private void initByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                mFcCode = bundle.getString("fccode");
                mPFcCode = intent.getStringExtra("pfc");
                setPageInfo(mFcCode, null,
                        mPFcCode);
            } else {
                setPageInfo("FC_Point", null, null, getString(R.string.mmbr_query_point_validity)); 
            }
            
        }
    }

    private void setListener() {
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Only an idle stop is checked, so a fling past the end leads to at most one
                    // check once it settles.
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    int count = mAdapter.getCount();
                    // Each idle stop on the last row sets mStartindex to the row count. Once it
                    // reaches mMax, the no-more-data footer is shown instead of a new request.
                    if (lastVisiblePosition == count - 1) {
                        mStartindex = count;
                        // 如果达到数据库最大条数，则不再继续加载
                        if (mStartindex >= mMax) {
                            mResourceLoading.setVisibility(View.VISIBLE);
                            mProgressPB.setVisibility(View.GONE);
                            mTextloadingTV.setText(getString(R.string.no_more_data));
                            return;
                        }
                        if (!mIsloading) {
                            mResourceLoading.setVisibility(View.VISIBLE);
                            // Example: with mPage at 2 and 20 of 35 rows loaded, mPage becomes 3
                            // here and page 3 is requested.
                            int curpage = ++mPage;
                            loadProtocol(curpage);
                        }
                    } else {
                        // Stopping anywhere except the last row hides the footer again.
                        mResourceLoading.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
    }

    /**
     * The first round creates and attaches the adapter. Later rounds only notify, because the
     * adapter reads mMsgs directly and the new items are already in it.
     */
    private void onLoad() {
        if (mAdapter == null) {
            mAdapter = new PointValidityAdapter();
            mXListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Built with the no-argument constructor as a field of the activity, so it handles messages on
     * the main thread's looper; both callbacks post here so that views change only there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_GETSCOREINFO:

                // With fewer than 10 items in total, or on the first page, rows fill from the top
                // instead of the bottom.
                if (mMax < 10 || mPage == 1) {
                    mXListView.setStackFromBottom(false);
                }
                // mMax is also still 0 when no response has set it, such as after a failed first
                // page, so the error text shows then too.
                if (mMax == 0) {
                    mError.setVisibility(View.VISIBLE);
                }
                onLoad();
                hideProgressDialog();
                // Reached after every page response, failures included, so the next scroll can
                // request again.
                mIsloading = false;
                mResourceLoading.setVisibility(View.GONE);
                break;
                
            case ACTION_GETPOINTINFO:
                M112Result m112Result = (M112Result) msg.obj;
                // The header puts monthexpirepointafter90 into the member_score_lose_efficacy
                // format string.
                String curmonthnewpoint = m112Result.monthexpirepointafter90;
                String info = String.format(getString(R.string.member_score_lose_efficacy),
                        curmonthnewpoint);
                mTitle_timeTV.setText(info);
                mTitle_timeTV.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }

    };

    WinProtocolBase.onResultCallback callback_112 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int type, Response response, String paramStr) {
            // Code 0 carries fresh JSON, which is parsed into M112Result. A parse failure is only
            // logged, so the header stays hidden.
            if (response.mError == 0) {
                try {
                    M112Result m112 = Json.from(response.mContent,
                            M112Result.class);
                    sendUI(m112);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (response.mError == -1) {
                // Code -1 falls back to the result cached under the current mobile number.
                M112Result m112 = WinProtocol112.getLocalCache(mMobile);
                sendUI(m112);
            } else {
                // Any other code hides the progress dialog and leaves the header hidden.
                hideProgressDialog();
            }
        }

        // Wraps the result in an ACTION_GETPOINTINFO message so that the header is updated on
        // mHandler's thread.
        private void sendUI(M112Result m112) {
            Message msMessage = Message.obtain();
            msMessage.what = ACTION_GETPOINTINFO;
            msMessage.obj = m112;
            mHandler.sendMessage(msMessage);
        }
    };
    
    WinProtocolBase.onResultCallback callback_157 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int type, Response response, String paramStr) {
            if (response.mError == 0) {
                // On success the protocol object holds the parsed page. If items is null, mMax and
                // mPage stay unchanged and nothing is added.
                ArrayList<M157ResultItem> items = mWinProtocol157
                        .getResult().items;
                if (items != null) {
                    mMax = mWinProtocol157.getResult().totalcount;
                    // curpage must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    mPage = Integer.parseInt(mWinProtocol157.getResult().curpage);
                    for (M157ResultItem m157ResultItem : items) {
                        mMsgs.add(m157ResultItem);
                    }
                }
            } else if (response.mError == -1) {
                // Looks up the cache for mPage, which already equals the requested page because
                // the scroll listener advanced it before loadProtocol.
                M157Result m157 = WinProtocol157.getLocalCache(
                        mPage, mMobile);
                if (m157.items != null) {
                    mMax = m157.totalcount;
                    mPage = Integer.parseInt(m157.curpage);
                    for (M157ResultItem m157ResultItem : m157.items) {
                        mMsgs.add(m157ResultItem);
                    }
                }
            } else {
                hideProgressDialog();
            }
            // Posted for every outcome, so the footer and the pending flag are always reset.
            Message msMessage = Message.obtain();
            msMessage.what = ACTION_GETSCOREINFO;
            mHandler.sendMessage(msMessage);
        }
    };

    class PointValidity {
        /**
         * 积分获取时间
         */
        private String score_gain_time;

        /**
         * 积分失效时间
         */
        private String score_lose_efficacy_time;

        /**
         * 积分
         */
        private String score;

        public String getScore_gain_time() {
            return score_gain_time;
        }

        public void setScore_gain_time(String score_gain_time) {
            this.score_gain_time = score_gain_time;
        }

        public String getScore_lose_efficacy_time() {
            return score_lose_efficacy_time;
        }

        public void setScore_lose_efficacy_time(String score_lose_efficacy_time) {
            this.score_lose_efficacy_time = score_lose_efficacy_time;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

    }

    private class PointValidityAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater
                .from(FC_PointValidityActivity.this);

        public PointValidityAdapter() {
        }

        public int getCount() {
            // Reads mMsgs directly, so items appended by callback_157 appear once
            // notifyDataSetChanged runs.
            return mMsgs != null ? mMsgs.size() : 0;
        }

        public Object getItem(int position) {
            return mMsgs != null ? mMsgs.get(position) : null;
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            M157ResultItem model = null;
            if (mMsgs != null && mMsgs.size() > 0) {
                model = mMsgs.get(position);
            }
            ViewHolder holder;
            // New rows store a ViewHolder in their tag, so recycled rows skip the findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_mmbr_scorevalidity_layout, null);
                holder = new ViewHolder();
                holder.tvScore_gain_time = (TextView) convertView
                        .findViewById(R.id.score_gain_timeTV);
                holder.tvScore_lose_efficacy_time = (TextView) convertView
                        .findViewById(R.id.score_lose_efficacy_timeTV);
                holder.tvScore = (TextView) convertView.findViewById(R.id.scoreTV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the text before the first space is shown: a value "A B" shows as "A", and a
            // value with no space is shown whole.
            holder.tvScore_gain_time.setText(getString(R.string.member_score_gain_time)
                    + model.readtime.split(" ")[0]);
            holder.tvScore_lose_efficacy_time.setText(getString(R.string.member_score_lose_efficacy_time)
                    + model.expiretime.split(" ")[0]);
            holder.tvScore.setText(getString(R.string.member_score) + model.point);

            return convertView;
        }

        class ViewHolder {
            TextView tvScore_gain_time;
            TextView tvScore_lose_efficacy_time;
            TextView tvScore;

        }

    }

    /**
     * Reuses the existing dialog unless hideProgressDialog has discarded it, and never calls show
     * on one that is already showing.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new WinCrmProgressDialog(this,
                    0,
                    R.string.start_activity_waiting);
        }
        if (mProgressDialog.isShowing() == false) {
            mProgressDialog.show();
        }

    }

    /**
     * Dismisses the dialog and drops it, so the next show builds a new one; if no dialog is
     * showing, nothing happens.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
