/*
 * Checks the lookups that turn FC and FV codes into configured classes. FcFvXMLManager gives an
 * FC's activity class name and an FC/FV pair's view object, and TabPageXMLManager gives views from
 * its own table; unknown codes give null.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.zenvotro.winbase.WinBase;

import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDectorActivityBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.CordovaFVView;

/**
 * The FC/FV tables in assets/configuration_fcfv.xml and configuration_main.xml, read as NaviEngine,
 * FCNormalViewController and the FC hosts read them.
 */
@RunWith(RobolectricTestRunner.class)
public class FcFvXMLManagerTest {

    @Before
    public void setUp() {
        // Each Robolectric test has a new Application, so winbase is given this one before the
        // managers are read.
        WinBase.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fcAndFvCodesResolveToConfiguredClasses() {
        Context ctx = RuntimeEnvironment.getApplication();
        FcFvXMLManager fcfv = FcFvXMLManager.getInstance(ctx);
        assertEquals("elvonex.net.zenvotro.wincrm.frame.fcfvsample.FCSampleActivity", fcfv.getOneFC("FC_SAMPLE"));
        assertNull(fcfv.getOneFC("FC_NONE"));
        assertTrue(fcfv.getFC_FV("FC_SAMPLE", "FV_CORDOVA") instanceof CordovaFVView);
        // no FV: the FC's first fv_view
        assertTrue(fcfv.getFC_FV("FC_SAMPLE", null) instanceof FVDectorActivityBlank);
        assertNull(fcfv.getFC_FV("FC_SAMPLE", "FV_NONE"));
        assertNull(fcfv.getFC_Default("FC_NONE"));

        TabPageXMLManager main = TabPageXMLManager.getInstance(ctx);
        assertTrue(main.initViewAndData("FC_SAMPLE", "FV_CORDOVA") instanceof CordovaFVView);
        // TabPageXMLManager returns null for this pair.
        assertNull(main.initViewAndData("FC_SAMPLE", "FV_BLANK"));
    }
}
