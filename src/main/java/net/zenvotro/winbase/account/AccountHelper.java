package net.zenvotro.winbase.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import net.zenvotro.winbase.account.db.AccountDBOperator;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.sync.SyncService;

/**
 * Single access point for the current account. It is stored in the system AccountManager when the
 * authenticator is in use, otherwise in the local account database keyed by the navigation URL.
 */
public class AccountHelper {

	public static final String SYNC_TYPE = "SYNC_TYPE";

	private static final String TAG = AccountHelper.class.getSimpleName();
	private static AccountHelper sHelper;

	private static String AUTHENTICATOR_PACKAGE = "net.zenvotro.wincrm";

	private Object mSync = new Object();
	private Context mContext;
	private AccountManager mAm;
	private String mUserName;
	private String mToken;

	private NaviHelper mNaviHelper;
	private AccountDBOperator mAccDBOperator;

	/**
	 * Order matters: the preference store is cleared first, then mUserName is resolved, because
	 * retrieveToken reads mUserName.
	 */
	private AccountHelper(Context context) {
		mAm = AccountManager.get(context);
		mContext = context;
		mNaviHelper = NaviHelper.getInstance(context);
		mAccDBOperator = AccountDBOperator.getInstance(context);

		delSharedAccount();

		// With no account of this type, or no stored row, mUserName and mToken stay null.
		if (hasAccountExist(null)) {
			mUserName = getLatestUser();
			retrieveToken();
		}
	}

	/**
	 * Creates one shared instance on first call; later calls ignore their context argument.
	 */
	public synchronized static AccountHelper getInstance(Context context) {
		if (sHelper == null) {
			sHelper = new AccountHelper(context);
		}

		return sHelper;
	}
	
	private static final String SHARED_ACCOUNT = "shared_account";
	
	private void delSharedAccount(){
		// clear the preferences-based account storage
		SharedPreferences shared = mContext.getSharedPreferences(SHARED_ACCOUNT, Context.MODE_PRIVATE);
		shared.edit().clear().commit();
	}

	public String getUserName() {
		return getLatestUser();
	}

