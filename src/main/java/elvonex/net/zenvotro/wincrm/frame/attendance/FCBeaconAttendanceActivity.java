/*
 * Hosts the beacon attendance screen by delegating to an IFVView. initView builds the view object,
 * hands it the "bundledata" bundle from the launching intent, and shows its layout. Each lifecycle
 * callback and activity result is then forwarded to that same view after the superclass call, so
 * the view relies on onCreate having run before onResume, onPause, onDestroy or onActivityResult.
 */
package elvonex.net.zenvotro.wincrm.frame.attendance;

import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;

public class FCBeaconAttendanceActivity extends WinStatBaseActivity{

	private IFVView mFVView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        initView();
    }
	
	private void initView() {
        if (mFVView == null) {
            mFVView = new FCBeaconAttendanceFVView();
        }

        Bundle args = getIntent().getBundleExtra("bundledata");

        // The view inflates its layout in its own onCreate, so getLayoutView is read only after
        // that call.
        mFVView.onCreate(this, args);
        setContentView(mFVView.getLayoutView());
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
