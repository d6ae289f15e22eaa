package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity;

import java.io.Serializable;

/**
 * A cached value with its use: when it entered the cache, when it was last used and how often.
 */
public class CacheObject<V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private V data;
    private long enterTime;
    private long lastUsedTime;
    private int usedCount;

    public CacheObject(V data) {
        this.data = data;
        this.enterTime = System.currentTimeMillis();
        this.lastUsedTime = enterTime;
    }

    public V getData() {
        return data;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public int getUsedCount() {
        return usedCount;
    }

    /**
     * Counts one use now.
     */
    public void use() {
        usedCount++;
        lastUsedTime = System.currentTimeMillis();
    }
}
