package elvonex.net.zenvotro.wincrm.frame.calendar;

import static org.junit.Assert.assertEquals;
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
     *  calendar box checked adds the vaccine and answers appointmentFlag "true". */
    @Test
    public void addsVaccineToCalendar() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaFVView web = new CordovaFVView();
        web.onCreate(host, new Bundle());
        CordovaPlugin plugin = new PluginManager(null, web).getPlugin(VaccinePlugin.class.getName());
        JSONObject[] answer = new JSONObject[1];
        assertTrue(plugin.execute("addVacc2Calendar", new JSONArray().put("v1"), new CallbackContext() {
            @Override
            public void success(JSONObject message) {
                answer[0] = message;
            }
        }));
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_cost_vacc_ok) != null));
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.cost_vacc_def_to_cal_cb).performClick();
        dates.findViewById(R.id.add_cost_vacc_ok).performClick();
        assertTrue(TestEnv.waitFor(() -> answer[0] != null));
        assertEquals("true", answer[0].getString("appointmentFlag"));
    }
}
