/*
 * Activity that asks FcFvXMLManager for the view registered under mFcCode and mFvCode, falling
 * back to FVDefaultBlank when none is found. The chosen view is created with the intent's
 * "bundledata" extras, its layout becomes the content view, and the activity then forwards its
 * resume, pause, destroy and activity-result calls to it.
 */
package elvonex.net.zenvotro.wincrm.frame.document;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDefaultBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class DocumentActivity extends ResourceDownloaderBaseActivity {
    private IFVView mFVView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
        // A null result means no view is registered for this pair, which is the case the blank
        // placeholder covers.
        mFVView = fcfvManager.getFC_FV(mFcCode, mFvCode);
        if (mFVView == null) {
            mFVView = new FVDefaultBlank();
        }
        Bundle args = getIntent().getBundleExtra("bundledata");
        mFVView.onCreate(this, args);
        setContentView(mFVView.getLayoutView());
        mNeedLoadResource = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFVView is assigned in onCreate, so this forward and the ones below depend on initView
        // having run first.
        mFVView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFVView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFVView.onDestroy();
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFVView.onActivityResult(requestCode, resultCode, data);
    }

}
