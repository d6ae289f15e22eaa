/*
 * Hosts a view object that FcFvXMLManager builds from mFcCode and mFvCode, and falls back to
 * FVDefaultBlank when the lookup returns null. The hosted view is set up in onCreate and its
 * layout becomes the activity's content. After that, resume, pause, destroy and activity results
 * are passed on to it after the activity's own handling.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDefaultBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FCIBeaconTreasureFindActivity extends ResourceDownloaderBaseActivity{
    private IFVView mFVView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {
        FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);

        // Both codes are read from fields declared by the base activity, so they must be set by
        // the time onCreate reaches this line.
        mFVView = fcfvManager.getFC_FV(mFcCode, mFvCode);

        if(mFVView == null) {
            mFVView = new FVDefaultBlank();
        }

        // getBundleExtra returns null when the intent has no "bundledata" entry, and that null is
        // passed straight to the hosted view.
        Bundle bundleData = getIntent().getBundleExtra("bundledata");

        mFVView.onCreate(this, bundleData);

        // The hosted view's layout only exists after its onCreate, so this call must follow it.
        setContentView(mFVView.getLayoutView());

        mNeedLoadResource = false;
    }

    @Override
    protected void onResourceDownloadSuccess() {

    }

    @Override
    public void updateCurrentView() {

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFVView.onActivityResult(requestCode, resultCode, data);
    }
}
