/*
 * Member center activity that hosts a view module looked up by the XML manager from the inherited
 * mFcCode and mFvCode, falling back to a blank default when none is configured. Every lifecycle
 * and activity-result callback first calls the superclass and then forwards to that module.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDefaultBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FC_2000_MemberCenterActivity extends ResourceDownloaderBaseActivity{
	

    private IFVView mIfvView;
    
    @Override
    public void updateCurrentView() {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
        FcFvXMLManager manager = FcFvXMLManager.getInstance(this);
        mIfvView = manager.getFC_FV(mFcCode, mFvCode);
        if (mIfvView == null) {
            // The fallback keeps mIfvView non-null, which every forwarding callback below relies
            // on.
            mIfvView = new FVDefaultBlank();
        }
        // The module receives the extras stored under "bundledata", which is null if the starting
        // intent carried none.
        Bundle bundle = getIntent().getBundleExtra("bundledata");
        mIfvView.onCreate(this, bundle);
        setContentView(mIfvView.getLayoutView());

        // Cleared once the module is built, since this inherited flag tells the base class whether
        // resources still have to be loaded.
        mNeedLoadResource = false; //already load
    }
	@Override
	protected void onResourceDownloadSuccess() {

	}

	@Override
    protected void onResume() {
		super.onResume();
		mIfvView.onResume();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        mIfvView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIfvView.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIfvView.onActivityResult(requestCode, resultCode, data);
    }
}
