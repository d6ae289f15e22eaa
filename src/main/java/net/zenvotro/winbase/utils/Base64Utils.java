/*
 * Converts bytes to and from Base64 text without line breaks, optionally wrapped in URL encoding
 * so the text can travel in a URL or a form field.
 */
package net.zenvotro.winbase.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Base64 编解码 (不换行), 可再套一层 URL 编码
 */
public class Base64Utils {

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** 错误输入抛 IllegalArgumentException */
    public static byte[] decodeToBytes(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encodeToStringWithURLEncode(byte[] data) throws UnsupportedEncodingException {
        return URLEncoder.encode(encodeToString(data), "UTF-8");
    }

    public static byte[] decodeToBytesWithURLDecode(String text) throws UnsupportedEncodingException {
        // URL decoding runs first to turn %2B, %2F and %3D back into Base64 characters; a raw '+'
        // would become a space, so the input must come from the URL-encoding variant.
        return Base64.decode(URLDecoder.decode(text, "UTF-8"), Base64.DEFAULT);
    }
}
