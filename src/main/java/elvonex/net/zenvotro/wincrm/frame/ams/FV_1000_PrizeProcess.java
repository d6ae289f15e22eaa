/*
 * Shows prize entries built from mResObj's children, each with a state kept in the "states"
 * preferences under its tree code. The states are 0 not reached, 2 content downloaded and 3
 * viewed, plus 1, which is set only in memory on the current entry. Download news broadcasts and
 * successful resource downloads mark matching entries 2, move mCurrent, raise the persisted
 * "maxCount", reload states from preferences and refresh PrizeProAdapter. Clicking a reached entry
 * marks it 3 and navigates through NaviEngine; the two arrow buttons scroll to the top or near
 * mCurrent.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

public class FV_1000_PrizeProcess extends ResourceDownloaderBaseFVViewv implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private View view;
    private ListView listView; // 奖项的列表
    private List<InfoMessageModel> prizeStates;
    private Activity mActivity;
    private PrizeProAdapter mPrizeAdapter;
    /**
     * Index of the current entry. onCreate restores it from the persisted maxCount, but the
     * receiver can later move it below maxCount.
     */
    private int mCurrent = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private DownloadDBOperator mDownloadDBOperator;
    private ImageView newToCurren; // 矢印的图标
    private ImageView newToTop;
    /**
     * Highest index ever reached, mirrored under "maxCount" in the preferences so it survives
     * restarts. It is only ever raised.
     */
    private int maxCount = 0;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        mActivity = activity;
        findAndSetView();
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        this.prizeStates = getListFromResObj(mResObj);
        // The adapter is built while mCurrent is still 0; the setmCurrentItem call at the end of
        // onCreate corrects it once maxCount has been read.
        mPrizeAdapter = new PrizeProAdapter(activity, this.prizeStates, getScreenWidth(), mCurrent);
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(activity);
        preferences = activity.getSharedPreferences("states", Context.MODE_PRIVATE);
        listView.setAdapter(mPrizeAdapter);
        listView.setOnItemClickListener(this);
        editor = preferences.edit();
        // Registered after preferences and editor exist, since the receiver reads and writes
        // through both.
        registerDownloadFinishReceiver();
        maxCount = preferences.getInt("maxCount", 0);
        mCurrent = maxCount;
        // Stored states are not applied here. onResourceDownloadSuccess and the receiver apply
        // them through saveStateFromDb and setStateToList.
        mPrizeAdapter.setmCurrentItem(maxCount);
    }

    private void findAndSetView() {
        view = mInflater.inflate(R.layout.acvt_cmmn_fv_1000_list_layout, null);
        view.setBackgroundResource(R.drawable.bg_ams_prize);
        listView = (ListView) view.findViewById(R.id.list);
        newToCurren = (ImageView) view.findViewById(R.id.newToCurren); // 矢印的图标
        newToTop = (ImageView) view.findViewById(R.id.newToTop);

        ViewGroup.LayoutParams cParams = newToCurren.getLayoutParams();
        // Both arrow icons become squares a fifth of the screen width, e.g. 216 px on a 1080 px
        // wide screen.
        cParams.width = this.getScreenWidth() / 5;
        cParams.height = this.getScreenWidth() / 5;
        newToCurren.setLayoutParams(cParams);

        ViewGroup.LayoutParams tParams = newToTop.getLayoutParams();
        tParams.width = this.getScreenWidth() / 5;
        tParams.height = this.getScreenWidth() / 5;
        newToTop.setLayoutParams(tParams);

        newToCurren.setVisibility(View.VISIBLE);
        newToTop.setVisibility(View.VISIBLE);

        newToCurren.setOnClickListener(this);
        newToTop.setOnClickListener(this);
    }

    private void registerDownloadFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadConstants.getNewsFilterAction());
        mActivity.registerReceiver(mDownloadFinishReceiver, filter);
    }

    private BroadcastReceiver mDownloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (DownloadConstants.getNewsFilterAction().equals(action)) {
                    // The extra holds '|'-separated tags, each compared with the entries' trimmed
                    // filters.
                    String tagString = intent.getStringExtra("tags");
                    if (!TextUtils.isEmpty(tagString)) {
                        String[] needTag = tagString.split("\\|");
                        for (String tag : needTag) {
                            for (int i = 0; i < prizeStates.size(); i++) {
                                InfoMessageModel ps = prizeStates.get(i);
                                if (tag.equals(ps.getFilter())) {
                                    // A stored 0 means the entry was never reached, so this
                                    // broadcast makes it current. With maxCount 3, a first match
                                    // at index 5 persists 5. A first match at index 2 sets
                                    // mCurrent to 2 and leaves maxCount at 3.
                                    int storedState = preferences.getInt(ps.getTreeCode(), 0);
                                    if (storedState == 0) {
                                        mCurrent = i;
                                        if (maxCount < mCurrent) {
                                            maxCount = mCurrent;
                                            editor.putInt("maxCount", maxCount);
                                            editor.commit();
                                            mPrizeAdapter.setmCurrentItem(maxCount);
                                        }
                                    }
                                    // An entry already viewed (3) is never set back to downloaded
                                    // (2).
                                    if (storedState != 3) {
                                        editor.putInt(ps.getTreeCode(), 2);
                                        editor.commit();
                                    }
                                    // Order matters here. saveStateFromDb and setStateToList first
                                    // copy stored values into the models, and only then is the
                                    // current entry set to 1, so the stored 2 does not overwrite
                                    // it. Any exception in this handler is printed and the rest of
                                    // the broadcast is skipped.
                                    saveStateFromDb();
                                    setStateToList();
                                    prizeStates.get(mCurrent).setState(1);
                                    mPrizeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void updateCurrentView() {
        if (mPrizeAdapter != null) {
            mPrizeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Rebuilds the models, all at state 0, then applies downloaded and stored states. It marks
        // mCurrent as 1 unless mCurrent is 0.
        loadAllChildsActionImage();
        prizeStates = getListFromResObj(mResObj);
        mPrizeAdapter.setDataSource(prizeStates);
        saveStateFromDb();
        setStateToList();
        if (mCurrent != 0) {
            prizeStates.get(mCurrent).setState(1);
        }
        mPrizeAdapter.notifyDataSetChanged();
        hideProgressDialog();
    }

    @Override
    public View getLayoutView() {
        return view;
    }

    @Override
    protected void onLoadJobComplete(int resultcode) {
        super.onLoadJobComplete(resultcode);
        mPrizeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one model per child with state 0, its filter trimmed the same way, and its tree code
     * when present. No time is parsed for these entries.
     */
    private List<InfoMessageModel> getListFromResObj(ResourceObject obj) {
        List<InfoMessageModel> list = new ArrayList<InfoMessageModel>();
        if (obj != null) {
            for (int i = 0; i < obj.getAllChilds().size(); i++) {
                InfoMessageModel state = new InfoMessageModel();
                state.setResObj(obj.getChild(i));
                String filter = obj.getChild(i).getResData().getFilter();
                // Same trimming as the live list: two characters off each end, unless the filter
                // is three characters or fewer.
                if (filter != null && filter.length() > 3) {
                    filter = filter.substring(2, filter.length() - 2);
                }
                String treeCode = obj.getChild(i).getResData().getTreeCode();
                if (treeCode != null) {
                    state.setTreeCode(treeCode);
                }
                state.setFilter(filter);
                state.setState(0);
                list.add(state);
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as the child index because prizeStates is built in child order.
        ResourceObject resObj = mResObj.getChild(position);
        if (position == 0) {
            // The first entry can be clicked in any state. When Project.isAmsAwards() is true, it
            // sends the show-page broadcast with extra value 1 instead of navigating.
            if (Project.isAmsAwards()) {
                Intent intent = new Intent();
                intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE");
                intent.putExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", 1);
                mActivity.sendBroadcast(intent);
                return;
            } else {
                NaviEngine engine = new NaviEngine(mResObj, resObj, mActivity);
                engine.doAction();
            }

        } else {
            // 未进入
            if (prizeStates.get(position).getState() == 0) {
                return;
            }
            // 其它
            else {
                // 状态不是1 时标记为已看过(3)
                if (prizeStates.get(position).getState() != 1) {
                    prizeStates.get(position).setState(3);
                    // Stored under the entry's tree code, so setStateToList restores 3 later and
                    // neither saveStateFromDb nor the receiver resets it to 2. The current entry
                    // (1) is not recorded as viewed.
                    editor.putInt(prizeStates.get(position).getTreeCode(), 3);
                    editor.commit();
                    mPrizeAdapter.notifyDataSetChanged();
                }
                // 弹出信息
                NaviEngine engine = new NaviEngine(mResObj, resObj, mActivity);
                engine.doAction();
            }
        }
    }

    /**
     * For every entry with a non-empty filter, checks the download database for rows with that
     * tag, ordered by the parent's sap code. A hit sets the entry to 2 in memory and in
     * preferences unless it is already stored as 3.
     */
    private void saveStateFromDb() {
        for (int i = 0; i < prizeStates.size(); i++) {
            InfoMessageModel state = prizeStates.get(i);
            String mFilter = state.getFilter();
            String treeCode = state.getTreeCode();
            int storedState = preferences.getInt(treeCode, 0);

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
                try {
                    if (c.getCount() != 0 && storedState != 3) { // 状态为3 就是看过了 ，此时不能再将其设置为2

                        state.setState(2);
                        editor.putInt(treeCode, 2);
                        editor.commit();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // The finally block closes the cursor even when reading its count throws.
                    c.close();
                }
            }
        }
        // 设置listView初始位置

        if (mCurrent > 0) {
            // The second call overrides the first, so the list scrolls two rows above mCurrent
            // when possible, otherwise one. mCurrent 5 selects row 3, mCurrent 1 selects row 0,
            // and mCurrent 0 leaves the scroll position alone.
            listView.setSelection(mCurrent - 1);
        }

        if (mCurrent - 1 > 0) {
            listView.setSelection(mCurrent - 2);
        }
    }

    /**
     * Copies every nonzero stored state into its model. A stored 0 leaves the model's current
     * state unchanged, so this never clears an in-memory state.
     */
    private void setStateToList() {
        for (InfoMessageModel state : prizeStates) {
            int storedState = preferences.getInt(state.getTreeCode(), 0);

            if (storedState != 0) {
                state.setState(preferences.getInt(state.getTreeCode(), 0));
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made by registerDownloadFinishReceiver in onCreate.
        mActivity.unregisterReceiver(mDownloadFinishReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.newToCurren:
            // Uses the same scrolling as the end of saveStateFromDb, keeping up to two rows above
            // the current entry in view.
            if (mCurrent > 0) {
                listView.setSelection(mCurrent - 1);
            }
            if (mCurrent - 1 > 0) {
                listView.setSelection(mCurrent - 2);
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
}
