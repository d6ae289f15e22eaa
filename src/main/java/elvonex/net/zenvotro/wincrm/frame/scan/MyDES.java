/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding. Each call builds a
 * fresh key and Cipher, so calls share no state.
 */
package elvonex.net.zenvotro.wincrm.frame.scan;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 二维码内容的DES加解密（QREncrypt使用）：密钥取key的前8个字节，DES/ECB/PKCS5Padding。
 */
public class MyDES {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of key and throws InvalidKeyException when fewer
        // are given.
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey);
        // PKCS5 always adds 1 to 8 bytes, so 10 input bytes encrypt to 16 and 16 input bytes to
        // 24.
        return cipher.doFinal(data);
    }
}
