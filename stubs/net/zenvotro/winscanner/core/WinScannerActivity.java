// Stand-in for the scanner module's net.zenvotro.winscanner.core.WinScannerActivity (camera QR and
// bar code scanner, started by frame.scan.Scanner through reflection). There is no camera here:
// the screen shows the tip (extra "scan.tip") and a text field where the code is typed; 确定 returns
// it as RESULT_OK with the extra "content", back returns RESULT_CANCELED.
package net.zenvotro.winscanner.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WinScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tip = new TextView(this);
        tip.setText(getIntent().getStringExtra("scan.tip"));
        final EditText code = new EditText(this);
        code.setHint("条码");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("content", code.getText().toString()));
                finish();
            }
        });
        layout.addView(tip);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
