/*
 * Attendance controller whose constructor and onCreate only call FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.attendance;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCBeaconAttendanceController extends FCNormalViewController {

	public FCBeaconAttendanceController() {
		 super();
	}
	
	@Override
    public void onCreate(Activity activity, Bundle params) {
        super.onCreate(activity, params);
    }
}
