/*
 * Subclass of FCNormalViewController whose only override, onCreate, passes the activity and
 * arguments straight to the superclass.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCBeaconMgrController extends FCNormalViewController {

	@Override
	public void onCreate(Activity activity, Bundle args) {
		super.onCreate(activity, args);
	}

}
