/*
 * Opens the benefits screen (FC_2600) from the member centre with the VIP signed in, finds the
 * first GridView in its window and checks the grid's adapter. The adapter must hold four tiles,
 * and the fourth tile must be labelled with the title_member_enjoy string.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2600_Enjoyable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FVMemberCenterGridViewTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The VIP is stored as the signed-in member before any screen opens.
        mApp = MemberTab.start(mServer, MemberTab.VIP);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Depth-first search that returns the first GridView found, or null when there is none; the
     * instanceof test in the loop condition stops at leaf views.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /** The benefits row opens FC_2600 hosting the grid view (FV_2000): four tiles (MemberCenterGridAdapter). */
    @Test
    public void benefitsGrid() throws Exception {
        Activity enjoy = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "会员尊享", FC_2600_Enjoyable.class).get();
        GridView g = grid(enjoy.getWindow().getDecorView());
        // The adapter's count is used, not the child count, so tiles that have not been laid out
        // still count.
        assertEquals(4, g.getAdapter().getCount());
        // getView with a null convert view builds the fourth tile fresh, so its label can be read
        // whether or not it is on screen.
        TextView last = g.getAdapter().getView(3, null, g).findViewById(R.id.memo_text);
        assertEquals(mApp.getString(R.string.title_member_enjoy), last.getText().toString());
    }
}
