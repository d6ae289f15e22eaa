/*
 * Builds requests to a server, sends them, and turns the replies into Response objects that reach
 * listeners registered by request code. A caller gets a code from getReqCode, registers an
 * IParserListener with addListener, then calls a get or post method. The non-blocking methods
 * encode the URL or body and queue a Message for ParserHandler. ParserHandler does the network
 * call on its own background looper, then starts a new thread that runs dispatchCallBack to parse
 * the reply and call the listener. The blocking methods encode and send on the caller's thread and
 * return the Response directly. Encrypted payloads use a key derived from the NaviHelper salt, so
 * most entry points refuse to send while no salt is set.
 */
package net.zenvotro.winbase.parser;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import java.security.SecureRandom;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 请求管理
 */
public class ParserManager {

    /**
     * Used both as the log tag and as the name of the background HandlerThread.
     */
    static private final String TAG = ParserManager.class.getSimpleName();

    /**
     * Maps each request code to its one listener. Every read and write in this class except
     * handleException is wrapped in synchronized (mListeners), so register, remove and dispatch do
     * not interleave.
     */
    private final SparseArray<IParserListener> mListeners = new SparseArray<IParserListener>();

    /**
     * Starts at a fixed value. After each successful getReqCode it is replaced by a long drawn
     * from the generator, so each call reseeds from where the last one left off.
     */
    static private long             sSeed    = 1234L;
    /**
     * Created lazily by the first getReqCode call and reused after that. Access goes through that
     * synchronized static method.
     */
    private static SecureRandom     sRand;
    /**
     * Bound to mParserLooper, so every queued GET or POST runs one at a time on the single
     * background thread, in the order it was sent.
     */
    private final ParserHandler     mParserHandler;
    private final Looper            mParserLooper;
    private final NetworkUtils      mNwUtils;
    /**
     * Holds the application context passed in by getInstance. Network calls, the log-file path and
     * the shared-preferences write all use it.
     */
    private static Context          sContext;
    /**
     * Process-wide single instance, created on the first getInstance call.
     */
    private static  ParserManager   sParser  = null;
    private final   AccountHelper   mAccountHelper;
    private final   NaviHelper      mNaviHelper;

    /**
     * Runs only once, from getInstance. The helpers are fetched here so that every request method
     * can read the salt and the account state without a null check.
     */
    private ParserManager(Context context) {
        sContext            = context;
        mNaviHelper         = NaviHelper.getInstance(context);
        mAccountHelper      = AccountHelper.getInstance(context);
        mNwUtils            = new NetworkUtils();

        // Background priority keeps network work from competing with the UI thread. The thread is
        // started before getLooper, because getLooper only returns a usable looper once the thread
        // is running.
        HandlerThread triggerThr    = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        triggerThr.start();
        mParserLooper               = triggerThr.getLooper();
        mParserHandler              = new ParserHandler(mParserLooper);
    }


    /**
     * Synchronized so two threads racing on the first call cannot create two instances. The
     * application context is stored rather than the caller's context, so an Activity is not held
     * for the life of the process.
     */
    public static synchronized ParserManager getInstance(Context context) {
        if (sParser == null) {
            sParser = new ParserManager(context.getApplicationContext());
        }

        return sParser;
    }

    /**
     * @Description: 获得一个属于自己的随机请求码
     *
     * @return 请求码
     */
    public static synchronized int getReqCode() {
        // -1 signals failure. nextInt(Integer.MAX_VALUE) only returns values from 0 to MAX_VALUE -
        // 1, so a valid code can never be -1.
        int reqCode = -1;
        long pSeed  = sSeed;
        try {
            if (sRand == null) {
                sRand       = SecureRandom.getInstance("SHA1PRNG");
            }

            // Reseeds with the stored seed on every call, so each code depends on the seed chain
            // rather than on fresh entropy alone.
            sRand.setSeed(pSeed);
            reqCode     = sRand.nextInt(Integer.MAX_VALUE);

            // Draws the seed for the next call right after the code, from the same generator
            // state.
            pSeed       = sRand.nextLong();
                                     
        }
        catch (Exception e) {
            Log.e(TAG, "failed to get the random reqcode", e);
        }

        // The seed only advances when a code was produced. If getInstance or nextInt threw, the
        // method returns -1 and sSeed is left unchanged.
        if (-1 != reqCode) {
            sSeed   = pSeed;
        }

        return reqCode;
    }

