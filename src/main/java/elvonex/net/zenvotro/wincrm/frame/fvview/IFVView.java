/*
 * Callbacks a host activity forwards to a pluggable view. FCSampleActivity calls onCreate, uses
 * getLayoutView as its content, and calls onDestroy when it is destroyed.
 */
package elvonex.net.zenvotro.wincrm.frame.fvview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface IFVView {

	public void onCreate(Activity activity, Bundle bundle);
	public View getLayoutView();
	public void onDestroy();
	public void onHide();
	public void onShow();
	public void onRestart();
	public void onPause();
	public void onResume();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
