/*
 * Base type for share channels that decide binding state, send content and build share text, while
 * results go to an IShareListener. Every instance sets its fields at construction: the application
 * context, the ParserManager for it, and its own request code from ParserManager.getReqCode.
 * tearDown removes the parser listener registered under that code.
 */
package elvonex.net.zenvotro.wincrm.component.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * 多渠道分享接口
 * 此接口实现要考虑接口是否异步的问题，可选方法为使用线程队列或为shareContent
 * shareContentToServer提供onComplete反馈回调
 *
 * @param <T>
 */
public abstract class ShareInterface<T> implements IParserListener {
    
    /**
     * JSON keys for the share request body; subclasses add the share type and content type under
     * these keys only when the caller's map lacks them.
     */
    public static final String PARAM_SHARE_TYPE = "sharetype";
    public static final String PARAM_CONTENT_TYPE = "contenttype";
    public static final String CONTENT_INFO_TYPE = "info";
    public static final String CONTENT_PRODS_INFO_TYPE = "prods_info";
    
    /**
     * Per-instance request code; tearDown passes the same value to removeListener, so call
     * tearDown once the instance is no longer needed.
     */
    protected int mReqCode = ParserManager.getReqCode();
    protected IShareListener mListener;
    protected Context mContext = WinCRMApp.getApplication();
    protected ParserManager mParserManager = ParserManager.getInstance(mContext);

    public abstract ShareDescription getDescription();

    /** 验证用户是否绑定 **/
    public abstract boolean isBind();

    /** 绑定用户或提示用户绑定，bind参数用来控制绑定时是否强制 **/
    public abstract void bind(boolean bind);

    /** 发送分享到平台或人 **/
    public abstract void shareContent(String content);

    /**
     * 分享信息到商城
     */
    public abstract void shareContentToServer(String info);
    
    /**
     * 获取分享出去的具体信息格式
     * @param args 拓展字段。
     */
    public abstract String getShareContent(Map<T, ?> args);
    
    public void setListener(IShareListener listener) {
        mListener = listener;
    }
    
    public void tearDown() {
        if (mParserManager != null) {
            mParserManager.removeListener(mReqCode);
        }
    }
    
    /**
     * Returns a new list of the map's keys in its iteration order; a null or empty map gives an
     * empty list rather than null.
     */
    protected List<T> getKeys(Map<T, ?> args) {
        List<T> keys = new ArrayList<T>();
        if (args == null || args.isEmpty()) {
            return keys;
        }
        Set<T> set = args.keySet();
        Iterator<T> it = set.iterator();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }
}
