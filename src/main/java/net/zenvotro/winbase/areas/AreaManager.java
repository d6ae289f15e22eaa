/*
 * Loads province and city lists from tab-separated text files into AreaDbHelper and answers
 * queries on them. A single instance is shared. initAreas compares a file's "start" version line
 * with the version saved in SharedPreferences for that file. A matching version stops the read. A
 * different version clears that file's rows and parses four-field lines into province and city
 * rows, which are then bulk inserted. addAreaFile runs this on a background thread after deleting
 * the file's existing rows.
 */
package net.zenvotro.winbase.areas;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.CryptoUtils;

public class AreaManager {
    private static final String START_TXT = "start";
    private static final String END_TXT = "end";
    private static final String KEY_AREA_VERSION = "version";
    private static final String SHARED_AREA_VERSION = "area_version";
    private static final String TAG = AreaManager.class.getSimpleName();
    /**
     * Paths containing "afiles" are read as classpath resources by initAreas.
     */
    public static final String AREA_FILE = "/afiles/province_city.txt";
    public static final String LOREAL_AREA_FILE = "/afiles/province_city_loreal.txt";

    private Context mContext;
    private AreaDbHelper mAreaDbHelper;
    private static AreaManager sAreaManager;

    /**
     * Only the first context is kept; later calls ignore their argument.
     */
    public static synchronized AreaManager getInstance(Context context) {
        if (sAreaManager == null) {
            sAreaManager = new AreaManager(context);
        }
        return sAreaManager;
    }

    public Cursor getProvince(String[] projection, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy) {
        // This is a substring test on the selection text: "source=?" passes, "code=?" throws.
        if (!selection.contains(AreaColumns.SOURCE)) {
            throw new IllegalArgumentException("you should specify the AreaColumns.SOURCE arguments");
        }
        return mAreaDbHelper.getProvince(projection, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    public Cursor getCity(String[] projection, String selection, String[] selectionArgs,
                          String groupBy, String having, String orderBy) {
        if (!selection.contains(AreaColumns.SOURCE)) {
            throw new IllegalArgumentException("you should specify the AreaColumns.SOURCE arguments");
        }
        return mAreaDbHelper.getCity(projection, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void addAreaFile(final String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        } else {
            // The work runs off the calling thread at slightly lowered priority, after a 500 ms
            // pause.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String whereClause = AreaColumns.SOURCE + "=?";
                    String[] whereArgs = new String[]{file};
                    // The file path doubles as the source value, so each file's rows are tagged
                    // with, and cleared by, its own path.
                    mAreaDbHelper.deleteCity(whereClause, whereArgs);
                    mAreaDbHelper.deleteProvince(whereClause, whereArgs);
                    initAreas(file, file, true);
                }
            });
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.start();
        }
    }


    private AreaManager(Context context) {
        mContext = context;
        mAreaDbHelper = new AreaDbHelper(context);
    }


