package elvonex.net.zenvotro.wincrm.frame.fvview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.JsPromptResult;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;

/** The web app tab (FC_SAMPLE + FV_CORDOVA, tree elvonex_webapp): a CordovaFVView whose page calls the
 *  app's plugins by the names res/xml/config.xml gives them. */
@RunWith(RobolectricTestRunner.class)
public class CordovaFVViewTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    /** The tab loads its node's page; the page's cordova.exec(ok, fail, "VaccinePlugin", "addVacc2Calendar", ["v1"]), as the web view
     *  hands it to the Cordova bridge, reaches the vaccine plugin; its answer goes back to the page. */
    @Test
    public void pageCallsReachThePlugins() throws Exception {
        MainTabActivity main = CalendarEnv.openTab("网页应用");
        CordovaWebView web = main.findViewById(R.id.cordovaWebView);
        assertTrue(web.isShown());
        // the tab shows its node's page (the action url of tree.json)
        assertEquals(CalendarEnv.server.getBaseUrl() + "/files/webapp.html", shadowOf(web).getLastLoadedUrl());
        boolean[] answered = new boolean[1];
        assertTrue(web.getWebChromeClient_2().onJsPrompt(web, "file:///android_asset/", "[\"v1\"]",
                "gap:[\"VaccinePlugin\",\"addVacc2Calendar\",\"VaccinePlugin0\",true]", new JsPromptResult(r -> answered[0] = true)));
        assertTrue(answered[0]);
        CalendarEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_cost_vacc_ok) != null);
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.cost_vacc_def_to_cal_cb).performClick();
        dates.findViewById(R.id.add_cost_vacc_ok).performClick();
        String reply = "javascript:cordova.callbackSuccess(\"VaccinePlugin0\",{status:1,message:{\"appointmentFlag\":\"true\"}});";
        CalendarEnv.waitFor(() -> reply.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(reply, shadowOf(web).getLastLoadedUrl());
    }
}