    /**
     * 根据请求码加一个请求监听
     * @param req 请求码
     * @param listener 请求监听
     */
    public void addListener(int req, IParserListener listener) {
        // Only the first listener for a code is kept. Adding a second listener under the same code
        // is silently ignored, so a caller must remove the old listener before reusing the code.
        synchronized (mListeners) {
            if (mListeners.get(req) == null) {
                mListeners.put(req, listener);
            }
        }
    }

    /**
     * 根据请求码删一个请求监听
     * @param req 请求码
     */
    public void removeListener(int req) {
        // Removing a code that has no listener is a no-op.
        synchronized (mListeners) {
            if (mListeners.get(req) != null) {
                mListeners.remove(req);
            }
        }
    }

    /**
     * 同步的get请求
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @return 返回信息
     */
    public Response blockGetInfo(int req, int type, String url, String info) {
        // The Response is created up front so that a Response object is always returned. On any
        // failure the caller gets it back with mError set to -1, instead of null.
        Response rsp            = new Response(mNaviHelper);
        String errData          = null;
        byte[] result           = null;
        // 没有salt值时需要先获取导航文件
        if (mNaviHelper.getSalt() == null) {
            // Without a salt nothing is sent, and this applies to the navi type too. In this
            // blocking variant the navi type gets no exemption, unlike the async variants.
            errData             = "need navi file";
        }
        else {
            StringBuilder sb    = new StringBuilder();
            sb.append(url);                                             // 加地址
            // With null info the URL is requested exactly as given, with no query string.
            // Otherwise the result has the form <url>?type=5&info=<encrypted text> for type 5.
            if (null != info) {                            
                sb.append("?type=");                                    // 加请求码
                sb.append(type);
                sb.append("&info=");                                    // 加公共参数

                // The encryption key is derived from the current salt, so a new salt changes how
                // every later info string is encrypted.
                byte[] key      = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                // Merges the caller's info with shared public fields and the current account token
                // before encryption.
                String temp     = ParserUtils.setPublicInfo(sContext, type, info,
                        mAccountHelper.getAccountToken());
                Log.d(TAG, "type: "+type+" info: "+temp);

                // 记录信息
                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"==>"+info+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );
            
                // Encrypts the merged text with the salt key and Base64-encodes it, then appends
                // it as the info value.
                String base64Info   = ParserUtils.encryptWithBase64(temp, key);
                sb.append(base64Info);    
            }
            // Blocking network call on the caller's thread. A null result is handed to the parser
            // below, and any exception it throws is turned into mError -1.
            result  = mNwUtils.getDataByGet(sContext, sb.toString());
        }

