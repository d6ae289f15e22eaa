/*
 * Placeholder chat view: onCreate inflates a layout and puts fixed text into its text view, and
 * getLayoutView hands back that inflated view.
 */
package elvonex.net.zenvotro.wincrm.frame.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FVChat extends AbstractFVView{
	private static final String TAG = FVChat.class.getSimpleName();
	private View totalView;

	public FVChat(){

	}

	@Override
	public View getLayoutView() {
		// Returns null until onCreate has run.
		return totalView;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG,"onActivityDestory()" );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate(Activity mActivity, Bundle args) {
		super.onCreate(mActivity,args);
		// Inflated with no parent. The result is kept in totalView so getLayoutView can return it.
		totalView = mInflater.inflate(R.layout.wgt_cmmn_homepage_flipperview_layout, null);
		TextView mTitle = (TextView) totalView.findViewById(R.id.text);
		mTitle.setText("this is home home...");
	}

}
