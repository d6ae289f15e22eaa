/*
 * Controller whose onCreate only defers to FCNormalViewController; unlike FCBlankController, it
 * supplies no main view of its own.
 */
package elvonex.net.zenvotro.wincrm.frame.document;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCDocumentController extends FCNormalViewController {

    @Override
    public void onCreate(Activity mActivity, Bundle args) {
        super.onCreate(mActivity, args);
    }
}
