/*
 * Base class for the main tabbed screen. Subclasses build the layout and react to tab events,
 * while this class starts the app-wide services and checks for upgrades. onCreate calls
 * initContentView first, may show an entry alert, reads the start page index, runs initSystem, and
 * registers a receiver that maps news, home, page and left-tab broadcasts to the abstract hooks.
 * onDestroy unregisters the receiver, removes the message listener and shuts down the thread pool.
 * Resource download results flow through onResourceDownloadFinish into MyHandler, which loads
 * child action images once the root tree code arrives. It also acts as a Cordova host, handing out
 * this activity and one shared executor.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.sync.SyncService;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.utils.TaskUtil;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.action.EnterAppActAlertMng;
import elvonex.net.zenvotro.wincrm.component.installer.AppInstaller;
import elvonex.net.zenvotro.wincrm.component.location.BdLocationService;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinUpgradeDialog;
import elvonex.net.zenvotro.wincrm.frame.ams.AmsModule;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public abstract class MainCoreBaseActivity extends ResourceDownloaderBaseActivity implements CordovaInterface {

    public static final String TAG = BaseTabActivity.class.getSimpleName();

    /**
     * Preference key that records whether the first-run explanation dialog in enterAlert has been
     * acknowledged.
     */
    private static final String SHOWED_WIFI_ALERT_TIPS = "showed_wifi_alert_tips";

    /**
     * Message code MyHandler handles; msg.obj must be the ResourceObject passed from
     * onResourceDownloadFinish.
     */
    public static final int CODE_INIT_VIEW = 100;

    protected ArrayList<ResourceObject> mTabBarResObjList;

    /**
     * Tab index to show first; onCreate overwrites it from the ACTION_SHOW_PAGE extra, which falls
     * back to 0 when absent.
     */
    protected int mDefaultIndex = DEFAULT_TABPAGE_INDEX;

    protected static final int DEFAULT_TABPAGE_INDEX = 0;

    private EnterAppActAlertMng mEnterAlertMng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // The subclass inflates its layout here, before the entry alert, initSystem and the
        // visibility change below run.
        initContentView();

        // 部分项目进入时弹出警告框
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            enterAlert();
        }

        Intent intent = getIntent();
        if (null != intent) {
            mDefaultIndex = intent.getIntExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", 0);
        }
        initSystem();
        IntentFilter listenFilter = new IntentFilter();
        listenFilter.addAction(DownloadConstants.getNewsFilterAction());
        listenFilter.addAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
        listenFilter.addAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE");
        listenFilter.addAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB");
        mMainTabReceiver = new TabBroadCastReceiver();
        // Registered here and unregistered in onDestroy; the four actions map to notifyTabIcon,
        // actionShowHome, actionShowPage and actionShowLeftTab.
        registerReceiver(mMainTabReceiver, listenFilter);

        // An EXIT_APP message sent anywhere through MsgCenter finishes this activity; the listener
        // is removed in onDestroy.
        MsgCenter.addListener(msgListener, MsgID.EXIT_APP);

        // 该项目签到按钮下显示线条
        if (Project.isAms()) {
            setViewVisibility(R.id.line, View.VISIBLE);
        }
    }

    /**
     * On first run, shows a one-button explanation dialog and sets the flag only when that button
     * is pressed. On later runs the alert manager loads its own alert instead, and onDestroy
     * releases it.
     */
    private void enterAlert() {
        boolean hasdown = SharedPreferenceUtils.getBooleanValue(this, SHOWED_WIFI_ALERT_TIPS);
        if (!hasdown) {
            final WinCrmDialog dialog = new WinCrmDialog(this, 1);
            dialog.setOkBtnTitle(getString(R.string.i_known));
            dialog.setMessage(getString(R.string.wifi_video_explain));
            dialog.setButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SharedPreferenceUtils.setBooleanValue(MainCoreBaseActivity.this, SHOWED_WIFI_ALERT_TIPS, true);

                }
            });
            dialog.show();
        } else {
            mEnterAlertMng = new EnterAppActAlertMng(this);
            mEnterAlertMng.loadAlert();
        }
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (Project.isAms()) {
            // Runs on every resume in this project mode, not only on first creation.
            AmsModule.needInputPhone(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        if (null != mMainTabReceiver)
            unregisterReceiver(mMainTabReceiver);
        MsgCenter.remove(msgListener);
        mThreadPool.shutdown();

        if (mEnterAlertMng != null) {
            mEnterAlertMng.destory();
        }

        try {
            // ImageLoader.getInstance() is the process-wide loader, so this clears cached images
            // and stops loading for the whole app, not just this screen.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().stop();
        } finally {
        }
    }

    protected abstract void initContentView();

    protected abstract void actionShowPage(Intent intent);

    protected abstract void actionShowHome();

    protected abstract void actionShowLeftTab();

    protected abstract void notifyTabIcon(String tagTreeCode);

    private MsgListener msgListener = new MsgListener() {

        @Override
        public void onMsg(Object sender, int what, Object... args) {
            switch (what) {
                case MsgID.EXIT_APP:
                    finish();
                    break;
            }
        }

    };

    private TabBroadCastReceiver mMainTabReceiver;

    private class TabBroadCastReceiver extends BroadcastReceiver {

        public TabBroadCastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Tags arrive as one string joined with '|'. Each tag is expanded to its filter tree
            // codes, and the combined list is passed to notifyTabIcon. For "A|B", the list holds
            // the codes returned for A followed by those for B.
            if (DownloadConstants.getNewsFilterAction().equals(action)) {
                try {

                    String treecode = intent.getStringExtra("tags");

                    List<String> codesList = null;
                    if (!TextUtils.isEmpty(treecode)) {
                        String[] _codes = treecode.split("\\|");
                        codesList = new ArrayList<String>();
                        if (null != _codes && _codes.length > 0) {
                            for (String code : _codes) {
                                List<String> _codeList = ResourceLoader.getAllFiltersTreeCode(context, code);
                                if (null != _codeList && _codeList.size() > 0)
                                    codesList.addAll(_codeList);
                            }
                        }

                        // When no tag yields any code, nothing is notified and an error is logged.
                        // An empty or missing tags extra skips the whole block without logging.
                        if (null == codesList || codesList.size() == 0) {
                            Log.e(TAG, "NewsInfoBroadCast's treecode can not be null");
                            return;
                        }

                        for (String code : codesList) {
                            // Empty codes and "FC_0000" are passed over; every other code reaches
                            // notifyTabIcon once per occurrence, duplicates included.
                            if (!TextUtils.isEmpty(code) && !"FC_0000".equals(code))
                                notifyTabIcon(code);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while expanding tags is printed and swallowed here, so it does
                    // not leave onReceive.
                    e.printStackTrace();
                }
            } else if ("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME".equals(action)) {
                actionShowHome();

            } else if ("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE".equals(action)) {
                actionShowPage(intent);
            } else if ("elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB".equals(action)) {

                actionShowLeftTab();

            }

        }

    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {

    }

    @Override
    protected void onLoadJobComplete(int resultcode) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Cached pool: threads are created on demand and reused while idle.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    @Override
    public ExecutorService getThreadPool() {
        // Every call returns the same shared executor, shut down in onDestroy.
        return mThreadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    protected void checkIndicators() {
        // Clears the shared "key_news_treecode" value each time initSystem runs.
        WinBaseShared.setShared(getApplicationContext(), "key_news_treecode", null);
    }

    /**
     * Order: beacon init, upgrade check, indicator reset, location service, app install on a
     * background task, then the sync service.
     */
    private void initSystem() {
        initBeacon();
        upgradeCheck();
        checkIndicators();
        startLocationService();
        // INSTALL APPS IF NEEDED
        new BackTask() {
            @Override
            public void onBack() {
                AppInstaller.installApps();
            }
        }.start();
        startService(new Intent(SyncConstants.getSyncAction()).setClass(this, SyncService.class));
    }

    private void startLocationService() {
        Intent startIntent = new Intent(getApplicationContext(), BdLocationService.class);
        startService(startIntent);
    }

    private void initBeacon() {
        WinCRMApp.winBeaconInit(getApplicationContext());

        // Indoor navigation is on only when the property is exactly "1". A fast-scan broadcast is
        // then sent after a one-second delay on mHandler. mHandler is a field initialised at
        // construction, so it already exists here even though it is declared further down.
        if ("1".equals(WinProperty.getInstance().getParameter("ENABLE_INDOOR_NAVI"))) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(IndoorNaviInfoCenter.getInstance(getApplicationContext())
                            .getIndoorServiceFastScanAction());
                    sendBroadcast(intent);
                }
            }, 1000);

        }
    }

    /**
     * Reads the cached update record from the info table and picks the entry for this app's
     * package. It then decides between offering to install an already downloaded APK and offering
     * to download a new one. In the tips text, literal backslash-r and backslash-n sequences are
     * turned into real line breaks.
     */
    private void upgradeCheck() {
        String selection = "type=?";
        String[] values = new String[] {
                String.valueOf(ParserConstants.GET_TYPE_301_UPDATE)
        };
        G301UpdateModel g301Model = new G301UpdateModel();
        Cursor c = BaseDBOperator.getInstance(MainCoreBaseActivity.this).getInfoRecord(
                BaseDBColumns.INFO_TABLE_ALL_COLUMNS,
                selection,
                values, null, null, null);
        // When there is no record or its content is null, the model is left unfilled.
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String content = c.getString(c.getColumnIndex("content"));
                if (content != null) {
                    g301Model.instance(content);
                }
            }
            c.close();
        }

        G301UpdateModel.ApkInFo ai = null;
        // Only the first entry whose package name equals this app's is used; ai stays null when
        // none matches.
        for (G301UpdateModel.ApkInFo _ai : g301Model.mApkInFos) {
            if (_ai.mPackageName.equals(getPackageName())) {
                ai = _ai;
                break;
            }
        }

        String preVersion = AppUtils.getApplicationVersion(getApplicationContext());
        String path = DownloadSharedHelper.getUpgradePath(this);
        String ticket = null;
        if (ai != null) {
            ticket = ai.mTips;
            if (!TextUtils.isEmpty(ticket)) {
                ticket = ticket.replace("\\r", "\r");
                ticket = ticket.replace("\\n", "\n");
            }
        }
        boolean needDownload = false;
        // If there is no upgrade path or no file, a download is needed. If the file's version
        // can't be read, the file is deleted and a download is also needed. A readable file whose
        // version differs from the installed one is offered for install. A file matching the
        // installed version leads to no dialog at all.
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) needDownload = true;
            else {
                String desPreVersion = AppUtils.getApkVersion(getApplicationContext(), path);
                if (desPreVersion != null) {
                    if (!preVersion.equals(desPreVersion)) {
                        // The tips are shown only when the downloaded APK is the version the
                        // record lists. Example: installed "2.0", downloaded "2.1", listed "2.2":
                        // the tips are dropped and the install dialog shows without them.
                        if (ai == null || !desPreVersion.equals(ai.mVersion))ticket = null;
                        new WinUpgradeDialog(this, ticket, path).show();
                    }
                } else {
                    file.delete();
                    needDownload = true;
                }
            }
        } else needDownload = true;

        if (needDownload && ai != null) {

            // Download is offered only when the listed version differs from the installed one,
            // e.g. listed "2.1" against installed "2.0"; equal versions show nothing. Missing tips
            // fall back to the default confirmation text.
            if (!ai.mVersion.equals(preVersion)) {
                final WinCrmDialog dialg = new WinCrmDialog(getActivity(), 2);
                if (TextUtils.isEmpty(ticket))ticket = getString(R.string.download_confirm_ticker);
                dialg.setTitle(R.string.download_app_title);
                dialg.setMessage(ticket);
                final G301UpdateModel finalM = g301Model;
                dialg.setButtonOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialg.dismiss();
                        toastShort(R.string.download_app_now);
                        // Confirming starts UpgradeThread with the whole model; the second
                        // listener only closes the dialog.
                        UpgradeThread thread = new UpgradeThread(finalM, true);
                        thread.start();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        dialg.dismiss();
                    }
                });
                dialg.show();
            }
        }
    }

    private static class MyHandler extends Handler {
        /**
         * WeakReference对象
         */
        private final WeakReference<MainCoreBaseActivity> mRefAcvt;

        public MyHandler(MainCoreBaseActivity acvt) {
            mRefAcvt = new WeakReference<MainCoreBaseActivity>(acvt);
        }

        @Override
        public void handleMessage(Message msg) {
            MainCoreBaseActivity acvt = mRefAcvt.get();
            if (acvt != null) {
                switch (msg.what) {
                    case CODE_INIT_VIEW:

                        ResourceObject resObj = (ResourceObject) msg.obj;

                        // Only a result for the root tree code loads the child action images;
                        // messages for other tree codes are ignored.
                        if (acvt.mTreeCode.equals(resObj.getTreeCode())) {
                            acvt.loadAllChildsActionImage();
                        }

                        break;
                }

            }
        }

    }

    private final Handler mHandler = new MyHandler(this);

    protected void loadAllChildsActionImage() {
        getResourceImageLoader().loadAllChildsActionImage(mResObj, null, null);
    }

    /**
     * Subclasses return true to let the parent class handle the result first; the tree-code
     * handling below still runs afterwards, even on a nonzero error code.
     */
    protected boolean doSuperResourceDownloadFinish() {
        return false;
    }

    @Override
    protected void onResourceDownloadFinish(int errcode, ResourceObject result) {
        LOG.D(TAG, "err code is: " + errcode);
        if (doSuperResourceDownloadFinish()) {
            super.onResourceDownloadFinish(errcode, result);
        } else {
            // With the default false, any nonzero code hides the progress dialog and shows the
            // download error inside TaskUtil.fore, and the result is not processed further.
            if (errcode != 0) {
                TaskUtil.fore(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        showMsgDialog(getString(R.string.res_download_err_message), false);
                    }
                });
                return;
            }
        }

        if (null != result) {
            LOG.D(TAG, "get root tree code content");
            // For the root tree code, the result becomes mResObj and its children become the tab
            // list; when there are no children, nothing is posted. Results for other tree codes
            // skip this step and are posted unchanged.
            if (mTreeCode.equals(result.getTreeCode())) {
                mResObj = result;
                mTabBarResObjList = mResObj.getAllChilds();
                if (null == mTabBarResObjList || 0 == mTabBarResObjList.size()) {
                    return;
                }

            }
            // Image loading is deferred to mHandler, which drops the message if the activity has
            // already been collected.
            mHandler.sendMessage(mHandler.obtainMessage(CODE_INIT_VIEW, result));
        }
    }
}
