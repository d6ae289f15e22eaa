package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util;

public class SystemUtils {

    /**
     * Threads of a loading pool: two per processor plus one, e.g. 9 on 4 cores.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;
}
