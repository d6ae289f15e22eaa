/*
 * Tests the scan check-in screen. A guest is signed in through the invitation-code helper from
 * FC_2132_LoginType_ActivityTest, the check-in entry is opened from the member centre, and scanned
 * feeds a station code back as the scanner's activity result. checkedIn counts local sign-in rows
 * for user 20001 with status "2". The tests compare that count with what the StubServer recorded
 * and with the toast shown. The server is stopped after every test.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_LoginType_ActivityTest;

import server.Members;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FC_Scan_CheckinActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    /** The guest signed in with the invitation code (105), as the event app starts. */
    private void guest() throws Exception {
        // Passing null rather than MemberTab.VIP starts the tab without a member account, so the
        // invitation code does the signing in.
        mApp = MemberTab.start(mServer, null);
        FC_2132_LoginType_ActivityTest.loginByCode(MemberTab.openCentre(mApp, "elvonex_member_account").get(), "1234");
        // The success dialog only comes after the server's reply, so the wait polls until its
        // positive button exists before clicking it.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_positive).performClick();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The scan button opens the event's scanner module, which hands back the scanned text under "content". */
    private static void scanned(Activity checkin, String text) throws Exception {
        checkin.findViewById(R.id.search_button).performClick();
        // The click must start exactly the named scanner class. receiveResult then hands RESULT_OK
        // with the text under "content" back to the check-in activity, as a finished scan would.
        Intent scanner = shadowOf(checkin).getNextStartedActivity();
        assertEquals("net.zenvotro.winscanner.core.WinScannerActivityForAudiA3", scanner.getComponent().getClassName());
        shadowOf(checkin).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("content", text));
    }

    private static int checkedIn() {
        // Status "2" is what the tests treat as checked in. The guest's login stores two station
        // rows for 20001, so a count of 1 means exactly one of them was marked.
        Cursor c = MmbrInfoDbOperation.getInstance().query("AudiA3_signin", null, "user_id=? and signin_status=?",
                new String[] {"20001", "2"}, null, null);
        // The cursor is closed before returning because waitFor may call this many times.
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A scanned station (476) checks the guest in there and says so; an unknown station is refused. */
    @Test
    public void scanChecksIn() throws Exception {
        guest();
        Activity checkin = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "扫码签到",
                FC_Scan_CheckinActivity.class).get();
        scanned(checkin, "S01");
        // The check-in goes through the server first, so the local row only appears after the
        // reply and the test has to poll.
        assertTrue(TestEnv.waitFor(() -> checkedIn() == 1));
        // The server side must also hold the visit: the first signature of guest 20001 under the
        // events section carries a non-empty signatureTime.
        assertTrue(Members.of(mServer).section("events").getJSONObject("guests").getJSONObject("20001")
                .getJSONArray("signatures").getJSONObject(0).getString("signatureTime").length() > 0);
        // the check-in the server took (1) is told as done, not as one done before
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(mApp.getString(R.string.winscanner_checkinsuccess), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // S99 matches no station. The refusal toast must appear and the count must stay at 1, so a
        // refused scan writes nothing locally.
        scanned(checkin, "S99");
        String wrongPlace = mApp.getString(R.string.winscanner_checkinplacenoexist);
        assertTrue(TestEnv.waitFor(() -> wrongPlace.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, checkedIn());
    }

    /** A member signed in with the password (no invitation number kept) opens the check-in as the default guest. */
    @Test
    public void memberSignedInByPasswordOpensTheCheckIn() throws Exception {
        // Here no invitation code is used, yet a row for user 20001 is still marked, so the
        // default guest the screen falls back to is 20001.
        mApp = MemberTab.start(mServer, MemberTab.VIP);
        Activity checkin = MemberTab.open(MemberTab.openCentre(mApp, "elvonex_member").get(), "扫码签到",
                FC_Scan_CheckinActivity.class).get();
        scanned(checkin, "S01");
        assertTrue(TestEnv.waitFor(() -> checkedIn() == 1));
    }
}
