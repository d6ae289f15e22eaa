/*
 * Sample IFVView that inflates the platform list_content layout and, on creation, calls initData
 * on its host, which must be an FCSampleActivity or the cast fails.
 */
package elvonex.net.zenvotro.wincrm.frame.fcfvsample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FVSampleList extends AbstractFVView {

    private View layoutView;
    private FCSampleActivity parentActivity;

    @Override
    public void onCreate(Activity mActivity, Bundle args) {
        super.onCreate(mActivity, args);

        // Inflated without a parent, so the host attaches it by passing getLayoutView to
        // setContentView.
        layoutView = mInflater.inflate(android.R.layout.list_content, null);

        parentActivity = (FCSampleActivity) mActivity;
        parentActivity.initData();

    }

    @Override
    public View getLayoutView() {
        return layoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
