/*
 * Base for box requests. Subclasses supply a type code, request JSON, a GET or POST choice, an
 * optional file and result handling. This class adds common device fields, XOR-encrypts the
 * payload and sends it to BoxUtils.BOX_APP_CGI. sendRequest calls clearData and then queues the
 * request on one static single-thread executor, so queued requests from all instances run one at a
 * time. Each raw reply is decoded on a new thread by DispatchCallback, which calls the subclass
 * onResult before the listener. syncSendRequest sends on the calling thread and returns the
 * decoded bytes without calling onResult or the listener.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.utils.AppUtils;
import net.zenvotro.winbase.utils.Base64Utils;
import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BoxProtocolBase
{

    /**
     * Codes passed to onResult, although a reply's own "error" field can replace them with any
     * integer.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = 1;
    
    public static final int RESULT_TOLONG = 2;

    public static final String SFILE = "file";

    public static final String STYPE = "type";

    public static final String SERROR = "error";
    
    private static final String XOR_KEY = "XOR_KEY_PLACEHOLDER";

    public static final int GET = 0;

    public static final int POST = 1;

    private static final String TAG = BoxProtocolBase.class.getSimpleName();

    protected
    Context mContext;

    private IResultListener mListener;

    /**
     * Because this is static, every protocol instance shares this one worker thread. Its threads
     * get priority 4, just below the normal priority of 5.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory()
    {

        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r);
            t.setPriority(4);
            return t;
        }

    });

    public BoxProtocolBase(Context context)
    {
        mContext = context;
    }

    public void setListener(IResultListener listener)
    {
        mListener = listener;
    }

    public void sendRequest()
    {
        // The reset runs on the caller's thread before queuing, so fields are cleared even while
        // earlier requests still wait on the worker.
        clearData();
        mExecutorService.submit(new Runnable()
        {

            @Override
            public void run()
            {
                switch (getRequestType())
                {
                case GET:
                    sendGetRequest(true);
                    break;

                case POST:
                    sendPostRequest(true);
                    break;

                // Any other request type sends nothing and produces no callback.
                default:
                    break;
                }
            }

        });
    }

    /**
     * Blocks the calling thread for the whole network round trip. A null reply or one that fails
     * decoding returns null.
     */
    public byte[] syncSendRequest()
    {
        byte[] rsp = null;
        switch (getRequestType())
        {
        case GET:
            rsp = sendGetRequest(false);
            break;

        case POST:
            rsp = sendPostRequest(false);
            break;

        default:
            break;
        }

        // Only Base64 and XOR decoding happen here. The JSON "error" field is not examined on this
        // path.
        rsp = decrypt(rsp);
        
        if (rsp != null && rsp.length > 0)
        {
            Log.d(TAG, "syncRequest rsp:" + new String(rsp));
        }
        return rsp;
    }

    /**
     * Base64-decodes the reply and then applies xorEncryptBytes with the same key used to encode
     * requests. Returns null for null, empty or invalid Base64 input.
     */
    private byte[] decrypt(byte[] rsp)
    {
        byte[] ret = null;
        if (rsp != null && rsp.length > 0)
        {            
            byte[] bs;
            try
            {
                bs = Base64Utils.decodeToBytes(rsp);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                return null;
            }
            ret = CryptoUtils.xorEncryptBytes(bs, XOR_KEY);
        }
        return ret;
    }

    /**
     * Merges the common device fields into the subclass JSON, overwriting any keys with the same
     * names, and starts from an empty object when info is null. If info is not valid JSON, the
     * exception is caught and the original string goes out without the common fields.
     */
    private String setPublicInfo(String info)
    {
        if (info == null)
        {
            info = new JSONObject().toString();
        }
        try
        {
            JSONObject json = new JSONObject(info);
            json.put("grp", WinBase.getGroupString());

            json.put("ver", AppUtils.getApplicationVersion(mContext));

            // A new HardwareInfo is built on every request.
            HardwareInfo hwi = new HardwareInfo(mContext);

            json.put("deviceId", hwi.getDeviceID());

            json.put("wifi", WinBase.getWifiMac());
            json.put("platform", WinBase.getPlatformString());
            json.put("src", WinBase.getSrcString());

            info = json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return info;
    }

    private byte[] sendGetRequest(boolean async)
    {
        String info = getRequestInfo();
        int type = getType();

        info = setPublicInfo(info);

        Log.d(TAG, "send type:" + type + " info to box:" + info);

        // The JSON text is XOR-encrypted and then Base64-encoded so it can travel in the query
        // string.
        byte[] xorInfo = CryptoUtils.xorEncryptBytes(info,XOR_KEY);
        String enInfo = Base64Utils.encodeToString(xorInfo);

        NetworkUtils nwu = new NetworkUtils();

        String url = BoxUtils.BOX_APP_CGI + "?type=" + type + "&info=" + enInfo;

        // A null result is still passed on, and DispatchCallback reports it as RESULT_ERROR.
        byte[] result = nwu.getDataByGet(mContext, url);

        if (async)
        {
            proxy(type, result);
        }

        return result;
    }

    /**
     * The POST body is a 2-byte type, then a 4-byte length and the XOR-encrypted info. When
     * getFile returns non-null, a 4-byte length and the XOR-encrypted file follow. For example, 10
     * bytes of info and no file give 2+4+10 = 16 bytes. Unlike GET, nothing is Base64-encoded.
     */
    private byte[] sendPostRequest(boolean async)
    {
        int type = getType();

        String info = getRequestInfo();

        NetworkUtils utils = new NetworkUtils();

        ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
        bBuffer.append(CryptoUtils.shorToBytes((short) type), 0, 2);

        byte[] ct = null;

        try
        {
            ct = CryptoUtils.xorEncryptBytes(setPublicInfo(info), XOR_KEY);
        }
        catch (Exception e)
        {
            Log.e(TAG, "failed to transfer content to bytes", e);
        }
        // If encryption failed, only the 2-byte type is sent.
        if (ct != null)
        {
            bBuffer.append(CryptoUtils.intToBytes(ct.length), 0, 4);
            bBuffer.append(ct, 0, ct.length);

            byte[] file = getFile();

            if (file != null)
            {
                byte[] fl = CryptoUtils.xorEncryptBytes(file, XOR_KEY);
                bBuffer.append(CryptoUtils.intToBytes(fl.length), 0, 4);
                bBuffer.append(fl, 0, fl.length);
            }
        }

        byte[] ret = utils.sendDataByPost(mContext, BoxUtils.BOX_APP_CGI, bBuffer.toByteArray());

        if (async)
        {
            proxy(type, ret);
        }

        return ret;
    }

    /**
     * Each async reply gets its own new thread, so callbacks for different requests can overlap
     * and never run on the calling thread.
     */
    private void proxy(int type, byte[] result)
    {
        Thread thread = new Thread(new DispatchCallback(type, result));
        thread.setPriority(4);
        thread.start();
    }

    public abstract int getType();

    public abstract String getRequestInfo();

    public abstract int getRequestType();

    public abstract byte[] getFile();

    public abstract void onResult(int type, int error, String rsp);
    
    /**
     * Called by sendRequest before each async send to reset per-reply state.
     */
    public abstract void clearData();

    /**
     * the listener used for callback
     */
    public interface IResultListener
    {
        void onResult(int type, int error, String rsp);
    }

    /**
     * An inner class, so it can reach decrypt, onResult, mListener and mContext of the instance
     * that sent the request.
     */
    private class DispatchCallback implements Runnable
    {

        private int mType;

        private byte[] mResult;

        DispatchCallback(int type, byte[] result)
        {
            mType = type;
            mResult = result;
        }

        @Override
        public void run()
        {
            String rsp = null;
            // Defaults apply when the reply is null, for example after a network failure:
            // RESULT_ERROR with rsp null.
            int error = RESULT_ERROR;

            if (mResult != null)
            {
                error = RESULT_OK;
                
                byte[] ret = decrypt(mResult);

                // A non-empty reply that fails Base64 decoding counts as an error. decrypt also
                // returns null for an empty reply, which stays RESULT_OK with rsp null.
                if (ret == null && mResult.length > 0)
                {
                    error = RESULT_ERROR;
                }

                if (ret != null)
                {
                    rsp = new String(ret);

                    Log.d(TAG, "received type:" + mType + " info to box:" + rsp);

                    //add for log
                    Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())
                            + ":" + mType + "<=="
                            + rsp.length() + "\r\n",
                            mContext.getFilesDir().getPath(),
                            "log.txt",
                            true);

                    // A JSON "error" field overrides the code. For example, {"error":3} gives
                    // error 3 while rsp stays the full text. Text that is not JSON keeps
                    // RESULT_OK.
                    if (!TextUtils.isEmpty(rsp))
                    {
                        try
                        {
                            JSONObject json = new JSONObject(rsp);

                            if (json.has(SERROR))
                            {
                                error = json.getInt(SERROR);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Subclass handling runs first, so the listener can read fields the subclass has just
            // parsed.
            onResult(mType, error, rsp);

            if (mListener != null)
            {
                mListener.onResult(mType, error, rsp);
            }
        }
    }
}
