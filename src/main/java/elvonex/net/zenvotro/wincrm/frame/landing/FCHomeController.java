/*
 * A home-tab controller that adds no behaviour of its own; onCreate only delegates to
 * FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.landing;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCHomeController extends FCNormalViewController {

    public static final String TAG = FCHomeController.class.getSimpleName();
    
    @Override
    public void onCreate(Activity acvt, Bundle args) {
        super.onCreate(acvt, args);
    }
}
