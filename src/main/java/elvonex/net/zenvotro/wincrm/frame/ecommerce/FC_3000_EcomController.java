/*
 * Adds no behavior of its own: onCreate only forwards the activity and saved state to
 * FCNormalViewController, which does the actual setup.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FC_3000_EcomController extends FCNormalViewController {

    @Override
    public void onCreate(Activity mActivity, Bundle savedInstanceState) {
        super.onCreate(mActivity, savedInstanceState);
    }

}
