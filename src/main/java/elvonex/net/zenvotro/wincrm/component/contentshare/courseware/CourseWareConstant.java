/*
 * Holds string keys for a courseware item's title, content folder, id, list position and cache
 * key, plus 1/0 flags for whether it contains garbled images with embedded XML.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware;

public class CourseWareConstant {
    //标题
    public static final String CONTENTTITLE="contenttitle";
    //内容文件夹
    public static final String CONTENTDIR="contentdir";
    //ID号
    public static final String CONTENTID="contentid";
    //记录该张PPT在列表中的位置
    public static final String CONTENTPOSITION="contentposition";
    //包含带有xml的乱码图片
    public static final int CONTAIN_HTML=1;
    //不包含带有xml的乱码图片
    public static final int UNCONTAIN_HTML=0;
    //缓存key
    public static final String CACHEKEY="cachekey";
}
