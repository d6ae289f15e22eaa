/*
 * Shows the comments for one content item, lets the user post a new one, and loads older pages as
 * the list is scrolled to its end. The content id and share text come from the launching intent in
 * initView, which onCreate runs before the first request. Pages come from WinProtocal387, whose
 * callback parses the JSON into mList on the UI thread and then messages UpdateHandler to build or
 * refresh the adapter. Posting goes through WinProtocol436, and its success message clears mList
 * and reloads page 1. The scroll listener drives paging: reaching the footer row posts
 * LOAD_MORE_DATE, which after a delay bumps mPage and requests the next page.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocal387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.WinProtocolBase.onResultCallback;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

/**
 * 评论
 * 
 */
public class Comments_Activity extends WinStatBaseActivity implements OnScrollListener {

    /**
     * Message codes handled by UpdateHandler; each is a distinct msg.what value, so a new one
     * needs its own case there.
     */
    public final static int RESOURCE_DOWNLOAD_SUCCESS = 0;
    public final static int SETTOTALRECRD = 1;
    public final static int COMMENTS_TO_SERVER_COMPLETE = 2;
    public static final int SETCREATED = 3;
    private static final int LOAD_MORE_DATE = 4;

    /**
     * The tag is taken from WebContentActivity, so log lines from this screen appear under that
     * class name.
     */
    private static final String TAG = WebContentActivity.class.getSimpleName();

    private Button mbtmore;
    private Button mSubmit;
    private TextView mTotlenum, title, title_time;
    private EditText mEdit;
    private ListView mlistView;
    private Comment_Adapter mAdapter;
    private Context mContext;

    protected ProgressDialog mProgressDialog;

    private WinProtocal387 mWinProtocal387;
    private WinProtocol436 mWinProtocal436;

    private VoteItem mVote;
    private ArrayList<VoteItem> mlistVoteItem;
    private ArrayList<Comments> mList;
    private Comments mComments;

    private DownloadDBOperator mDownloadDBOperator; // 操作DB的类

    /**
     * Kept as the raw JSON string; the SETTOTALRECRD case shows it and parses it into mMaxDateNum.
     */
    private String mTotalRecord; // 总条数
    private String mFcCode;
    private String mSharecontent;
    /**
     * Page number as a string: it starts at "1", LOAD_MORE_DATE increments it, and a successful
     * post resets it to "1".
     */
    private String mPage;
    private String mContentId;
    /**
     * Footer index saved when a further page is requested; a nonzero value makes callback_387
     * scroll back to the last old row.
     */
    private int mSelectPosition = 0;
    /**
     * Stays 0 in this class; it is passed to addDownloadVotes as the database id.
     */
    private long mDbId = 0;
    private UpdateHandler mUpdateHandler;

    /**
     * This only triggers a toast in afterTextChanged; the EditText is not cut to this length here.
     */
    private int mMaxTextLength = 250; // 评论文字最多限制250字

