/*
 * Answers the system AccountManager for the app's account type. A token request is served from the
 * token AccountManager already stores. Anything that needs a sign-in returns a Bundle holding an
 * intent to the app's launch screen, and that intent carries the caller's response object.
 * hasFeatures reports false for every request, and editProperties throws.
 */
package elvonex.net.zenvotro.wincrm.component.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.winbase.account.WinAccount;

import elvonex.net.zenvotro.wincrm.R;

/**
 * The system AccountManager's authenticator for the app's accounts (type R.string.account_type).
 * Accounts and tokens are stored by AccountHelper after a login; asking for a new account, or
 * for a token that is not stored, leads to the app so the user signs in there.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Used for the AccountManager lookup, the label string and the package manager in loginIntent.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // The token is read under WinAccount.AUTHTOKEN_TYPE whatever authTokenType the caller
        // passed; peekAuthToken only reads what AccountManager already holds for the account.
        String token = AccountManager.get(mContext).peekAuthToken(account, WinAccount.AUTHTOKEN_TYPE);
        if (token == null) {
            return loginIntent(response);
        }
        // A stored token is returned at once, with the account name and type beside it, so the
        // caller never sees a screen.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Every token type gets the same label, the app's name.
        return mContext.getString(R.string.app_name);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature counts as supported, so a caller that requires features finds this account
        // not matching.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // The exception goes back to whoever asked to edit the account type's properties.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    /**
     * The app's launcher screen, where the user signs in.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        // The response is put into the launch intent so the sign-in screen can hand its result
        // back to the waiting AccountManager caller.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A Bundle holding KEY_INTENT tells AccountManager to start this activity instead of
        // taking an answer.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
