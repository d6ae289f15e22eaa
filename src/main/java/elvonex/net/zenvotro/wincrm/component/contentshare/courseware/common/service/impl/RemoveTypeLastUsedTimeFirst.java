/*
 * Orders cache entries by last-use time, earliest first. fullRemoveOne in PreloadDataCache drops
 * the entry that compares lowest.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.CacheFullRemoveType;

/**
 * A full cache drops the entry used longest ago first.
 */
public class RemoveTypeLastUsedTimeFirst<V> implements CacheFullRemoveType<V> {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(CacheObject<V> obj1, CacheObject<V> obj2) {
        // Long.compare does not overflow the way a subtraction cast to int could. On a tie it
        // returns 0, so the cache keeps the first such entry it met.
        return Long.compare(obj1.getLastUsedTime(), obj2.getLastUsedTime());
    }
}
