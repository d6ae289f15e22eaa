/*
 * Callback with no result that may throw any checked exception.
 */
package net.zenvotro.winbase.utils.sql;

public interface VoidCallable {
    void call() throws Exception;
}
