/*
 * A controller that adds no behaviour of its own; onCreate only delegates to
 * FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.treasure;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCIBeaconTreasureFindController extends FCNormalViewController {

    @Override
    public void onCreate(final Activity mActivity, Bundle savedInstanceState) {
        super.onCreate(mActivity, savedInstanceState);
    }


}
