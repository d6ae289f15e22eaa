/*
 * Compares two cache entries so a full cache can pick which one to remove.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;

public interface CacheFullRemoveType<V> extends Serializable {

    int compare(CacheObject<V> cacheObject1, CacheObject<V> cacheObject2);

}
