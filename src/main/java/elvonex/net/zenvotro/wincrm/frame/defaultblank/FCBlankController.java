/*
 * Controller that runs the base creation and then, if the inherited ifvView is still null,
 * supplies an FVDefaultBlank as its main view, created with the same activity and arguments.
 */
package elvonex.net.zenvotro.wincrm.frame.defaultblank;

import android.app.Activity;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;

public class FCBlankController extends FCNormalViewController {

    @Override
    public void onCreate(Activity mActivity, Bundle args) {
        //控制器必须创建之后创建一次不可缺少的主View
        super.onCreate(mActivity, args);
        if (ifvView == null) {
            ifvView = new FVDefaultBlank();
            ifvView.onCreate(mActivity,args);
        }
    }
}
