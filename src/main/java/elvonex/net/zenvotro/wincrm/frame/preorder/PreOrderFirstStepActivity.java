/*
 * Runs the first step of creating or editing a pre-order. The user picks a date and time, the
 * choice is checked locally and then by the server, and only on success does the flow move to the
 * second step. The PreOrder stored in TempData under "preorder.model" is read in onCreate and
 * changed in place, so later steps see the chosen time and any shop info fetched here. The date
 * and time TextViews hold the working value: initDateTime and the pickers write them through
 * setUITime, and the next button reads them back through getUITime. The isCreate flag selects the
 * statistics ids, which views show, and where back leads.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol386;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol440;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCalendarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinEmptyDialog;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderFirstStepActivity extends WinStatBaseActivity  {
    /**
     * Inclusive hour bounds for an order. validTime accepts hours 11 through 19, so 19:30 passes
     * and 20:00 fails, and showDateErr prints the bounds as 11:00 and 19:00.
     */
    private static int startHour = 11;
    private static int endHour = 19;
    /**
     * Clickable views that open the date and time pickers; the shared listener in initDateTime
     * tells them apart by identity.
     */
    private TextView dateBtn;
    private TextView timeBtn;

    /**
     * Shared wizard model, fetched from TempData in onCreate and dereferenced straight away, so it
     * must be stored there before this activity starts.
     */
    private PreOrder order;
    /**
     * Day string last clicked in the calendar dialog, in the form parsed with yyyy-MM-dd. It is
     * reset to null each time the dialog opens, so an earlier pick is not reused.
     */
    private String datePicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.acvt_preorder_order_first_layout);

        order = (PreOrder) TempData.get("preorder.model");

        setPageDesp(order.getPoiName());

        // The statistics page id differs between creating a new order and editing an existing one.
        if (order.isCreate){
            setPageInfo("FC_A000_ORDER_R_TIME", order.getPoiName(), null);
        }else{
            setPageInfo("FC_X001_ORDER_M_TIME", order.getPoiName(), null);
        }

        Button next = (Button) findViewById(R.id.nextButton);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on what the date and time views currently show, not on any picker
                // state.
                Calendar c = getUITime();


                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                // The hour is tested before the weekday window, and both failures show the same
                // message.
                if (!validTime(hourOfDay)) {
                    showDateErr();
                } else {
                    int year = c.get(Calendar.YEAR);
                    int monthOfYear = c.get(Calendar.MONTH);
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

                    if (!validDate(year, monthOfYear, dayOfMonth)) {
                        showDateErr();
                    } else {
                        // The time is stored on the shared order before the server check, so it
                        // stays on the model even if the server rejects it.
                        order.setOrderDateTime(c.getTimeInMillis());
                        validDateTimeByServer();
                    }
                }
            }
        });

        initTitleBar();
        initDateTime();
        updateData();
        // Shop info is fetched only if an earlier step has not loaded it, because goStepSecond
        // refuses to continue without it.
        if (order.poiInfo == null) {
            requestPoiInfo();
        }

    }

    /**
     * Asks the server to accept the order with the chosen time, sending a create or an edit
     * request according to isCreate.
     */
    private void validDateTimeByServer(){
        // The next button stays disabled while the request is pending and is re-enabled only on
        // failure, which blocks duplicate submissions.
        disable(R.id.nextButton);
        final WinProtocol440 req = new WinProtocol440();
        // The request is built from a deep copy, so setting baId to "default" does not change the
        // shared order.
        PreOrder preOrder = Utils.deepCopy(order);
        preOrder.order.baId = "default";
        if(preOrder.isCreate){
            req.createOrder(preOrder.order);
        }else{
            req.editOrder(preOrder.order);

        }
        req.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(final int resultCode, final Response response, final String msg) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        // The outcome is read from req.getResult() rather than from resultCode or
                        // response.
                        if (req.getResult().success){
                            goStepSecond();
                        }else{
                            enable(R.id.nextButton);
                            // Error text prefers the server's description, then the callback
                            // message, then a generic string.
                            if(!Utils.isEmpty(req.getResult().description)){
                                toast(getString(R.string.preorder_submit_fail,
                                        req.getResult().description));
                            }else if(msg != null && msg.length() > 0){
                                toast(getString(R.string.preorder_submit_fail, msg));
                            }else{
                                toast(R.string.preorder_submit_fail2);
                            }

                        }
                    }
                }.start();
            }
        });
        req.sendRequest(true);
    }


    /**
     * Fetches shop details for order.order.poiId. On success it stores them in the order and
     * redraws the screen; on failure it does nothing, so poiInfo stays null.
     */
    private void requestPoiInfo() {
        final WinProtocol386 p = new WinProtocol386(order.order.poiId);
        p.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int resultCode, Response response, String msg) {
                new ForeTask() {
                    @Override
                    public void onFore() {
                        M386PoiInfoResult result = p.getResult();
                        if (result.success) {
                            order.updatePoiInfo(result);
                            updateData();
                        }
                    }
                }.start();
            }
        });
        p.sendRequest(true);
    }

    /**
     * Fills the shop and order views from the model. It is called again once shop info arrives,
     * which fills in the mall name.
     */
    private void updateData() {
        setText(R.id.poiName, order.order.poiName);


        // A new order shows the address rows, while an existing order shows its code and its
        // current date and time instead.
        if (order.isCreate){
            setViewVisibility(R.id.orderNumber, View.GONE);
            setViewVisibility(R.id.datetime, View.GONE);
            setViewVisibility(R.id.addressLayout, View.VISIBLE);
            setViewVisibility(R.id.addressLayout2, View.VISIBLE);
            setViewVisibility(R.id.addressLayout3, View.VISIBLE);

        }else{
            setViewVisibility(R.id.orderNumber, View.VISIBLE);
            setViewVisibility(R.id.datetime, View.VISIBLE);
            setViewVisibility(R.id.addressLayout, View.GONE);
            setViewVisibility(R.id.addressLayout2, View.GONE);
            setViewVisibility(R.id.addressLayout3, View.GONE);

            setText(R.id.orderNumber, getString(R.string.preorder_order_code2) + order.order.code);

            setText(R.id.datetime, getString(R.string.preorder_order_date)+
                    order.order.date + " " + order.order.time);
        }


        setText(R.id.address, order.order.poiAddress);
        setText(R.id.poiPhone, order.order.poiTelephone);

        // The mall name stays blank until shop info has loaded.
        if (order.poiInfo != null) {
            setText(R.id.marketPlace, order.poiInfo.mallName);
        } else {
            setText(R.id.marketPlace, "");
        }
    }


    /**
     * Writes a Calendar into the date and time views as yyyy-MM-dd and HH:mm. getUITime parses the
     * two joined by a space, so both formats must stay in step.
     */
    private void setUITime(Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String s = f.format(c.getTime());
        setText(R.id.date, s);

        SimpleDateFormat f1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        s = f1.format(c.getTime());
        setText(R.id.time, s);
    }

    /**
     * Rebuilds a Calendar from the shown date and time, with seconds at zero, and returns null
     * when the text does not parse.
     */
    private Calendar getUITime() {
        String date = getViewText(R.id.date);
        String time = getViewText(R.id.time);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date d = f.parse(date + " " + time);

            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Picks the starting value for the date and time views and wires both picker buttons to one
     * listener.
     */
    private void initDateTime() {
        dateBtn = (TextView) findViewById(R.id.pickDateButton);
        timeBtn = (TextView) findViewById(R.id.pickTimeButton);

        Calendar c = Calendar.getInstance();

        if (order.isCreate) {
            // 创建或编辑，但未指定时间的修改时间
            long datetime = order.getOrderDateTime();
            // A stored time that is still in the future is reused; otherwise the current time is
            // rounded to a half hour.
            if (datetime >= System.currentTimeMillis()) {
                c.setTimeInMillis(datetime);
            } else {
                // Rounding examples: 10:10 becomes 10:00, 10:20 becomes 10:30, and 10:50 becomes
                // 11:00 through the hour add. Seconds are not cleared, but the HH:mm display drops
                // them.
                int minute = c.get(Calendar.MINUTE);
                if (minute <= 15) {
                    c.set(Calendar.MINUTE, 0);
                } else if (minute > 45) {
                    c.set(Calendar.MINUTE, 0);
                    c.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    c.set(Calendar.MINUTE, 30);
                }
            }
        } else {
            // 查看或编辑的修改
            c.setTimeInMillis(order.getOrderDateTime());
        }

        setUITime(c);


        View.OnClickListener pickerButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == dateBtn) {
                    showDatePickerDlg();
                } else {
                    showTimePickerDlg();
                }
            }
        };

        dateBtn.setOnClickListener(pickerButtonListener);
        timeBtn.setOnClickListener(pickerButtonListener);
    }

    /**
     * Linear membership test of val against the varargs list; it returns false when the list is
     * empty.
     */
    private boolean inSet(int val, int... values) {
        for (int n : values) {
            if (val == n)
                return true;
        }

        return false;
    }

    /**
     * Accepts a day only if it is a Friday, Saturday or Sunday lying from tomorrow through 30 days
     * ahead. For example, if today is a Wednesday, the coming Friday passes, while today, any
     * weekday, or a Friday 31 days out fails.
     */
    private boolean validDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // c keeps the current time of day. from has its hour set to 0 and to is set to the end of
        // its day, so the 30th day passes at any time of day.
        c.set(year, monthOfYear, dayOfMonth);

        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        // Any other weekday falls straight through to false.
        if (inSet(weekDay, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)) {

            Calendar from = Calendar.getInstance();
            // Tomorrow is the earliest allowed day, so same-day orders are refused.
            from.add(Calendar.DAY_OF_MONTH, 1);
            from.set(Calendar.HOUR_OF_DAY, 0);

            Calendar to = Calendar.getInstance();
            to.add(Calendar.DAY_OF_MONTH, 30);
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);
            to.set(Calendar.MILLISECOND, 999);

            if (c.getTimeInMillis() >= from.getTimeInMillis() && c.getTimeInMillis() <= to.getTimeInMillis()) {
                return true;
            }

        }

        return false;
    }

    /**
     * Only the hour counts and minutes are ignored, so any time from 11:00 to 19:59 passes.
     */
    private boolean validTime(int hourOfDay) {
        return hourOfDay >= startHour && hourOfDay <= endHour;
    }

    private void showDatePickerDlg2() {
        final Calendar old = getUITime();
        DatePickerDialog.OnDateSetListener ls = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!validDate(year, monthOfYear, dayOfMonth)) {
                    showDateErr();
                } else {
                    old.set(year, monthOfYear, dayOfMonth);
                    setUITime(old);
                }

            }
        };

        int oldYear = old.get(Calendar.YEAR);
        int oldMonth = old.get(Calendar.MONTH);
        int oldDay = old.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(this, ls, oldYear, oldMonth, oldDay);
        dlg.show();
        dlg.setCancelable(true);
    }

    /**
     * Opens a calendar dialog that starts on the shown day. On confirm, the clicked day is
     * validated and replaces only the date, keeping the shown time.
     */
    private void showDatePickerDlg() {

        if (order.isCreate) {
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_ORDER_DATE", this.getString(R.string.preorder_set_date));
        } else {
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_DATE", this.getString(R.string.preorder_edit_date));
        }

        datePicked = null;

        // Captured so the confirm handler can change the date while keeping the hour and minute.
        final Calendar old = getUITime();

        final WinEmptyDialog dlg = new WinEmptyDialog(this, new WinEmptyDialog.BtnOnClickListener() {
            @Override
            public void onRightBtnClicked(WinEmptyDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onLeftBtnClicked(WinEmptyDialog dlg) {
                dlg.dismiss();
                // Confirming without clicking any day leaves the shown date unchanged.
                if (Utils.notEmpty(datePicked)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = f.parse(datePicked);

                        Calendar selCal = Calendar.getInstance();
                        selCal.setTime(date);

                        int year = selCal.get(Calendar.YEAR);
                        int month = selCal.get(Calendar.MONTH);
                        int dayOfMonth = selCal.get(Calendar.DAY_OF_MONTH);
                        if (!validDate(year, month, dayOfMonth)) {
                            showDateErr();
                        } else {
                            old.set(year, month, dayOfMonth);
                            setUITime(old);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onOneBtnClicked(WinEmptyDialog dlg) {
                dlg.dismiss();
            }
        });

        View view = getLayoutInflater().inflate(R.layout.wgt_preorder_calendar_layout, null);
        WinCalendarView calView = (WinCalendarView) view.findViewById(R.id.calendarView);
        // Calendar.MONTH is zero-based, so one is added when setting the calendar view's default
        // day.
        calView.setDefaultDay(old.get(Calendar.YEAR), old.get(Calendar.MONTH) + 1, old.get(Calendar.DAY_OF_MONTH));
        calView.setOnDayClickedListener(new WinCalendarView.OnDayClickedListener() {
            @Override
            public void onDayClicked(String date) {
                LOG.d(date);
                datePicked = date;
            }
        });

        dlg.setView(view);
        // The left button is the confirm action handled by onLeftBtnClicked, and the right button
        // cancels.
        dlg.setLeftBtnText(getString(R.string.preferences_name));
        dlg.setRightBtnText(getString(R.string.cancel));

        dlg.show();
    }

    /**
     * Opens a 24-hour time picker at the shown hour with minute 0. It rounds the picked minute to
     * a half hour and writes the result back only if the hour is allowed.
     */
    private void showTimePickerDlg() {

        if (order.isCreate) {
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_A000_ORDER_TIME", this.getString(R.string.preorder_set_date));
        } else {
            WinStatUtils.AddClickEvent(WinCRMApp.getApplication(), "FC_X001_ORDER_TIME", this.getString(R.string.preorder_edit_date));
        }

        final Calendar c = getUITime();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);


        TimePickerDialog.OnTimeSetListener ls = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The hour is checked after rounding, so it matches what the next button checks.
                int newMinute;

                if (minute <= 15) {
                    newMinute = 0;
                } else if (minute > 45) {
                    newMinute = 0;
                    // For example, 19:50 rounds to 20:00 and is refused, while 19:40 becomes 19:30
                    // and is kept.
                    hourOfDay++;
                } else {
                    newMinute = 30;
                }

                if (!validTime(hourOfDay)) {
                    showDateErr();
                } else {
                    // Only the hour and minute change; the date on c stays as shown.
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, newMinute);
                    setUITime(c);
                }
            }
        };
        TimePickerDialog dlg = new TimePickerDialog(this, ls, nowHour, 0, true);
        dlg.show();
        dlg.setCancelable(true);
    }

    /**
     * One message covers both bad days and bad hours, and it names only the hour range.
     */
    private void showDateErr() {
        toast(getString(R.string.preorder_date_des, startHour + ":00", endHour + ":00"));
    }

    /**
     * Moves to the second step only when shop info has loaded; otherwise it shows an error and
     * stays here.
     */
    private void goStepSecond() {
        if (order.poiInfo != null) {
            NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderSecondStepActivity.class));
        } else {
            toast(R.string.poi_get_shopinfo_fial);
        }
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle(order.order.poiName);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        AppUtils.setTitleBarButtonWidth(this, bar, 70, 60);

    }

    /**
     * When creating, this step simply closes; when editing, it opens the order detail screen.
     */
    private void onBack() {
        if (order.isCreate) {
            finish();
        } else {
            NaviEngine.doJumpForwardFinish(this, new Intent(this, PreOrderDetailActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
