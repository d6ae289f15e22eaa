/*
 * Subclass of FCNormalViewController whose onCreate only forwards to the superclass, so it behaves
 * exactly like its parent.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCMoreController extends FCNormalViewController {

    @Override
    public void onCreate(Activity context, Bundle bundle) {
        super.onCreate(context, bundle);
    }

}