        if (errData == null) {
            try {
                // The navi type has its own parse path, which goes through doParseringNavi.
                if (ParserConstants.GET_TYPE_NAVI == type) {
                    rsp.doParseringNavi(result);
                }
                else {
                    rsp.doParsering(result);
                }

                Log.d(TAG, "Response: " + rsp.toString());
                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"<=="+rsp.mContent+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );
            } catch (Exception e) {
                // May drop the listener registered under req if the exception is a
                // DeadObjectException. The Response is still returned to the caller with mError
                // -1.
                handleException(e, req);
                rsp.mError          = -1;
            }
        }
        else {
            // Reached only when the salt was missing and nothing was sent.
            rsp.mError          = -1;
        }

        return rsp;
    }

    /**
     * 非同步的get请求
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     */
    public void getInfoDir(int req, int type, String url, String info) {
        // The navi type may be requested without a salt, since that request is what supplies one.
        // Any other type fails at once. The failure is still reported on a new thread through
        // dispatchCallBack, so callers always get the callback asynchronously, and only if a
        // listener is registered for req.
        if (type != ParserConstants.GET_TYPE_NAVI && mNaviHelper.getSalt() == null) {
            proxy(new Runnable() {
                      @Override
                      public void run() {
                          dispatchCallBack(type, req, null, "need navi firstly");
                      }

                  }
            );
        }

        else {
            // arg1 carries the request code, arg2 the type and obj the full URL. These are the
            // exact fields the MSG_REQUEST_GET case reads back.
            Message msg = mParserHandler.obtainMessage(ParserHandler.MSG_REQUEST_GET);
            msg.arg1    = req;
            msg.arg2    = type;

            StringBuilder sb = new StringBuilder();
            sb.append(url);                                             // 加地址

            if (null != info) {
                sb.append("?type=");                                    // 加请求码
                sb.append(type);
                sb.append("&info=");                                    // 加公共参数

                byte[] key      = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                // Unlike getInfo, this variant passes null in place of the account token, so the
                // request is built without login state.
                String temp     = ParserUtils.setPublicInfo(sContext, type, info, null);
                Log.d(TAG, "type: "+type+" info: "+temp);

                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"==>"+temp+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );

                String base64Info   = ParserUtils.encryptWithBase64(temp, key);
                sb.append(base64Info);
            }
            msg.obj         = sb.toString();
            // Returns at once. The network call and the listener callback happen later, off the
            // caller's thread.
            mParserHandler.sendMessage(msg);
        }
    }

    /**
     * 非同步get请求
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @param needAccount 是否需要登录帐号                                                     
     */
    public void getInfo(int req, int type, String url, String info, boolean needAccount) {
        // The salt check comes before the account check, so a missing salt is reported even when
        // the account is also invalid.
        if (type != ParserConstants.GET_TYPE_NAVI && mNaviHelper.getSalt() == null) {
            proxy(new Runnable() {
                      @Override
                      public void run() {
                          dispatchCallBack(type, req, null, "need navi firstly");
                      }

                  }
            );

        }

        else if(!mAccountHelper.accountIsValid() && needAccount){
            // Fails only when the account is invalid and needAccount is true. With needAccount
            // false the request goes ahead whatever the account state. The reported error text is
            // "no active network".
            proxy(new Runnable() {
                @Override
                public void run() {
                    dispatchCallBack(type, req, null, "no active network");
                }

            });
        }

        else {
            // Same message layout as getInfoDir: arg1 holds req, arg2 holds type and obj holds the
            // URL string.
            Message msg = mParserHandler.obtainMessage(ParserHandler.MSG_REQUEST_GET);              
            msg.arg1    = req;
            msg.arg2    = type;

            StringBuilder sb = new StringBuilder();
            sb.append(url);                                             // 加地址

            if (null != info) {                            
                sb.append("?type=");                                    // 加请求码
                sb.append(type);
                sb.append("&info=");                                    // 加公共参数

                byte[] key      = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                // Includes the current account token in the public info, read at the moment of the
                // call.
                String temp     = ParserUtils.setPublicInfo(sContext, type, info, 
                                mAccountHelper.getAccountToken());
                Log.d(TAG, "type: "+type+" info: "+temp);

                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"==>"+info+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );
            
                String base64Info   = ParserUtils.encryptWithBase64(temp, key);
                sb.append(base64Info);    
            }
            msg.obj         = sb.toString();
            mParserHandler.sendMessage(msg);
        }
    }

    /**
     * 非同步get请求
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     */
    public void getInfo(int req, int type, String url, String info) {     
        // Defaults needAccount to true, so this overload fails while the account is invalid.
        getInfo(req, type, url, info, true);
    }

    /**
     * 同步的post请求
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @param file 请求文件
     * @return 请求返回
     */
    public Response  blockPostInfo(int req, int type, String url, String info, byte[] file) {
        // Blocking POST that returns the parsed Response, or one with mError -1 on failure.
        Response rsp            = new Response(mNaviHelper);
        String errData          = null;                                 // error message
        byte[] result           = null;                                 // response
        // 没有salt值时需要先获取导航文件
        if (mNaviHelper.getSalt() == null) {
            // A missing salt blocks every type here, navi included, and nothing is sent.
            errData             = "need navi file";
        }
        else {
            byte[] key          = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            // Body layout: 2 bytes of type, a 4-byte length, the encrypted info, then optionally a
            // 4-byte length and the encrypted file. For example, type 7 with 32 bytes of
            // ciphertext and no file gives 2 + 4 + 32 = 38 bytes.
            ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);
            // The cast keeps only the low 16 bits of type.
            bBuffer.append(CryptoUtils.shorToBytes((short)type), 0, 2);

            byte[] ct       = null;
            try {
                String temp     = ParserUtils.setPublicInfo(sContext, type, info, 
                        mAccountHelper.getAccountToken());
                Log.d(TAG, "type: "+type+" info: "+temp);
                ct   = ParserUtils.encryptWithoutBase64(temp, key);
            } catch (Exception e) {
                Log.e(TAG, "failed to transfer content to bytes", e);
            }
            // If building or encrypting the info threw, ct is null. The body is then only the 2
            // type bytes, and it is still posted.
            if(ct != null){
                bBuffer.append(CryptoUtils.intToBytes(ct.length), 0, 4);
                bBuffer.append(ct, 0, ct.length);

                // The file is only appended after the info block. Its length prefix counts the
                // encrypted bytes, not the original file.
                if(file != null){
                    byte[] fl = CryptoUtils.encrypt(file, key);
                    bBuffer.append(CryptoUtils.intToBytes(fl.length), 0, 4);
                    bBuffer.append(fl, 0, fl.length);
                }

            }

            // Three-argument POST on the caller's thread. The async path calls the four-argument
            // form with a path instead.
            result  = mNwUtils.sendDataByPost(sContext, url, bBuffer.toByteArray());
        }

        if (errData == null) {
            try {

                // Same dispatch on type as blockGetInfo, so navi replies go through
                // doParseringNavi.
                if (ParserConstants.GET_TYPE_NAVI == type) {
                    rsp.doParseringNavi(result);
                }
                else {
                    rsp.doParsering(result);
                }

                Log.d(TAG, "Response: " + rsp.toString());

                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"<=="+rsp.mContent+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );
            } catch (Exception e) {
                handleException(e, req);
                rsp.mError          = -1;
            }
        }
        else {
            rsp.mError          = -1;
        }

        return rsp;
    }

    /**
     *非同步的非加密的返回信息                                                          
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @param file 请求文件 
     */
    public void postUnEcryptInfo(int req, int type, String url, String info, byte[] file) {
        // Sends info as plain bytes with no salt, key or account check, so it can be used before a
        // salt exists.
        Message msg = mParserHandler.obtainMessage(ParserHandler.MSG_REQUEST_POST);                  
        msg.arg1            = req;
        msg.arg2            = type;

        Bundle bunde        = new Bundle();
        // The URL goes into the Bundle because obj carries the body. The handler also reads a
        // "path" key, which is never set here and so arrives as null.
        bunde.putString("url", url);
        msg.setData(bunde);

        ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);

        bBuffer.append(CryptoUtils.shorToBytes((short)type), 0, 2);

        byte[] ct   = null;
        try {
            String temp     = ParserUtils.setPublicInfo(sContext, type, info, 
                    mAccountHelper.getAccountToken());
                Log.d(TAG, "type: "+type+" info: "+temp);
            // Uses the platform default charset.
            ct  = temp.getBytes();
        } catch (Exception e) {
            Log.e(TAG, "failed to transfer content to bytes", e);
        }
        // If building the info threw, no message is queued and no callback of any kind reaches the
        // listener.
        if(ct != null){

            bBuffer.append(CryptoUtils.intToBytes(ct.length), 0, 4);
            bBuffer.append(ct, 0, ct.length);

            if(file != null){
                // The file is appended as is, unencrypted, with its raw length as the prefix.
                bBuffer.append(CryptoUtils.intToBytes(file.length), 0, 4);
                bBuffer.append(file, 0, file.length);    
            }
            // The message is only sent once the body is complete, so the handler never sees a
            // half-built buffer.
            msg.obj             = bBuffer.toByteArray();
            mParserHandler.sendMessage(msg);
        }

    }

    /**
     * 非同步的直接的加密返回信息, 不检查登录帐号
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @param file 请求文件 
     */
    public void postInfoDirect(int req, int type, String url, String info,byte[] file) {
        // Same checks and body as postInfo, but never looks at the account state. It still passes
        // the current token, which may be invalid.
        if (type != ParserConstants.GET_TYPE_NAVI && mNaviHelper.getSalt() == null) {
            proxy(new Runnable() {
                      @Override
                      public void run() {
                          dispatchCallBack(type, req, null, "need navi firstly");
                      }

                  }
            );
        }

        else {
            Message msg = mParserHandler.obtainMessage(ParserHandler.MSG_REQUEST_POST);                   
            msg.arg1            = req;
            msg.arg2            = type;

            Bundle bunde        = new Bundle();
            bunde.putString("url", url);
            msg.setData(bunde);

            // The key is derived once and used for both the info and the file, so the two blocks
            // share one key.
            byte[] key          = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);

            bBuffer.append(CryptoUtils.shorToBytes((short)type), 0, 2);

            byte[] ct   = null;
            try {
                String temp     = ParserUtils.setPublicInfo(sContext, type, info, 
                        mAccountHelper.getAccountToken());
                Log.d(TAG, "type: "+type+" info: "+temp);
                ct  = ParserUtils.encryptWithoutBase64(temp, key);
            } catch (Exception e) {
                Log.e(TAG, "failed to transfer content to bytes", e);
            }
            // Unlike blockPostInfo, a failed encryption here means nothing is sent and no callback
            // follows.
            if(ct != null){
                bBuffer.append(CryptoUtils.intToBytes(ct.length), 0, 4);
                bBuffer.append(ct, 0, ct.length);

                if(file != null){
                    byte[] fl = CryptoUtils.encrypt(file, key);
                    bBuffer.append(CryptoUtils.intToBytes(fl.length), 0, 4);
                    bBuffer.append(fl, 0, fl.length);
                }

                msg.obj         = bBuffer.toByteArray();

                mParserHandler.sendMessage(msg);
            }
        }

    }

    /** 
     * 非同步的直接的加密返回信息
     * @param req 请求码
     * @param type 请求类型
     * @param url 请求地址
     * @param info 请求信息
     * @param file 请求文件
     * @param needAccount 是否需要登录帐号
     */
    public void postInfo(int req, int type, String url, String info, byte[] file,boolean needAccount) {
        // Checks run in order: the salt (navi type exempt), then the account when needAccount is
        // true. After that comes the same encrypted body layout as postInfoDirect.
        if (type != ParserConstants.GET_TYPE_NAVI && mNaviHelper.getSalt() == null) {
                    proxy(new Runnable() {
                              @Override
                              public void run() {
                                  dispatchCallBack(type, req, null, "need navi firstly");
                              }

                          }
                    );
                }

                else if(!mAccountHelper.accountIsValid() && needAccount){
                    // The account failure is reported asynchronously with the text "no active
                    // network", as in getInfo.
                    proxy(new Runnable() {
                        @Override
                        public void run() {
                            dispatchCallBack(type, req, null, "no active network");
                        }

                    });
                }
                else {
                    Message msg = mParserHandler.obtainMessage(ParserHandler.MSG_REQUEST_POST);                   
                    msg.arg1            = req;
                    msg.arg2            = type;

                    Bundle bunde        = new Bundle();
                    bunde.putString("url", url);
                    msg.setData(bunde);

                    // Derives the key from the salt, which the check above guarantees is set for
                    // non-navi types.
                    byte[] key          = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                    ByteArrayBuffer bBuffer = new ByteArrayBuffer(0);

                    bBuffer.append(CryptoUtils.shorToBytes((short)type), 0, 2);

                    byte[] ct   = null;
                    try {
                        String temp     = ParserUtils.setPublicInfo(sContext, type, info, 
                                mAccountHelper.getAccountToken());
                        Log.d(TAG, "type: "+type+" info: "+temp);
                        ct  = ParserUtils.encryptWithoutBase64(temp, key);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to transfer content to bytes", e);
                    }
                    // Like postInfoDirect, a null ct means no message is queued and the listener
                    // hears nothing.
                    if(ct != null){
                        bBuffer.append(CryptoUtils.intToBytes(ct.length), 0, 4);
                        bBuffer.append(ct, 0, ct.length);

                        if(file != null){
                            byte[] fl = CryptoUtils.encrypt(file, key);
                            bBuffer.append(CryptoUtils.intToBytes(fl.length), 0, 4);
                            bBuffer.append(fl, 0, fl.length);
                        }

                        msg.obj         = bBuffer.toByteArray();

                        mParserHandler.sendMessage(msg);
                    }
                }

            }

            /**
             * 非同步的直接的加密返回信息
             * @param req 请求码
             * @param type 请求类型
             * @param url 请求地址
             * @param info 请求信息
             * @param file 请求文件 
             */
            public void postInfo(int req, int type, String url, String info, byte[] file) {
                // Defaults needAccount to true.
                postInfo(req, type, url, info, file, true);
            }

            /**
             * 创建一个子线程在后台执行任务
             * @param runnable 要执行的任务
             */
            private void proxy(Runnable runnable) {
                // Each call starts a new short-lived thread. Listener callbacks therefore run on
                // neither the UI thread nor the parser looper, and a listener that touches views
                // has to post to the UI thread itself.
                Thread thr = new Thread(runnable);
                thr.start();
            }

            /**
             * 返回请求的内容
             * @param type 类型
             * @param req 请求码
             * @param result 返回内容
             * @param errData 错误信息
             */
            private void dispatchCallBack(int type, int req, byte[] result, String errData) {
                // The lock is held across parsing, logging and onResult. Dispatches for different
                // requests therefore run one after another, and a slow listener delays the others.
                // A listener may still call addListener or removeListener, because Java monitors
                // are reentrant.
                synchronized (mListeners) {
                    IParserListener listener = mListeners.get(req);
                    // With no listener registered for req, the result is dropped without being
                    // parsed.
                    if (listener != null) {
                        if (errData == null) {
                            // Set just before onResult. If the listener itself throws, the catch
                            // does not call it a second time. Only a failure in parsing, logging
                            // or the preference write leads to the "parse failed" callback.
                            boolean delivered = false;
                            try {
                                Response rsp    = new Response(mNaviHelper);

                                if (ParserConstants.GET_TYPE_NAVI == type) {
                                    rsp.doParseringNavi(result);
                                }
                                else {
                                    rsp.doParsering(result);
                                }

                                // 日志过长时分段输出
                                String out  = rsp.toString();
                                // Long output is split into 2000-character log lines. For example,
                                // 4500 characters log as chunks of 2000, 2000 and 500.
                                if (out.length() >= 2000) {
                                    Log.d(TAG, "Response: ");
                                    while (out != null && out.length() > 0) {
                                        if (out.length() <= 2000) {
                                            Log.d(TAG, out);
                                            break;
                                        }
                                        else {
                                            Log.d(TAG, out.substring(0, 2000));
                                            out = out.substring(2000);
                                        }   
                                    }
                                }
                                else {
                                    Log.d(TAG, "Response: " + out);    
                                }

                                Utils.writeToSDCardAsc(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis())+":"+type+"<=="+rsp.mContent+"\r\n", sContext.getFilesDir().getPath(), "log.txt", true );
                            
                                // 记录302接口的返回时间
                                if(type == ParserConstants.GET_TYPE_302_STRATEGY){
                                    // Stores the time of the latest successful reply of this type
                                    // under the key "302" in shared preferences. It runs only when
                                    // parsing succeeded.
                                    WinBaseShared.setShared(sContext, "302", DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis()));
                                }
                                delivered = true;
                                listener.onResult(type, req, rsp, null);
                            } catch (Exception e) {
                                // A DeadObjectException removes this listener from the map. The
                                // "parse failed" call below then still goes to the local
                                // reference.
                                handleException(e, req);
                                if (!delivered) {
                                    Response rsp        = new Response(mNaviHelper);
                                    rsp.mError          = -1;
                                    listener.onResult(type, req, rsp, "parse failed");
                                }
                            }
                        }
                        else {
                            // Network or precondition failures reach the listener as a Response
                            // with mError -1 and the error text in the last argument.
                            Response rsp        = new Response(mNaviHelper);
                            rsp.mError          = -1;
                            listener.onResult(type, req, rsp, errData);
                        }
                    }
                }
            }

            /**
             * 错误处理
             * @param t 异常
             * @param reqCode 请求码
             */
            private void handleException(Throwable t, int reqCode) {
                // A DeadObjectException is taken to mean the listener's remote owner is gone, so
                // its entry is removed to stop later dispatches to it. Any other exception is only
                // logged. dispatchCallBack calls this while already holding the mListeners lock.
                if (t instanceof DeadObjectException) {
                    Log.w(TAG, "the listener owner is destroyed, remove now", t);
                    mListeners.remove(reqCode);
                }
                else {
                    Log.w(TAG, "Exception, listener: " + mListeners.get(reqCode), t);
                }
            }

            /**
             * 信息处理机
             */
            private class ParserHandler extends Handler {      

                /**
                 * Value carried in Message.what. It selects the branch in handleMessage: GET reads
                 * its URL from obj.
                 */
                final static int MSG_REQUEST_GET            = 0;
                /**
                 * POST reads the URL and path from the Bundle and the body from obj.
                 */
                final static int MSG_REQUEST_POST           = 1;

                public ParserHandler(Looper looper) {
                    super(looper);

                }

                /**
                 * Runs on the parser looper, so the network calls run one at a time. Each reply is
                 * handed to a new thread for parsing and dispatch, so a slow listener does not
                 * hold up the next queued request.
                 */
                @Override
                public void handleMessage(Message msg) {
                    byte [] result      = null;
                    int type, req;
                    String url;

                    switch(msg.what) {
                        case MSG_REQUEST_GET:
                        {
                            req     = msg.arg1;
                            type    = msg.arg2;
                            url     = (String)msg.obj;
                            // A null result is treated as a network failure and reported with an
                            // error text instead of being parsed.
                            result  = mNwUtils.getDataByGet(sContext, url);

                            if (result != null) {
                                // Copies into final locals so the anonymous Runnable can capture
                                // them.
                                final byte[] _result    = result;
                                final int _type         = type;
                                final int _req          = req;
                                proxy(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchCallBack(_type, _req, _result, null);
                                    }
                                });
                            }
                            else {
                                // result is null on this branch, so dispatchCallBack goes straight
                                // to the error path without parsing.
                                final byte[] _result    = result;    
                                final int _type         = type;
                                final int _req          = req;
                                proxy(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchCallBack(_type, _req, _result, "net work failed!!");
                                    }
                                });
                            }
                            break;
                        }

                        case MSG_REQUEST_POST:
                        {
                            req             = msg.arg1;
                            type            = msg.arg2;
                            String path     = null;
                            Bundle bundle   = msg.getData();
                            url             = bundle.getString("url");
                            // None of the senders shown put "path" into the Bundle, so it is null
                            // here.
                            path            = bundle.getString("path");
                            byte[] content  = (byte[])msg.obj;

                            // Four-argument POST overload, carrying the body built by the caller
                            // and the possibly null path.
                            result          = mNwUtils.sendDataByPost(sContext, url, content, path);

                            // Same split as the GET case: non-null bytes go on to parsing, while
                            // null is reported as a network failure.
                            if (result != null) {
                                final byte[] _result    = result;
                                final int _type         = type;
                                final int _req          = req;
                                proxy(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchCallBack(_type, _req, _result, null);
                                    }
                                });
                            }
                            else {
                                final byte[] _result    = result;    
                                final int _type         = type;
                                final int _req          = req;
                                proxy(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchCallBack(_type, _req, _result, "net work failed!!");
                                    }
                                });
                            }

                            break;
                        }
                    }
                }        
            }

        }
