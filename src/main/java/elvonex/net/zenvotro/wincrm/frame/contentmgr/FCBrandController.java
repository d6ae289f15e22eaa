/*
 * Controller that adds nothing to FCNormalViewController; onCreate only delegates to the
 * superclass.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

/**
 * Brand controller.
 */
public class FCBrandController extends FCNormalViewController {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

}
