/*
 * Tests the vaccine planner against a test-local system calendar provider registered under the
 * com.android.calendar authority. Vaccine items are loaded first, until the first page is stored,
 * and then the planner is opened and its free vaccine names are checked. The test checks three
 * boxes and calls doFinish. Leaving the planner stores the paid schedule for the child and sets
 * both preference flags. The test then matches every stored alert to the provider event whose id
 * the alert keeps.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarSharedPre;

/**
 * The vaccine planner as the vaccine knowledge page's bell opens it: the free vaccines loaded with
 * 383 are named, and leaving with the paid schedule and both system-calendar boxes checked writes
 * the schedule for the child and every vaccine alert as an event of the system calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The system calendar (the OS's provider, which Robolectric lacks): one calendar; events get new ids. */
    public static class SysCalendarProvider extends ContentProvider {
        /**
         * Values are kept in insertion order. Index plus 1 is the id that insert returns, so
         * getEventId() - 1 finds an alert's event again.
         */
        final List<ContentValues> mEvents = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, gets one row with _ID 7. Any calendar
            // lookup therefore sees a single calendar, id 7.
            MatrixCursor calendars = new MatrixCursor(new String[] {Calendars._ID});
            calendars.addRow(new Object[] {7});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mEvents.add(values);
            // Ids count up from 1: the first insert returns the URI with 1 appended, the second
            // with 2.
            return ContentUris.withAppendedId(uri, mEvents.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void freeVaccinesAreNamedAndThePaidScheduleIsAddedWithTheSystemCalendar() throws Exception {
        // Registering the provider under the calendar authority sends the app's resolver calls for
        // calendars and events to this instance.
        SysCalendarProvider sys = Robolectric.setupContentProvider(SysCalendarProvider.class, "com.android.calendar");
        final CalendarLogic logic = CalendarLogic.getInstance();
        logic.loadCalendarItemFromServer(UserManager.getUserManager(CalendarEnv.app).getUserInfo(), CalendarEnv.app, "4accine");
        // The planner reads the loaded items, so the test waits until page 1 is stored.
        CalendarEnv.waitFor(() -> CalendarSharedPre.getLoadedVaccinationPage() == 1);

        VaccineActivity planner = Robolectric.buildActivity(VaccineActivity.class,
                new Intent(CalendarEnv.app, VaccineActivity.class)).setup().get();
        String names = ((TextView) planner.findViewById(R.id.free_vacc_names)).getText().toString();
        assertTrue(names.contains("乙肝疫苗") && names.contains("百白破疫苗") && !names.contains("Hib"));
        // No item "a" exists yet, because the schedule is only written when the planner is left.
        assertNull(logic.getFirstCalendarItem("a", CalendarEnv.CHILD_ID));

        ((CheckBox) planner.findViewById(R.id.vacc_to_sys_cal_cb)).setChecked(true);
        ((CheckBox) planner.findViewById(R.id.cost_vacc_def_to_cal_cb)).setChecked(true);
        ((CheckBox) planner.findViewById(R.id.cost_vacc_to_sys_cal_cb)).setChecked(true);
        // doFinish stores the choices and then finishes the activity; the wait ends once
        // isFinishing is true.
        planner.doFinish();
        CalendarEnv.waitFor(() -> planner.isFinishing());
        assertNotNull(logic.getFirstCalendarItem("a", CalendarEnv.CHILD_ID));
        assertTrue(CalendarSharedPre.isAddedFreeVacc2Sys() && CalendarSharedPre.isAdded7vacc2Sys());

        // the 383 alerts (free and paid) and the paid schedule's: one four-hour event each in the
        // first calendar, the child's name filled in; each alert keeps its event id
        List<CalendarAlert> alerts = logic.getCalendarAlerts("9999-12-31");
        // The 4 + 1 are the loaded alerts and the 8 are the paid schedule's four doses with two
        // alerts each. Each alert must have exactly one inserted event.
        assertEquals(4 + 1 + 8, alerts.size());
        assertEquals(alerts.size(), sys.mEvents.size());
        for (CalendarAlert alert : alerts) {
            // An event id of n maps to mEvents index n - 1, as insert numbers them.
            ContentValues event = sys.mEvents.get((int) alert.getEventId() - 1);
            assertEquals(alert.getTitle(), event.getAsString(Events.TITLE));
            assertEquals("7", event.getAsString(Events.CALENDAR_ID));
            // Four hours is 4 × 3,600,000 = 14,400,000 ms between start and end.
            assertEquals(4 * 3600000L, event.getAsLong(Events.DTEND) - event.getAsLong(Events.DTSTART));
            // A description still containing "${" would mean a placeholder was left unfilled.
            assertTrue(!event.getAsString(Events.DESCRIPTION).contains("${"));
        }
        // The last inserted event's description begins with the child's name, Lily.
        assertTrue(sys.mEvents.get(sys.mEvents.size() - 1).getAsString(Events.DESCRIPTION).startsWith("Lily"));
    }
}
