/*
 * Lets the user pick a start and end date within a fixed range and choose whether to add the entry
 * to a calendar and, optionally, to the system calendar. setDates must run first: it stores the
 * fixed start and end as bounds and seeds the working dates shown in the two text fields. Tapping
 * a field records which one in sClicked and opens a date picker; the callback builds a date from
 * the matching bound, checks it and either stores it or shows a toast. The owning dialog then
 * reads the result through the getters and checkbox queries.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;

public class AddCostVaccView extends LinearLayout implements android.view.View.OnClickListener {
    private TextView mSDateTv;
    private TextView mEDateTv;
    private CheckBox m2calCb;

    /**
     * True when the start field opened the picker. The picker callback reads it later, so it must
     * be set before showDateDialog.
     */
    private boolean sClicked;
    private Context mContext;
    private Calendar mSCalendar;
    private Calendar mECalendar;
    /**
     * Bounds set by setDates; picking never reassigns them, unlike mSCalendar and mECalendar.
     */
    private Calendar mFixSCalendar;
    private Calendar mFixECalendar;
    /**
     * Time of the last accepted pick. It starts at 0, so the first callback always passes the 30
     * ms check, and rejected picks leave it unchanged.
     */
    private long preDate;
    private static final String TAG = AddCostVaccView.class.getSimpleName();
    private CheckBox m2sysCalCb;
    private View m2sysLL;

    public AddCostVaccView(Context context) {
        super(context);
        init(context);
    }

    public AddCostVaccView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.wgt_cldr_add_cost_vacc_layout, this);
        mSDateTv = (TextView) findViewById(R.id.calendar_add_start_date);
        mSDateTv.setOnClickListener(this);
        mEDateTv = (TextView) findViewById(R.id.calendar_add_end_date);
        mEDateTv.setOnClickListener(this);

        m2sysLL = findViewById(R.id.cost_vacc_to_sys);
        m2calCb = (CheckBox) findViewById(R.id.cost_vacc_def_to_cal_cb);
        m2calCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The system-calendar row is shown only while the main box is checked.
                    // INVISIBLE, unlike GONE, keeps the row's space, so the layout does not shift.
                    m2sysLL.setVisibility(VISIBLE);
                } else {
                    m2sysLL.setVisibility(INVISIBLE);
                }
            }
        });
        m2sysCalCb = (CheckBox) findViewById(R.id.cost_vacc_to_sys_cal_cb);
    }

    private void toast(String txt) {
        Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces both working dates and redisplays them, discarding earlier picks. Neither argument
     * may be null, since getTime is called on the results.
     */
    public void setDates(Calendar fixSCalendar, Calendar fixECalendar) {
        mFixSCalendar = fixSCalendar;
        mSCalendar = WinDateUtil.cloneCalendar(mFixSCalendar);
        mFixECalendar = fixECalendar;
        mECalendar = WinDateUtil.cloneCalendar(mFixECalendar);
        mSDateTv.setText(WinDateUtil.getChineseDate(mSCalendar.getTime()));
        mEDateTv.setText(WinDateUtil.getChineseDate(mECalendar.getTime()));
    }

    public void setAdded(boolean checked) {
        m2calCb.setChecked(checked);
    }

    /**
     * Once checked here the box is disabled, and a later call with false unchecks it but leaves it
     * disabled.
     */
    public void setAdded2Sys(boolean checked) {
        m2sysCalCb.setChecked(checked);
        if (checked) {
            m2sysCalCb.setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The system-calendar box is not touched here, so it keeps its own enabled state.
        mSDateTv.setEnabled(enabled);
        mEDateTv.setEnabled(enabled);
        m2calCb.setEnabled(enabled);
    }

    private void showDateDialog() {
        // Both are null until setDates runs; before that, a tap only logs an error.
        if (mSCalendar != null && mECalendar != null) {
            // The picker opens on the tapped field's working date, not on its fixed bound.
            Calendar c = sClicked ? mSCalendar : mECalendar;

            DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                    long now = System.currentTimeMillis();
                    // ignore repeated callbacks arriving within 30 ms
                    if (now - preDate > 30) {
                        // Built from the fixed start or end, matching the field picked, so its
                        // time of day is kept. Only year, month
                        // and day come from the picker, whose month is 0-based like
                        // Calendar.MONTH.
                        Calendar newC = WinDateUtil.cloneCalendar(sClicked ? mFixSCalendar : mFixECalendar);
                        // For example, a fixed start of 10 March 09:00 and a pick of 12 March give
                        // 12 March 09:00.
                        newC.set(Calendar.YEAR, year);
                        newC.set(Calendar.MONTH, month);
                        newC.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // A new start is checked first against the fixed start (error_0 on a
                        // negative dayDiff) and then against the working end (error_1). A rejected
                        // pick returns before preDate is updated.
                        if (sClicked) {
                            int diff = (int) WinDateUtil.dayDiff(mFixSCalendar.getTime(), newC.getTime());
                            if (diff < 0) {
                                toast(mContext.getString(R.string.calendar_date_selecte_error_0, WinDateUtil.getChineseDate(mFixSCalendar.getTime())));
                                return;
                            } else {
                                diff = (int) WinDateUtil.dayDiff(newC.getTime(), mECalendar.getTime());
                                if (diff < 0) {
                                    toast(mContext.getString(R.string.calendar_date_selecte_error_1, WinDateUtil.getChineseDate(mECalendar.getTime())));
                                    return;
                                }
                            }
                            mSCalendar = newC;
                            mSDateTv.setText(WinDateUtil.getChineseDate(mSCalendar.getTime()));
                        } else {
                            // A new end is checked the same way with positive dayDiff: first
                            // against the fixed end (error_1), then against the working start
                            // (error_0).
                            int diff = (int) WinDateUtil.dayDiff(mFixECalendar.getTime(), newC.getTime());
                            if (diff > 0) {
                                toast(mContext.getString(R.string.calendar_date_selecte_error_1, WinDateUtil.getChineseDate(mFixECalendar.getTime())));
                                return;
                            } else {
                                diff = (int) WinDateUtil.dayDiff(newC.getTime(), mSCalendar.getTime());
                                if (diff > 0) {
                                    toast(mContext.getString(R.string.calendar_date_selecte_error_0, WinDateUtil.getChineseDate(mSCalendar.getTime())));
                                    return;
                                }
                            }
                            mECalendar = newC;
                            mEDateTv.setText(WinDateUtil.getChineseDate(mECalendar.getTime()));
                        }
                        preDate = now;
                    }

                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else {
            Log.e(TAG, "start calendar or end calendar is null");
        }
    }

    /**
     * Null until setDates runs; after an accepted pick, it is the calendar built in the picker
     * callback.
     */
    public Calendar getSCalendar() {
        return mSCalendar;
    }

    public Calendar getECalendar() {
        return mECalendar;
    }

    public boolean isAdd2SysCalendar() {
        // False whenever the add-to-calendar box is unchecked, even if the hidden system box is
        // still checked.
        return isAdd2Calendar() && m2sysCalCb.isChecked();
    }

    public boolean isAdd2Calendar() {
        return m2calCb.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Each branch sets sClicked before opening the picker, because the callback reads it to
        // decide which date to update.
        switch (v.getId()) {
            case R.id.calendar_add_start_date:
                sClicked = true;
                showDateDialog();
                break;
            case R.id.calendar_add_end_date:
                sClicked = false;
                showDateDialog();
                break;
            default:
                break;
        }
    }
}
