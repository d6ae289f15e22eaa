/*
 * Callback invoked by MsgObservable.fire with sender, message code and arguments.
 */
package net.zenvotro.winbase.msg;

public interface MsgListener {
    public void onMsg(Object sender, int msg, Object... args);
}
