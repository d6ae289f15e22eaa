/*
 * Byte multipliers for binary size units, each 1024 times the one before: 1 KB is 1024 bytes, 1 MB
 * is 1048576 bytes and 1 GB is 1073741824 bytes.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util;

public class SizeUtils {
    public static final long KB_2_BYTE = 1024;
    public static final long MB_2_BYTE = 1024* KB_2_BYTE;
    public static final long GB_2_BYTE = 1024* MB_2_BYTE;
}
