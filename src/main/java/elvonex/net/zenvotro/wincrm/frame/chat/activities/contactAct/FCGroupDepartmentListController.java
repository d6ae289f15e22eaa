/*
 * Controller with no behaviour of its own: onCreate simply forwards the activity and bundle to
 * FCNormalViewController's setup.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCGroupDepartmentListController extends FCNormalViewController {

	@Override
	public void onCreate(Activity mActivity, Bundle bundle) {
		super.onCreate(mActivity, bundle);
	}

}
