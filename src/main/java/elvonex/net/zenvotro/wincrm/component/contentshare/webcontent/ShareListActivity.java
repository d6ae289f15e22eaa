/*
 * Lists the installed apps that accept ACTION_SEND in a sorted grid and sends the content to the
 * one picked. Intent extras choose the mode. With isRequest392, the default, text is shared:
 * tapping an app first asks the server through WinProtocol392 for the share text, then records the
 * share through WinProtocol436 and forwards the text to that exact activity. Otherwise an image
 * share intent is built locally from the extras and the file at imgPath. UpdateHandler turns
 * protocol outcomes into toasts or the recording request, and Bluetooth targets are removed from
 * the grid once it is built.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol392;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

/**
 * 文件共享发送第三方列表类
 */
public class ShareListActivity extends WinStatBaseActivity {
    private static final String TAG = ShareListActivity.class.getSimpleName();
    /**
     * Message codes handled by UpdateHandler.
     */
    private static final int NETWORK_CONNECT_FAIL = 0;
    private static final int SHARE_FINISH_REQUEST436 = 2;
    private static final int SHARE_SERVER_NO_CONTENT = 3;
    private static final int SHARE_SERVER_STORE_DATA_ERROR = 4;
    private Context mContext;
    private GridView mGridview;
    private Button mCancelBtn;
    private GridViewAdapter mGridViewAdapter = null;
    private List<ResolveInfo> mLaunchables;
    private ProgressDialog mProgressDialog;
    private UpdateHandler mUpdateHandler;
    /**
     * mActivity, mName and mLaunchable keep the last tapped app so the asynchronous 392 callback
     * can address it.
     */
    private ActivityInfo mActivity;
    private ComponentName mName;
    private ResolveInfo mLaunchable;
    private String mShareContent;
    private String mImgPath;
    private String mSharetype;
    private String mContenttype;
    private String mContentId;
    private boolean mIsRequest392;
    private WinProtocolBase mWinProtocal392;
    private WinProtocol436 mWinProtocal436;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_content_share_gride_layout);
        mContext = this;
        // Must run before filterApplication, which reads the adapter that initView builds.
        initView();

        // 将蓝牙共享过滤掉
        filterApplication("bluetooth");
    }

    /**
     * 获取参数 初始化view 设置监听
     */
    private void initView() {
        Intent intentflag = getIntent();
        // 得到发送到第三方应用的数据
        mSharetype = intentflag.getStringExtra("sharetype");
        mContenttype = intentflag.getStringExtra("contenttype");
        mShareContent = intentflag.getStringExtra("sharecontent");
        mContentId = intentflag.getStringExtra("contentid");
        // A missing isRequest392 extra means text mode.
        mIsRequest392 = intentflag.getBooleanExtra("isRequest392", true);
        mImgPath = intentflag.getStringExtra("imgPath");

        // 初始化view及view的背景
        mGridview = (GridView) findViewById(R.id.share_list_gridview);
        // 取消GridView中Item选中时默认的背景色
        mGridview.setSelector(new ColorDrawable(0));
        // 根据屏幕分辨率适配gridview的宽高
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）

        ViewGroup.LayoutParams linearParams = mGridview.getLayoutParams();
        // Divides before multiplying, so the value is truncated first: a 1081x1921 screen gives
        // 270*3 = 810 wide and 240*3 = 720 high.
        linearParams.width = width / 4 * 3;
        linearParams.height = height / 8 * 3;

        mGridview.setLayoutParams(linearParams);

        // 设置取消按钮
        mCancelBtn = (Button) findViewById(R.id.share_list_gridview_cancer);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves without sharing, using the flip-from-left back animation.
                NaviEngine.doJumpBack(ShareListActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
            }
        });

        // 遍历所有可以分享数据的Activity
        PackageManager packmanage = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);

        // 判断是分享文本还是分享图片
        if (mIsRequest392) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
        }

        // Each ResolveInfo is one activity, so an app with several send activities can appear more
        // than once; entries are then sorted by their displayed label.
        mLaunchables = packmanage.queryIntentActivities(intent, 0);

        // 对查询结果排序
        Collections.sort(mLaunchables, new ResolveInfo.DisplayNameComparator(packmanage));

        mGridViewAdapter = new GridViewAdapter(packmanage, mLaunchables);

        // 设定adapter代理
        mGridview.setAdapter(mGridViewAdapter);
        // 点击分享事件监听
        mGridview.setOnItemClickListener(listener);

        // Created on the main thread during onCreate, so its messages are handled there and toasts
        // can be shown from them.
        mUpdateHandler = new UpdateHandler();

    }

    /**
     * 过滤掉不需要的应用 name
     *
     * @param name
     * @return
     */
    private boolean filterApplication(String name) {
        boolean isFiltered = false;
        // getCount is re-read on each pass because removals shrink the adapter.
        for (int i = 0; i < mGridViewAdapter.getCount(); i++) {
            ResolveInfo info = mGridViewAdapter.getItem(i);
            ActivityInfo activityInfo_def = info.activityInfo;
            // 根据包名或者Activity名称来过滤
            if (activityInfo_def.packageName.contains(name)
                    || activityInfo_def.name.contains(name)) {
                mGridViewAdapter.remove(info);
                isFiltered = true;
                // Removing shifts the indices of the later items, so the same index is checked
                // again.
                i--;
            }
        }
        return isFiltered;
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mLaunchable = mGridViewAdapter.getItem(position);
            mActivity = mLaunchable.activityInfo;
            if (mIsRequest392) {
                // When offline, a tap only shows a toast and nothing is sent.
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    showProgressDialog();
                    // Saved before the request because the callback needs to know which activity
                    // to target.
                    mName = new ComponentName(mActivity.applicationInfo.packageName,
                            mActivity.name);
                    // 调用Protocal392
                    mWinProtocal392 = new WinProtocol392(mContext, mSharetype,
                            mContenttype);
                    mWinProtocal392.setCallback(callBack);
                    // The reply arrives in callBack, which dismisses the progress dialog shown
                    // above.
                    mWinProtocal392.sendRequest(true);
                } else {
                    mUpdateHandler.sendEmptyMessage(NETWORK_CONNECT_FAIL);
                }
            } else {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                // Only the package is fixed here, whereas text mode targets the exact activity.
                targeted.setPackage(mActivity.packageName);
                targeted.setType("image/*");

                // 分享的时候同时支持短信，微信，邮件，如果不加下面两句时短信的内容为空
                targeted.putExtra(Intent.EXTRA_TEXT, mShareContent);
                targeted.putExtra("sms_body", mShareContent);
                // The image is attached only when the path names an existing regular file;
                // otherwise just the text is sent.
                if (!StringUtils.isBlank(mImgPath)) {
                    File file = new File(mImgPath);
                    if (file.exists() && file.isFile()) {
                        targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                targeted.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{});
                NaviEngine.doJumpForward(ShareListActivity.this, targeted);
            }
        }
    };

    private WinProtocolBase.onResultCallback callBack = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int requestCode, Response response, String error) {
            // The dialog is hidden for every error code, including codes no case handles; those
            // leave the grid open with no message.
            hideProgressDialog();
            switch (response.mError) {
                case 0:
                    // 进入分享模块后先将该条分享记录在后台保存起来。
                    mUpdateHandler.sendEmptyMessage(SHARE_FINISH_REQUEST436);
                    try {
                        JSONObject json = new JSONObject(response.mContent);
                        // 数据库中的content内容
                        String shareContent = json.get("content").toString();
                        // 对内容进行替换处理
                        if (shareContent.contains("$name$")) {
                            // Inserts the shared title in quotes, and replace covers every
                            // occurrence: content Learn $name$ now with mShareContent Course A
                            // becomes Learn "Course A" now.
                            shareContent = shareContent.replace("$name$", "\"" + mShareContent + "\"");
                        }
                        Intent share_intent = new Intent(Intent.ACTION_SEND);
                        share_intent.setType("text/plain");
                        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The target is addressed by the exact component saved when the app was
                        // tapped.
                        share_intent.setComponent(mName);
                        share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        NaviEngine.doJumpForwardFinish(ShareListActivity.this, share_intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Server codes 39201 and 39202 close the grid and show their error descriptions as
                // toasts through the handler.
                case ErrorInfoConstants.ERROR_CODE_39201:
                    // 分享的内容未注册
                    finish();
                    mUpdateHandler.sendEmptyMessage(SHARE_SERVER_NO_CONTENT);
                    break;
                case ErrorInfoConstants.ERROR_CODE_39202:
                    // 走此分支时不进行分享内容的显示跳转
                    finish();
                    mUpdateHandler.sendEmptyMessage(SHARE_SERVER_STORE_DATA_ERROR);
                    break;
                default:
                    break;
            }

        }
    };

    protected void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, null, getResources()
                        .getString(R.string.start_activity_waiting), true,
                true);
    }

    protected void hideProgressDialog() {
        // Safe to call when no dialog was ever shown or it was already dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NETWORK_CONNECT_FAIL:
                    // A missing connection is reported with the login_failed_msg text.
                    Toast.makeText(mContext, getString(R.string.login_failed_msg),
                            Toast.LENGTH_SHORT).show();
                    break;
                case SHARE_FINISH_REQUEST436:
                    share_Finish_Request436();
                    break;
                case SHARE_SERVER_NO_CONTENT:
                    Toast.makeText(mContext,
                            ErrorInfoConstants.getErrorDesc(ErrorInfoConstants.ERROR_CODE_39201, mContext),
                            Toast.LENGTH_SHORT).show();
                    break;
                case SHARE_SERVER_STORE_DATA_ERROR:
                    Toast.makeText(mContext,
                            ErrorInfoConstants.getErrorDesc(ErrorInfoConstants.ERROR_CODE_39202, mContext),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

        /**
         * 将分享记录在服务器数据库中记录
         */
        private void share_Finish_Request436() {
            // Builds a one-item record array (type share, the share_title string as name, num 1)
            // and sends it with the content id; the reply is not observed because no callback is
            // set.
            String mCustomerId;
            // 判断如果未登录，用户Id的值为anonymous
            if (UserManager.getUserManager(mContext).isLogin()) {
                mCustomerId = UserManager.getUserManager(mContext).getUserInfo().getId();
            } else {
                // Guests are recorded under the fixed id anonymous.
                mCustomerId = "anonymous";
            }

            // 组装上传服务器的历史记录
            JSONArray jsonarray = new JSONArray();
            JSONObject item = new JSONObject();
            try {
                item.put("type", "share");
                item.put("name", getString(R.string.share_title));
                item.put("num", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonarray.put(item);
            // 调用Protocol436将记录保存在后台
            mWinProtocal436 = new WinProtocol436(mContext, mContentId, "",
                    mCustomerId, jsonarray);
            mWinProtocal436.sendRequest(true);
        }

    }

    class GridViewAdapter extends ArrayAdapter<ResolveInfo> {
        /**
         * Used to load each app's label and icon.
         */
        private PackageManager packmanager = null;

        GridViewAdapter(PackageManager packagemanager, List<ResolveInfo> apps) {
            super(ShareListActivity.this, R.layout.item_cont_share_gride_layout, apps);
            packmanager = packagemanager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the grid offers one and inflates only otherwise; every
            // row is rebound, since a recycled view still shows an earlier app.
            if (convertView == null) {
                convertView = newView(parent);
            }
            bindView(position, convertView);
            return (convertView);
        }

        private View newView(ViewGroup parent) {
            return (getLayoutInflater().inflate(
                    R.layout.item_cont_share_gride_layout, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.fb_itme_txt);
            // Label and icon are loaded from the package manager on each bind, not cached.
            label.setText(getItem(position).loadLabel(packmanager).toString());
            ImageView icon = (ImageView) row.findViewById(R.id.fb_item_icon);
            icon.setImageDrawable(getItem(position).loadIcon(packmanager));
        }
    }

}
