/*
 * Screen for submitting a new question. Submit trims both inputs. A title is required and the
 * detail may be empty. A valid submission logs a click event, shows a progress dialog, disables
 * the button and sends protocol 442. When the result arrives, success shows a toast and navigates
 * back, and failure shows a toast and leaves the user on the form. In both cases the button is
 * re-enabled and the dialog closed.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol442;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result442;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.DialogUtils;

public class FCC300QANewActivity extends WinStatBaseActivity {

    /**
     * Kept as a field so the result callback can re-enable it.
     */
    Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because features cannot be requested once content
        // exists.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.acvt_qa2_new_question_layout);

        initTitle();

        mSubmitButton = (Button) findViewById(R.id.buttonSubmit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }

        });
    }

    private void initTitle() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.qa_i_want_ask));
        titleBar.setBackTitle("");
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FCC300QANewActivity.this);
            }
        });

        setPageInfo("FC_C300", null, null, getString(R.string.qa_i_want_ask));
    }

    private void submit() {
        EditText editTitle = (EditText) findViewById(R.id.inputTitle);
        EditText editDetail = (EditText) findViewById(R.id.inputDetail);

        String title = editTitle.getText().toString().trim();
        String detail = editDetail.getText().toString().trim();

        // Because of the trim, a title of only whitespace is rejected too. No request is sent in
        // that case.
        if (title.length() == 0) {
            toast(R.string.qa_input_title);
        } else {
            DialogUtils.showProgressDialog(this, getString(R.string.qa_subminting));
            // Disabling the button blocks a second submission while the first one is pending.
            mSubmitButton.setEnabled(false);
            // The click event records the title text before the request is sent.
            WinStatUtils.AddClickEvent(FCC300QANewActivity.this, "FC_C300_SUBMIT", title);
            final WinProtocol442 p = new WinProtocol442(title, detail);
            p.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int type, Response response, String message) {
                    final Result442 result = p.getResult();
                    new ForeTask() {
                        @Override
                        public void onFore() {
                            if (result.success) {
                                toast(R.string.qa_submit_succ);
                                NaviEngine.doJumpBack(FCC300QANewActivity.this);
                            } else {
                                toast(R.string.qa_submit_fail);
                            }
                            // The button is re-enabled and the dialog closed after either outcome;
                            // on success this runs after doJumpBack has been called.
                            mSubmitButton.setEnabled(true);
                            DialogUtils.closeProgressDialog();
                        }
                    }.start();
                }
            });
            p.sendRequest(true);
        }
    }

}
