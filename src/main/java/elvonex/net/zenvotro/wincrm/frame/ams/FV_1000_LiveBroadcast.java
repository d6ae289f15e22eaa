/*
 * Shows a list of schedule entries built from mResObj's children and highlights the entry whose
 * time has most recently passed. onCreate builds prizeStates, attaches LiveBroadaseAdapter and
 * checks the download database. It then registers mReceiver, which recomputes mCurrentPoint on
 * each minute tick and sets isHavingPic when a news broadcast names a matching tag. The adapter
 * reads prizeStates, mCurrentPoint and isHavingPic straight from the outer class, so each path
 * refreshes rows by changing them and calling notifyDataSetChanged. onDestroy unregisters the
 * receiver registered in onCreate.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

public class FV_1000_LiveBroadcast extends ResourceDownloaderBaseFVViewv implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * One model per child of mResObj, in child order, so a list position is also the child index
     * used by onItemClick. A successful download replaces the whole list, and the adapter sees the
     * new list because it reads this field on every call.
     */
    private List<InfoMessageModel> prizeStates;
    private LiveBroadaseAdapter mAdapter;
    private View view;
    private Activity mActivity;
    /**
     * Index of the last entry whose time has passed. -1 means none has been found yet, and then
     * every row is drawn with the future background.
     */
    private int mCurrentPoint = -1;
    private ImageView newToCurren; // 矢印的图标
    private ImageView newToTop;
    /**
     * Set when any entry's filter tag has downloaded content, found either in the database or
     * through a news broadcast. Nothing in this class sets it back to false. It only affects the
     * background of the row at position 4.
     */
    private boolean isHavingPic = false;
    private DownloadDBOperator mDownloadDBOperator;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        // super.onCreate runs first, and mActivity is stored before findAndSetData because the
        // adapter constructor loads its typeface through mActivity.
        super.onCreate(activity, args);
        mActivity = activity;
        findAndSetData();
        registerTimeChangeReceiver();
    }

    private void findAndSetData() {

        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mActivity);

        view = mInflater.inflate(R.layout.acvt_cmmn_fv_1000_list_layout, null);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);

        view.setBackgroundResource(R.drawable.bg_ams_prize);
        newToCurren = (ImageView) view.findViewById(R.id.newToCurren); // 矢印的图标
        newToTop = (ImageView) view.findViewById(R.id.newToTop);
        newToCurren.setImageResource(R.drawable.ic_ams_audia_tonow);
        newToTop.setImageResource(R.drawable.ic_ams_audia_totop);
        newToCurren.setVisibility(View.VISIBLE);
        newToTop.setVisibility(View.VISIBLE);
        newToCurren.setOnClickListener(this);
        newToTop.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list);
        mAdapter = new LiveBroadaseAdapter();
        // Built before setAdapter so getCount sees the entries; a null mResObj yields an empty
        // list.
        this.prizeStates = getListFromResObj(mResObj);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Runs after the adapter is set, because saveStateFromDb calls
        // mAdapter.notifyDataSetChanged.
        saveStateFromDb();
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and keeps the current-entry highlight moving with the
     * clock; the news action reports downloaded tags. This registration must stay paired with the
     * unregister in onDestroy.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(DownloadConstants.getNewsFilterAction());
        mActivity.registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                getCurrentPosition();
            }

            if(DownloadConstants.getNewsFilterAction().equals(action)) {
                // The extra holds one or more tags separated by '|'.
                String tagString = intent.getStringExtra("tags");
                judgeIsHavingPicByTag(tagString);
            }
        }

        // Compares every tag against every entry's filter, which getListFromResObj has already
        // stripped of its two-character wrapping. For example, the broadcast "a|b" and an entry
        // filtered "b" set isHavingPic. The adapter is refreshed once per match.
        private void judgeIsHavingPicByTag(String tagString) {
            if (!TextUtils.isEmpty(tagString)) {
                String[] needTag = tagString.split("\\|");
                for (String tag : needTag) {
                    for (int i = 0; i<prizeStates.size(); i++) {
                        InfoMessageModel ps = prizeStates.get(i);
                        if (tag.equals(ps.getFilter())) {
                            isHavingPic = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates one InfoMessageModel per child with state 0, its trimmed filter and its tree code
     * when present. When the child's sap code parses as "yyyyMMdd HH:mm", that moment is stored as
     * the entry's time in epoch milliseconds; children with an empty or unparsable code get no
     * time set.
     */
    private List<InfoMessageModel> getListFromResObj(ResourceObject obj) {
        List<InfoMessageModel> list = new ArrayList<InfoMessageModel>();
        if (obj != null) {
            for (int i = 0; i < obj.getAllChilds().size(); i++) {
                InfoMessageModel state = new InfoMessageModel();
                state.setResObj(obj.getChild(i));
                String filter = obj.getChild(i).getResData().getFilter();
                // Trims two characters from each end, e.g. "##tag##" becomes "tag". Filters of three
                // characters or fewer are kept unchanged.
                if (filter != null && filter.length() > 3) {
                    filter = filter.substring(2, filter.length() - 2);
                }
                String treeCode = obj.getChild(i).getResData().getTreeCode();
                if (treeCode != null) {
                    state.setTreeCode(treeCode);
                }
                state.setFilter(filter);
                String time = obj.getChild(i).getResData().getSapCode();
                Date rowDate = formatDateFromString(time);
                if (rowDate != null) {
                    state.setTime(rowDate.getTime());
                }
                state.setState(0);
                list.add(state);
            }
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the activity stops delivering broadcasts to
        // this view once it is destroyed.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public View getLayoutView() {
        return view;
    }

    @Override
    public void updateCurrentView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // 如果下载的时候， 弹出了进度条， 下载完成后， 需要把进度条隐藏掉
        hideProgressDialog();
        // Every model is replaced, so mCurrentPoint is reset and getCurrentPosition recomputes it
        // from the new times rather than keeping an index from the old list.
        prizeStates = getListFromResObj(mResObj);
        mCurrentPoint = -1;
        if (prizeStates != null && prizeStates.size() != 0) {
            getCurrentPosition();
        }
        saveStateFromDb();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.newToCurren:
            // mCurrentPoint stays -1 until some entry's time has passed, so until then this button
            // does nothing.
            if (mCurrentPoint >= 0 && prizeStates.size() != 0) {
                listView.setSelection(mCurrentPoint);
            }
            break;
        case R.id.newToTop:
            if (prizeStates.size() != 0) {
                listView.setSelection(0);
            }
            break;
        default:
            break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private Date formatDateFromString(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                // A new formatter is made on each call and parses in the device's default time
                // zone. Text that does not match throws ParseException, which is printed, and the
                // method returns null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
                return sdf.parse(str);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Moves the current point to the last item whose time has already passed
    private void getCurrentPosition() {
        long currt_time = System.currentTimeMillis();
        for (int i = 0; i < prizeStates.size(); i++) {
            InfoMessageModel state = prizeStates.get(i);
            long rowTime = state.getTime();
            // The loop never breaks, so the result is the highest index whose time is earlier than
            // now. That is the latest passed entry only when entries are in time order: times
            // 09:00, 10:00, 11:00 at 10:30 give index 1. If no entry has passed, mCurrentPoint
            // keeps its previous value.
            if (rowTime < currt_time) {
                if (mCurrentPoint != i) {
                    mCurrentPoint = i;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The list position is used as the child index, matching the order in which
        // getListFromResObj built prizeStates. NaviEngine gets both the parent and the clicked
        // child and performs its action.
        ResourceObject resObj = mResObj.getChild(arg2);
        NaviEngine engine = new NaviEngine(mResObj, resObj, mActivity);
        engine.doAction();
    }

    /**
     * Shows each entry's desc as the time label and its long desc as the content. The row
     * background is chosen from the entry state, its position relative to mCurrentPoint,
     * isHavingPic, and whether it is the first row.
     */
    private class LiveBroadaseAdapter extends BaseAdapter {
        /**
         * Shared by getView and setDataToViewHolder: a newly inflated row fills it, while a
         * recycled row supplies it from the view's tag.
         */
        private ViewHolder viewHolder;
        /**
         * Loaded once when the adapter is constructed, which needs mActivity to be set already.
         */
        private Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/AovelSans.ttf");

        public LiveBroadaseAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return prizeStates != null ? prizeStates.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (prizeStates != null && prizeStates.size() != 0) ? prizeStates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            viewHolder = null;
            // A recycled view is reused only if it contains time_textview, meaning it came from
            // this adapter's row layout; otherwise a fresh row is inflated.
            if (convertView == null || convertView.findViewById(R.id.time_textview) == null) {
                v = setDataToViewHolder(position);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }

            ResourceObjData obj = prizeStates.get(position).getResObj().getResData();
            viewHolder.time_textview.setText(obj.getDesc().trim());
            viewHolder.time_textview.setPadding(20, 0, 0, 0);
            viewHolder.content_textview.setText(obj.getLongDesc().trim());
            viewHolder.content_textview.setPadding(10, 20, 0, 0);
            viewHolder.time_textview.setVisibility(View.VISIBLE);

            // 已进入
            if (prizeStates.get(position).getState() == 1) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_audi_pic);
            }

            // Later assignments override earlier ones. The priority is: first row, then current
            // row, then the position-4 download marker, then past/future gray, then state 1. Every
            // position is below, above or equal to mCurrentPoint, so every row gets a background
            // and a recycled row never keeps its old one. With mCurrentPoint 2, row 1 is dark
            // gray, row 2 red and row 3 light gray.
            if (position < mCurrentPoint) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_audi_dark_gray);
            }
            // 未来
            if (position > mCurrentPoint) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_audi_light_gray);
            }

            if (isHavingPic && position == 4) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_mmbr_audia_have);
            }

            if (position == mCurrentPoint) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.bg_ams_audi_red);
            }
            if (position == 0) {
                viewHolder.prize_bg.setBackgroundResource(R.drawable.know_about_audia3);
            }
            return v;
        }

        /**
         * Inflates the row layout and gives the time label the asset typeface with fake bold. It
         * stores the holder as the view's tag so getView can reuse it for recycled rows. The
         * position argument is not used.
         */
        private View setDataToViewHolder(int position) {
            viewHolder = new ViewHolder();
            View view = mInflater.inflate(R.layout.wgt_ams_prize_list_layout, null);
            viewHolder.time_textview = (TextView) view.findViewById(R.id.time_textview);
            viewHolder.time_textview.setTypeface(typeface);
            viewHolder.time_textview.getPaint().setFakeBoldText(true);
            viewHolder.content_textview = (TextView) view.findViewById(R.id.content_textview);
            viewHolder.prize_bg = (RelativeLayout) view.findViewById(R.id.prize_bg);

            view.setTag(viewHolder);
            return view;
        }

        class ViewHolder {

            private TextView time_textview;
            private TextView content_textview;
            private RelativeLayout prize_bg;

        }
    }

    /**
     * For each entry with a non-empty filter, asks the download database for rows with that tag,
     * ordered by the parent's sap code. Any hit sets isHavingPic and refreshes the list.
     */
    private void saveStateFromDb() {
        for (int i = 0; i < prizeStates.size(); i++) {
            InfoMessageModel state = prizeStates.get(i);
            String mFilter = state.getFilter();
            if (TextUtils.isEmpty(mFilter)) {
                continue;
            }
            Cursor c = null;
            String order = null;
            if (mResObj != null && mResObj.getResData() != null) {
                order = mResObj.getResData().getSapCode();
            }
            c = mDownloadDBOperator.getDownloadByTag(mFilter, false, null, null, order);
            if (c != null) {
                if (c.getCount() != 0) {
                    isHavingPic = true;
                    mAdapter.notifyDataSetChanged();
                }
                c.close();
            }
        }
    }

}
