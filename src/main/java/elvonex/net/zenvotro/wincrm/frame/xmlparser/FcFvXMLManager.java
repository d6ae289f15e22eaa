/*
 * A process-wide lookup that maps an fc name, optionally together with an fv name, to a class name
 * configured in the asset configuration_fcfv.xml, and returns a new IFVView of that class. The fc
 * map and the combined fc+fv maps are parsed on first use and cached. The default-fv lookup
 * instead reads the asset again on every call. Read or parse errors are printed and leave the
 * cache null, so the next call tries again. A configured class that cannot be loaded shows up as a
 * RuntimeException from FClassLoader.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;

public class FcFvXMLManager {

    private static FcFvXMLManager parserXMLManager = null;

    private Context mContext;
    private String configFileName = "configuration_fcfv.xml";
    private List<HashMap<String, String>> fcfvInfos = null;
    private HashMap<String, String> fcInfos = null;


    private FcFvXMLManager(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * The Context given on the first call is kept. Later calls return the same instance and ignore
     * their argument.
     */
    public static FcFvXMLManager getInstance(Context mContext) {
        if (parserXMLManager == null) {
            parserXMLManager = new FcFvXMLManager(mContext);
        }
        return parserXMLManager;
    }


    public HashMap<String, String> getAllFC() {
        if (fcInfos == null || fcInfos.size() == 0) {
            readFCFromXML();
        }
        return fcInfos;
    }


    public String getOneFC(String FCName) {
        // Returns the second attribute of the fc_activity whose first attribute equals FCName, or
        // null if there is none.
        return getAllFC().get(FCName);
    }


    /**
	 * 获得一个FC的已经配置好的FV名称
     * 
     * @param fc
     * @param fv
     * @return
     */
    public IFVView getFC_FV(String fc, String fv) {
        // A null or empty fv skips the combined maps and uses the first fv_view under fc.
        if (fv == null || fv.equals("")) {// 如果没有传递fv，则采用默认的fv
            return getFC_Default(fc);
        }
        if (fcfvInfos == null || fcfvInfos.size() == 0) {
            readFcFvFromXML();
        }

        // Keys are the fc name plus the fv name with no separator, so fc "Main" and fv "List" look
        // up "MainList". The first map that holds the key wins.
        String s = fc.trim() + fv.trim();
        String className = null;
        for (HashMap<String, String> tempInfo : fcfvInfos) {
            if (tempInfo.containsKey(s)) {
                className = tempInfo.get(s);
                break;
            }
        }
        if (className == null) {
            return null;
        }
        else {
            // A new loader is built on each call, so each lookup returns a new instance.
            FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
            mFactoryManager.loadFactoryString(className);
            return mFactoryManager.get();
        }
    }


    /**
     * 获得FC的默认类
     * 
     * @param fc
     * @return
     */
    public IFVView getFC_Default(String fc) {
        // Parses the asset again on each call. It returns null when the fc is missing, has no
        // fv_view children, or the read fails.
        List<FcFvPullParser.Bean> fves = readDefaultFvByFC(fc);
        if (fves == null || fves.size() == 0) {
            return null;
        }

        // Only the first child in document order is used as the default.
        String fcClassName = fves.get(0).value;
        FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
        mFactoryManager.loadFactoryString(fcClassName);
        return mFactoryManager.get();
    }


    /**
     * 获得所有FC
     */
    private HashMap<String, String> readFCFromXML() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configFileName);
            FcFvPullParser parser = new FcFvPullParser();
            fcInfos = parser.parseFC(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {

                }

            }
        }
        return fcInfos;
    }


    /**
     * 获得所有的FC—FV
     */
    private List<HashMap<String, String>> readFcFvFromXML() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configFileName);
            FcFvPullParser parser = new FcFvPullParser();
            fcfvInfos = parser.parseFC_FV(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {

                }

            }
        }
        return fcfvInfos;
    }


    /**
     * 获得一个FC以及此FC下所有的FV名称ByFC
     */
    private List<FcFvPullParser.Bean> readDefaultFvByFC(String fcName) {
        InputStream is = null;
        List<FcFvPullParser.Bean> fves = null;
        try {
            is = mContext.getAssets().open(configFileName);
            FcFvPullParser parser = new FcFvPullParser();
            fves = parser.parseAllFVByFC(is, fcName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {

                }

            }
        }
        return fves;
    }
}
