package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

/**
 * Hosts a view built from the FC and FV codes. It draws nothing itself and forwards each lifecycle
 * call to that view.
 */
public class FC_3100_ProductShow extends ResourceDownloaderBaseActivity {

    private IFVView mFvView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // don't need to load resource
        mNeedLoadResource = false;

        // load view
        FcFvXMLManager fcfvManager = FcFvXMLManager
                .getInstance(FC_3100_ProductShow.this);
        // mFvView is assigned only here. The onResume, onPause, onDestroy and onActivityResult
        // overrides all call it, so this lookup has to return a view.
        mFvView = fcfvManager.getFC_FV(mFcCode, mFvCode);
        // getBundleExtra gives null when the starting intent has no "bundledata" extra, and that
        // null goes on to the view.
        mFvView.onCreate(FC_3100_ProductShow.this, getIntent()
                .getBundleExtra("bundledata"));
        setContentView(mFvView.getLayoutView());
    }


    @Override
    protected void onResourceDownloadSuccess() {
        // do nothing, should never come here
    }


    @Override
    /**
     * Some things need to be done when this activity is become inactive
     */
    public void onDestroy() {
        super.onDestroy();
        mFvView.onDestroy();
    }


    @Override
    /**
     * Some things need to be done when the view become active
     */
    protected void onResume() {
        super.onResume();
        mFvView.onResume();
    }


    @Override
    /**
     * Some things that need to do when this activity lost focus
     */
    public void onPause() {
        super.onPause();
        mFvView.onPause();
    }

    @Override
    public void updateCurrentView() {
        // 没有资源不需要updateview
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mFvView.onActivityResult(requestCode, resultCode, data);
    }
}
