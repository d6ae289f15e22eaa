/*
 * A process-wide lookup that turns names configured in the asset configuration_main.xml into new
 * IFVView instances. The parsed maps are loaded on first use and cached. If reading fails the
 * cache stays null, and the next lookup reads the asset again. A lookup searches the maps in
 * document order, takes the first hit, and builds the class it names through FClassLoader. It
 * returns null when no entry matches.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;

public class TabPageXMLManager {

    private static TabPageXMLManager parserXMLManager = null;

    private Context mContext;
    private String configFileName = "configuration_main.xml";
    private List<HashMap<String, String>> configInfos = null;


    private TabPageXMLManager(Context mContext) {
        this.mContext = mContext;
    }


    public static TabPageXMLManager getInstance(Context mContext) {
        // The Context given on the first call is kept. Later calls return the same instance and
        // ignore their argument.
        if (parserXMLManager == null) {
            parserXMLManager = new TabPageXMLManager(mContext);
        }
        return parserXMLManager;
    }


    /**
     * 按fc名称加载配置的视图
     * 
     * @param fc
     * @return
     */
    public IFVView initViewAndData(String fc) {
        if (configInfos == null || configInfos.size() == 0) {
            readConfigXML();
        }

        // The trimmed name is matched against every key, so a view_fc name and a combined
        // viewloader key are looked up the same way.
        String s = fc.trim();
        String className = null;
        for (HashMap<String, String> tempInfo : configInfos) {
            if (tempInfo.containsKey(s)) {
                className = tempInfo.get(s);
                break;
            }
        }
        if (className == null) {
            return null;
        }
        else {
            // A new loader is made per call, so each lookup creates a new instance. A class that
            // cannot be loaded or built throws a RuntimeException.
            FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
            mFactoryManager.loadFactoryString(className);
            return mFactoryManager.get();
        }

    }


    public IFVView initViewAndData(String fc, String fv){
        if (configInfos == null || configInfos.size() == 0) {
            readConfigXML();
        }

        // Both parts are trimmed and joined with no separator, which matches how TabPagePullParser
        // builds viewloader keys.
        String s = fc.trim() + fv.trim();
        String className = null;
        for (HashMap<String, String> tempInfo : configInfos) {
            if (tempInfo.containsKey(s)) {
                className = tempInfo.get(s);
                break;
            }
        }
        if (className == null) {
            return null;
        }
        else {
            FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
            mFactoryManager.loadFactoryString(className);
            return mFactoryManager.get();
        }
    }


    private List<HashMap<String, String>> readConfigXML() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configFileName);
            TabPagePullParser parser = new TabPagePullParser();
            configInfos = parser.parseAll(is);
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
        return configInfos;
    }
}
