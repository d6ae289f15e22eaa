/*
 * Byte-level helpers: MD5 as bytes or lowercase hex, AES in ECB mode with PKCS5 padding,
 * repeating-key XOR, array joining, and big-endian packing of short and int values. The string MD5
 * overloads build on the byte one, and fileNameEncryptString hashes a file name through the string
 * MD5 while keeping its extension.
 */
package net.zenvotro.winbase.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密与字节转换工具: MD5, AES/ECB/PKCS5Padding, XOR, 大端整数
 */
public class CryptoUtils {

    private static final String AES = "AES/ECB/PKCS5Padding";

    /** 16 字节的 MD5 摘要 */
    public static byte[] MD5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** UTF-8 字符串的 MD5, 32 位小写十六进制 */
    public static String MD5(String text) {
        byte[] md = MD5(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : md) {
            // Each of the 16 digest bytes becomes two zero-padded hex digits, e.g. 0x0a gives
            // "0a", so the text is 32 characters long.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 内容的 MD5 十六进制, null 得 null */
    public static String hashString(String text) {
        return text == null ? null : MD5(text);
    }

    public static byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** AES 加密, key 16/24/32 字节; 失败返回 null */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /** AES 解密; 失败返回 null */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            // PKCS5 padding grows the output to the next multiple of 16 bytes: a 5-byte input
            // gives 16 bytes and a 16-byte input gives 32. A key-length, padding or provider error
            // ends in the catch and gives null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** 按 key 循环异或, 长度不变 */
    public static byte[] xorEncryptBytes(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // i % k.length repeats the key: with key "ab" and 5 data bytes the key bytes used are
            // a, b, a, b, a. Running the result through again with the same key restores the data.
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static byte[] xorEncryptBytes(String data, String key) {
        return xorEncryptBytes(data.getBytes(StandardCharsets.UTF_8), key);
    }

    /** 资源文件名: 名字部分换成其 MD5, 保留扩展名 */
    public static String fileNameEncryptString(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // lastIndexOf keeps only the last extension: "a.b.png" gives MD5("a.b") + ".png", and a
        // name without a dot is hashed whole.
        return dot < 0 ? MD5(fileName) : MD5(fileName.substring(0, dot)) + fileName.substring(dot);
    }

    // 大端字节序
    public static byte[] shorToBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static short byteToShort(byte[] b) {
        // The 0xff masks stop sign extension: without them a low byte of 0xff would set every high
        // bit and {0x12, 0xff} would come out as -1.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public static int byteToInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
