/*
 * A member-section view controller that adds no behaviour of its own, since its onCreate only
 * forwards to the FCNormalViewController base class.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCMemberController extends FCNormalViewController {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }
}
