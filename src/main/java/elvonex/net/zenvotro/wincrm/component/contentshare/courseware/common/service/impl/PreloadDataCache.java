package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.Cache;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service.CacheFullRemoveType;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.SystemUtils;

/**
 * A cache of at most maxSize entries that loads a missing value through its OnGetDataListener on
 * its own thread pool. One load runs per key: a second get of a key being loaded waits for that
 * load. A full cache drops one entry chosen by its CacheFullRemoveType. Entries older than the
 * valid time (ms; -1 = forever) count as missing.
 */
public class PreloadDataCache<K, V> implements Cache<K, V>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_THREAD_POOL_SIZE = SystemUtils.DEFAULT_THREAD_POOL_SIZE;

    private final int maxSize;
    private long validTime = -1;
    private final Map<K, CacheObject<V>> cache = new ConcurrentHashMap<K, CacheObject<V>>();
    private CacheFullRemoveType<V> cacheFullRemoveType = new RemoveTypeLastUsedTimeFirst<V>();
    private OnGetDataListener<K, V> onGetDataListener;
    private transient ExecutorService threadPool;
    private transient Map<K, CountDownLatch> gettingDataThreads = new HashMap<K, CountDownLatch>();
    private long hitCount;
    private long missCount;

    public interface OnGetDataListener<K, V> extends Serializable {
        /**
         * Loads the value of a key; null when it cannot be had.
         */
        CacheObject<V> onGetData(K key);
    }

    public PreloadDataCache(int maxSize, int threadPoolSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The maxSize of cache must be greater than 0.");
        }
        this.maxSize = maxSize;
        threadPool = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void setOnGetDataListener(OnGetDataListener<K, V> onGetDataListener) {
        this.onGetDataListener = onGetDataListener;
    }

    public void setCacheFullRemoveType(CacheFullRemoveType<V> cacheFullRemoveType) {
        this.cacheFullRemoveType = cacheFullRemoveType;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * The cached value of the key, counting a use, or null (a miss) when it is absent or expired;
     * loads nothing.
     */
    public CacheObject<V> getFromCache(K key) {
        CacheObject<V> obj = cache.get(key);
        if (obj == null || isExpired(obj)) {
            if (obj != null) {
                cache.remove(key);
            }
            synchronized (this) {
                missCount++;
            }
            return null;
        }
        synchronized (this) {
            hitCount++;
        }
        obj.use();
        return obj;
    }

    /**
     * The value of the key: from the cache, or else loaded through the listener and put in the
     * cache. Blocks while loading; null when the listener gives nothing.
     */
    @Override
    public CacheObject<V> get(final K key) {
        CacheObject<V> obj = getFromCache(key);
        if (obj != null) {
            return obj;
        }
        CountDownLatch latch;
        boolean start = false;
        synchronized (gettingDataThreads) {
            latch = gettingDataThreads.get(key);
            if (latch == null) {
                latch = new CountDownLatch(1);
                gettingDataThreads.put(key, latch);
                start = true;
            }
        }
        if (start) {
            final CountDownLatch done = latch;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OnGetDataListener<K, V> listener = onGetDataListener;
                        CacheObject<V> loaded = listener == null ? null : listener.onGetData(key);
                        if (loaded != null) {
                            put(key, loaded);
                        }
                    } finally {
                        synchronized (gettingDataThreads) {
                            gettingDataThreads.remove(key);
                        }
                        done.countDown();
                    }
                }
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        obj = cache.get(key);
        if (obj != null) {
            obj.use();
        }
        return obj;
    }

    /**
     * True while a load of the key runs.
     */
    public boolean isExistGettingDataThread(K key) {
        synchronized (gettingDataThreads) {
            return gettingDataThreads.containsKey(key);
        }
    }

    @Override
    public boolean containsKey(K key) {
        CacheObject<V> obj = cache.get(key);
        return obj != null && !isExpired(obj);
    }

    @Override
    public CacheObject<V> put(K key, V value) {
        return put(key, new CacheObject<V>(value));
    }

    @Override
    public synchronized CacheObject<V> put(K key, CacheObject<V> cacheObject) {
        if (!cache.containsKey(key) && cache.size() >= maxSize) {
            fullRemoveOne();
        }
        cacheObject.setEnterTime(System.currentTimeMillis());
        return cache.put(key, cacheObject);
    }

    @Override
    public void putAll(Cache<K, V> cache) {
        for (Map.Entry<K, CacheObject<V>> e : cache.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public CacheObject<V> remove(K key) {
        return cache.remove(key);
    }

    /**
     * Drops the entry that the CacheFullRemoveType orders first; returns it, or null when empty.
     */
    protected CacheObject<V> fullRemoveOne() {
        K first = null;
        CacheObject<V> firstObj = null;
        for (Map.Entry<K, CacheObject<V>> e : cache.entrySet()) {
            if (firstObj == null || cacheFullRemoveType.compare(e.getValue(), firstObj) < 0) {
                first = e.getKey();
                firstObj = e.getValue();
            }
        }
        return first == null ? null : cache.remove(first);
    }

    @Override
    public int getSize() {
        return cache.size();
    }

    @Override
    public Set<K> keySet() {
        return cache.keySet();
    }

    @Override
    public Collection<CacheObject<V>> values() {
        return cache.values();
    }

    @Override
    public Set<Map.Entry<K, CacheObject<V>>> entrySet() {
        return cache.entrySet();
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * Hits of getFromCache per lookup, 0 before the first.
     */
    @Override
    public double getHitRate() {
        synchronized (this) {
            long total = hitCount + missCount;
            return total == 0 ? 0 : (double) hitCount / total;
        }
    }

    public void shutdown() {
        threadPool.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return threadPool.shutdownNow();
    }

    private boolean isExpired(CacheObject<V> obj) {
        return validTime > 0 && System.currentTimeMillis() - obj.getEnterTime() > validTime;
    }
}
