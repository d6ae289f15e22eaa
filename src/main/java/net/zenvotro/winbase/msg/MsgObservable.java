/*
 * Keeps listeners keyed by integer message code and dispatches each fired message to the listeners
 * of that code. Registration, removal and lookups synchronize on the instance; fire copies the
 * matching listeners under that lock, then calls them outside it.
 */
package net.zenvotro.winbase.msg;

import java.util.ArrayList;

import net.zenvotro.winbase.utils.MultiHashMap;

/**
 * 
 * 观察员支持类 <br>
 * 
 * 
 */
public class MsgObservable {

    /**
     * Maps each message code to the list of listeners registered for it; a null list from get is
     * treated as no listeners.
     */
    private MultiHashMap<Integer, MsgListener> listeners = new MultiHashMap<Integer, MsgListener>(12); // 监听器列表，ArrayList

    /**
     * 获取与指定msg绑定的监听器数量
     */
    public synchronized int getListenerCount(int msg) {
        ArrayList<MsgListener> ls = listeners.get(msg);
        return ls != null ? ls.size() : 0;
    }

    /**
     * 判断对象是否有interest的监听器
     */
    public boolean hasListener(int msg) {
        return getListenerCount(msg) > 0;
    }

    /**
     * 添加对某一个interest的监听器
     */
    public synchronized void addListener(int msg, MsgListener listener) {
        listeners.put(msg, listener);
    }

    /**
     * Registers the listener for msg and then for each extra code, so (l, 1, 2, 3) adds l under 1,
     * 2 and 3.
     */
    public synchronized void addListener(MsgListener listener, int msg, int... moreMsg) {
        addListener(msg, listener);

        for (int aMsg : moreMsg) {
            addListener(aMsg, listener);
        }
    }

    /**
     * 获取当前监听器数量
     */
    public synchronized int size() {
        return listeners.size();
    }

    /**
     * 移除对某一个interest的监听器
     */
    public synchronized void remove(int msg, MsgListener listener) {
        listeners.remove(Integer.valueOf(msg), listener);
    }

    /**
     * 移除某一个监听器对象
     */
    public synchronized void remove(MsgListener listener) {
        listeners.removeValue(listener);
    }

    /**
     * 清空所有监听器
     */
    public synchronized void clear() {
        listeners.clear();
    }

    /**
     * 分发消息通知
     * 
     * @param sender
     * @param msg
     * @param args
     */
    public void fire(Object sender, int msg, Object... args) {
        MsgListener[] arrays = null;
        // Snapshot the list while locked, so listeners may add or remove registrations during
        // dispatch without changing this loop, and the lock is not held while callbacks run.
        synchronized (this) {
            ArrayList<MsgListener> ls = listeners.get(msg);
            if (ls == null) {
                return;
            }
            arrays = new MsgListener[ls.size()];
            ls.toArray(arrays);

            if (arrays == null) {
                return;
            }
        }

        for (MsgListener observer : arrays) {
            if (observer != null) {
                // An exception from one listener is printed and swallowed, so the remaining
                // listeners still receive the message.
                try {
                    observer.onMsg(sender, msg, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void fire(int msg, Object... args) {
        // Same dispatch with a null sender.
        fire(null, msg, args);
    }
}
