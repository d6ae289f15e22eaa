/*
 * Compresses and expands raw zlib data in memory, extracts zip archives into a directory, and sums
 * the sizes of a zip's top-level items. zip and unzip return null on an IOException, unZipFiles
 * throws it, and getZipFiles returns whatever it collected before the error. The private copy loop
 * is shared by unzip and unZipFiles.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 压缩工具: zip/unzip 为 zlib (Deflater/Inflater) 数据, unZipFiles/getZipFiles 处理 zip 文件
 */
public class ZipUtils {

    /** zlib 压缩, 失败返回 null */
    public static byte[] zip(byte[] data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(bos);
            dos.write(data);
            // close finishes the deflate stream and writes its trailer; reading bos before it
            // would give truncated data.
            dos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** zlib 解压, 失败返回 null */
    public static byte[] unzip(byte[] data) {
        try {
            InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            in.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** 解压 zip 文件到 dir (以 "/" 结尾), 返回解出文件的路径 */
    public static List<String> unZipFiles(String zipPath, String dir) throws IOException {
        return unZipFiles(new FileInputStream(zipPath), dir);
    }

    public static List<String> unZipFiles(InputStream is, String dir) throws IOException {
        List<String> paths = new ArrayList<String>();
        ZipInputStream zis = new ZipInputStream(is);
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // dir is joined by plain concatenation, so it needs a trailing separator:
                // "/data/out/" plus "a/b.txt" gives "/data/out/a/b.txt".
                File file = new File(dir + entry.getName());
                // An entry whose canonical path does not lie under the canonical dir, such as
                // "../x", stops extraction with an IOException; files already written stay on
                // disk.
                if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here too, since an archive need not list directory
                // entries before their files.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                try {
                    copy(zis, os);
                } finally {
                    os.close();
                }
                paths.add(dir + entry.getName());
            }
        } finally {
            // Closing zis also closes the InputStream passed in, including the FileInputStream
            // opened by the path overload.
            zis.close();
        }
        return paths;
    }

    /** zip 文件顶层各项的名字与大小 (目录为其下文件大小之和); 读不了返回空表 */
    public static Map<String, Long> getZipFiles(Context context, String path) {
        Map<String, Long> files = new HashMap<String, Long>();
        try {
            ZipFile zip = new ZipFile(path);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // split("/")[0] groups every entry under its top-level name: "res/a.png" of 10
                // bytes and "res/b.png" of 5 give res = 15.
                String name = entry.getName().split("/")[0];
                Long size = files.get(name);
                // getSize is -1 when the size is unknown, so Math.max counts such entries as 0.
                files.put(name, (size == null ? 0 : size) + Math.max(entry.getSize(), 0));
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
