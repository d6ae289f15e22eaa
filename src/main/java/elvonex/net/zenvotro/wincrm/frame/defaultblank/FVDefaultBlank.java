/*
 * Placeholder view for an fc/fv code pair that has no deployed view: it shows a message naming
 * both codes and an update button. Pressing the button shows a waiting dialog and sends a
 * WinProtocol301 request. When the request's callback fires, it hides the waiting dialog. If the
 * protocol then holds an update URL, a two-button WinCrmDialog is built on the UI thread offering
 * the download. Confirming starts an immediate download into the default app directory and shows
 * its progress. The show and hide helpers share mProgressDialog, so only one waiting dialog exists
 * at a time.
 */
package elvonex.net.zenvotro.wincrm.frame.defaultblank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol301;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinDownloadProgress;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;

public class FVDefaultBlank extends FVBaseView {

    private static final String TAG = FVDefaultBlank.class.getSimpleName();
    private View totalView;
    private ProgressDialog mProgressDialog;

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onActivityDestory()");
    }

    @Override
    public void onCreate(final Activity acvt, final Bundle args) {
        super.onCreate(acvt, args);
        // getString is called on args directly, so args must not be null; a missing key yields a
        // null code, which is simply formatted into the message.
        final String fcCode = args.getString("fccode");
        String fvCode = args.getString("fvcode");
        totalView = mInflater.inflate(
                R.layout.wgt_default_fv_blank_layout, null);
        TextView text = (TextView) totalView.findViewById(R.id.text);
        // no_deploy_fc is used as a format string that takes fcCode first and fvCode second.
        text.setText(acvt.getString(R.string.no_deploy_fc, fcCode, fvCode));
        Button updateBtn = (Button) totalView.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showProgressDialog();
                final WinProtocol301 protocal301 = new WinProtocol301(mActivity.get());
                protocal301.setCallback(new  WinProtocolBase.onResultCallback() {
                    @Override
                    public void onProtocolResult(int errCode, Response response, String desc) {
                        // The waiting dialog is hidden on every result; errCode is never checked,
                        // only whether the protocol produced an update URL.
                        hideProgressDialog();
                        final String url = protocal301.getUpdateUrl();
                        // A null URL ends the press quietly, with nothing offered to the user.
                        if(url != null) {
                            // the reply comes on a worker thread: the dialog is made on the UI thread
                            mActivity.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final WinCrmDialog dlg = new WinCrmDialog(mActivity.get(), 2);
                                    dlg.setMessage(mActivity.get().getString(R.string.download_app_ticker));
                                    // The first listener starts the download and closes the
                                    // dialog; the second only closes it.
                                    dlg.setButtonOnClickListener(new View.OnClickListener() {
                                
                                        @Override
                                        public void onClick(View v) {
                                            DownloadManager dm = DownloadManager.getDownLoadManager(mActivity.get().getApplicationContext());
                                            // The returned request is handed to
                                            // WinDownloadProgress, so the progress dialog follows
                                            // this exact download.
                                            DownloadRequest request = dm.startImmediateTask(url,
                                                            10,
                                                            DirConstants.DEFAULT_APP_DIR);
                                            new WinDownloadProgress(mActivity.get(), request).show();
                                            dlg.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                
                                        @Override
                                        public void onClick(View v) {
                                            dlg.dismiss();
                                        }
                                    });
                                    dlg.show();
                                }
                            });
                        }                                       
                    }
                });
                // The outcome arrives later, through the callback set above.
                protocal301.sendRequest(true);    
            }
        });        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initView() {

    }

    @Override
    public void updateView() {

    }
    
    protected void showProgressDialog() {
        // A new dialog is made only when none exists or the last one is no longer showing, so
        // repeated presses don't stack dialogs; the two trues make it indeterminate and
        // cancelable.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog
                    .show(mActivity.get(), null, mActivity.get().getResources()
                            .getString(R.string.start_activity_waiting), true,
                            true);
        }
    }
    
    protected void hideProgressDialog() {
        // Does nothing if no dialog was ever made or it has already closed, so the callback can
        // call it on every result.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
