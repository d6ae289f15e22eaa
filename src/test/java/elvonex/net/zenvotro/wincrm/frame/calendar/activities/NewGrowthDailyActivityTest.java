/*
 * Tests the new-growth-log screen both for a new log and for editing one. The date picker's
 * listener is taken from Robolectric's shadow dialog and called directly through pick, which turns
 * an offset from today into year, month and day. The first test runs the date and measure checks,
 * saves, and then waits for the upload to give the log its server id. The second test pins the
 * default time zone around an edit and restores it afterwards.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;

/**
 * A new growth log as the calendar tab's "+" opens it: the record date may be neither in the future
 * nor before the birth, measures must be numbers, and a saved log is uploaded with 441 (the server's
 * id replaces the local one) before the share list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGrowthDailyActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /**
     * Calendar.MONTH is zero-based, which is the month form onDateSet expects; the DatePicker
     * argument is passed as null.
     */
    private static void pick(DatePickerDialog.OnDateSetListener l, int days) throws Exception {
        Thread.sleep(40);  // the screen ignores a second pick within 30 ms
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        l.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void datesAndMeasuresAreCheckedAndASavedLogIsUploaded() throws Exception {
        // share_log makes a save go on to the share list; pfc carries the calendar tab's id.
        Intent intent = new Intent(CalendarEnv.app, NewGrowthDailyActivity.class)
                .putExtra("share_log", true).putExtra("pfc", "FC_B000");
        NewGrowthDailyActivity screen = Robolectric.buildActivity(NewGrowthDailyActivity.class, intent).setup().get();
        TextView date = screen.findViewById(R.id.calendar_new_event_recordDate);
        // Today's label is kept so the test can tell a refused pick, which leaves the label
        // unchanged, from an accepted one.
        String today = date.getText().toString();

        date.performClick();
        DatePickerDialog.OnDateSetListener picker =
                ((ShadowDatePickerDialog) shadowOf(ShadowDatePickerDialog.getLatestDialog())).getOnDateSetListenerCallback();
        // Tomorrow lies in the future, so it gets the date-error toast.
        pick(picker, 1);
        assertEquals(screen.getString(R.string.calendar_err_date), ShadowToast.getTextOfLatestToast());
        // With BIRTH_DAYS of 100, an offset of -101 is one day before birth. The pick is refused
        // and the label still shows today.
        pick(picker, -CalendarEnv.BIRTH_DAYS - 1);
        assertEquals(today, date.getText().toString());
        // Ten days ago is between birth and today, so the label changes.
        pick(picker, -10);
        assertTrue(!today.equals(date.getText().toString()));

        EditText height = screen.findViewById(R.id.calendar_new_event_height);
        EditText weight = screen.findViewById(R.id.calendar_new_event_weight);
        ((EditText) screen.findViewById(R.id.calendar_new_event_content)).setText("First steps");
        // "7x" does not parse as a number, so the save stops with the measure-error toast.
        height.setText("7x");
        screen.findViewById(R.id.calendar_new_event_save_btn).performClick();
        assertEquals(screen.getString(R.string.calendar_err_weight_height), ShadowToast.getTextOfLatestToast());
        height.setText("75.5");
        weight.setText("9.8");
        screen.findViewById(R.id.calendar_new_event_save_btn).performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        // The share text holds the content, a newline, and then the picked record date.
        assertTrue(share.getStringExtra("sharecontent").contains("First steps\n" + CalendarEnv.date(-10)));
        final GrowthLogLogic logic = GrowthLogLogic.getInstance();
        // The log is saved locally first. The upload's reply then puts the server's id "glog-1" on
        // it, so the test waits for that id.
        CalendarEnv.waitFor(() -> "glog-1".equals(logic.getGrowthLogs(CalendarEnv.CHILD_ID, CalendarEnv.date(-10)).get(0).getsId()));
        List<GrowthLog> logs = logic.getGrowthLogs(CalendarEnv.CHILD_ID, CalendarEnv.date(-10));
        assertEquals(1, logs.size());
        assertEquals(75.5f, logs.get(0).getHeight(), 0.01f);
        // dayOf is 100 - 10 + 1 = 91, which counts the birth day as day 1.
        assertEquals(CalendarEnv.BIRTH_DAYS - 10 + 1, logs.get(0).getDayOf());
    }

    /** Editing a log of 10 days ago, the user picks another day and then the log's own date again:
     *  its date is shown back with no date-error toast. */
    @Test
    public void editedLogTakesItsOwnDateAgain() throws Exception {
        // TimeZone.setDefault changes the whole JVM, so the old zone is restored in finally to
        // keep later tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now about noon, so the picked day's hour is past the log's midnight
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of 12 minus the UTC hour makes local time about noon. For example, 09:00 UTC
        // gives +3 h, and 20:00 UTC gives -8 h.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        try {
            GrowthLog log = new GrowthLog();
            log.setContent("First steps");
            log.setRecordTime(CalendarEnv.date(-10));
            // A log passed under intent_key_growth opens the screen on that log instead of a blank
            // one.
            Intent intent = new Intent(CalendarEnv.app, NewGrowthDailyActivity.class).putExtra("intent_key_growth", log);
            NewGrowthDailyActivity screen = Robolectric.buildActivity(NewGrowthDailyActivity.class, intent).setup().get();
            TextView date = screen.findViewById(R.id.calendar_new_event_recordDate);
            String own = date.getText().toString();

            date.performClick();
            DatePickerDialog.OnDateSetListener picker =
                    ((ShadowDatePickerDialog) shadowOf(ShadowDatePickerDialog.getLatestDialog())).getOnDateSetListenerCallback();
            // Picking 12 days ago changes the label away from the log's own date.
            pick(picker, -12);
            assertTrue(!own.equals(date.getText().toString()));
            // Picking the log's own day restores the original label. A null latest toast shows
            // that no toast appeared at any point in this test.
            pick(picker, -10);
            assertEquals(own, date.getText().toString());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
