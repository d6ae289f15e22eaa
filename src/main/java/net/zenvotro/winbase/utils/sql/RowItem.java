/*
 * Holds a key and a value as two public strings, settable directly or through the constructor.
 */
package net.zenvotro.winbase.utils.sql;

public class RowItem {
    public String key;
    public String value;

    public RowItem() {
    }

    public RowItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
