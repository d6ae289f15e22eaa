/*
 * Wraps a StringBuilder so several strings can be appended in one varargs call; build is a
 * one-shot shortcut that returns the joined text.
 */
package net.zenvotro.winbase.utils;

/**
 * StringBuilder that appends several strings in one call.
 */
public class StrBuilder {

    private final StringBuilder mBuilder;

    public StrBuilder(int capacity) {
        mBuilder = new StringBuilder(capacity);
    }

    public static String build(String... parts) {
        StrBuilder sb = new StrBuilder(64);
        sb.append(parts);
        return sb.toString();
    }

    public StrBuilder append(String... parts) {
        // A null element is appended as the text "null" by StringBuilder.
        for (String s : parts) {
            mBuilder.append(s);
        }
        return this;
    }

    public boolean isEmpty() {
        return mBuilder.length() == 0;
    }

    public int length() {
        return mBuilder.length();
    }

    /**
     * setLength(0) empties the builder so it can be reused.
     */
    public void setLength(int len) {
        mBuilder.setLength(len);
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
