/*
 * Hosts one view object and hands it the activity's lifecycle. initView gets the view for the
 * inherited mFcCode and mFvCode from FcFvXMLManager, and uses FVDefaultBlank when there is no
 * match. onResume, onPause, onDestroy and onActivityResult call the superclass first and then
 * forward the call to that view.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDefaultBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FCBeaconMgrActivity extends ResourceDownloaderBaseActivity {

    private IFVView mFVView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
        mFVView = fcfvManager.getFC_FV(mFcCode, mFvCode);
        if (mFVView == null) {
            mFVView = new FVDefaultBlank();
        }

        // Passed on unchanged, so the view gets null when the intent has no "bundledata" bundle.
        Bundle args = this.getIntent().getBundleExtra("bundledata");
        mFVView.onCreate(this, args);
        // Set only after the view's onCreate, since that builds the layout that getLayoutView
        // returns.
        setContentView(mFVView.getLayoutView());
        mNeedLoadResource = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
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
