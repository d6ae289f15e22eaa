/*
 * Opens the screen a notification points to, using a message hash, a tree code and an optional
 * beacon taken from the launching intent. If the hash matches a stored action item, that item's
 * page type decides the route: an app page, a downloaded file that is decrypted and opened, or a
 * web page. Otherwise the tree code, or the app's root tree code when it is empty, is resolved to
 * a resource object, from cache or by download, and navigated to. processMessage shows a progress
 * dialog, and the branch that reaches a result hides it. The activity finishes itself only after
 * acting on a resource object.
 */
package elvonex.net.zenvotro.wincrm.frame.notification;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.util.List;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviShowManager;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.cryptofile.CryptoFileManager;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;

public class NotificationActivity extends WinStatBaseActivity {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    /**
     * Both are read from the "msghash" and "treecode" extras and may stay null; mTreecode is
     * replaced by the root tree code in processMessage when empty.
     */
    private String mMsgHash = null;
    private String mTreecode = null;

    private WinCrmProgressDialog mProgressDialog;

    private BaseDBOperator mBaseDBOperator;

    /**
     * Kept as a field so onDestroy can detach the callback of a download still in progress.
     */
    private ResourceLoader mResourceLoader;

    private WinBeacon mBeacon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_start_layout);
        initView();

        // fetch IM datas using the hash from intent.
        Intent intent = getIntent();
        if (null != intent) {
            mMsgHash = intent.getStringExtra("msghash");
            mTreecode = intent.getStringExtra("treecode");
            mBeacon = (WinBeacon) intent.getSerializableExtra("content_beacon");
            // 如果是Beacon推送过来的消息，将beacon设置状态为push，标识已触发
            if (null != mBeacon) {
                IndoorNaviShowManager.getInstance(this.getApplicationContext()).setPressed(
                        new SimpleBeaconDevice(mBeacon.getProximityUuid(), mBeacon.getMajor(), mBeacon.getMinor(),
                                mBeacon.getMac()));
            }
        }

        Log.d(TAG, "hash:" + mMsgHash + " treecode:" + mTreecode);
        processMessage();
    }

    /**
     * Keeps the start image visible and the content area hidden, so the screen looks like the
     * launch layout while routing runs.
     */
    private void initView() {

        findViewById(R.id.startimg).setVisibility(View.VISIBLE);

        findViewById(R.id.content).setVisibility(View.GONE);

    }

    /**
     * The hash route runs first, and the tree-code route runs only if it does not report the
     * message as handled. For example, a hash whose item is of the no-action type returns false,
     * so the root tree code is used when no tree code was passed.
     */
    private void processMessage() {
        showProgress();
        boolean handled = false;
        if (null != mMsgHash) {
            handled = handle5xxMessage();
        }
        if (handled) {
            Log.d(TAG, "handled as 5xx message, do nothing anymore!");
        } else {
            if (TextUtils.isEmpty(mTreecode)) {
                mTreecode = WinCRMApp.getRootTreeCode();
            }
            handlePageType(mTreecode);
        }
    }

    /**
     * A resource whose parent is the root tree code is opened by a tree-code jump. Any other
     * resource first opens the main tab activity and then runs NaviEngine on top of it. A null
     * object only hides the dialog and does not finish the activity.
     */
    private void doActionResObj(ResourceObject resObj) {
        hideProgress();
        Log.d(TAG, "do action for the resource object");
        if (null != resObj) {
            if (WinCRMApp.getRootTreeCode().equals(resObj.getParentTreeCode())) {
                new NaviTreecodeJump(this).doJump(resObj.getTreeCode());
            } else {
                toMainActivity();
                new NaviEngine(null, resObj, this).doAction();
            }
            finish();
        }
    }

    /**
     * Tries two cached lookups, first the plain (code) constructor and then the (null, code) one,
     * and downloads only if both miss. It always returns true, so an app-page item counts as
     * handled even while its download is pending.
     */
    private boolean handlePageType(String treecode) {
        if (TextUtils.isEmpty(treecode)) {
            treecode = WinCRMApp.getRootTreeCode();
        }
        // The parameter is reassigned above, so a final copy is needed for the anonymous callback
        // to capture it.
        final String code = treecode;
        ResourceObject resObj = new ResourceObject(code, WinCRMApp.getApplication());
        if (resObj.isCached()) {
            doActionResObj(resObj);
        } else {
            resObj = new ResourceObject(null, code, WinCRMApp.getApplication());
            if (resObj.isCached()) {
                doActionResObj(resObj);
            } else {
                mResourceLoader = new ResourceLoader(WinCRMApp.getApplication(), code);
                mResourceLoader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
                    @Override
                    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
                        // A successful download with a null result or an empty tree code leads to
                        // no further action. Any error code goes to doActionResObj(null), which
                        // only hides the dialog.
                        if (ResourceLoader.RESULT_OK == errcode) {
                            if (null != result && !TextUtils.isEmpty(result.getTreeCode())) {
                                // If code "A" is requested and the object comes back as "B", B is
                                // saved with parent "A". The recursive call then repeats the cache
                                // lookups for "B".
                                if (!result.getTreeCode().equals(code)) {
                                    result.setParentTreeCode(code);
                                }
                                result.saveResourceObjToDB();
                                handlePageType(result.getTreeCode());
                            }
                        } else {
                            doActionResObj(null);
                        }
                    }
                });
                mResourceLoader.loadResourceObject();
            }
        }

        return true;
    }

    /**
     * Opens the URL as remote content in WebContentActivity with CLEAR_TOP set. This activity is
     * not finished here, and the method always reports the message as handled.
     */
    private boolean handleWebType(String url) {
        hideProgress();
        Intent intent = new Intent(WinCRMApp.getApplication(), WebContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("islocal", false);
        intent.putExtra("contenttitle", WinCRMApp.getApplication().getString(R.string.lookup_msg));
        intent.putExtra("contentdir", url);
        startActivity(intent);
        return true;
    }

    /**
     * Looks up the download record whose res_id equals the page id, decrypts the file at its
     * res_dst path and opens the decrypted copy. A failed decryption shows an error dialog
     * instead. It returns true in every case, including an empty id.
     */
    private boolean handleContentType(String id) {
        DownloadDBOperator db = DownloadDBOperator.getDownloadDBOperator(getApplicationContext());
        if (TextUtils.isEmpty(id)) {
            hideProgress();
        } else {
            // Get the path for the id first.
            String selection = "res_id=?";
            String[] selectionArgs = { id };
            Cursor c = db.getDownloadBySelection(selection, selectionArgs);
            if (null != c) {
                try {
                    if (c.getCount() > 0) {
                        // Only the first matching row is used if several share the id.
                        c.moveToFirst();
                        String path = c.getString(c.getColumnIndex("res_dst"));
                        // The path string is copied out before the cursor is closed, so the
                        // asynchronous decrypt callbacks do not depend on the cursor.
                        if (!TextUtils.isEmpty(path)) {
                            // Decrypt it!
                            CryptoFileManager.getInstance(getApplicationContext()).decryptFile(path,
                                    new CryptoFileManager.IOpsListener() {

                                        @Override
                                        public void onSuccess(String path, String dst) {
                                            hideProgress();
                                            FileHelper.openFile(getApplicationContext(), dst);
                                        }

                                        @Override
                                        public void onFail(String path) {
                                            hideProgress();
                                            DialogUtils.showMsgDialog(getString(R.string.error_promote), getApplicationContext());
                                        }
                                    });
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading a column throws.
                    c.close();
                }
            }
        }
        return true;
    }

    /**
     * Only the first action item stored under the message hash is used. The result is whatever its
     * page-type branch returns, and it is false for the no-action type or any type not listed.
     */
    private boolean handle5xxMessage() {
        boolean handled = false;
        mBaseDBOperator = BaseDBOperator.getInstance(getApplicationContext());
        String selection = "hashcode=?";
        String[] selectionArgs = { mMsgHash };
        List<ActionItemModel> aims = mBaseDBOperator.getActionItemModels(selection, selectionArgs, null, null, null, 0);
        if (!Utils.isEmpty(aims)) {
            ActionItemModel aim = aims.get(0);
            if (aim.isPageTypeAppPage()) {
                handled = handlePageType(aim.mPage);
            } else if (aim.isPageTypeContent()) {
                handled = handleContentType(aim.mPage);
            } else if (aim.isPageTypeWeb()) {
                handled = handleWebType(aim.mPage);
            } else if (aim.isPageTypeNOAction()) {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback set in handlePageType, so a download that finishes later does not
        // route from this destroyed activity.
        if (null != mResourceLoader) {
            mResourceLoader.removeCallback();
        }
    }

    private void toMainActivity() {
        Intent intent = WinCRMApp.getMainTabIntent(getApplicationContext());
        startActivity(intent);
    }

    private void hideProgress() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Any dialog already showing is hidden first. The dialog is created once with its waiting
     * message and reused on later calls.
     */
    private void showProgress() {
        hideProgress();
        if (null == mProgressDialog) {
            mProgressDialog = new WinCrmProgressDialog(this);
            mProgressDialog.setMessage(R.string.start_activity_waiting);
        }
        mProgressDialog.show();
    }

}
