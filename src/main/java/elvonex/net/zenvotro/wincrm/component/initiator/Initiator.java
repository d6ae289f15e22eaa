/*
 * Decides at construction which of three one-time setup jobs are pending, runs them in doInit, and
 * announces completion to an optional listener and by broadcast. The jobs cache the preloaded JSON
 * tree through ResourceUpdater, load province and city files into AreaManager, and copy the assets
 * web folder to disk. Each job is judged done from stored values, and a job whose source asset is
 * missing counts as done. The JSON job reports back through onUpdateComplete, which posts to
 * initHandler; the handler sets the flag and runs checkInitDone again.
 */
package elvonex.net.zenvotro.wincrm.component.initiator;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;

import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.log.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.UpdateTask;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class Initiator implements UpdateTask.updaterListener{

    /**
     * Message code posted when the JSON caching job reports back; it is the only case initHandler
     * acts on.
     */
    private static final int INIT_JSON_DONE = 50;

    private final static String TAG = "Initiator";

    private final static String JSON_CACHED         = "json_cached";

    private final static String CORDOVA_CACHED      = "cordova_cached";

    private final static String ADDRESS_CACHED      = "address_cached";

    private Context mContext;

    /**
     * Each flag is true when its job needs no work; needInit stays true while any of the three is
     * false.
     */
    private boolean mJsonTreeCachedToDB = false;

    private boolean mCityInfoCachedToDB = false;

    private boolean mCordovaCopied = false;

    private initHandler mInitHandler;

    private initListener mListener;

    /**
     * Version read from the "version" key of the preload version asset; it stays 0 if that read
     * fails.
     */
    private int mJsonTargetVer;

    private final static String WEB_DIR = "web";

    public Initiator(Context context) {

        mContext = context.getApplicationContext();

        // Must run before getJsonInit, which compares the stored version against mJsonTargetVer.
        loadJsonAndImgVer(WinCRMConstant.WINCRM_PRELOAD_VER);

        // Without both preload assets there is nothing to cache, so the JSON job counts as done.
        if(isAssetsResourceExist(WinCRMConstant.WINCRM_PRELOAD_JSON)&&isAssetsResourceExist(WinCRMConstant.WINCRM_PRELOAD_VER))
            mJsonTreeCachedToDB = getJsonInit();
        else
            mJsonTreeCachedToDB = true;

        if (isAssetsResourceExist(WinCRMConstant.WINCRM_PRELOAD_CORDOVA)) {
            mCordovaCopied = getCordovaInit();
        } else {
            mCordovaCopied = true;
        }

        mCityInfoCachedToDB = getAddressInit();

        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // a thread with a Looper, and handler callbacks run on that thread.
        mInitHandler = new initHandler();
    }

    public boolean needInit() {
        return !mJsonTreeCachedToDB || !mCityInfoCachedToDB || !mCordovaCopied;
    }

    public boolean getInitCheck(int curver, String targetverpath) {
        return false;
    }


    /**
     * The JSON job is only queued here and finishes later through onUpdateComplete. The address
     * job runs synchronously, and the Cordova copy starts a background thread. The checkInitDone
     * call at the end fires completion at once when the JSON job was already done.
     */
    public void doInit() {
        if (!mJsonTreeCachedToDB) {
           if(isAssetsResourceExist(WinCRMConstant.WINCRM_PRELOAD_JSON)&&isAssetsResourceExist(WinCRMConstant.WINCRM_PRELOAD_VER))
               ResourceUpdater.getUpdater(mContext).addInitJob(this);
            else
               mJsonTreeCachedToDB = true;
        }

        if (!mCityInfoCachedToDB) {
            AreaManager am = AreaManager.getInstance(mContext);
            am.addAreaFile("/afiles/province_city.txt");
            if (Project.isLoreal()) {
                Log.d(TAG, "loreal project, " +
                        "need init the loreal province city table too.");
                am.addAreaFile("/afiles/province_city_loreal.txt");
            }

            // Stores the flag that getAddressInit reads on a later construction, together with the
            // winarea.db version check.
            setAddressInit();

            mCityInfoCachedToDB = true;
        }

        if (!mCordovaCopied) {
            copyCordovaFiles();
        }


        checkInitDone();
    }

    /**
     * Reads web/version.txt in 256-byte chunks and keeps the text from the first '{' to the last
     * '}', so 'v{"a":1}\n' becomes '{"a":1}'. If the text has no braces, the substring call
     * throws.
     */
    private String getCordovaVersion() {
        StringBuilder sb = new StringBuilder();
        AssetManager asm = mContext.getAssets();
        try {
            InputStream is = asm.open(WEB_DIR + "/version.txt");
            byte[] buff = new byte[256];
            int len = 0;
            while((len = is.read(buff)) > 0) {
                sb.append(new String(buff, 0, len));
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String version = sb.toString();
        return version.substring(version.indexOf("{"), version.lastIndexOf("}") + 1);
    }

    /**
     * On a new thread, copies each entry listed under assets/web to DEFAULT_WEB_DIR plus the entry
     * name, then stores the version so that getCordovaInit reports true on the next construction.
     * An IOException stops the loop and skips storing the version, so the copy is tried again next
     * time.
     */
    private void copyCordovaFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager asm = mContext.getAssets();
                    String[] assets = asm.list(WEB_DIR);
                    if (assets != null && assets.length > 0) {
                        for (String asset : assets) {
                            InputStream is = asm.open(WEB_DIR + File.separator + asset);
                            OutputStream os = null;
                            try {
                            byte[] buff = new byte[1024 * 2];
                            int len = 0;

                            File zip = new File(DirConstants.DEFAULT_WEB_DIR + asset);
                            zip.createNewFile();
                            os = new FileOutputStream(zip);
                            while((len = is.read(buff)) > 0) {
                                os.write(buff, 0, len);
                            }
                            } finally {
                                // Closes the input first; the nested finally still closes the
                                // output if that close throws.
                                try {
                                    is.close();
                                } finally {
                                    if (os != null) os.close();
                                }
                            }
                        }
                    }

                    setCordovaInit(getCordovaVersion());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posting to mInitHandler moves the flag update and listener calls onto the handler's thread,
     * whatever thread the caller is on.
     */
    public void sendInitDoneMessage(int megtype, boolean done) {

        Message msg = mInitHandler.obtainMessage(megtype);
        msg.obj = done;
        mInitHandler.sendMessage(msg);
    }

    private void checkInitDone()
    {
        // Completion depends only on the JSON flag.
        if(mJsonTreeCachedToDB) {
            LOG.D(TAG, "init job done !!");
            if (mListener != null) {
                mListener.onInitDone();
            }
            broadcastInitDone();
        }
    }

    public void broadcastInitDone() {
        Intent intent = new Intent();
        intent.setAction(WinBaseConstant.getInitDoneAction());
        mContext.sendBroadcast(intent);
    }

    private void setJsonInit(int ver) {
        SharedPreferenceUtils.setIntValue(mContext, JSON_CACHED, ver);
    }

    /**
     * Example: a stored 3 with a target of 4 gives false, while a stored 4 or 5 gives true.
     */
    private boolean getJsonInit() {
        boolean inited = true;

        int curVer = SharedPreferenceUtils.getIntValue(mContext, JSON_CACHED);
        if (curVer < mJsonTargetVer) {
            inited = false;
        }
        return inited;
    }

    /**
     * Parses the JSON from a single read of at most 128 characters. Any exception is logged and
     * leaves mJsonTargetVer unchanged.
     */
    private void loadJsonAndImgVer(String path) {

        try {
            if (path != null) {

                InputStream stream = mContext.getAssets().open(path);
                try {

                StringBuilder sb;

                final int bufSize = 128;
                char[] buf;
                int n;

                sb = new StringBuilder();
                buf = new char[bufSize];


                InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
                BufferedReader br = new BufferedReader(isr);

                n = br.read(buf, 0, bufSize);
                sb.append(buf, 0, n);

                String version = sb.toString();
                JSONObject obj = new JSONObject(version);

                mJsonTargetVer = obj.getInt("version");
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
        }
    }

    private void setAddressInit() {
        SharedPreferenceUtils.setBooleanValue(mContext, ADDRESS_CACHED, true);
    }

    /**
     * openOrCreateDatabase creates winarea.db when it is absent, so a fresh install reads version
     * 0 and returns false even if the flag is set. Both the flag and version 2 are required.
     */
    private boolean getAddressInit() {
        boolean result = false;

        SQLiteDatabase dbDatabase = mContext.
                openOrCreateDatabase("winarea.db", Context.MODE_PRIVATE, null);
        int previous = dbDatabase.getVersion();
        int current  = 2;
        dbDatabase.close();

        boolean inited = SharedPreferenceUtils.getBooleanValue(mContext, ADDRESS_CACHED);

        result = inited && (current == previous);

        return result;
    }

    private void setCordovaInit(String ver) {
        SharedPreferenceUtils.setStringValue(mContext, CORDOVA_CACHED, ver);
    }

    /**
     * Null stored text gives false. Otherwise the result is true only when the stored and current
     * version texts both parse, at least one stored key matches, and no stored key differs.
     */
    private boolean getCordovaInit() {
        boolean init = false;
        String preVer = SharedPreferenceUtils.getStringValue(mContext, CORDOVA_CACHED);
        if (preVer != null) {
            try {
                JSONObject preJson = new JSONObject(preVer);
                Iterator<?> keys = preJson.keys();

                String curVer = getCordovaVersion();
                JSONObject curJson = new JSONObject(curVer);

                // Only keys of the stored version are compared. An empty stored object leaves init
                // false. A key absent from the current file throws JSONException, and the result
                // is then false.
                while( keys.hasNext() ){
                    String key = (String) keys.next();
                    if (!preJson.get(key).equals(curJson.get(key))) {
                        return false;
                    }
                    init = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                init = false;
            }
        }

        return init;
    }

    public boolean isAssetsResourceExist(String path) {
        boolean exist = true;
        try {

            InputStream stream = mContext.getAssets().open(path);
            stream.close();

        } catch (IOException e) {
            exist = false;
        }
        return exist;
    }

    /**
     * Forwarded on the caller's thread, unlike completion, which goes through the handler.
     */
    @Override
    public void onUpdateProgress(int progress) {
        if (mListener != null) {
            mListener.onInitProgress(progress);
        }
    }

    @Override
    public void onUpdateComplete(boolean success) {
        sendInitDoneMessage(INIT_JSON_DONE, success);
    }

    public void setInitListener(initListener listener)
    {
        mListener = listener;
    }

    public void removeInitListener(){
        mListener = null;
    }

    public interface initListener {
        abstract void onInitDone();
        abstract void onInitProgress(int progress);
    }


    private class initHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // The unboxing relies on sendInitDoneMessage putting a Boolean in obj.
            boolean initSuccess = (Boolean)msg.obj;

            switch(msg.what) {

				case INIT_JSON_DONE:
                    // The version is stored only on success, so a failed job is retried on the
                    // next construction. The flag is set either way so that this run still
                    // completes.
                    if(initSuccess) {
                        setJsonInit(mJsonTargetVer);
                    }
                    mJsonTreeCachedToDB = true;
                    break;
                default:
                    break;

            }

            checkInitDone();
        }
    }

}
