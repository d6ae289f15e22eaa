/*
 * Drives Action507Process with reminders that share one action id and reads back what it saved in
 * the action table. It checks that a resend replaces the row, that a non-507 type is refused, and
 * that an executed reminder is not overwritten.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;

import java.util.Calendar;
import java.util.List;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

@RunWith(RobolectricTestRunner.class)
public class Action507ProcessTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
        Singletons.clear(UserManager.class);
    }

    /** A 507 reminder is kept once per action id with its order as priority and its period (days from
     *  today) as expiry; a resend replaces it; once executed, a resend is dropped. */
    @Test
    public void remindersAreKeptOncePerAction() throws Exception {
        Action507Process process = new Action507Process();
        // Both sends use action id r1, so the second (order 5) must replace the first (order 3),
        // leaving one row with priority 5.
        process.processAction(507, reminder("{\"order\":\"3\",\"period\":\"10\"}"), null);
        process.processAction(507, reminder("{\"order\":\"5\",\"period\":\"10\"}"), null);
        List<ActionItemModel> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(5, saved.get(0).mPriority);
        // The expected expiry is today plus the period of 10 days, formatted as yyyyMMdd to
        // compare with the stored string.
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DATE, 10);
        assertEquals(DateUtils.getyyyyMMdd(in10.getTimeInMillis()), saved.get(0).mExpiryDate);
        // A type other than 507 makes processAction return false, even with the same id.
        assertFalse(process.processAction(505, reminder("{}"), null));

        ContentValues exe = new ContentValues();
        exe.put("exe", 1);
        // Marks r1 as executed directly in the table by setting its exe column to 1.
        BaseDBOperator.getInstance(mApp).updateActionRecord(exe, "actionId=?", new String[] {"r1"});
        process.processAction(507, reminder("{\"order\":\"7\"}"), null);
        // The order-7 resend was dropped, so the row still has priority 5 and no second row was
        // added.
        assertEquals(5, saved().get(0).mPriority);
        assertEquals(1, saved().size());
    }

    /**
     * Every reminder carries id r1 and type 507; only its JSON extras differ between calls.
     */
    private static ActionItemModel reminder(String extras) {
        ActionItemModel item = new ActionItemModel();
        item.mType = 507;
        item.mActionId = "r1";
        item.mMsg = "Vaccine due";
        item.mStringExtras = extras;
        return item;
    }

    private List<ActionItemModel> saved() {
        return BaseDBOperator.getInstance(mApp).getActionItemModels("type=?", new String[] {"507"}, null, null, null, 0);
    }
}
