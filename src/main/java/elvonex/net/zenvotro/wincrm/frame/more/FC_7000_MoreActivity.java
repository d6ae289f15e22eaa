/*
 * Hosts a pluggable view inside an activity. onCreate asks FcFvXMLManager for the IFVView that
 * matches the inherited mFcCode and mFvCode, creates it with the intent's "bundledata" bundle and
 * shows its layout. Each later lifecycle callback and activity result is passed on to that view
 * after the superclass has run. The view must therefore exist before any of those callbacks fire.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FC_7000_MoreActivity extends ResourceDownloaderBaseActivity {
    private IFVView mFvView; // 对应fc下的fv界面.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 此页面，不启动自动下载资源
        mNeedLoadResource = false;
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
        // If the manager finds no view for these codes and returns null, the next line throws a
        // NullPointerException and the activity fails to start.
        mFvView = fcfvManager.getFC_FV(mFcCode, mFvCode);
        mFvView.onCreate(this, getIntent().getBundleExtra("bundledata"));
        setContentView(mFvView.getLayoutView());

    }

    @Override
    protected void onResourceDownloadSuccess() {

    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFvView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFvView.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mFvView.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFvView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFvView.onActivityResult(requestCode, resultCode, data);
    }

}
