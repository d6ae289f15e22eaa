/*
 * Checks the vaccine plugin's addVacc2Calendar action from start to end, with CalendarEnv's child
 * aged BIRTH_DAYS. A plain Robolectric activity hosts a CordovaFVView, and the plugin is fetched
 * by its class name from a PluginManager built over that view. The reply comes back through an
 * overridden CallbackContext into a one-slot array. The test waits for the date dialog, checks the
 * calendar box, confirms, and then waits for the reply. It then counts the alerts that
 * CalendarLogic stored.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import net.zenvotro.winbase.TestEnv;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.fvview.CordovaFVView;

@RunWith(RobolectricTestRunner.class)
public class VaccinePluginTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The page's addVacc2Calendar (the Cordova host's plugin) asks for the dates from the child's age; OK with the
     *  calendar box checked adds the vaccine's paid schedule (a 100-day-old child: four doses from today, 30 days
     *  each, two alerts each, the second halfway on an even day) and answers appointmentFlag "true". */
    @Test
    public void addsVaccineToCalendar() throws Exception {
        // The view's onCreate must run on this host before the plugin manager is built over it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaFVView web = new CordovaFVView();
        web.onCreate(host, new Bundle());
        CordovaPlugin plugin = new PluginManager(null, web).getPlugin(VaccinePlugin.class.getName());
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the message back to the test.
        JSONObject[] answer = new JSONObject[1];
        // A true return only means the action was taken up; the JSON answer comes later through
        // success.
        assertTrue(plugin.execute("addVacc2Calendar", new JSONArray().put("v1"), new CallbackContext(null, null) {
            @Override
            public void success(JSONObject message) {
                answer[0] = message;
            }
        }));
        // TestEnv.waitFor reports the outcome as a boolean, which is asserted here. The condition
        // also asks for the OK button, so a dialog without it is not taken for the date dialog.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_cost_vacc_ok) != null));
        Dialog dates = ShadowDialog.getLatestDialog();
        // The click toggles the calendar box to the checked state that the scheduled case needs.
        dates.findViewById(R.id.cost_vacc_def_to_cal_cb).performClick();
        dates.findViewById(R.id.add_cost_vacc_ok).performClick();
        assertTrue(TestEnv.waitFor(() -> answer[0] != null));
        assertEquals("true", answer[0].getString("appointmentFlag"));
        CalendarLogic logic = CalendarLogic.getInstance();
        assertNotNull(logic.getFirstCalendarItem("v1", CalendarEnv.CHILD_ID));
        // Four doses with two alerts each make 8. The far-off end date takes in every stored
        // alert.
        assertEquals(8, logic.getCalendarAlerts("9999-12-31").size());
        // The first dose is today, so exactly one alert falls on day 0.
        assertEquals(1, logic.getCalendarAlerts(CalendarEnv.date(0), 0).size());
        // The doses are 30 days apart, so halfway is day 15. Per the method's doc, the second
        // alert moves to an even day, which makes today plus 16 carry exactly one alert.
        assertEquals(1, logic.getCalendarAlerts(CalendarEnv.date(16), 0).size());
    }
}
