/*
 * Checks both ways AccountHelper stores a login. Under this app's own context it keeps accounts in
 * Android's AccountManager. Under a context that reports another package name, it keeps one
 * database row and leaves AccountManager empty. Each test calls TestEnv.start first, which clears
 * AccountHelper's singleton so getInstance builds a helper for the test's context.
 */
package net.zenvotro.winbase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;

import net.zenvotro.winbase.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    @Test
    public void accountManagerPathSavesExpiresAndRemoves() throws Exception {
        // Starts from empty folders and no helper, so there is no account yet and the token counts
        // as expired.
        Context context = TestEnv.start();
        AccountHelper helper = AccountHelper.getInstance(context);
        assertFalse(helper.accountIsValid());
        assertTrue(helper.isExpires());

        long before = System.currentTimeMillis();
        // The lifetime is in seconds: "3600" sets the expiry to the save time plus 3600000 ms, so
        // it falls between before and now plus one hour.
        helper.saveAccount("anonymous", "anonymous_123", "tokA", "3600", 0);
        long expires = helper.getExpires("anonymous");
        assertTrue(expires >= before + 3600000L && expires <= System.currentTimeMillis() + 3600000L);
        assertEquals("tokA", helper.getAccountToken());
        assertFalse(helper.isExpires());

        // the login screen then saves the real user and drops the anonymous one
        helper.saveAccount("13800000001", "123456", "tokB", "-10", 0);
        helper.removeAccount("anonymous");
        AccountManager am = AccountManager.get(context);
        // After the anonymous account is removed, only the real user's account of this type is
        // left.
        assertEquals(1, am.getAccountsByType(WinAccount.getAccountType()).length);
        assertEquals("13800000001", helper.getUserName());
        assertEquals("tokB", helper.getAccountToken());
        assertTrue(helper.isExpires());
        // no lifetime: never expires
        helper.saveAccount("13800000001", "123456", "tokC", "", 0);
        assertEquals(Long.MAX_VALUE, helper.getExpires("13800000001"));
        assertFalse(helper.isExpires());

        helper.removeAccount("13800000001");
        assertFalse(helper.accountIsValid());
        assertTrue(helper.isExpires());
    }

    @Test
    public void databasePathSavesExpiresAndRemoves() throws Exception {
        // winbase in an app outside net.zenvotro.wincrm keeps the account in act.db under the navi address
        Context context = new ContextWrapper(TestEnv.start()) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        AccountHelper helper = AccountHelper.getInstance(context);
        assertFalse(helper.hasAccountExist(null));

        long before = System.currentTimeMillis();
        helper.saveAccount("13800000001", "123456", "tokA", "60", 0);
        assertTrue(helper.hasAccountExist(null));
        // The login went to the database, not to AccountManager.
        assertEquals(0, AccountManager.get(context).getAccountsByType(WinAccount.getAccountType()).length);
        assertEquals("13800000001", helper.getUserName());
        assertEquals("tokA", helper.getAccountToken());
        long expires = helper.getExpires(null);
        assertTrue(expires >= before + 60000L && expires <= System.currentTimeMillis() + 60000L);
        assertFalse(helper.isExpires());

        // one row per navi address: a new login replaces it
        helper.saveAccount("13800000002", "123456", "tokB", "-1", 0);
        assertEquals("tokB", helper.getAccountToken());
        assertTrue(helper.isExpires());

        helper.removeAccount("13800000002");
        assertFalse(helper.hasAccountExist(null));
        // With no row, getExpires gives -1 and the token is null.
        assertEquals(-1, helper.getExpires(null));
        assertEquals(null, helper.getAccountToken());
        assertFalse(helper.accountIsValid());
    }
}
