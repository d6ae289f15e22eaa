/*
 * Shows a full-width dialog anchored to the bottom of the screen around an AddCostVaccView, with
 * OK and cancel buttons. Callers pass the start and end bounds through setDates, which hands them
 * on to the view. OK passes the view's chosen start, end and both checkbox states to the listener
 * and then dismisses; cancel only dismisses.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import elvonex.net.zenvotro.wincrm.R;

public class AddCostVaccDialog extends Dialog implements android.view.View.OnClickListener {

    private View mOkBtn;
    private View mCancelBtn;
    private AddCostVaccView mAddView;
    private AddVaccDialogListener mListener;

    public AddCostVaccDialog(Context context, AddVaccDialogListener listener) {
        super(context, R.style.win_dialog_style);

        // The layout must be set before initView runs, because every lookup there searches this
        // layout.
        setContentView(R.layout.dlg_cldr_add_cost_vacc_layout);
        mListener = listener;
        // Touching outside does not close the dialog; the buttons are the intended way to finish
        // it.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.add_vacc_dlg_anim);
        initView();
    }

    /**
     * Call this before the user can press OK; until then the view's calendars are null and the
     * listener would receive nulls.
     */
    public void setDates(Calendar fixSCalendar, Calendar fixECalendar){
        mAddView.setDates(fixSCalendar, fixECalendar);
    }

    private void initView() {
        mAddView = (AddCostVaccView) findViewById(R.id.add_cost_vacc_view);
        mOkBtn = findViewById(R.id.add_cost_vacc_ok);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = findViewById(R.id.add_cost_vacc_cancal);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_cost_vacc_cancal:
                dismiss();
                break;
            case R.id.add_cost_vacc_ok:
                // The listener runs before dismiss. The system-calendar flag it receives is
                // already false whenever the add-to-calendar box is unchecked.
                mListener.okClicked(mAddView.getSCalendar(), mAddView.getECalendar(), mAddView.isAdd2Calendar(),mAddView.isAdd2SysCalendar());
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chosen range and flags on OK only; cancel never calls it.
     */
    public interface AddVaccDialogListener{
        void okClicked(Calendar sCalendar, Calendar eCalendar, boolean added, boolean added2Sys);
    }
}
