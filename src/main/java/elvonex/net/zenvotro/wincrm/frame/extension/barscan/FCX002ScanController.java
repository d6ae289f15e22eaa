/*
 * A screen controller that adds no behaviour of its own; onCreate only passes the activity and
 * bundle on to FCNormalViewController.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCX002ScanController extends FCNormalViewController {

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
    }

}
