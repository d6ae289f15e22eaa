/*
 * Controller for the notice list tab; it only forwards creation to FCNormalViewController and adds
 * no behaviour of its own.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCNoticeListController extends FCNormalViewController {

    @Override
    public void onCreate(Activity mActivity, Bundle b) {
        super.onCreate(mActivity, b);
    }
}
