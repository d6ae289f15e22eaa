/*
 * Loads a JSON resource tree from the APK assets or the file system, rebuilds the resource
 * database from it, and records the tree's version in shared preferences. parseTree compares a
 * target version, read from a version file or passed in, with the stored one and calls parse only
 * when the target is newer. parse reports progress through the optional listener: 10 after
 * reading, 15 after JSON parsing, 20 after building, then rising with each save step.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zenvotro.winbase.log.LOG;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class ResourceParser {

    public static final String TAG = "ResourceParser";
    /**
     * Shared-preferences key for the version of the tree last saved to the database; only a fully
     * successful parse writes it.
     */
    public static final String CUR_VERSION = "json_cached";
    private Context mContext;
    protected ResourceDBOperator mResourceDBOperator;

    private UpdateTask.updaterListener mListener;
    public ResourceParser(Context context) {
        mContext = context;
        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);
    }

    public void setListener(UpdateTask.updaterListener li) {
        mListener = li;
    }

    /**
     * A null jsonverpath gives -1 and any read or parse failure gives 0, so in those cases the
     * parse is skipped unless the stored value is lower. Returns true when nothing needed parsing.
     */
    public boolean parseTree(String jsonpath, String jsonverpath, boolean isinit) {
        boolean isok = true;
        int targertVersion = loadJsonTreeVer(jsonverpath);
        int curVersion = getCruJsonTreeVer();
        if (targertVersion > curVersion) {
            isok = parse(jsonpath, targertVersion, isinit);
        }

        return isok;
    }

    public boolean parseTree(String jsonpath, int version, boolean isinit) {
        boolean isok = true;
        int curVersion = getCruJsonTreeVer();
        LOG.D(TAG, "currrent version is: " + curVersion + " and target version is: " + version);
        if (version > curVersion) {
            isok = parse(jsonpath, version, isinit);
        }

        return isok;
    }

    public boolean parse(String jsonpath, int jsonver, boolean isInit) {
        boolean isok = true;

        BufferedReader bReader = null;
        try {
            InputStream inStream = null;
            // Paths containing "assets/" are opened through AssetManager after getFileName strips
            // the prefix; any other path is opened as a plain file.
            if (jsonpath.contains("assets/")) {
                inStream = mContext.getAssets().open(getFileName(jsonpath));
            } else inStream = new FileInputStream(jsonpath);

            char buff[] = new char[4096];
            InputStreamReader isr = new InputStreamReader(inStream,"UTF-8");
            bReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            // Reads in 4096-char chunks until read returns -1 at end of stream, so the whole tree
            // is held in memory as one string.
            int size = bReader.read(buff, 0, buff.length);
            while(size > 0) {
                sb.append(buff, 0, size);
                size = bReader.read(buff, 0, buff.length);
            }

            onProgress(10);

            String jsonTree = sb.toString();

            JSONObject object = new JSONObject(jsonTree);
            onProgress(15);

            ResourceObject resourceObj = new ResourceObject(mContext, object, true);
            onProgress(20);

            // The database is emptied before saving, and the stored version is still the old one
            // here. If the save fails, a later call with the same target version runs the whole
            // parse again.
            clearDB();
            final int count = resourceObj.getInitObjects();

            LOG.D(TAG, "clear db finished!!");

            if (!resourceObj.saveResourceObjToDB(new ResourceObject.SaveListener() {
                @Override
                public void onSave(int leftCount) {
                    int finishedCount = count - leftCount;
                    // Maps saved objects onto the 20 to 100 range; multiplying before dividing
                    // keeps integer precision. For example, count 50 and leftCount 25 give 20 + 80
                    // * 25 / 50 = 60.
                    int progress = 20 + 80 * finishedCount / count;
                    ResourceParser.this.onProgress(progress);
                }
            })) {
                // Sends a failed save into the catch path below, so the method returns false and
                // the version is not advanced.
                throw new IllegalStateException("resource tree not saved");
            }

            LOG.D(TAG, "cached tree finished!!");
            setCurJsonTreeVer(jsonver);
        } catch(Exception e) {
            isok = false;
            LOG.E(TAG, e.toString());
            try{
            bReader.close();
            }catch(Exception ee) {
                LOG.E(TAG, ee.toString());
            }
        }

        return isok;
    }

    private void onProgress(int progress) {
        if (mListener != null) mListener.onUpdateProgress(progress);
    }

    private void setCurJsonTreeVer(int ver) {
        SharedPreferenceUtils.setIntValue(mContext, CUR_VERSION, ver);
    }

    private int getCruJsonTreeVer() {
        return SharedPreferenceUtils.getIntValue(mContext, CUR_VERSION);
    }

    // "/assets/bizres/tree.txt" to "bizres/tree.txt"
    public String getFileName(String path) {
        if (path.contains("assets/"))
            return path.substring(8);
        return path;
    }

    /**
     * Only the first read of up to 32 chars is parsed, so the version file must be a short JSON
     * object with an integer "version" field.
     */
    private int loadJsonTreeVer(String jsonverPath) {
        int version = 0;

        if (jsonverPath == null) return -1;

        BufferedReader bReader = null;
        try {
            InputStream inStream = null;
            if (jsonverPath.contains("assets/")) {
                inStream = mContext.getAssets().open(getFileName(jsonverPath));
            } else inStream = new FileInputStream(jsonverPath);

            char buff[] = new char[32];
            InputStreamReader isr = new InputStreamReader(inStream,"UTF-8");
            bReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            int size = bReader.read(buff, 0, buff.length);
            sb.append(buff, 0, size);

            String jsonver = sb.toString();
            JSONObject object = new JSONObject(jsonver);
            version = object.getInt("version");
        } catch(Exception e) {
            LOG.E(TAG, e.toString());
        }

        return version;
    }

    private void clearDB() {
        if (mResourceDBOperator != null) mResourceDBOperator.clearDB();
    }
}
