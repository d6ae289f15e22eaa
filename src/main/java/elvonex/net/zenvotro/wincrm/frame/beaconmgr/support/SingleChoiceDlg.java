/*
 * Shows a single-choice alert dialog over the given items and reports the result to
 * ChoiceCallBack. OK delivers the index and text of the last tapped item, while the cancel button
 * and the back key both end in onCanceled. The tapped index lives in one ChoiceOnClickListener
 * instance, shared between the item list and the OK handler.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 单选对话框
 */
public class SingleChoiceDlg {

    Activity mActivity;
    String mTitle;
    ChoiceCallBack mChoiceCallBack;
    /**
     * The array needs at least one entry, because OK reads mTextArr at the stored index, which
     * starts at 0.
     */
    String[] mTextArr;

    public SingleChoiceDlg(Activity activity, ChoiceCallBack choiceCallBack, String title, String[] textArr) {
        mActivity = activity;
        mTitle = title;
        mTextArr = textArr;
        mChoiceCallBack = choiceCallBack;
    }


    public void showDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mTitle);
        ChoiceOnClickListener choiceListener = new  ChoiceOnClickListener() ;
        // Item 0 is preselected to match the listener's default, so pressing OK without any tap
        // reports index 0.
        builder.setSingleChoiceItems(mTextArr, 0, choiceListener);

        DialogInterface.OnClickListener posListner = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mChoiceCallBack != null) {
                    // Reads the index saved by the item listener, not the button index i that the
                    // dialog passes to this method.
                    int which = choiceListener.getWhich();
                    String choice = mTextArr[which];
                    mChoiceCallBack.onChoiceSelected(which, choice);
                }
            }
        };

        DialogInterface.OnClickListener negListner = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              if (mChoiceCallBack != null) {
                  mChoiceCallBack.onCanceled();
              }
            }
        };
        builder.setPositiveButton("确定", posListner);
        builder.setNegativeButton("取消", negListner);
        // A back-key cancel does not call negListner, so onCanceled is wired here as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mChoiceCallBack != null) {
                    mChoiceCallBack.onCanceled();
                }
            }
        });
        Dialog dlg = builder.create();
        // Touching outside does not close the dialog. The OK button, the cancel button and the back
        // key reach the callback.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Starts at 0 to agree with the preselected item; each tap overwrites it, so only the last
         * tap counts.
         */
        private int  which = 0 ;
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            this.which = which ;
        }

        public int getWhich() {
            return which;
        }
    }

    public static interface ChoiceCallBack {
        void onChoiceSelected(int which, String content);
        void onCanceled();
    }

}
