package elvonex.net.zenvotro.wincrm.frame.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarSharedPre;

/**
 * The vaccine planner as the vaccine knowledge page's bell opens it: the free vaccines loaded with
 * 383 are named, and leaving with the paid schedule checked writes it for the child.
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

    @Test
    public void freeVaccinesAreNamedAndThePaidScheduleIsAdded() throws Exception {
        final CalendarLogic logic = CalendarLogic.getInstance();
        logic.loadCalendarItemFromServer(UserManager.getUserManager(CalendarEnv.app).getUserInfo(), CalendarEnv.app, "4accine");
        CalendarEnv.waitFor(() -> CalendarSharedPre.getLoadedVaccinationPage() == 1);

        VaccineActivity planner = Robolectric.buildActivity(VaccineActivity.class,
                new Intent(CalendarEnv.app, VaccineActivity.class)).setup().get();
        String names = ((TextView) planner.findViewById(R.id.free_vacc_names)).getText().toString();
        assertTrue(names.contains("乙肝疫苗") && names.contains("百白破疫苗") && !names.contains("Hib"));
        assertNull(logic.getFirstCalendarItem("a", CalendarEnv.CHILD_ID));

        ((CheckBox) planner.findViewById(R.id.cost_vacc_def_to_cal_cb)).setChecked(true);
        planner.doFinish();
        CalendarEnv.waitFor(() -> planner.isFinishing());
        assertNotNull(logic.getFirstCalendarItem("a", CalendarEnv.CHILD_ID));
        assertEquals(false, CalendarSharedPre.isAdded7vacc2Sys());
    }
}
