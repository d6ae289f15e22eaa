/*
 * Keeps FCNormalViewController's behaviour unchanged; its onCreate just forwards to it.
 */
package elvonex.net.zenvotro.wincrm.frame.tabspec;

import android.app.Activity;
import android.os.Bundle;

public class FCPageController extends FCNormalViewController {
	@Override
	public void onCreate(final Activity mActivity, Bundle args) {
	    super.onCreate(mActivity, args);
	}
}
