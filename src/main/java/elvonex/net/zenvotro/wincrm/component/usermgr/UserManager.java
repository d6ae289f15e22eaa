/*
 * Runs the app's account requests. Each public request method builds one numbered protocol object
 * and wraps the caller's listener in a ProtocalRequestListener, or in a LoginRequestListener or
 * RegisterRequestListener on sign-in and registration paths. It hands that wrapper back to the
 * UserRequestListener and sends the request through sendRequest. Local state comes from the
 * preferences kept by UserMgrUtils: the stored user-info string decides isLogin and supplies the
 * id and password for account-bound calls, and clearing it is what Logout does. getUserManager
 * hands out one shared instance tied to the application context.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;
import android.text.TextUtils;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol101;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol102;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol103;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol104;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol105;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol107;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol110;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol113;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol115;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol120;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol122;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol127;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol133;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol159;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol173;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol177;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol412;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.UserDetailInfo133;

public class UserManager {
    public static final String TAG = UserManager.class.getSimpleName();
    /**
     * DEBUG is fixed at true, so getUserInfo logs the length of the stored user string on every
     * call; only the length is logged, not the content.
     */
    public static final boolean DEBUG = true;

    /**
     * Result callback taking the parsed Response, a message and an extra parameter.
     * bindTaobaoAccount accepts a bare implementation, while the other request methods require
     * UserRequestListener, which implements this interface.
     */
    public static interface IRequestListener {
        void onUserRequestResult(Response response, String msg, Object param);
    }

    private Context mContext;
    private AccountHelper mAccountHelper;
    private NaviHelper mNaviHelper;
    /**
     * Lazily created shared instance. The constructor is still public, so separate instances can
     * exist, but they all read and write the same preferences.
     */
    private static UserManager sUserMgr;
    public UserManager(Context ctx) {
        // Keeping only the application context means the long-lived singleton never holds on to an
        // Activity passed in as ctx.
        mContext = ctx.getApplicationContext();
        mAccountHelper = AccountHelper.getInstance(mContext);
        mNaviHelper = NaviHelper.getInstance(mContext);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance. ctx is used
     * only on the first call and is ignored afterwards.
     */
    public synchronized static UserManager getUserManager(Context ctx) {
        if (sUserMgr == null) {
            sUserMgr = new UserManager(ctx);
        }

        return sUserMgr;
    }

    /**
     * The callback is set before sending so the reply reaches the wrapper. needAccount is passed
     * through unchanged: sign-in, registration, SMS and reset calls pass false, and calls made on
     * behalf of the stored user pass true.
     */
    private void sendRequest(WinProtocolBase protocal, ProtocalRequestListener listener, boolean needAccount) {
        protocal.setCallback(listener);
        protocal.sendRequest(needAccount);
    }

    /**
     * Plain sign-in with the raw password. LoginRequestListener also receives the account and navi
     * helpers, which the plain wrapper does not get. needAccount is false because no session
     * exists yet.
     */
    public void Login(String user, String rawPwd, UserRequestListener listener) {
        WinProtocol102 protocal = new WinProtocol102(mContext, rawPwd, user);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        // Storing the wrapper on the caller's listener lets UserRequestListener.removeListener
        // detach this pending request later.
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    public void LoginByType(String phone, String name, long time, int validType, UserRequestListener listener) {
        WinProtocol105 protocal = new WinProtocol105(mContext, phone, name, time, validType);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    /**
     * logintype chooses the credentials. A value of 1 uses the fixed anonymous constants from
     * UserMgrUtils, 2 uses the device id, and any other value sends user and rawpwd unchanged.
     * logintype itself is also forwarded to the protocol.
     */
    public void LoginEnterprise(String user, String rawpwd, UserRequestListener listener, int logintype) {
        String userName = user;
        String userPwd = rawpwd;
        switch (logintype) {
            case 1:
                userName = UserMgrUtils.ANONYMOUS_USERNAME;
                userPwd = UserMgrUtils.ANONYMOUS_PWD;
                break;
            case 2:
                // device login: the device id serves as both user name and password
                userName = new HardwareInfo(mContext).getDeviceID();
                userPwd = userName;
                break;
            default:
                break;
        }
        WinProtocol101 protocal = new WinProtocol101(mContext, userPwd, userName, logintype);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    public void activeCounterUserBySMSCode(String phone, String smsCode, String email,
                                           String pwd, UserRequestListener listener) {
        WinProtocol122 protocal = new WinProtocol122(mContext, smsCode, phone, email, pwd);
        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    public void acquireCounterActivateSMSCode(String phone, UserRequestListener listener) {
        WinProtocolBase protocal;
        // The build flag from Project chooses which of two protocol variants sends the same
        // SMS-code request for the phone number.
        if (Project.isDihonet()) {
            protocal = new WinProtocol113(mContext, phone);
        } else {
            protocal = new WinProtocol110(mContext, phone);
        }

        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    public void resetPassword(String phone, String smscode, String newpwd, UserRequestListener listener) {
        WinProtocol115 protocal = new WinProtocol115(mContext, phone, smscode, newpwd);
        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    /**
     * The old password is checked locally before any network call. The MD5 hex of oldpwd is
     * compared case-insensitively with the stored password. No stored user, no stored password or
     * a mismatch produces a locally built Response carrying ERROR_CODE_102203, delivered
     * synchronously. On a match the stored id is sent along with both raw passwords.
     */
    public void modifyPassword(String oldpwd, String newpwd, UserRequestListener listener) {
        UserInfo info = getUserInfo();
        if (info == null || info.getPassword() == null
                || !UserMgrUtils.hashPwd(oldpwd).toLowerCase().equals(info.getPassword().toLowerCase())) {
            Response response = new Response(mNaviHelper);
            response.mError = ErrorInfoConstants.ERROR_CODE_102203;
            listener.onUserRequestResult(response,
                    ErrorInfoConstants.getErrorDesc(ErrorInfoConstants.ERROR_CODE_102203,
                            mContext), null);
        } else {
            String customid = info.getId();
            WinProtocol107 protocal = new WinProtocol107(mContext,
                    customid, oldpwd, newpwd);
            ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                    protocal, listener, mContext);
            listener.setProtocalListener(requestlistener);
            sendRequest(protocal, requestlistener, true);
        }
    }

    /**
     * The check is inverted compared with modifyPassword: the request goes out when the stored
     * password is null or its hash matches. The stored mobile number is used as the id here. A
     * stored user is expected, since info is dereferenced without a null check.
     */
    public void modifyPasswordEnterprise(String oldPwd, String newPwd, UserRequestListener listener) {
        UserInfo info = getUserInfo();
        if (null == info.getPassword() || UserMgrUtils.hashPwd(oldPwd).toLowerCase()
                .equals(info.getPassword().toLowerCase())) {
            String customid = info.getMobileNum();
            WinProtocol173 protocal = new WinProtocol173(customid, oldPwd, newPwd);
            ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                    protocal, listener, mContext);
            listener.setProtocalListener(requestlistener);
            sendRequest(protocal, requestlistener, true);
        } else {
            Response response = new Response(mNaviHelper);
            response.mError = ErrorInfoConstants.ERROR_CODE_102203;
            listener.onUserRequestResult(response,
                    ErrorInfoConstants.getErrorDesc(ErrorInfoConstants.ERROR_CODE_102203,
                            mContext), null);
        }
    }

    public void register(String phone, String email, String password, UserRequestListener listener) {
        WinProtocol103 protocal = new WinProtocol103(mContext, phone, email, password);
        ProtocalRequestListener requestlistener = new RegisterRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    /**
     * The listener is optional. When it is null, no wrapper is built and the protocol is sent with
     * a null callback, so the reply is not delivered to anyone. needAccount is true.
     */
    public void bindTaobaoAccount(String id, String nickName, IRequestListener listener) {
        WinProtocol127 protocal = new WinProtocol127(mContext, id, nickName);
        ProtocalRequestListener plistener = null;
        if (listener != null) {
            plistener = new ProtocalRequestListener(
                    protocal, listener, mContext);
        }
        protocal.setCallback(plistener);
        sendRequest(protocal, plistener, true);
    }

    /**
     * Requires a stored user; its id and stored password are sent to fetch fresh profile data.
     */
    public void loadUserInfo(UserRequestListener listener) {
        UserInfo userinfo = getUserInfo();
        String customid = userinfo.getId();
        String password = userinfo.getPassword();
        WinProtocol104 protocal = new WinProtocol104(mContext, password, customid);
        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, true);
    }

    public void updateUserInfo(JSONArray userinfo, UserRequestListener listener) {
        WinProtocol412 protocal = new WinProtocol412(mContext, userinfo);
        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, true);
    }

    /**
     * Like loadUserInfo, this uses the stored id and password, plus the member fields supplied by
     * the caller.
     */
    public void recognizeCounterMember(String memberNum, String mobileNum, String email,
                                       String userName, UserRequestListener listener) {
        UserInfo info = getUserInfo();
        String customid = info.getId();
        String password = info.getPassword();
        WinProtocol120 protocal = new WinProtocol120(mContext, password, customid,
                mobileNum, email, userName, memberNum);
        ProtocalRequestListener requestlistener = new ProtocalRequestListener(
                protocal, listener, mContext);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, true);
    }

    /**
     * Uses the login wrapper like the sign-in methods, but sends with needAccount true.
     */
    public void loadUser133(String mobile, String password, String brandCode, UserRequestListener listener) {
        WinProtocol133 protocal = new WinProtocol133(mContext, mobile, password, brandCode);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, true);
    }

    public void loadUser159(String imei, String poi, UserRequestListener listener) {
        WinProtocol159 protocal = new WinProtocol159(mContext, imei, poi);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, true);
    }

    /**
     * Code-based sign-in. See UserMgrUtils.saveUser177 for how an account object from a response
     * of this kind is stored.
     */
    public void userLogin177(String code, String user, UserRequestListener listener) {
        WinProtocol177 protocal = new WinProtocol177(mContext, code, user);
        ProtocalRequestListener requestlistener = new LoginRequestListener(
                protocal, listener, mContext, mAccountHelper, mNaviHelper);
        listener.setProtocalListener(requestlistener);
        sendRequest(protocal, requestlistener, false);
    }

    /**
     * True only when the stored flag equals FIRST_LOGIN. NEVER_LOGIN, the default when the flag
     * was never written, and MANY_LOGIN both give false.
     */
    public boolean isFirstLogin() {
        return UserMgrUtils.getUserFirstLogin(this.mContext) == UserMgrUtils.FIRST_LOGIN ? true : false;
    }

    /**
     * Reads preferences on every call without caching. Both null and empty mean no user, so Logout
     * storing "" is enough to make isLogin return false.
     */
    public UserInfo getUserInfo() {
        String szUserInfo = UserMgrUtils.getUserInfoDirect(mContext);
        if (DEBUG) LOG.d(TAG, "user info direct length: " + (szUserInfo == null ? 0 : szUserInfo.length()));
        return szUserInfo == null || "".equals(szUserInfo)
                ? null : UserInfo.getInstance(mContext, szUserInfo);
    }

    /**
     * logout133 stores null. SharedPreferences treats that as removing the key, so the getter
     * returns its "" default, which is blank and yields null here.
     */
    public UserDetailInfo133 getUserInfo133() {
        String userStr = UserMgrUtils.getUserDetail133Direct(mContext);
        return StringUtils.isBlank(userStr) ? null : new UserDetailInfo133(userStr);
    }

    public synchronized boolean isLogin() {
        return getUserInfo() != null;
    }

    /**
     * Clears only the user_info entry. Address, order, score, member, child and 133 detail entries
     * stay stored.
     */
    public synchronized void Logout() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            UserMgrUtils.storeUserInfoDirect(mContext, "");
        }
    }

    public synchronized void logout133() {
        UserDetailInfo133 userInfo = getUserInfo133();
        if (userInfo != null) {
            UserMgrUtils.storeUserDetail133Direct(mContext, null);
        }
    }

    public UserInfoWithChilds getUserChild() {
        String stringInfo = UserMgrUtils.getParentInfoWithChildDirect(mContext);
        return TextUtils.isEmpty(stringInfo) ? null : new UserInfoWithChilds(stringInfo);
    }

    /**
     * The getter defaults to "" and never returns null, so this is true exactly when a non-empty
     * string is stored under the child key.
     */
    public boolean hasBabyInfo() {
        String userChilInfo = UserMgrUtils.getParentInfoWithChildDirect(mContext);
        return !userChilInfo.equals("");
    }
}
