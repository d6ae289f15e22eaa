/*
 * Robolectric test of the baby-info screen opened straight after registration. Unlike the other
 * tests here, it does its setup inside the test: it starts the app, rebuilds the AreaManager
 * singleton and waits for the area tables. It then launches the screen with the extras the
 * registration screen passes. It types a name, picks the first city from the dialog, saves, and
 * confirms the hint dialog. Last, it checks that the next screen was started, that the stub
 * server's childInfo holds the name and city id, and that UserManager holds the child.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.areas.AreaManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2201_MemberInfoTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * After registration (from=0, init_login) the baby's name and a city picked from AreaManager's
     * tables are confirmed and saved with 438, stored locally, and the main tab opens.
     */
    @Test
    public void babyInfoAfterRegistration() throws Exception {
        // The area tables must be loaded and resolving before the screen opens, because the city
        // pick below depends on them.
        Application app = MemberTab.start(mServer, MemberTab.VIP);
        Singletons.clear(AreaManager.class);
        AreaManager.getInstance(app).addAreaFile(AreaManager.AREA_FILE);
        AreaDBWrapper areas = new AreaDBWrapper(app);
        assertTrue(TestEnv.waitFor(() -> "110100".equals(areas.getCityIdByName("北京市"))));

        // as FC_2115_Registration opens it
        Intent intent = new Intent(app, FC_2201_MemberInfo.class).putExtra("pfc", "FC_2115")
                .putExtra("from", 0).putExtra("init_login", true);
        // The intent carries pfc, from=0 and init_login=true; setup() takes the activity through
        // create, start and resume.
        FC_2201_MemberInfo page = Robolectric.buildActivity(FC_2201_MemberInfo.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.name_input)).setText("小林");
        // Tapping the address field opens a city dialog, not a text editor.
        page.findViewById(R.id.address_input).performClick();
        // The latest dialog is the city picker just opened.
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.citylist);
        // Robolectric does not lay out the list, so row 0 is built through its adapter and its
        // name view is clicked directly.
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.name).performClick();
        String address = ((TextView) page.findViewById(R.id.address_input)).getText().toString();
        // The address is passed as the failure message, so a wrong pick shows what was filled in.
        assertTrue(address, address.startsWith("北京"));
        page.findViewById(R.id.update_userinfo).performClick();
        // Saving first shows a confirmation dialog with this hint; nothing is sent until OK is
        // pressed.
        assertEquals(app.getString(R.string.member_modify_babyinfo_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_tv_message)).getText().toString());
        // Pressing OK sends the save request.
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_ok).performClick();

        // The main screen is started only after the save completes, so a started activity marks
        // the end of the flow.
        assertTrue(TestEnv.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        JSONObject info = MemberTab.customer(mServer, MemberTab.VIP).getJSONObject("childInfo");
        assertEquals("小林", info.getJSONArray("items").getJSONObject(0).getString("name"));
        // The text after the first space is taken as the city name. For "北京 X" this gives "X", and
        // its id must equal parentCityId. If there is no space, indexOf gives -1, so the whole
        // text is used.
        assertEquals(areas.getCityIdByName(address.substring(address.indexOf(' ') + 1)), info.getString("parentCityId"));
        // The child list in UserManager must hold the same name, so the save also updates the
        // local copy.
        assertEquals("小林", UserManager.getUserManager(app).getUserChild().getChilds().get(0).getName());
    }
}
