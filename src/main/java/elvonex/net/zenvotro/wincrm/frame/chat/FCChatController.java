/*
 * Controller that adds no behaviour of its own: onCreate just hands the activity and arguments to
 * FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.chat;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCChatController extends FCNormalViewController {

	@Override
	public void onCreate(Activity mActivity, Bundle args) {
		super.onCreate(mActivity, args);
	}

}
