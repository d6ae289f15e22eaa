package net.zenvotro.winbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. "yyyyMMddHHmmss" in a name gives the fields, not the separators: those forms use
 * "yyyy-MM-dd HH:mm:ss"; the _f2 form is the compact "yyyyMMddHHmmss".
 */
public class DateUtils {

    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_F2 = "yyyyMMddHHmmss";
    private static final String FORMAT_DAY = "yyyy-MM-dd";

    private static String format(long ms, String format) {
        return new SimpleDateFormat(format).format(new Date(ms));
    }

    public static String getyyyyMMddHHmmss(long ms) {
        return format(ms, FORMAT_FULL);
    }

    public static String getyyyyMMddHHmmss_f2(long ms) {
        return format(ms, FORMAT_F2);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; returns 0 when the text does not parse.
     */
    public static long getLongFromyyyyMMddHHmmss(String time) {
        Date d = stringtoDate(time, FORMAT_FULL);
        return d == null ? 0 : d.getTime();
    }

    /**
     * The UTC time of ms as the number yyyyMMddHHmmss.
     */
    public static long getLongFromyyyyMMddHHmmssZ(long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_F2);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Long.parseLong(sdf.format(new Date(ms)));
    }

    /**
     * A duration as "HH:mm:ss"; hours may exceed 24.
     */
    public static String getHHmmssBetween(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static String getHHmmss(long ms) {
        return format(ms, "HH:mm:ss");
    }

    public static String getyyyyMMdd(long ms) {
        return format(ms, FORMAT_DAY);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNow() {
        return getyyyyMMddHHmmss(System.currentTimeMillis());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String currDay() {
        return getyyyyMMdd(System.currentTimeMillis());
    }

    public static String getCurrDate(String format) {
        return format(System.currentTimeMillis(), format);
    }

    /**
     * "20010305" gives "2001-03-05"; text that is not yyyyMMdd is returned unchanged.
     */
    public static String getDateStringFromyyyyMMdd(String date) {
        Date d = stringtoDate(date, "yyyyMMdd");
        return d == null ? date : format(d.getTime(), FORMAT_DAY);
    }

    /**
     * Returns null when the text does not match the format.
     */
    public static Date stringtoDate(String date, String format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
