/*
 * Controller that adds no behaviour of its own; its onCreate only passes the activity and bundle
 * to FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCContactListController extends FCNormalViewController {

	@Override
	public void onCreate(Activity acvt, Bundle bundle) {
		super.onCreate(acvt, bundle);
	}
}
