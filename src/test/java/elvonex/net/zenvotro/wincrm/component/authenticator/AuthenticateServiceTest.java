/*
 * Checks the account authenticator wiring. The service's binder must be the framework's
 * IAccountAuthenticator. For an account with no token, getAuthToken has to return an intent for
 * the app's launcher activity. Once a token is stored, it has to return that token. addAccount has
 * to lead to the same launcher activity.
 */
package elvonex.net.zenvotro.wincrm.component.authenticator;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.WinAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateServiceTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestEnv.start();
    }

    /** AccountManager binds the service for the app's authenticator; asked for a token, it hands out the stored one,
     *  and without one (or for a new account) it leads to the app's launcher screen to sign in. */
    @Test
    public void bindsTheAuthenticator() throws Exception {
        // Building the service through Robolectric runs onCreate, so onBind is called on a created
        // service, as the framework would do.
        AuthenticateService service = Robolectric.buildService(AuthenticateService.class).create().get();
        // The interface descriptor shows that the returned binder is the framework's
        // account-authenticator stub, which AccountManager binds through the
        // "android.accounts.AccountAuthenticator" action.
        assertEquals("android.accounts.IAccountAuthenticator",
                service.onBind(new Intent("android.accounts.AccountAuthenticator")).getInterfaceDescriptor());

        Authenticator authenticator = new Authenticator(mApp);
        Account account = new Account("13800000001", WinAccount.getAccountType());
        // The account is added with a password but no auth token, so the first request must be
        // answered with KEY_INTENT, not KEY_AUTHTOKEN.
        AccountManager.get(mApp).addAccountExplicitly(account, "123456", null);
        Intent login = authenticator.getAuthToken(null, account, WinAccount.AUTHTOKEN_TYPE, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()).getComponent(), login.getComponent());
        // After "t1" is stored for the same token type, the same call returns the token directly
        // instead of the sign-in intent.
        AccountManager.get(mApp).setAuthToken(account, WinAccount.AUTHTOKEN_TYPE, "t1");
        Bundle token = authenticator.getAuthToken(null, account, WinAccount.AUTHTOKEN_TYPE, null);
        assertEquals("t1", token.getString(AccountManager.KEY_AUTHTOKEN));
        // Adding a new account also answers with KEY_INTENT, and the intent names the same
        // launcher component as the sign-in intent.
        assertEquals(login.getComponent(), ((Intent) authenticator.addAccount(null, WinAccount.getAccountType(), null, null, null)
                .getParcelable(AccountManager.KEY_INTENT)).getComponent());
    }
}
