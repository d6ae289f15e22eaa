/*
 * View that inflates the acvt_default_dector_blank_layout layout in onCreate and returns it from
 * getLayoutView; its destroy and activity-result callbacks do nothing.
 */
package elvonex.net.zenvotro.wincrm.frame.defaultblank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FVDectorActivityBlank extends AbstractFVView {

    private View totalView;

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCreate(Activity mActivity, Bundle args) {
        super.onCreate(mActivity, args);
        // Until onCreate has run, totalView is null and so is the result of getLayoutView.
        totalView = mInflater.inflate(
                R.layout.acvt_default_dector_blank_layout, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
