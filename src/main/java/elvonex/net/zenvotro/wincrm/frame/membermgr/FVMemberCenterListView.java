/*
 * A list page whose rows are the children of the resource object mResObj. Each row shows the
 * child's trimmed name, and tapping a row runs NaviEngine on that child. The adapter is created in
 * onCreate and refreshed with the resource object once the resource download succeeds. Two helpers
 * read and set a boolean in the "crm_setting" preferences that records whether the score-for-gift
 * dialog has been shown.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

public class FVMemberCenterListView extends ResourceDownloaderBaseFVViewv {

    private View totalView;
    private ListView mList;
    private MainPageListAdapter mMainPageListAdapter;
    protected ImageLoader mImgLoader;
    private static final String CRM_SETTING = "crm_setting";
    private static final String SCORE_FORGIFT_SHOWED = "score_forgift_showed";
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The layout is inflated without a parent, and getLayoutView returns this root view.
        totalView = mInflater.inflate(R.layout.acvt_mmbr_list_layout, null);
        mList = (ListView) totalView.findViewById(R.id.list);
        mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mImgLoader = ImageLoader.getInstance();
        mMainPageListAdapter = new MainPageListAdapter(mResObj, getResourceImageLoader(), mLoadImageType);
        mList.setAdapter(mMainPageListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is used directly as the child index in mResObj. NaviEngine
                // receives the parent resource, the tapped child and the hosting activity.
                NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(position), mActivity);
                navieng.doAction();
            }
        });
    }
    
    /**
     * Returns false until setScoreForGiftFlag has run at least once; the shown code only ever sets
     * the flag to true.
     */
    public boolean isScoreForGiftDialogShowed(){
        SharedPreferences shared = mActivity.getSharedPreferences(CRM_SETTING, Context.MODE_PRIVATE);
        boolean isShowed = shared.getBoolean(SCORE_FORGIFT_SHOWED, false);
        return isShowed;
    }
    
    public void setScoreForGiftFlag(){
        SharedPreferences shared = mActivity.getSharedPreferences(CRM_SETTING, Context.MODE_PRIVATE);
        // commit writes synchronously, so a read that follows sees true.
        shared.edit().putBoolean(SCORE_FORGIFT_SHOWED, true).commit();
    }
    
    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
        hideProgressDialog();
        // The null check covers a download that finishes before onCreate has created the adapter.
        if (mMainPageListAdapter != null) {
            mMainPageListAdapter.setDataSource(mResObj);
            mMainPageListAdapter.notifyDataSetChanged();
        }
    }

    public class MainPageListAdapter extends ResourceBaseAdapter {

        public MainPageListAdapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype) {
            super(resobj, imageloader, loadtype);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is; only its title text is reset for the new
            // position.
            View v = convertView;
            if (v == null) {
                // The row is inflated without a parent, so it is not attached to the list here.
                v = FVMemberCenterListView.this.mInflater.inflate(R.layout.item_mmbr_list_tab_layout, null);
            }

            TextView title = (TextView) v.findViewById(R.id.item_title);
            title.setText(mResObj.getChild(position).getResData().getName().trim());

            return v;
        }

    }


}
