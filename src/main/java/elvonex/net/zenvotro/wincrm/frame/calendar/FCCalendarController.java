/*
 * Calendar tab controller that adds nothing to its base normal-view controller; onCreate only
 * calls the superclass.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCCalendarController extends FCNormalViewController{

	@Override
	public void onCreate(Activity mActivity, Bundle data) {
		super.onCreate(mActivity, data);

	}
}
