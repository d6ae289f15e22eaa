/*
 * Shows the node diagnose switch and flips it on each tap. The state lives only in shared storage
 * under "wincrm_debug_flag" and is read afresh every time the label is drawn, so it outlives this
 * screen.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class DebugDiagnoseActivity extends WinStatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_debug_diagnose_layout);

        initTitleBar();

        fillData();

        fillListeners();
    }

    private void initTitleBar() {
        Button btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.dbg_app_diagnose_man));
    }

    private void fillData() {
        updateNodeDebugText();
    }

    private void fillListeners() {
        // 节点诊断
        setOnClickListener(R.id.debug_node_model, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored flag, writes its negation, then redraws the label from storage
                // again.
                setDebugModel(!isDebugModel());
                updateNodeDebugText();
            }
        });

        // 蓝牙调试
        setOnClickListener(R.id.debug_beacon_debug, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Only the exact string "1" counts as on; a missing key or any other value reads as off.
     */
    private boolean isDebugModel() {
        return "1".equals(WinBaseShared.getShared(WinCRMApp.getApplication(),
                "wincrm_debug_flag"));
    }

    /**
     * Writes "1" or "0", the only two values isDebugModel distinguishes.
     */
    private void setDebugModel(boolean isdebug) {
        WinBaseShared.setShared(WinCRMApp.getApplication(),
                "wincrm_debug_flag", isdebug ? "1" : "0");
    }

    private void updateNodeDebugText() {
        final String s = getString(R.string.dbg_node_model);
        initStatus(s);
    }

    /**
     * The label is the base text followed by the net suffix when the flag is on, or the local
     * suffix when it is off.
     */
    private void initStatus(String s) {
        setText(R.id.debug_node_model, isDebugModel() ? s
                + getString(R.string.dbg_node_net) : s
                + getString(R.string.dbg_node_local));
    }
}