	/**
	 * A null user matches any account of this type, otherwise only an exact name. The database
	 * path ignores user and checks only the row for the current navigation URL.
	 */
	public boolean hasAccountExist(String user) {
		boolean ret = false;
		if (this.isAuthenticatorInUse()) {
			Account[] acts = mAm.getAccountsByType(WinAccount.getAccountType());
			if (user != null) {
				for (Account act : acts) {
					if (user.equals(act.name)) {
						ret = true;
					}
				}
			} else {
				if (acts.length > 0) {
					ret = true;
				}
			}
		} else {
			WinAccount account = mAccDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
			if (account != null) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean accountIsValid() {
		synchronized (mSync) {
			return getAccountToken() != null;
		}
	}

	/**
	 * save an account 
	 * 
	 * @param name the account name
	 * @param psw the account password
	 * @param token the access token
	 * @param expires the lifetime of the token in seconds
	 */
	public void saveAccount(String name, String psw,
                            String token, String expires, long period) {
		synchronized (mSync) {
			mUserName = name;
			// re-read by getAccountToken, so a new login does not keep the previous user's token
			mToken = null;

			if (this.isAuthenticatorInUse()) {
				Account act = new Account(name, WinAccount.getAccountType());

				if (TextUtils.isEmpty(token)) {
					// Default token is a one time key generated from the current millisecond.
					token = String.valueOf(System.currentTimeMillis());
				}

				// An empty lifetime becomes Long.MAX_VALUE seconds, which the clamp below turns
				// into an expiry of Long.MAX_VALUE.
				if (TextUtils.isEmpty(expires)) {
					expires = String.valueOf(Long.MAX_VALUE);
				}

				if (hasAccountExist(name)) {
					mAm.setAuthToken(act, WinAccount.AUTHTOKEN_TYPE, token);
				} else {
					if (mAm.addAccountExplicitly(act, psw, null)) {
						Log.i(TAG, "Account[accountName=" + name + "] added.");
						mAm.setAuthToken(act, WinAccount.AUTHTOKEN_TYPE, token);
					} else {
						Log.e(TAG, "failed to add the account: [ " + name +" ]");
					}
				}

				// the token expires
				long val = 0;
				try {
					// The stored expiry is absolute milliseconds: "3600" at now = 1,000,000 gives
					// 3,600,000 + 1,000,000 = 4,600,000. A non-numeric lifetime leaves the expiry
					// unset but keeps the saved token.
					long seconds = Long.valueOf(expires);
					long now = System.currentTimeMillis();
					// clamp so that an unlimited lifetime does not overflow
					val = seconds > (Long.MAX_VALUE - now) / 1000 ? Long.MAX_VALUE : seconds * 1000 + now;

					mAm.setUserData(act, WinAccount.KEY_EXPIRES, String.valueOf(val));
				} catch (NumberFormatException e) {
					Log.e(TAG, "failed to set the expires", e);
				}
			} else {
				// Here expires gets no default and must be a numeric string, or Long.valueOf
				// throws NumberFormatException; the stored value is the same absolute
				// milliseconds.
				mAccDBOperator.saveAccount(mNaviHelper.getNaviModel().mUrl, name,
						token, System.currentTimeMillis() + Long.valueOf(expires) * 1000L);
			}
			// The sync service is started after every save on either path.
			mContext.startService(new Intent(SyncConstants.getSyncAction()).setClass(mContext, SyncService.class));

		}
	}

	public void removeAccount(String name) {
		if (this.isAuthenticatorInUse()) {
			Account act = new Account(name, WinAccount.getAccountType());
			mAm.removeAccount(act, null, null);
		} else {
			delSharedAccount();
			mAccDBOperator.delAccount(mNaviHelper.getNaviModel().mUrl, name);
		}
	}

	/**
	 * get the present account's token from the AccountManager or the local database
	 * 
	 * @return the available present account's token
	 * 
	 * @see AccountHelper#saveAccount
	 */
	public String getAccountToken() {
		// On the AccountManager path the token is read once and then kept in mToken until the next
		// save, and cleared when the current user's account is gone. The database path rereads the
		// row each call, and clears mToken when no row exists.
		if (this.isAuthenticatorInUse()) {
			if (hasAccountExist(mUserName)) {
				if (mToken == null) {
					if (!TextUtils.isEmpty(mUserName)) {
						mToken = mAm.peekAuthToken(new Account(mUserName,WinAccount.getAccountType()),WinAccount.AUTHTOKEN_TYPE);
					}
				}
			} else {
				mToken = null;
			}
		} else {
			WinAccount account = mAccDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
			if(account!=null ){
				mToken = account.mToken;
			} else {
				mToken = null;
			}
		}
		return mToken;
	}

	/**
	 * @return the present account's cell number from the AccountManager, or null
	 */
	public String getCellNumber() {
		String num = null;
		if (this.isAuthenticatorInUse()) {
			if (hasAccountExist(mUserName)) {
				num = mAm.getUserData(new Account(mUserName,WinAccount.getAccountType()),WinAccount.KEY_CELL_NUM);
			}
		}
		return num;
	}

	/**
	 * set the present account's cell number
	 * 
	 * @param cellNumValue the cell number
	 */
	public void setCellNumber(String cellNumValue) {

		if (this.isAuthenticatorInUse()) {
			if (hasAccountExist(mUserName)) {
				mAm.setUserData(new Account(mUserName,WinAccount.getAccountType()),WinAccount.KEY_CELL_NUM, cellNumValue);
			}else{
				Log.d(TAG, "do nothing in setCellNumber");
			}
		}

	}

	/**
	 * get the expire time of the token whose account name is the parameter 
	 * 
	 * @param name the account name
	 * @return the expire time of the token in milliseconds
	 */
	public long getExpires(String name) {
		// Returns -1 when the account or row is missing or the stored value is not a number,
		// otherwise an absolute time in milliseconds.
		long expires = -1L;
		if (this.isAuthenticatorInUse()) {
			if (hasAccountExist(name)) {
				try {
					String eStr = mAm.getUserData(new Account(name,WinAccount.getAccountType()),WinAccount.KEY_EXPIRES);
					expires = Long.valueOf(eStr);
				} catch (NumberFormatException e) {
					Log.e(TAG, "failed to parse expires", e);
				}
			}
		} else {
			WinAccount account = mAccDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
			if (account != null) {
				expires = account.mExpires;
			}
		}

		return expires;
	}

	/**
	 * token expire or not 
	 * 
	 * @return expire or not
	 */
	public boolean isExpires() {
		// An expiry equal to the current millisecond still counts as valid; a missing expiry (-1)
		// counts as expired.
		boolean expires = true;
		try {
			long date = getExpires(mUserName);
            long now = System.currentTimeMillis();
            expires = date >= now ? false : true;
		} catch (NumberFormatException e) {
			Log.e(TAG, "failed to parse expires", e);
		}
		return expires;
	}

	/**
	 * The AccountManager is used only when this app's package name contains the authenticator
	 * package and the navigation URL is null or equals the NAVI_ADDRESS parameter.
	 */
	private boolean isAuthenticatorInUse() {
		boolean exist = true;
		String self = mContext.getPackageName();

		if (!self.contains(AUTHENTICATOR_PACKAGE)) {
			exist = false;
		} else {
			if (mNaviHelper.getNaviModel().mUrl != null) {
				if (!mNaviHelper.getNaviModel().mUrl.equals(WinProperty.getInstance().getParameter("NAVI_ADDRESS"))) {
					exist = false;
				}
			}
		}
		return exist;
	}

	/**
	 * Get the current user name.
	 */
	private String getLatestUser() {
		// Takes the first account in AccountManager order whose expiry is at least -1, which
		// includes accounts with no readable expiry. Returns an empty string, not null, when none
		// is found.
		String user = "";
		if (this.isAuthenticatorInUse()) {
			long expired;
			long cur = -1;
			Account[] acts = mAm.getAccountsByType(WinAccount.getAccountType());
			Account latest = null;
			for (Account act: acts) {
				String name = act.name;
				expired = getExpires(name);
				if (cur <= expired) {
					latest = act;
					break;
				}
			}

			if (latest != null) {
				user = latest.name;
			}
		} else {
			WinAccount account = mAccDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
			if (account != null) {
				user = account.mName;
			}
		}
		return user;
	}

	/**
	 * It will be called in AccountHelper constructed function.
	 */
	private void retrieveToken() {
		// blockingGetAuthToken blocks, so it runs on a new thread; mToken is set only once that
		// finishes and stays null on failure.
		if (this.isAuthenticatorInUse()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mToken = mAm.blockingGetAuthToken(
								new Account(mUserName,WinAccount.getAccountType()),
								WinAccount.AUTHTOKEN_TYPE,true);
					} catch (OperationCanceledException e) {
						Log.e(TAG, "failed to get the token", e);
					} catch (AuthenticatorException e) {
						Log.e(TAG, "failed to get the token", e);
					} catch (IOException e) {
						Log.e(TAG, "failed to get the token", e);
					}
				}
			}).start();
		} else {
			WinAccount account = mAccDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
			if (account != null) {
				mToken = account.mToken;
			}
		}
	}
}
