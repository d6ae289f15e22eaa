/*
 * Builds the view that FcFvXMLManager returns for mFcCode and mFvCode, passes it the intent's
 * "bundledata" bundle and shows its layout. Only onResume and onDestroy are forwarded to the view,
 * each after the superclass call. The two base-class hooks are empty.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FC_GetCouponActivity extends ResourceDownloaderBaseActivity {
	private IFVView mFvView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNeedLoadResource = false;
		FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
		mFvView = fcfvManager.getFC_FV(mFcCode, mFvCode);
		mFvView.onCreate(this, getIntent().getBundleExtra("bundledata"));
		setContentView(mFvView.getLayoutView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFvView.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mFvView.onResume();
	}

	@Override
	public void updateCurrentView() {
		
	}

	@Override
	protected void onResourceDownloadSuccess() {
		
	}
}