    private void initAreas(String file, String source, boolean tryAgain) {
        // A null file falls back to AREA_FILE.
        String areaFile = file == null ? AREA_FILE : file;
        AssetManager am = mContext.getResources().getAssets();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_AREA_VERSION, 0);
        // Key is "version_" plus the MD5 of the path, so each file keeps its own version; "0" is
        // used when none is saved.
        String keySaveVersion = KEY_AREA_VERSION + "_" + CryptoUtils.MD5(areaFile);
        String version = sharedPreferences.getString(keySaveVersion, "0");
        List<ContentValues> provinces = new ArrayList<ContentValues>();
        List<ContentValues> cities = new ArrayList<ContentValues>();
        InputStream iStream = null;
        boolean success = false;
        try {
            // Reader choice: paths containing "assets" go through AssetManager, paths containing
            // "afiles" through the classpath, and anything else is opened as a plain file.
            if (areaFile.contains("assets")) {
                iStream = am.open(FileHelper.getAssetsFilePath(areaFile));
            } else if (areaFile.contains("afiles")){
                iStream = new BufferedInputStream(AreaManager.class.getResourceAsStream(areaFile));
            } else {
                iStream = new FileInputStream(areaFile);
            }
            String pcode = null;
            while (true) {
                String line = readLine(iStream);
                if (line != null) {
                    line = line.trim();
                    // A line is skipped when it is empty after trim or contains "#" anywhere.
                    if (line.contains("#") || line.length() <= 0) {
                        continue;
                    }
                    String[] linestrs = parseLine(line);
                    if (linestrs == null) {
                        continue;
                    }
                    // With saved version "3", the line "start\t3" sets success and stops reading.
                    // With saved "0", version becomes "3" and that source's rows are deleted.
                    if (2 == linestrs.length && START_TXT.equalsIgnoreCase(linestrs[0])) {
                        if (linestrs[1].equals(version)) {
                            success = true;
                            break;
                        }
                        version = linestrs[1];
                        mAreaDbHelper.cleanDatabase(source);
                    }
                    // Field order is province code, province name, city code, city name. A
                    // province row is added only when its code differs from the previous line's,
                    // so "11 A 1101 X" then "11 A 1102 Y" yield one province and two cities.
                    if (4 == linestrs.length) {
                        ContentValues provinceV = new ContentValues();
                        ContentValues cityV = new ContentValues();
                        if (!linestrs[0].equals(pcode)) {
                            provinceV.put(AreaColumns.CODE, linestrs[0]);
                            provinceV.put(AreaColumns.NAME, linestrs[1]);
                            provinceV.put(AreaColumns.PINYIN, HanziToPinyin.toPinyin(linestrs[1])); 
                            if (source != null) {
                                provinceV.put(AreaColumns.SOURCE, source);
                            }
                            provinces.add(provinceV);
                            pcode = linestrs[0];
                        }
                        // city
                        cityV.put(AreaColumns.CODE, linestrs[2]);
                        cityV.put(AreaColumns.NAME, linestrs[3]);
                        cityV.put(AreaColumns.PROVINCE, linestrs[0]);
                        cityV.put(AreaColumns.PINYIN, HanziToPinyin.toPinyin(linestrs[3]));
                        if (source != null) {
                            cityV.put(AreaColumns.SOURCE, source);
                        }
                        cities.add(cityV);
                    }
                    // "end" must match exactly, while "start" is matched ignoring case.
                    if (linestrs.length == 1 && END_TXT.equals(linestrs[0])) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // A count mismatch from either bulk insert clears success. Cities are inserted only
            // when the province count matched.
            if (provinces.size() > 0) {
                int res = mAreaDbHelper.addProvinces(provinces);
                if (res != provinces.size()) {
                    success = false;
                } else if (cities.size() > 0) {
                    res = mAreaDbHelper.addCities(cities);
                    if (res != cities.size()) {
                        success = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "fatal error", e);
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When success is false and tryAgain is true, the whole load runs once more with tryAgain
        // false, so there are at most two passes.
        if (success) {
            sharedPreferences.edit().putString(keySaveVersion, version).commit();
        } else if (tryAgain) {
            initAreas(areaFile, source, false);
        }
    }

    private String[] parseLine(String line) {
        if (line == null) {
            return null;
        }
        return line.split("\t");
    }

    /**
     * Reads one byte at a time and decodes the buffer with the default charset after each byte,
     * stopping after a CR or LF, which stays in the result for the caller's trim. Returns null
     * when no byte could be read. On CRLF input, the LF comes back as its own line and is skipped
     * once trimmed to empty.
     */
    private String readLine(InputStream iStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String line = null;
        try {
            byte[] b = new byte[1];
            int num = 0;
            while (!((num = iStream.read(b)) == -1)) {
                bos.write(b, 0, num);
                line = bos.toString();
                if (line.endsWith("\r") || line.endsWith("\n")) {
                    break;
                }
            }
            bos.close();
            return line;
        } catch (Exception e) {
            Log.e(TAG, "fatal error", e);
        }
        return line;
    }

}
