/*
 * Displays a titled error page whose message comes from the launching intent's "msg" extra and
 * whose two buttons both return to the previous page through NaviEngine. A non-empty "code" extra
 * is handed to setPageTc after the page id has been set, so the base activity receives both values
 * during creation.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class ProductInfoErrorActivity extends WinStatBaseActivity {

    private TextView mMsgTxt;
    private Button mBackBtn;
    private Button mQueryAgainBtn;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setPageId("FC_X002_ERROR");

        setContentView(R.layout.acvt_prod_fcx002_notfound_layout);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mMsgTxt = (TextView) findViewById(R.id.message_txt);
        mBackBtn = (Button) findViewById(R.id.back);
        // Despite its field name, this button is bound to the back_btn id and is handled exactly
        // like the back button.
        mQueryAgainBtn = (Button) findViewById(R.id.back_btn);

        mBackBtn.setOnClickListener(mClickListener);
        mQueryAgainBtn.setOnClickListener(mClickListener);

        mTitleBarView.setTitle(getString(R.string.winscanner_result));

        Intent intent = getIntent();
        if (null != intent) {
            String msg = intent.getStringExtra("msg");
            // An empty or missing message leaves the layout's own text in place.
            if (!TextUtils.isEmpty(msg)) {
                mMsgTxt.setText(msg);
            }
            String code = intent.getStringExtra("code");
            if (!TextUtils.isEmpty(code)) {
                setPageTc(code);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back:
                case R.id.back_btn:
                    NaviEngine.doJumpBack(ProductInfoErrorActivity.this);
                    break;
            }
        }
    };
}
