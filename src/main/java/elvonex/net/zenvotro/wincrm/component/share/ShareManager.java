/*
 * Keeps a static registry from type strings to ShareInterface classes and a lazily created
 * singleton that lists the registered types and builds channel objects. Channel classes register
 * themselves in static initializers, so a type appears only once its class has been initialized.
 * The ACTION_ and CODE_ constants are the action and errorCode values that channels pass to
 * IShareListener.onResult.
 */
package elvonex.net.zenvotro.wincrm.component.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分享模块管理器。
 */
public class ShareManager {
    
    private static ShareManager sShareManager;
    
    public static final String SYSTEM_SHARE_FLAG = "SYS_SHARE_FLAG";
    
    public static final int ACTION_BIND = 0;
    public static final int ACTION_SEND = 1;
    public static final int ACTION_FETCH = 2;
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 1;
    
    private static Map<String, Class<?> > sTypes = new HashMap<String, Class<?>>();
    
    public static final String TYPE_SMS = "sms";
    public static final String TYPE_SINA_WEIBO = "sina";
    public static final String TYPE_EMAIL = "mail";
    public static final String TYPE_TENCENT_WEIBO= "tencent";
    public static final String TYPE_WEIXIN= "weixin";
    public static final String TYPE_WEIXIN_CIRCLE= "wxcircle";

    /**
     * Synchronized lazy singleton; the context given on later calls is ignored, and the
     * constructor does not keep it either.
     */
    public static synchronized ShareManager newInstance(Context context) {
        if (sShareManager == null) {
            sShareManager = new ShareManager(context);
        }
        return sShareManager;
    }
    
    private ShareManager(Context context) {
        
    }
    
    /**
     * 注册指定类型的分享类型，必须由对应的ShareInterface的子类注册。
     * 已注册的类型不会被覆盖。
     */
    public static void registerType(String type, Class<?> c) {
        // First registration wins: if "sms" is already mapped, a later registerType("sms", X) is
        // ignored.
        if (!sTypes.containsKey(type)) {
            sTypes.put(type, c);
        }
    }
    
    /**
     * Returns a fresh list whose order follows HashMap iteration, not the order of registration.
     */
    public List<String> getShareTypes() {
        List<String> types = new ArrayList<String>();
        Set<String> keys = sTypes.keySet();
        Iterator<String> its = keys.iterator();
        while (its.hasNext()) {
            types.add(its.next());
        }
        
        return types;
    }
    
    /**
     * Each call builds a new object through the class's no-argument constructor. An unknown type
     * or a failed instantiation returns null. A registered class that is not a ShareInterface
     * throws ClassCastException at the cast.
     */
    public ShareInterface<?> getInterface(String type) {
        ShareInterface<?> si = null;
        
        Class<?> cls = sTypes.get(type);
        if (cls != null) {
            try {
                si = (ShareInterface<?>) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        return si;
    }

}
