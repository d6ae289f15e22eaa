package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.service;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.entity.CacheObject;

/**
 * Values are always wrapped in a CacheObject, which carries control metadata alongside the data. A
 * null return from get means the key is absent.
 */
public interface Cache<K, V> {

    /**
     * 根据一个key，获取对应的CacheObject对象
     * 如果返回null，则表示没找到
     * 如果返回非null，则保存有对应的key-value
     *
     * @param key key
     * @return CacheObject
     */
    CacheObject<V> get(K key);

    /**
     * 是否包含key对应的值
     *
     * @param key key
     * @return 是否包含
     */
    boolean containsKey(K key);

    /**
     * 插入新的对应到cache中<br>
     * 返回被替换的原value值，如果没有原值，则返回null
     *
     * @param key key
     * @param value value，真正的数据，需要为这份数据构造对应的控制元数据
     * @return 返回被替换的原value值，如果没有原值，则返回null
     */
    CacheObject<V> put(K key, V value);

    /**
     * 往cache中加入参数cacheObject对象，该参数对象中保存了key和value
     * 如果key已经存在，则覆盖，并返回原来的值，如果key没在原来的Map中，则返回null
     *
     * @param key key
     * @param cacheObject key的控制元数据
     * @return 返回被替换的原value值，如果没有原值，则返回null
     */
    CacheObject<V> put(K key, CacheObject<V> cacheObject);

    /**
     * 将参数cache中的key-value加载到自身cache中
     *
     * @param cache 被加载数据的cache
     */
    void putAll(Cache<K, V> cache);

    /**
     * 移除key对应的数据，返回该数据
     *
     * @param key key
     * @return key对应的值，CacheObject形式
     */
    CacheObject<V> remove(K key);

    /**
     * 获取现在cache的容量大小
     *
     * @return 现在cache的容量大小
     */
    int getSize();

    Set<K> keySet();

    Collection<CacheObject<V>> values();

    /**
     * Entries expose the CacheObject wrappers, not the raw values.
     */
    Set<Map.Entry<K, CacheObject<V>>> entrySet();

    void clear();

    /**
     * 获取命中率
     *
     * @return double
     */
    double getHitRate();
}
