/*
 * Shows a scanned product's name in one text view and breaks the line just before the first digit
 * in the name. The same update runs after the resource download succeeds and whenever the base
 * class asks for a view refresh.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.activity;

import android.os.Bundle;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_3160_ProductShowDetail extends ResourceDownloaderBaseActivity {	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_scan_result);
    }
    
    private void update() {       
        // Does nothing until the base class holds a resource object.
        if(getResourceObj() != null) {
            String name = getResourceObj().getResData().getName();
            if(Utils.notEmpty(name)) {
                // insert a line break before the first digit of the name
                StringBuilder builder = new StringBuilder(name.length() + 2);
                // Set after the first break, so later digits add no more breaks. For example
                // "Coat2024A5" becomes "Coat", newline, "2024A5".
                boolean add_LR = false;
                for(int i=0, len = name.length(); i<len;i++) {                    
                    char c = name.charAt(i);
                    if(!add_LR && Character.isDigit(c)) {
                        builder.append('\n');
                        add_LR = true;
                    }
                    builder.append(c);
                }
                
               name = builder.toString();
            }
            System.out.println("FC_3160_ProductShowDetail: " + name);
            setText(R.id.scan_result_type01, name);
        }         
    }
    
    @Override
    public void updateCurrentView() {
        update();
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // The progress dialog is closed before the text is filled in.
        hideProgressDialog();
        update();        
    }
}
