/*
 * Logs in with a fixed anonymous user name and password when no account is stored yet, fetching
 * navigation data first if no login URL is known. The constructor gets the shared helpers, takes a
 * request code and registers the parser listener under it. anonymousLogin starts the chain, and
 * each server reply comes back through that listener. A navigation reply is saved and then leads
 * into doLogin. A login reply is saved as an account and reported to the caller.
 */
package net.zenvotro.winbase.anonymous;

import android.content.Context;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.LoginModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Anonymous {
    private static final String ANONYMOUS_USERNAME = "anonymous";
    private static final String ANONYMOUS_PWD = "anonymous_123";

    /**
     * Request code from ParserManager.getReqCode. It tags every getInfo call made here and is the
     * key under which mPaserListener is registered.
     */
    private int mReqCode;
    private NaviHelper mNaviHelper;
    private AccountHelper mAccountHelper;
    private ParserManager mParserManager;

    public interface IAnonymousListener {
        void onSuccess();
        void onFailed(int errCode, String errorDesc);
    }

    private IAnonymousListener mListener;

    public Anonymous(Context context, IAnonymousListener listener) {

        mListener = listener;

        mNaviHelper = NaviHelper.getInstance(context);
        mAccountHelper = AccountHelper.getInstance(context);
        mParserManager = ParserManager.getInstance(context);

        mReqCode = ParserManager.getReqCode();
        // Registering in the constructor puts the listener in place before anonymousLogin issues
        // any request under mReqCode.
        mParserManager.addListener(mReqCode, mPaserListener);
    }

    public void anonymousLogin() {
        if (mNaviHelper.getLoginUrl() == null) {
            // no login url known yet: fetch the navigation data first
            mParserManager.getInfo(mReqCode,
                    ParserConstants.GET_TYPE_NAVI,
                    mNaviHelper.getActiveNaviUrl(), null, false);
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        // When hasAccountExist(null) reports a stored account, no request is sent and onSuccess
        // fires at once.
        if (!mAccountHelper.hasAccountExist(null)) {

            // The request body is a JSON object with "user" and "pwd" keys; a JSONException from
            // put is only printed.
            JSONObject naviData = new JSONObject();
            try {
                naviData.put("user", ANONYMOUS_USERNAME);
                naviData.put("pwd", ANONYMOUS_PWD);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mParserManager.getInfo(mReqCode,
                    ParserConstants.GET_TYPE_101_ENTERPRISE_LOGIN,
                    mNaviHelper.getLoginUrl(), naviData.toString(),
                    false);

        } else if (mListener != null) {
            mListener.onSuccess();
        }

    }

    /**
     * Results are dispatched by request type, and types other than the two handled here are
     * ignored. A navigation result chains into doLogin, so one anonymousLogin call can send two
     * requests in sequence.
     */
    private IParserListener mPaserListener = new IParserListener() {

        @Override
        public void onResult(int type, int reqCode, Response response,
                             String description) {
            switch (type) {
                case ParserConstants.GET_TYPE_NAVI: {
                    if (response != null) {
                        if (response != null && response.mError == 0) {
                            mNaviHelper.saveNaviModel(response.mContent);
                            doLogin();
                        } else {
                            if (mListener != null) {
                                mListener.onFailed(response.mError, response.mContent);
                            }
                        }
                    } else if (mListener != null) {
                        // A null response is reported as error code 1 with no description; server
                        // errors pass through mError and mContent.
                        mListener.onFailed(1, null);
                    }
                }
                break;
                case ParserConstants.GET_TYPE_101_ENTERPRISE_LOGIN: {
                    if (response == null) {
                        if (mListener != null) {
                            mListener.onFailed(1, null);
                        }
                    } else if (response.mError == 0) {
                        // The token and timeout parsed from the reply are stored with the
                        // anonymous credentials and the sync period held by NaviHelper.
                        LoginModel loginModel = new LoginModel();
                        loginModel.instance(response.mContent);
                        mAccountHelper.saveAccount(ANONYMOUS_USERNAME, ANONYMOUS_PWD,
                                loginModel.mToken, loginModel.mTimeout,
                                mNaviHelper.getSyncPeriod());
                        if (mListener != null) {
                            mListener.onSuccess();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onFailed(response.mError, response.mContent);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

}
