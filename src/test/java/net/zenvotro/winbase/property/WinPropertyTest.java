/*
 * Loads two property resources and one missing resource into the WinProperty singleton, then
 * checks the merged values and how getParameter handles defaults.
 */
package net.zenvotro.winbase.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinPropertyTest {

    @Test
    public void laterFilesMergeIntoTheSameSettings() {
        WinProperty.getInstance().load("/assets/config.properties");
        WinProperty.getInstance().load("/property/second.properties");
        // A missing resource throws nothing that reaches the test and leaves the settings already
        // loaded intact.
        WinProperty.getInstance().load("/property/missing.properties");

        WinProperty property = WinProperty.getInstance();
        assertEquals("http://127.0.0.1:18090/navi", property.getParameter("NAVI_ADDRESS"));
        assertEquals("1", property.getParameter("REGISTRATION_MEMBER"));
        assertEquals("5000", property.getParameter("BT40_TIMEOUT"));
        assertNull(property.getParameter("MIN_SCAN_INTERVAL"));
        // The default applies only to absent keys: BOX_RESOURCE_FLAG is present as "0", so the "1"
        // passed here is ignored.
        assertEquals("0", property.getParameter("BOX_RESOURCE_FLAG", "1"));
        assertEquals("0", property.getParameter("MIN_SCAN_INTERVAL", "0"));
    }
}
