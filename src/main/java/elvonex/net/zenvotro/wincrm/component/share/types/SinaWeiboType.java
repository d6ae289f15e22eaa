/*
 * String key constants for article, product and event identifiers, with no other members.
 */
package elvonex.net.zenvotro.wincrm.component.share.types;

/**
 * 新浪分享的辅助类，主要是用来定义分享的一些字段，传入url参数时。
 */
public class SinaWeiboType {
    public static final String ARTICLE_ID = "article_id";
    public static final String PRODS_ID = "prods_id";
    public static final String EVENT_ID = "event_id";
}
