package elvonex.net.zenvotro.wincrm.frame.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic;

/**
 * Checks the local alerts screen FC_1130 in a Chinese-configured environment. A vaccine is added
 * through AddExpenseVaccLogic. Once its listener reports success, the screen is started with the
 * bundle the app passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FC_1130LocalMsgsListActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** A vaccine added from today on: "今日提醒" (FC_1130) shows its first alert with the child's name filled in. */
    @Test
    public void todaysAlertsShowTheChild() throws Exception {
        // One-element arrays let the anonymous listener record the result and call back into the
        // logic it belongs to.
        boolean[] added = new boolean[1];
        AddExpenseVaccLogic[] vacc = new AddExpenseVaccLogic[1];
        vacc[0] = new AddExpenseVaccLogic(CalendarEnv.app, new AddExpenseVaccLogic.AddExpenseVaccListener() {
            public void onPre() {
            }

            public void onPreComplited(Calendar sC, Calendar eC) {
                // The logic reports the start and end it has worked out. The vaccine is added for
                // that range only once that callback arrives.
                vacc[0].addVaccine(sC, eC, false);
            }

            public void onAdding() {
            }

            public void onAdded(boolean res) {
                added[0] = res;
            }
        });
        vacc[0].doAddVaccine("v1");
        // onAdded sets the flag asynchronously, so the test polls for true.
        assertTrue(TestEnv.waitFor(() -> added[0]));
        // The codes travel as a Bundle under bundledata, as the screens expect.
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_more_alerts");
        data.putString("fccode", "FC_1130");
        data.putString("fvcode", "FV_1000");
        Intent intent = new Intent(CalendarEnv.app, FC_1130LocalMsgsListActivity.class).putExtra("bundledata", data);
        FC_1130LocalMsgsListActivity alerts = Robolectric.buildActivity(FC_1130LocalMsgsListActivity.class, intent).setup().get();
        ListView list = alerts.findViewById(R.id.acvt_fc1130_msgs_listview);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() > 0));
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.item_fc_1130_msg_content);
        // The row must begin with the child's name, and no ${ placeholder may be left unfilled.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Lily") && !text.getText().toString().contains("${"));
        // a Chinese phone reads the vaccine's dates as y年M月d日
        assertTrue(text.getText().toString(), text.getText().toString().contains("参考接种时间：" + new SimpleDateFormat("yyyy年M月d日").format(new Date())));
        // The time column must show today's date as CalendarEnv formats it.
        assertEquals(CalendarEnv.date(0), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_fc_1130_msg_time)).getText().toString());
    }
}
