/*
 * Places AppManagerFragment in a FragmentContainerActivity and recreates the activity as a
 * configuration change would. It then checks that the rebuilt screen shows the app management
 * title again.
 */
package elvonex.net.zenvotro.wincrm.frame.more.other;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.fragment.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class AppManagerFragmentTest {

    /** The app management page survives a rotation: the framework makes it again on the new screen. */
    @Test
    public void pageSurvivesARotation() throws Exception {
        Application app = TestEnv.start();
        ActivityController<FragmentContainerActivity> screen = Robolectric.buildActivity(FragmentContainerActivity.class).setup();
        screen.get().addFragment(new AppManagerFragment(screen.get()), true);
        // Running the pending transaction at once attaches the fragment before the recreate, so it
        // is part of the state the framework restores.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        screen.recreate();
        // After recreate, screen.get() returns the new activity, so the title is read from the
        // rebuilt view tree.
        TextView title = screen.get().findViewById(R.id.title);
        assertEquals(app.getString(R.string.app_management_label), title.getText().toString());
    }
}
