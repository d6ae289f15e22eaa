package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util;

public class StringUtils {

    /**
     * null, "" or only whitespace: isBlank("  ") is true, isBlank(" a ") false.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null or "": isEmpty("  ") is false.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
