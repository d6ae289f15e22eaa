/*
 * Tests sharing an article from its comments screen. A fake activity that accepts plain-text
 * ACTION_SEND is added to Robolectric's package manager. Tapping the title bar's right button
 * starts ShareListActivity. The grid has to list exactly that one app, and choosing it has to
 * start it with the share text, in which the "sharecontent" extra is put in quotes.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.calendar.CalendarEnv;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.Comments_Activity;

/**
 * The share button of an article's comments lists the apps that take shared text; the chosen app
 * gets the article text of 392 with the article's name put in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {

    @Before
    public void setUp() throws Exception {
        CalendarEnv.start(true);
    }

    @After
    public void tearDown() {
        CalendarEnv.stop();
    }

    @Test
    public void chosenAppGetsTheServersText() throws Exception {
        // This component is registered only in Robolectric's package manager, so it is the only
        // app that answers the plain-text share query and the grid holds one entry.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(CalendarEnv.app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(CalendarEnv.app.getPackageManager()).addIntentFilterForActivity(notes, filter);

        Comments_Activity comments = Robolectric.buildActivity(Comments_Activity.class, new Intent(CalendarEnv.app, Comments_Activity.class)
                .putExtra("mContentId", "4001").putExtra("sharecontent", "门店公告")).setup().get();
        comments.findViewById(R.id.title_bar).findViewById(R.id.rightbtn).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivity();

        final ShareListActivity share = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
        GridView apps = share.findViewById(R.id.share_list_gridview);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        // The share text is gathered before the chosen app starts, so the test waits until an
        // intent is queued.
        CalendarEnv.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(notes, sent.getComponent());
        // The article name given as "sharecontent" must appear inside the quotes of this text.
        assertEquals("我在 Elvonex 会员中心看到 \"门店公告\"，推荐给你", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
