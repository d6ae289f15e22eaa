/*
 * Opens a titled screen and at once shows a one-button dialog with the "download list empty"
 * message. Pressing either the dialog button or the title bar's back button closes the activity.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

public class NurseSkinBookActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, or the window feature request throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.acvt_nurse_skin_book_layout);
        
        initTitleBar();
        
        // Shown on every creation, so the layout only ever appears behind this dialog.
        showErrorDialog();
    }
    
    private void initTitleBar()
    {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(getString(R.string.nurse_care_info_title));
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };
        titlebarview.setBackListener(listener);
    }
    
    public void showErrorDialog()
    {
        final WinCrmDialog dialog = new WinCrmDialog(this, 1);
        dialog.setMessage(getString(R.string.download_list_empty));
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes the activity and dismisses the dialog, so the dialog does not outlive
                // the window it belongs to.
                finish();
                dialog.dismiss();
            }
        };
        dialog.setButtonOnClickListener(listener);
        dialog.show();
    }
}
