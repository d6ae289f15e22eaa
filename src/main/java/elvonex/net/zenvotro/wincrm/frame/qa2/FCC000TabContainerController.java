/*
 * Adds nothing of its own to FCNormalViewController: the constructor is empty and onCreate only
 * forwards to the superclass.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCC000TabContainerController extends FCNormalViewController {

    public FCC000TabContainerController() {
    }

    @Override
    public void onCreate(Activity acvt, Bundle icicle) {
        super.onCreate(acvt, icicle);
    }

}
