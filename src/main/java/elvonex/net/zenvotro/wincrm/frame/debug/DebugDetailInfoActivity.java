/*
 * Displays the string passed in the Intent extra "json" as the text of the tv398json view; if the
 * caller sent no such extra, null is what reaches setText.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.os.Bundle;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;

public class DebugDetailInfoActivity extends WinStatBaseActivity {

    private String m398json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_debug_json_info_layout);

        m398json = getIntent().getStringExtra("json");

        setText(R.id.tv398json, m398json);
    }

}
