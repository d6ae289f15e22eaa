/*
 * Shows a warning screen whose icon, title and body come from intent extras, and whose confirm
 * button forwards to a carried Intent, jumps by a tree code, or goes back. onCreate and
 * onNewIntent both route through processIntent, so a reused instance refreshes its views and the
 * button's destination from the newest intent. The LOGO extra is a package name, and the icon
 * shown is that installed application's icon.
 */
package elvonex.net.zenvotro.wincrm.component.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;

public class WarningActivity extends WinStatBaseActivity {

    /**
     * Extra keys read by processIntent; callers put these into the intent that starts or
     * re-delivers to this activity.
     */
    public static final String WARNING_RESOURCE_LOGO = "warning_content_packagename";
    public static final String WARNING_RESOURCE_TITLE = "warning_content_title";
    public static final String WARNING_RESOURCE_CONTENT = "warning_content_content";
    public static final String WARNING_TREECODE = "warning_treecode";
    public static final String WARNING_INTENT = "warning_intent";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_warning_layout);

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Running processIntent again replaces the confirm listener, so the button acts on this
        // intent's destination instead of the one seen in onCreate.
        processIntent(intent);
    }

    private void processIntent(final Intent intent) {
        String logo = intent.getStringExtra(WARNING_RESOURCE_LOGO);
        String title = intent.getStringExtra(WARNING_RESOURCE_TITLE);
        String content = intent.getStringExtra(WARNING_RESOURCE_CONTENT);
        final String treecode = intent.getStringExtra(WARNING_TREECODE);
        final Intent destIntent = intent.getParcelableExtra(WARNING_INTENT);

        ImageView iv = (ImageView) findViewById(R.id.warninglogo);
        // If the named package is not installed, NameNotFoundException is caught and the image
        // view keeps whatever drawable it already had.
        if (logo != null) {
            try {
                iv.setImageDrawable(getPackageManager().getApplicationIcon(logo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        TextView tv1 = (TextView) findViewById(R.id.warningTextView1);
        // A missing title falls back to the noticeuser_hint string. A missing content leaves the
        // second text view untouched, so after onNewIntent it can still show the previous intent's
        // text.
        if (title != null) {
            tv1.setText(title);
        } else {
            tv1.setText(R.string.noticeuser_hint);
        }

        TextView tv2 = (TextView) findViewById(R.id.warningTextView2);
        if (content != null) {
            tv2.setText(content);
        }

        Button mConfirm = (Button) findViewById(R.id.confirmbt);
        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fixed priority: a carried Intent wins over a treecode, and with neither the
                // screen navigates back with a flip animation. Only the treecode branch calls
                // finish here.
                if (destIntent != null) {
                    NaviEngine.doJumpForwardFinish(WarningActivity.this,
                            destIntent);
                } else if (treecode != null) {
                    new NaviTreecodeJump(WarningActivity.this).doJump(treecode);
                    WarningActivity.this.finish();
                } else {
                    NaviEngine.doJumpBack(WarningActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
                }
            }
        });
    }
}
