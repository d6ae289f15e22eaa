// Test host only: Robolectric's Activity shadow answers getParent() from its own field, which only
// its activity controller sets; an activity that LocalActivityManager embeds (the calendar tab's two
// pages) has its parent in the real mParent that Activity.attach sets, as on a device.
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

    @RealObject
    private Activity mReal;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(mReal, "mParent");
    }
}
