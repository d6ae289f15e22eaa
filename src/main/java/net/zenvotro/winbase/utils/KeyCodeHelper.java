package net.zenvotro.winbase.utils;

import java.security.MessageDigest;

/**
 * Device activation key sent in the activation SMS.
 */
public class KeyCodeHelper {

    /**
     * The first 8 hex digits (upper case) of the MD5 of the IMEI.
     */
    public static String toActiveKeyForAndroid(String imei) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(imei).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sb.append(String.format("%02X", md5[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
