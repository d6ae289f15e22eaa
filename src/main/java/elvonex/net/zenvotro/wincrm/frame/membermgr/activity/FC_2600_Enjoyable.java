/*
 * Hosts a view object that FcFvXMLManager returns for mFcCode and mFvCode. It creates that view
 * with the intent's "bundledata" bundle and shows its layout. Each lifecycle callback runs the
 * superclass method first and then forwards to the view. The download and update hooks do nothing.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FC_2600_Enjoyable extends ResourceDownloaderBaseActivity {
	
	private IFVView mFvView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mNeedLoadResource = false;
		FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
		mFvView = fcfvManager.getFC_FV(mFcCode, mFvCode);
		// The view must be created before its layout view is requested on the next line;
		// getBundleExtra yields null when the intent carries no "bundledata" extra.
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
	protected void onResume() {
		super.onResume();
		mFvView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFvView.onDestroy();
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
}
