/*
 * Hosts one view chosen by the "fc" and "fv" intent extras. FcFvXMLManager maps the pair to an
 * IFVView, which is created with an empty Bundle and whose root view becomes the screen's content.
 * If either extra is missing, no content view is set.
 */
package elvonex.net.zenvotro.wincrm.frame.fcfvsample;

import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class FCSampleActivity extends ResourceDownloaderBaseActivity {

    public static final String FC_CODE = "fc";
    public static final String FV_CODE = "fv";

    private IFVView fvView;
    private String fcCode;
    private String fvCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            fcCode = mIntent.getExtras().getString(FC_CODE);
            fvCode = mIntent.getExtras().getString(FV_CODE);
        }

        // Both codes are required; if either is null the screen stays blank and fvView remains
        // null.
        if (fcCode != null && fvCode != null) {
            FcFvXMLManager fcfvManager = FcFvXMLManager.getInstance(this);
            fvView = fcfvManager.getFC_FV(fcCode, fvCode);
            Bundle args = new Bundle();
            // onCreate runs before getLayoutView because the views shown here build their layout
            // inside onCreate.
            fvView.onCreate(this, args);

            setContentView(fvView.getLayoutView());
        }
    }

    @Override
    public void updateCurrentView() {

    }

    @Override
    protected void onResourceDownloadSuccess() {

    }

    /**
     * Left empty; FVSampleList calls it on its host during creation.
     */
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fvView is only created when both codes were passed in
        if (fvView != null) {
            fvView.onDestroy();
        }
    }
}
