/*
 * Builds and reads product QR codes. A QRInfo packs company, type and serial into twelve
 * little-endian bytes that end with a CRC32 of the first eight. encode encrypts these bytes with
 * MyDES under the key, Base64-encodes them URL-safe and puts the version character in front.
 * decode reverses each step and rejects a code whose stored CRC differs from one recomputed from
 * the decoded fields. generate writes a range of such codes to a CSV file on external storage.
 */
package elvonex.net.zenvotro.wincrm.frame.scan;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class QREncrypt {

    public static final String UTF8 = "UTF-8";

    /**
     * 批量的生成指定区间的二维码，并保存到SD卡上面。
     *
     * @param key           key
     * @param company       厂商
     * @param type          产品类型
     * @param serialFrom    起始序号
     * @param serialToIncl_ 终止序号
     * @return 是否成功了
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean generate(String key,
                                   int company, int type, int serialFrom, int serialToIncl_)
            throws FileNotFoundException, IOException {
        // Files go into a winscan folder at the root of external storage, created when missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "winscan");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String tm = formatter.format(new Date());
        StringBuilder nm = new StringBuilder(128);
        nm.append("qr_").append(key).append("_");
        nm.append(company).append("_").append(type).append("_").append(serialFrom).append("_").append(serialToIncl_);
        // Key k, company 3, type 7 and serials 1 to 10 give qr_k_3_7_1_10__ plus a millisecond
        // time stamp and .csv, so repeated runs get distinct names.
        nm.append("__").append(tm);
        nm.append(".csv");
        String filename = nm.toString();
        File siFile = new File(dir, filename);
        if (!siFile.exists()) {
            siFile.createNewFile();
        }
        FileWriter fWriter = new FileWriter(siFile, false);
        fWriter.append("company,type,serial,qrcode\n");
        // Both ends of the range are included; company and type are cast to short, so values
        // outside the short range wrap in the encoded bytes while the CSV still shows the int.
        for (int i = serialFrom; i <= serialToIncl_; i++) {
            QRInfo info = new QRInfo();
            info.key = key;
            info.company = (short) company;
            info.type = (short) type;
            info.version = 'w';
            info.serialNO = i;
            String origCode = encode(info);
            fWriter.append(company + "," + type + "," + i + "," + origCode);
            // Only the first serial is round-tripped through decode as a logged self-check.
            if (i == serialFrom) {
                Log.d("SampleClient", info.toString());
                Log.d("SampleClient", origCode);
                Log.d("SampleClient", "->");
                info = decode(origCode, info.key);
                if (info != null) {
                    Log.d("SampleClient", info.toString());
                } else {
                    Log.d("SampleClient", "NULL!!");
                }
            }
        }
        fWriter.close();
        return true;
    }

    /**
     * 根据提供的内容，生成二维码串
     *
     * @param info 据提供的内容
     * @return 二维码串
     */
    public static String encode(QRInfo info) {
        byte[] rawData = info.toBytes();
        String result = null;
        try {
            byte[] key = info.key.getBytes(UTF8);
            byte[] encryptData = MyDES.encrypt(rawData, key);
            // 将处理后的内容增加一个前缀后返回
            String s = Base64.encodeToString(encryptData, Base64.URL_SAFE);
            StringBuilder nm = new StringBuilder(32);
            nm.append(info.version);
            nm.append(s);
            result = nm.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void writeShort(ByteArrayOutputStream bos, short s) {
        // ByteArrayOutputStream.write keeps only the low eight bits, so this stores the low byte,
        // then the high byte: 0x0103 becomes 03 01.
        bos.write(s);
        bos.write(s >>> 8);
    }

    private static short readShort(ByteArrayInputStream bis) {
        short b1 = (byte) (bis.read());
        short b2 = (byte) (bis.read());
        // the low byte must not be sign-extended into the high byte
        return (short) ((b2 << 8) | (b1 & 0xFF));
    }

    private static void writeInt(ByteArrayOutputStream bos, int n) {
        // Same low-byte-first order over four bytes: 42 becomes 2A 00 00 00.
        bos.write(n);
        bos.write(n >>> 8);
        bos.write(n >>> 16);
        bos.write(n >>> 24);
    }

    private static int readInt(ByteArrayInputStream bis) {
        int b1 = bis.read();
        int b2 = bis.read();
        int b3 = bis.read();
        int b4 = bis.read();
        return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    /**
     * 解析二维码串来得到相应的信息对象。
     *
     * @param code 二维码串
     * @param key  二维码串的key
     * @return 信息（可能的话）
     */
    public static QRInfo decode(String code, String key) {
        QRInfo info = null;
        // A null code or one shorter than ten characters gives null without any decoding.
        if ((code != null) && (code.length() >= 10)) {
            info = new QRInfo();
            info.key = key;
            // The version character is kept but not compared against any expected value.
            info.version = code.charAt(0);
            String body = code.substring(1);
            try {
                // 首先是base64解码
                byte[] desData = Base64.decode(body.getBytes(), Base64.URL_SAFE);
                // 解密
                byte[] rawData = MyDES.decrypt(desData, key.getBytes(UTF8));
                // 读取出相应的信息
                int crcResult = info.fromBytes(rawData);
                // 校验
                QRInfo info2 = new QRInfo();
                // Only the decoded fields are copied. toBytes recomputes the CRC from them and
                // fromBytes reads it back, which gives the value a genuine code must carry.
                info2.company = info.company;
                info2.type = info.type;
                info2.serialNO = info.serialNO;
                byte[] rawData2 = info2.toBytes();
                int crc2 = info2.fromBytes(rawData2);
                if (crcResult != crc2) {
                    info = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                info = null;
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    public static class QRInfo {
        public char version;
        public short company;
        public short type;
        public int serialNO;
        /**
         * Default key, which generate and decode replace with the key they are given.
         */
        public String key = "acmevendor";

        public QRInfo() {
        }

        @Override
        public String toString() {
            return "Version:" + version + " Company:" + company + " Type:" + type + " Serial:" + serialNO + " Key:" + key;
        }

        public byte[] toBytes() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(16);
            writeShort(bos, company);
            writeShort(bos, type);
            writeInt(bos, serialNO);
            long crcValue;
            CRC32 crc = new CRC32();
            crc.update(bos.toByteArray());
            crcValue = crc.getValue();
            // Only the low 32 bits of the CRC are kept, matching the int that fromBytes reads
            // back.
            writeInt(bos, (int) (crcValue));
            byte[] result = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Fills company, type and serial from the first eight bytes and returns the stored CRC
         * without checking it; decode does the comparison.
         */
        public int fromBytes(byte[] data) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            company = readShort(bis);
            type = readShort(bis);
            serialNO = readInt(bis);
            int crcResult = readInt(bis);
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return crcResult;
        }

    }
}
