/*
 * Orders cache entries by use count, smallest first. A fresh entry still at 0 uses compares lowest
 * when the cache next fills.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.CacheFullRemoveType;

/**
 * A full cache drops the entry used least often first.
 */
public class RemoveTypeUsedCountSmall<V> implements CacheFullRemoveType<V> {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(CacheObject<V> obj1, CacheObject<V> obj2) {
        // Counts are compared rather than subtracted; equal counts give 0, so the first of them
        // found in iteration is removed.
        return Integer.compare(obj1.getUsedCount(), obj2.getUsedCount());
    }
}
