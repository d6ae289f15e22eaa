/*
 * Base for every protocol: a subclass sets PROTOCOL_ID, builds its body in getRequestInfo and
 * handles replies in onResult. The constructor takes a request code from ParserManager and
 * registers a listener under it. sendRequest picks GET to the query URL or POST to the upload URL
 * from getProtocalType. When ParserManager reports back under that code, the listener calls the
 * subclass's onResult and then any callback set with setCallback. Events to upload reach
 * subclasses through mEvents.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;

/**
 * 
 * @Description:ProtocolBase
 * @Package net.zenvotro.winbase.protocol
 * 
 */
public abstract class WinProtocolBase {

    /**
     * The values getProtocalType returns; sendRequest compares against them, and any other value
     * sends nothing.
     */
    protected static int POST = 0;

    protected static int GET = 1;

    protected Context mContext;

    /**
     * Assigned by each subclass constructor after this constructor has run, so it is 0 while the
     * listener is being registered.
     */
    protected int PROTOCOL_ID;

    protected String MANUFACTURER = "manufacturer";

    protected String PHONETYPE = "phonetype";

    protected String OSVER = "osver";

    /**
     * Null until getBaseContent fills them from Build.
     */
    protected String manufacturer;

    protected String phonetype;

    protected String osver;

    // 此协议的请求code
    protected int mReqCode;

    // ParserManager的实例对象
    protected ParserManager mParserManager;

    // 请求监听
    private RequestLisener mRequestLisener;

    // 协议tag
    protected final String TAG = getClass().getSimpleName();

    protected NaviHelper mNaviHelper; 
    /**
     * 默认的构造函数，初始化数据值
     */
    public WinProtocolBase(Context context) {
        mContext = context.getApplicationContext();
        mParserManager = ParserManager.getInstance(mContext);
        // This code is the key for the listener registered below, and both send methods pass it
        // too, so the reply for this request is delivered to this instance.
        mReqCode = ParserManager.getReqCode();
        
        mNaviHelper = NaviHelper.getInstance(mContext);
        mRequestLisener = new RequestLisener();
        mParserManager.addListener(mReqCode, mRequestLisener);
    }

    // 获取ProtocolID()
    public int getProtocolID() {
        return PROTOCOL_ID;
    }

    // 获取请求体
    public abstract String getRequestInfo();

    // 获取用户的硬件的基本信息
    protected void getBaseContent() {
        manufacturer = Build.MANUFACTURER; // 获取硬件基本信息
        phonetype = Build.MODEL;
        osver = Build.VERSION.RELEASE;
    }

    // 获取用户应用的版本信息
    protected String getAppVersion() {
        // Returns null when the package lookup fails; the error is only logged.
        String appver = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            appver = packInfo.versionName;
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
        }
        return appver;
    }

    // 处理服务器返回的结果信息
    public abstract void onResult(int type, Response response,
            String message);

    // 获取系统当前时间
    protected String getSystemTime() {
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    // 获取设备IMEI
    protected String getIMEI() {
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        return ((TelephonyManager) (mContext.getSystemService("phone")))
                .getDeviceId();
    }

    // 计算字符串的md5摘要
    protected String hashString(String orignalString) {
        // Returns "" if MD5 is unavailable; otherwise 32 lowercase hex digits, two per digest
        // byte.
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            md.update(orignalString.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Bytes are signed, so -1 becomes 255 and gives "ff", and a value below 16, such
                // as 10, gets a leading zero to make "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 获取协议类型
    public abstract int getProtocalType();

    // 结果回调接口
    public interface onResultCallback {
        public void onProtocolResult(int type, Response response,
                String message);
    }

    // 监听内部类
    public class RequestLisener implements IParserListener {

        @Override
        public void onResult(int type, int reqCode, Response response,
                String message) {

            // A null response is replaced by one with mError 1, so subclass onResult methods can
            // read mError without a null check and take their error branch.
            if (response == null) {
                response = new Response(null);
                response.mError = 1;
            }

            LOG.D(TAG, "type is: " + type);
            LOG.D(TAG, "response is: " + response.toString());
            LOG.D(TAG, "message is: " + message);

            // The subclass parses first, so a callback already sees the parsed state, such as the
            // vote list in WinProtocal387.
            WinProtocolBase.this.onResult(type, response, message);
            if (mCallback != null) {
                mCallback.onProtocolResult(type, response, message);
            }
        }
    }

    private onResultCallback mCallback;

    // 设置回调
    public void setCallback(onResultCallback callback) {
        mCallback = callback;
    }

    // 移除回调
    public void removeCallback() {
        mCallback = null;
    }

    /**
     * Set by initEvent to the caller's list itself, not a copy, so later changes to that list show
     * up in the next request body.
     */
    protected ArrayList<WinStatBaseEvent> mEvents;

    public void initEvent(ArrayList<WinStatBaseEvent> eventlist) {
        mEvents = eventlist;
    }

    /**
     * No file by default; only protocols that upload a file, such as WinProtocol444, override
     * this.
     */
    public byte[] getPostFile() {
        return null;
    }

    private void sendGetRequest(boolean addPublicParams) {
        mParserManager.getInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getQueryUrl(),
                getRequestInfo(), addPublicParams);
    }

    public void sendRequest(boolean addPublicParams) {
        int type = getProtocalType();
        if (type == POST)
            sendPostRequest(addPublicParams);
        else if (type == GET) {
            sendGetRequest(addPublicParams);
        }
    }

    /**
     * Same as sendRequest(true): public parameters are always added.
     */
    public void sendRequest() {
        int type = getProtocalType();
        if (type == POST)
            sendPostRequest(true);
        else if (type == GET) {
            sendGetRequest(true);
        }
    }

    public void sendPostRequest(boolean addPublicParams) {
        // The body and file are built at send time, so each call runs getRequestInfo and
        // getPostFile again on the current events.
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getUploadUrl(),
                getRequestInfo(), getPostFile(), addPublicParams);
    }
}
