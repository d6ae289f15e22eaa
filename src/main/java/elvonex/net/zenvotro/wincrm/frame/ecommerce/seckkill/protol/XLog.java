package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import net.zenvotro.winbase.log.LOG;

/**
 * Debug log of the seckill module.
 */
public class XLog
{
    public static void d(Object... args)
    {
        LOG.d(args);
    }
}
