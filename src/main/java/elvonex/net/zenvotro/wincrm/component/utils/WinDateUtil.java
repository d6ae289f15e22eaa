/*
 * Date helpers built around the "yyyy-MM-dd" string form: day differences, formatting and parsing,
 * Chinese-style formatting and range checks. Day counts strip the time of day with dayStart and
 * then round the gap in milliseconds, while the string checks compare the zero-padded text
 * directly.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.zenvotro.winbase.utils.DateUtils;

/**
 * 日期工具类。日期字符串均为"yyyy-MM-dd"
 */
public class WinDateUtil {

    private static final long DAY_MS = 24L * 3600 * 1000;

    public static Calendar cloneCalendar(Calendar c) {
        return (Calendar) c.clone();
    }

    /**
     * 从start到end相差的天数（按日历日，忽略时分秒），end在后为正
     */
    public static long dayDiff(Date start, Date end) {
        // Rounding rather than truncating absorbs days of 23 or 25 hours at a daylight saving
        // change: midnight to midnight across such a change is 23 hours, which rounds to 1 day.
        return Math.round((dayStart(end) - dayStart(start)) / (double) DAY_MS);
    }

    /**
     * 从date到今天相差的天数，date为"yyyy-MM-dd"
     */
    public static long dayDiffCurr(String date) {
        // If the string fails to parse, the null date makes dayStart throw when it calls
        // Calendar.setTime.
        return dayDiff(stringtoDate(date, "yyyy-MM-dd"), new Date());
    }

    /**
     * 两个日期之间相差的天数，end在后为正
     */
    public static int daysBetween(Date start, Date end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing again drops the time of day before the days are counted.
        return daysBetween(sdf.format(start), sdf.format(end));
    }

    public static int daysBetween(String start, String end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return (int) dayDiff(sdf.parse(start), sdf.parse(end));
    }

    public static String getyyyyMMdd(long ms) {
        return DateUtils.getyyyyMMdd(ms);
    }

    public static String getyyyyMMdd(Date date) {
        return DateUtils.getyyyyMMdd(date.getTime());
    }

    /**
     * month从0开始（与Calendar.MONTH、DatePicker相同）
     */
    public static String getyyyyMMdd(int year, int month, int day) {
        // For example (2014, 2, 5) gives "2014-03-05".
        return String.format("%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * 解析失败时返回null
     */
    public static Date stringtoDate(String date, String format) {
        return DateUtils.stringtoDate(date, format);
    }

    /**
     * "2014年3月5日"
     */
    public static String getChineseDate(Date date) {
        return new SimpleDateFormat("yyyy年M月d日").format(date);
    }

    /**
     * "2014年03月05日"
     */
    public static String getChineDate(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(date);
    }

    /**
     * month从1开始；今天不算
     */
    public static boolean isAfterToday(int year, int month, int day) {
        // month is moved back to 0-based for getyyyyMMdd, so (2014, 3, 5) becomes "2014-03-05" and
        // is then compared as a string with DateUtils.currDay().
        return getyyyyMMdd(year, month - 1, day).compareTo(DateUtils.currDay()) > 0;
    }

    /**
     * date是否在[start, end]之间（含两端）
     */
    public static boolean isDateIn(String date, String start, String end) {
        // Plain string comparison, which matches date order only when all three strings are
        // zero-padded yyyy-MM-dd.
        return date.compareTo(start) >= 0 && date.compareTo(end) <= 0;
    }

    private static long dayStart(Date date) {
        // Uses the default time zone, so a day starts at local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