    private View mMoreView; // 加载更多View
    private ProgressBar mPgmore; // 加载更多View
    // 加载更多
    private int mLastVisibleIndex;
    /**
     * Total record count from the server; once the list holds that many rows plus the footer,
     * onScroll removes the footer.
     */
    private int mMaxDateNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cont_comment_info_layout);
        mContext = this;
        initTitleBar();
        initView();
        // Loads the first page; this relies on initView having set mPage to "1" and read
        // mContentId.
        requestDates(mPage);
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(getString(R.string.comments_title));
        // Caps the title at half the screen width in pixels.
        titlebarview.setTitleMaxWidth(getScreenWidth() / 2);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titlebarview.setBackListener(listener);
        titlebarview.setRightBtnVisiable(View.VISIBLE);
        titlebarview.setRightBtnEnabled(true);
        titlebarview.setRightBtnTitle(getString(R.string.share_title));
        titlebarview.setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share screen gets the same share text that initView read from the launching
                // intent.
                Intent intent = new Intent (mContext, ShareListActivity.class);
                intent.putExtra("sharetype", "content");
                intent.putExtra("contenttype", "article");
                intent.putExtra("sharecontent", mSharecontent);
                startActivity(intent);
            }
        });
    }
    
    public void initView() {

        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mContext);
        mFcCode = "FC_2200";
        mPage = "1";

        Intent intent = getIntent();
        // Read once here; every later request and the share button use these values.
        mContentId = intent.getStringExtra("mContentId");
        mSharecontent = intent.getStringExtra("sharecontent");

        // The adapter wraps this same list object, so it is always cleared and appended in place,
        // never replaced.
        mList = new ArrayList<Comments>();
        mlistVoteItem = new ArrayList<VoteItem>();

        // Created on the UI thread, so its messages and posted runnables run there.
        mUpdateHandler = new UpdateHandler(this);

        title = (TextView)findViewById(R.id.tit);
        // Marquee scrolling needs single-line mode and focus, so these three calls go together.
        title.setEllipsize(TruncateAt.MARQUEE);
        title.setSingleLine(true);
        title.requestFocus();
        title.setText(mSharecontent);

        title_time = (TextView)findViewById(R.id.tit_time);

        mTotlenum = (TextView)findViewById(R.id.massage_comment_num);

        mlistView = (ListView)findViewById(R.id.list);

        // 添加加载更多布局到ListView上
        mMoreView = getLayoutInflater().inflate(R.layout.acvt_cont_comments_moredata_layout, null);
        // The footer is added before any adapter is set, which older ListView versions require.
        mlistView.addFooterView(mMoreView);
        mbtmore = (Button)mMoreView.findViewById(R.id.bt_load);
        mPgmore = (ProgressBar)mMoreView.findViewById(R.id.pg);
        // The spinner stays hidden until a load-more starts in onScrollStateChanged.
        mPgmore.setVisibility(View.INVISIBLE);
        mlistView.setOnScrollListener(this);

        mEdit = (EditText) findViewById(R.id.editText1);
        mEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAdapter != null) {
                    // getItem returns the position itself, so touching the input scrolls the list
                    // to the first comment; returning false lets the EditText still handle the
                    // touch.
                    mlistView.setSelection((Integer)mAdapter.getItem(0));
                }
                return false;
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit once the length reaches 250, so the toast repeats while the
                // text stays that long.
                if (s.length() >= mMaxTextLength) {
                    Toast.makeText(mContext, getString(R.string.article_coments_maxlength), Toast.LENGTH_LONG).show();
                }
            }
        });

        mSubmit = (Button) findViewById(R.id.massage_comment_fabu);
        mSubmit.setOnClickListener(submitListener);

    }

    private void requestDates(String page) {

        // The dialog is dismissed in updateUI after callback_387 reports success. On an error code
        // callback_387 dismisses it.
        showProgressDialog();

        // Each request builds a new protocol object; the field keeps only the latest, which
        // onDestroy detaches.
        mWinProtocal387 = new WinProtocal387(mContext, mContentId, page);
        mWinProtocal387.setCallback(callback_387);
        mWinProtocal387.sendRequest(true);

    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the metrics of the default display; widthPixels is its width in pixels.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void sendActionShare(String content) {
        // An empty JSON array is sent as the last request argument.
        JSONArray jsonArray = new JSONArray();

        // The author id comes from UserManager's current user info.
        mWinProtocal436 = new WinProtocol436(mContext, mContentId, content, UserManager.getUserManager(mContext)
                .getUserInfo().getId(), jsonArray);
        mWinProtocal436.setCallback(callback_436);
        mWinProtocal436.sendRequest(true);
    }

    /**
     * Fills mList and mlistVoteItem from one page of JSON. A missing key throws JSONException,
     * which stops parsing at that point, and rows already added stay in the lists. A non-numeric
     * vote "num" throws NumberFormatException, which is not caught here.
     */
    public void parseJson(String object) {
        try {
            JSONObject jsonobj = new JSONObject(object);
            if (jsonobj.has("totalRecord")) {
                mTotalRecord = jsonobj.getString("totalRecord");
                // The count label is set through the handler, which also parses this string into
                // mMaxDateNum.
                mUpdateHandler.sendEmptyMessage(SETTOTALRECRD);
            }

            if (jsonobj.has("contents")) {
                JSONArray array = jsonobj.getJSONArray("contents");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ob = array.getJSONObject(i);
                    mComments = new Comments();
                    mComments.setmUsername(ob.getString("customerName"));
                    mComments.setmContent(ob.getString("content"));
                    mComments.setmDate(ob.getString("created"));
                    // Queued once per comment. When called from callback_387, this runs on the UI
                    // thread, so the messages are handled after the loop ends and each reads
                    // mComments, which is then the last parsed comment.
                    mUpdateHandler.sendEmptyMessage(SETCREATED);
                    mComments.setmAvatar(ob.getString("avatar"));
                    mList.add(mComments);
                }
            }

            if (jsonobj.has("vote")) {
                JSONArray array = jsonobj.getJSONArray("vote");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ob = array.getJSONObject(i);
                    String type = ob.getString("type");
                    String name = ob.getString("name");
                    int num = Integer.valueOf(ob.getString("num"));
                    mVote = new VoteItem(type, name, num);
                    mlistVoteItem.add(mVote);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the activity's mList by reference, so changes to that list show up after
     * notifyDataSetChanged.
     */
    public class Comment_Adapter extends BaseAdapter {
        private ArrayList<Comments> mCommentslist;
        private Context mContext;
        private Comments mComments;
        private LayoutInflater mInflater;
        private ViewHolder mHolder;

        public Comment_Adapter(Context context, ArrayList<Comments> commentslist) {
            mContext = context;
            mCommentslist = commentslist;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCommentslist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, and callers cast it back for setSelection.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // mComments and mHolder are adapter fields overwritten on every call, so they only
            // hold the row being bound.
            mComments = mCommentslist.get(position);
            // Rows are recycled: a view is inflated and its ViewHolder stored in the tag only when
            // no convertView is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_cont_comments_layout, null);
                mHolder = new ViewHolder();
                mHolder.date = (TextView) convertView.findViewById(R.id.massage_comment_time);
                mHolder.content = (TextView) convertView.findViewById(R.id.massage_comment_content);
                mHolder.avatar = (ImageView) convertView.findViewById(R.id.imageView1);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // If the date fails to parse, the date view keeps its old text, which on a
                // recycled row is the previous comment's time.
                mHolder.date.setText(getTimeDiff(mComments.getmDate()));
            }catch (ParseException e) {
                e.printStackTrace();
            }

            mHolder.content.setText(mComments.getmContent());

            return convertView;
        }

        @SuppressLint("SimpleDateFormat")
        public String getTimeDiff (String datetag) throws ParseException {
            SimpleDateFormat dateFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFromat.parse(datetag);
            Calendar cal = Calendar.getInstance();
            // Both times use the default time zone; a timestamp in the future gives a negative
            // diff and falls through to the seconds branch.
            long diff = (cal.getTime().getTime() - date.getTime());

            String timeText;
            if (diff > (24 * 60 * 60 * 1000)) {
                timeText = datetag;
            } else if (diff > (60 * 60 * 1000)) {
                timeText = (int) Math.floor(diff / (60 * 60 * 1000f)) +  mContext.getString(R.string.hours);
            } else if (diff > (60 * 1000)) {
                timeText = (int) Math.floor(diff / (60 * 1000)) +  mContext.getString(R.string.minutes);
            } else {
                timeText = (int) Math.floor(diff / 1000 ) +  mContext.getString(R.string.seconds);
            }
            return timeText;
        }
    }

    public void updateUI() {
        // The adapter is built over mList on the first successful load and refreshed after that.
        if (mAdapter == null) {
            mAdapter = new Comment_Adapter(mContext, mList);
            mlistView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        hideProgressDialog();
    }

    protected void showProgressDialog() {
        // Indeterminate and cancelable, so the back key can close it; each call replaces
        // mProgressDialog, and hideProgressDialog can no longer reach an earlier dialog that is
        // still showing.
        mProgressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.start_activity_waiting), true, true);
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    static class ViewHolder {
        TextView content;
        TextView date;
        ImageView avatar;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: with firstVisibleItem 5 and visibleItemCount 6 it is 10,
        // which with 10 comments is the footer.
        mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        //将mMoreView加入ListView的footer时候，使ListView的length刚好超过一屏的时候，加载更多的Button不现实
        if (totalItemCount < visibleItemCount + 1) {
            // Example: 3 comments plus the footer give a totalItemCount of 4; if all 4 fit on
            // screen, visibleItemCount is 4, 4 < 5 holds, and the footer is removed.
            mlistView.removeFooterView(mMoreView);
        }
        //ListView的length如果达到最大，自动移除加载更多的那行，否则用户还可以滚动到加载更多的那行，点击也会有响应
        if (totalItemCount == mMaxDateNum + 1) {
            // With mMaxDateNum 20 this fires at 20 comments plus the footer; after the removal the
            // count is 20, so the toast is not shown again.
            mlistView.removeFooterView(mMoreView);
            Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the footer as the last visible row, that is,
        // when mLastVisibleIndex equals the comment count; mAdapter must exist by then.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
                mLastVisibleIndex == mAdapter.getCount()) {
            // The spinner replaces the button until the delayed runnable in LOAD_MORE_DATE swaps
            // them back.
            mPgmore.setVisibility(View.VISIBLE);
            mbtmore.setVisibility(View.GONE);
            mUpdateHandler.sendEmptyMessage(LOAD_MORE_DATE);
        }
    }

    /**
     * Static with a weak reference, so queued or delayed messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class UpdateHandler extends Handler {

        private WeakReference<Comments_Activity> mRefAcvt;

        public UpdateHandler(Comments_Activity acvt) {
            super();
            mRefAcvt = new WeakReference<Comments_Activity>(acvt);
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            Comments_Activity acvt = mRefAcvt.get();
            if (acvt == null) {
                return;
            }
            switch (msg.what) {
            case RESOURCE_DOWNLOAD_SUCCESS:
                acvt.updateUI();
                break;
            case SETTOTALRECRD:
                acvt.mTotlenum.setText(acvt.mTotalRecord + acvt.getString(R.string.article_coments_num));
                // Integer.parseInt throws NumberFormatException if totalRecord is not a plain
                // integer.
                acvt.mMaxDateNum = Integer.parseInt(acvt.mTotalRecord);
                break;
            case COMMENTS_TO_SERVER_COMPLETE:
                // The list is cleared in place and the adapter notified before the reload, so no
                // stale rows show; this reload of page 1 does not open the progress dialog.
                acvt.mList.clear();
                acvt.mPage = "1";
                acvt.mWinProtocal387 = new WinProtocal387(acvt.mContext, acvt.mContentId, "1");
                acvt.mWinProtocal387.setCallback(acvt.callback_387);

                if (acvt.mAdapter != null) {
                    acvt.mAdapter.notifyDataSetChanged();
                }
                acvt.mWinProtocal387.sendRequest(true);
                break;
            case SETCREATED:
                SimpleDateFormat dateFromat;
                Date date;
                String dateformat;
                try {
                    // Reads the activity's current mComments when the message is handled, not the
                    // comment that queued it.
                    String dateFromJson = acvt.mComments.getmDate();
                    // Parsing with the date-only pattern reads the leading date and ignores the
                    // time part, so the label shows only the day.
                    dateFromat = new SimpleDateFormat("yyyy-MM-dd");
                    date = dateFromat.parse(dateFromJson);
                    dateformat = dateFromat.format(date);
                    acvt.title_time.setText(dateformat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case LOAD_MORE_DATE:
                // The runnable runs 3000 ms later on the UI thread; onDestroy removes it if the
                // screen closes first.
                acvt.mUpdateHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Saving the footer index lets callback_387 scroll back to the last old
                        // row once the page arrives.
                        acvt.mSelectPosition = acvt.mLastVisibleIndex;
                        // The page string goes from "2" to "3" and so on, kept as text because
                        // requestDates takes a string.
                        acvt.mPage = String.valueOf(Integer.parseInt(acvt.mPage) + 1);
                        acvt.requestDates(acvt.mPage);
                        acvt.mbtmore.setVisibility(View.VISIBLE);
                        acvt.mPgmore.setVisibility(View.INVISIBLE);
                        acvt.mAdapter.notifyDataSetChanged();
                        acvt.hideProgressDialog();
                    }
                }, 3000);
                break;
            default:
                break;
            }
        }
    }

    //提交评论请求
    View.OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 提交评论按钮
            case R.id.massage_comment_fabu:
                String shareContent = mEdit.getText().toString();
                // Empty input only shows a toast, and no request is sent.
                if (TextUtils.isEmpty(shareContent)) {
                    Toast.makeText(mContext,
                            getString(R.string.modify_pwd_check_empty),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                sendActionShare(shareContent);
                // The field is cleared as soon as the request is sent, before its result is known.
                mEdit.setText("");
                break;
            default:
                break;
            }
        }
    };

    // Protocol results arrive on a worker thread, so the toast is shown on the UI thread.
    private void showError(final int error) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, ErrorInfoConstants.getErrorDesc(error, mContext), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private WinProtocolBase.onResultCallback callback_436 = new onResultCallback() {
        @Override
        public void onProtocolResult(int protocolId, net.zenvotro.winbase.parser.Response errResponse, String value) {
            // A result of 0 reloads the list. Error codes are logged and shown.
            switch (errResponse.mError) {
            case 0:
                // On success the description is logged at error level too, and the reload then
                // runs through the handler on the UI thread.
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                //刷新已有的评论列表
                mUpdateHandler.sendEmptyMessage(COMMENTS_TO_SERVER_COMPLETE);
                break;
            // Each of the four 436xx codes is logged and shown as a toast; any other nonzero code
            // is ignored.
            case ErrorInfoConstants.ERROR_CODE_43601:
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                showError(errResponse.mError);
                break;
            case ErrorInfoConstants.ERROR_CODE_43602:
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                showError(errResponse.mError);
                break;
            case ErrorInfoConstants.ERROR_CODE_43603:
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                showError(errResponse.mError);
                break;
            case ErrorInfoConstants.ERROR_CODE_43604:
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                showError(errResponse.mError);
                break;
            default:
                break;
            }
        }
    };

    private WinProtocolBase.onResultCallback callback_387 = new onResultCallback() {
        @Override
        public void onProtocolResult(int protocolId, final net.zenvotro.winbase.parser.Response errResponse, String value) {
            // On success, parsing runs on the UI thread. The codes 38701 and 38702 dismiss the
            // dialog and show a toast, because no updateUI follows them. Any other nonzero code
            // changes nothing.
            switch (errResponse.mError) {
                case 0:
                    // The list the adapter reads is filled on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseJson(errResponse.mContent);
                            // Vote items and the total count are also read from the protocol
                            // object and stored through DownloadDBOperator under mDbId.
                            List<VoteItem> items = mWinProtocal387.getVoteItems();
                            int totalRecord = mWinProtocal387.getTotalRecord();
                            mDownloadDBOperator.addDownloadVotes(mContentId, mDbId, items, totalRecord);
                            // This runs only after a load-more. The adapter is refreshed first so
                            // the new rows exist, and then the row before the old footer index is
                            // selected: mSelectPosition 10 selects row 9, the last comment of the
                            // previous page.
                            if (mSelectPosition != 0) {
                                mAdapter.notifyDataSetChanged();
                                mlistView.setSelection((Integer)mAdapter.getItem(mSelectPosition -1));
                            }
                            // 更新UI
                            mUpdateHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_SUCCESS);
                        }
                    });
                    break;
                case ErrorInfoConstants.ERROR_CODE_38701:
                    Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                    hideProgressDialog();
                    showError(errResponse.mError);
                    break;
                case ErrorInfoConstants.ERROR_CODE_38702:
                    Log.e(TAG, ErrorInfoConstants.getErrorDesc(errResponse.mError, mContext));
                    hideProgressDialog();
                    showError(errResponse.mError);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the callbacks keeps late protocol results away from the finished activity, and
        // clearing the handler drops queued messages and the delayed load-more runnable.
        if (mWinProtocal387 != null) {
            mWinProtocal387.removeCallback();
        }
        if (mWinProtocal436 != null) {
            mWinProtocal436.removeCallback();
        }
        mUpdateHandler.removeCallbacksAndMessages(null);
    }
}
