/*
 * Serves as the static, app-wide entry point for messaging: every method forwards to one shared
 * MsgObservable, so listeners registered anywhere receive messages fired anywhere in the process.
 */
package net.zenvotro.winbase.msg;

/**
 * 
 * The whole app's message communication center, dispatching messages to the
 * registered listeners.
 * 
 */
public class MsgCenter {

    /**
     * Created once when the class loads; clear() empties it for the whole app.
     */
    private static MsgObservable stub = new MsgObservable();
    
    public static void addListener(int msg, MsgListener listener) {
        stub.addListener(msg, listener);
    }
    
    
    public static void addListener(MsgListener listener, int msg, int... moreMsg) {
        stub.addListener(listener, msg, moreMsg);
    }
    
    public static void remove(int msg, MsgListener listener) {
        stub.remove(msg, listener);
    }
    
    public static void remove(MsgListener listener) {
        stub.remove(listener);
    }
    
    public static void clear() {
        stub.clear();
    }
    
    public static void fire(Object sender, int msg, Object... args) {
        stub.fire(sender, msg, args);
    }
    
    public static void fire(int msg, Object... args) {
        stub.fire(msg, args);
    }
}
