package net.zenvotro.winbase.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Map from a key to a list of values. Not synchronized.
 */
public class MultiHashMap<K, V> {

    private final HashMap<K, ArrayList<V>> mMap;

    public MultiHashMap(int capacity) {
        mMap = new HashMap<K, ArrayList<V>>(capacity);
    }

    public void put(K key, V value) {
        ArrayList<V> list = mMap.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            mMap.put(key, list);
        }
        list.add(value);
    }

    /**
     * The values of key, or null if it has none.
     */
    public ArrayList<V> get(Object key) {
        return mMap.get(key);
    }

    /**
     * Removes value from key; a key left without values is dropped.
     */
    public void remove(K key, V value) {
        ArrayList<V> list = mMap.get(key);
        if (list != null) {
            list.remove(value);
            if (list.isEmpty()) {
                mMap.remove(key);
            }
        }
    }

    /**
     * Removes value from every key.
     */
    public void removeValue(V value) {
        Iterator<ArrayList<V>> it = mMap.values().iterator();
        while (it.hasNext()) {
            ArrayList<V> list = it.next();
            while (list.remove(value)) {
            }
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Number of keys.
     */
    public int size() {
        return mMap.size();
    }

    public void clear() {
        mMap.clear();
    }
}
