/*
 * Shows the free vaccine names with a checkbox for adding their reminders to the system calendar,
 * and sets up dates for the vaccine item "a" in an AddCostVaccView. initDatas reads what is
 * already recorded through CalendarLogic and CalendarSharedPre, locking controls for entries that
 * exist and otherwise asking AddExpenseVaccLogic for dates, which arrive in onPreComplited.
 * Nothing is written while the screen is open: doFinish, reached from the title bar and the back
 * key, applies the choices in a background task and then navigates back.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarSharedPre;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.AddCostVaccView;

public class VaccineActivity extends GrowthBaseActivity implements AddExpenseVaccLogic.AddExpenseVaccListener {

    private AddCostVaccView mAddCostView;

    private TitleBarView mTitleBar;

    private TextView mFreeVaccsView;

    private CheckBox mFreeVacc2SysCalendarCb;

    private CalendarLogic mCldrLogic;

    /**
     * Shown while doFinish's task runs; a new one is created only when none is showing.
     */
    private ProgressDialog mPDialog;

    private AddExpenseVaccLogic mAddLogic;

    /**
     * True once initDatas has filled the screen; doFinish skips its saving task while false, and
     * onPostExecute clears it.
     */
    private boolean isInited = false;

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity
     * #getFcCode()
     */
    @Override
    protected String getFcCode() {
        return "FC_VACCINE";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity
     * #getPageDesp()
     */
    @Override
    protected String getPageDesp() {
        return getString(R.string.calendar_vacc_activity_title);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity
     * #onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_cldr_vaccine_layout);
        initViews();
        mCldrLogic = CalendarLogic.getInstance();
        // The activity is passed as listener, so the logic's date results come back through
        // onPreComplited.
        mAddLogic = new AddExpenseVaccLogic(this, this);
        // Must come after initViews and both logic objects, since initDatas fills the views and
        // may call mAddLogic.doAddVaccine.
        initDatas();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.activities.GrowthBaseActivity
     * #childInfoChanged()
     */
    @Override
    protected void childInfoChanged() {
    }

    /**
     * Initialize all views.
     */
    private void initViews() {
        initTitleBar();
        mFreeVaccsView = (TextView) findViewById(R.id.free_vacc_names);
        mFreeVacc2SysCalendarCb = (CheckBox) findViewById(R.id.vacc_to_sys_cal_cb);
        mAddCostView = (AddCostVaccView) findViewById(R.id.add_cost_vacc_view);
    }

    /**
     * Initialize title-bar view.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setBackColor(Color.WHITE);
        mTitleBar.setTitle(getString(R.string.calendar_vacc_activity_title));
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setRightBtnVisiable(View.GONE);
        mTitleBar.setButtonTextSize(17);
        mTitleBar.setBackTitle("");
        mTitleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
    }

    /**
     * Initialize all data of current child's free and seven-in-one vaccine
     * 
     */
    private void initDatas() {
        Collection<String> freeNames = mCldrLogic.getAllFreeVaccNames();
        // With no free vaccine names the activity finishes at once and isInited stays false.
        if (freeNames == null || freeNames.isEmpty()) {
            finish();
        } else {
            StringBuffer names = new StringBuffer();
            for (String name : freeNames) {
                // Names are joined with "、" and the trailing separator removed; two names A and B
                // give "A、B".
                names.append(name).append("、");
            }
            if (names.lastIndexOf("、") == names.length() - 1) {
                names.deleteCharAt(names.length() - 1);
            }
            mFreeVaccsView.setText(names);

            // free vaccine
            boolean freeAdded2sys = CalendarSharedPre.isAddedFreeVacc2Sys();
            mFreeVacc2SysCalendarCb.setChecked(freeAdded2sys);
            // Once recorded as added, the checkbox is locked in its checked state.
            if (freeAdded2sys) {
                mFreeVacc2SysCalendarCb.setEnabled(false);
            }

            // seven-in-one vaccine
            CalendarItem vacc7First = mCldrLogic.getFirstCalendarItem(
                    "a", mChild.getId());
            // An existing first item for "a" and this child means dates are already set: the view
            // is disabled and shows the stored sdate and edate, parsed as yyyy-MM-dd.
            boolean is7added = vacc7First != null;
            mAddCostView.setAdded(is7added);
            mAddCostView.setAdded2Sys(CalendarSharedPre.isAdded7vacc2Sys());
            mAddCostView.setEnabled(!is7added);
            if (is7added) {
                Date sDate = DateUtils.stringtoDate(vacc7First.getSdate(),
                        "yyyy-MM-dd");
                Calendar sCalendar = Calendar.getInstance();
                sCalendar.setTime(sDate);
                Date eDate = DateUtils.stringtoDate(vacc7First.getEdate(),
                        "yyyy-MM-dd");
                Calendar eCalendar = Calendar.getInstance();
                eCalendar.setTime(eDate);
                mAddCostView.setDates(sCalendar, eCalendar);
            } else {
                // Otherwise the logic computes proposed dates, which are shown when onPreComplited
                // is called.
                mAddLogic.doAddVaccine("a");
            }
            isInited = true;
        }
    }

    /**
     * Display progress dialog
     */
    private void showProgressDialog() {
        if (mPDialog == null || !mPDialog.isShowing()) {
            // The two true arguments make the dialog indeterminate and cancelable; cancelling it
            // does not stop the task, which still navigates back in onPostExecute.
            mPDialog = ProgressDialog.show(this, null, getString(R.string.calendar_onprocing),
                    true, true);
        }
    }

    /**
     * Close progress dialog
     */
    private void closeProgressDialog() {
        if (mPDialog != null && mPDialog.isShowing()) {
            mPDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doFinish();
                // Returning false after doFinish skips super.onKeyDown, so leaving by back goes
                // through doFinish's saving first.
                res = false;
                break;
            default:
                break;
        }
        if (res) {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    public void doFinish() {
        // Before initialisation there is nothing to apply, so it only navigates back.
        if (!isInited) {
            NaviEngine.doJumpBack(this);
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // free vaccines
                if (mFreeVacc2SysCalendarCb.isChecked()) {
                    // The free-vaccine system alert is added only when CalendarSharedPre does not
                    // already record it.
                    if (!CalendarSharedPre.isAddedFreeVacc2Sys()) {
                        mCldrLogic.addCalendarAlert2Sys(mChild, "4accine", CalendarConstants.VACCINE_TYPE_FREE);
                        WinStatUtils.AddClickEvent(VaccineActivity.this, "FC_VACCINE_SYS_CLDR_1",
                                getString(R.string.FC_VACCINE_SYS_CLDR_1));
                    }
                } else {
                    if (CalendarSharedPre.isAddedFreeVacc2Sys()) {
                    }
                }
                // seven-in-one vaccine
                boolean is7added = mCldrLogic.getFirstCalendarItem("a",
                        mChild.getId()) != null;
                if (!is7added) {
                    if (mAddCostView.isAdd2Calendar()) {
                        mAddLogic.addVaccineBlock(mAddCostView.getSCalendar(),
                                mAddCostView.getECalendar());
                        WinStatUtils.AddClickEvent(VaccineActivity.this, "FC_VACCINE_CLDR_2",
                                getString(R.string.FC_VACCINE_CLDR_2));
                        if (mAddCostView.isAdd2SysCalendar()) {
                            if (!CalendarSharedPre.isAdded7vacc2Sys()) {
                                mCldrLogic.addCalendarAlert2Sys(mChild,
                                        "4accine", CalendarConstants.VACCINE_TYPE_PAY);
                                WinStatUtils.AddClickEvent(VaccineActivity.this,
                                        "FC_VACCINE_SYS_CLDR_2",
                                        getString(R.string.FC_VACCINE_SYS_CLDR_2));
                            }
                        }
                    }
                } else {
                    // With the item already present, only the system alert can still be added, and
                    // only when the view asks for it and it is not yet recorded.
                    if (mAddCostView.isAdd2SysCalendar()) {
                        if (!CalendarSharedPre.isAdded7vacc2Sys()) {
                            mCldrLogic.addCalendarAlert2Sys(mChild, "4accine",
                                    CalendarConstants.VACCINE_TYPE_PAY);
                            WinStatUtils.AddClickEvent(VaccineActivity.this,
                                    "FC_VACCINE_SYS_CLDR_2",
                                    getString(R.string.FC_VACCINE_SYS_CLDR_2));
                        }
                    } else {
                        if (CalendarSharedPre.isAdded7vacc2Sys()) {
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                closeProgressDialog();
                // A later doFinish call then only navigates back instead of running the task
                // again.
                isInited = false;
                NaviEngine.doJumpBack(VaccineActivity.this);
            }

        }.execute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic.AddExpenseVaccListener
     * #onPre()
     */
    @Override
    public void onPre() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic.AddExpenseVaccListener
     * #onPreComplited(java.util.Calendar, java.util.Calendar)
     */
    @Override
    public void onPreComplited(Calendar sCalendar, Calendar eCalendar) {
        // Shows the start and end dates that mAddLogic computed after doAddVaccine in initDatas.
        mAddCostView.setDates(sCalendar, eCalendar);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic.AddExpenseVaccListener
     * #onAdding()
     */
    @Override
    public void onAdding() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic.AddExpenseVaccListener
     * #onAdded(boolean)
     */
    @Override
    public void onAdded(boolean result) {
    }

}
