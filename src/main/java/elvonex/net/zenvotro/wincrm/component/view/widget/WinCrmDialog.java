/*
 * Shows a styled message dialog from a fixed layout with either one confirm button or an OK and
 * cancel pair, the count clamped to 1 or 2 in the constructor. Every button starts with a listener
 * that only dismisses. Callers replace it through setButtonOnClickListener and set texts through
 * setMessage, setOkBtnTitle and setCancelBtnTitle. Touching outside the dialog does not close it.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

public class WinCrmDialog extends Dialog {
    public LayoutInflater mInflater;
    public Context mContext;

    View.OnClickListener defaultlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Always 1 or 2 after the constructor; mBtnCancel stays null when it is 1.
     */
    private int mBtnNumber;
    private TextView mTextView;
    private Button mBtnOk;
    private Button mBtnCancel;

    public WinCrmDialog(Context context) {
        this(context, 1);
    }

    public WinCrmDialog(Context context, int btnum) {
        super(context, R.style.dialog);
        setContentView(R.layout.dlg_cmmn_general_dialog_layout);
        mContext = context;
        mInflater = getLayoutInflater();
        mTextView = (TextView) findViewById(R.id.gdialog_tv_message);
        mBtnNumber = btnum;
        // Clamps the count: 0 becomes 1 and 5 becomes 2.
        if (mBtnNumber > 2) {
            mBtnNumber = 2;
        } else if (mBtnNumber < 1) {
            mBtnNumber = 1;
        }
        if (mBtnNumber == 1) {
            mBtnOk = (Button) findViewById(R.id.gdialog_btn_positive);
            setButtonOnClickListener(defaultlistener);
        } else {
            // Two-button mode hides the single positive button and shows the container holding OK
            // and cancel.
            findViewById(R.id.gdialog_btn_positive).setVisibility(View.GONE);
            LinearLayout btnContainer = (LinearLayout) findViewById(R.id.two_button_container);
            btnContainer.setVisibility(View.VISIBLE);
            mBtnOk = (Button) findViewById(R.id.gdialog_btn_ok);
            mBtnCancel = (Button) findViewById(R.id.gdialog_btn_cancel);
            setButtonOnClickListener(defaultlistener, defaultlistener);
        }
        setCanceledOnTouchOutside(false);
    }

    public void setButtonOnClickListener(
            View.OnClickListener listener) {
        // In two-button mode this also resets cancel to the dismiss-only listener, replacing any
        // custom one set before.
        mBtnOk.setOnClickListener(listener);
        if (mBtnNumber == 2) {
            mBtnCancel.setOnClickListener(defaultlistener);
        }
    }

    public void setButtonOnClickListener(View.OnClickListener leftlistener,
            View.OnClickListener rightlistener) {
        // Needs two-button mode, because mBtnCancel is null when there is one button.
        mBtnOk.setOnClickListener(leftlistener);
        mBtnCancel.setOnClickListener(rightlistener);
    }

    public void setMessage(String msg) {
        mTextView.setText(msg);
    }

    public void setOkBtnTitle(String text) {
        mBtnOk.setText(text);
    }

    public void setCancelBtnTitle(String text) {
        // Ignored when there is one button.
        if (mBtnNumber == 2) {
            mBtnCancel.setText(text);
        }
    }

    private void setDefaultWidth() {
        // Casts the context to Activity and sets the width to the display width minus 60 px.
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth() - 60;
        getWindow().setAttributes(lp);
    }
}
