/*
 * Robolectric test of the points screen reached from the member centre. It writes a point total
 * into the stub server's customer record, opens the screen, waits for the total to appear and
 * checks that the coloured span covers only the number.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_2300_QueryScoreTest {

    /**
     * Each test gets its own stub server, stopped in tearDown.
     */
    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MemberTab.start(mServer, MemberTab.VIP);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The member centre's points row opens FC_2300, which shows the points 104 brings, the number styled. */
    @Test
    public void pointsRowShowsServerPoints() throws Exception {
        // The stub's customer record is changed before the screen opens, so the reply the screen
        // requests already carries 9123.
        MemberTab.customer(mServer, MemberTab.VIP).put("totalPoints", 9123);
        FC_2300_QueryScore score = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "我的积分",
                FC_2300_QueryScore.class).get();
        TextView total = score.findViewById(R.id.total_score);
        // The current text is the failure message, which shows what the view held when the wait
        // gave up.
        assertTrue(total.getText().toString(), TestEnv.waitFor(() -> total.getText().toString().contains("9123")));
        // the number alone takes the number's colour and size
        Spanned shown = (Spanned) total.getText();
        // Element [0] is the first colour span over the whole text; if there is none, the array
        // access throws and the test fails.
        ForegroundColorSpan colour = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        // The span's start and end must bound exactly the digits, so labels around the number stay
        // uncoloured.
        assertEquals("9123", shown.subSequence(shown.getSpanStart(colour), shown.getSpanEnd(colour)).toString());
    }
}
