/*
 * Formats and parses dates with SimpleDateFormat patterns, and counts calendar days between two
 * dates. Each call builds its own formatter, so no formatter state is shared between calls or
 * threads.
 */
package android.daqsoft.com.xz_gps_gd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @类名：DateUtils
 * @描述：日期格式转换
 */
public class DateUtils {

    // 日期转 yyyy-MM-dd HH:mm:ss，空日期为 ""
    public static String convertDateToString(Date date) {
        return date == null ? "" : date2Str("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String convertDateToStringOnlyYMD(Date date) {
        return date2Str("yyyy-MM-dd", date);
    }

    public static String convertDateToStringOnlyYMD1(Date date) {
        return date2Str("yyyy年MM月dd日", date);
    }

    public static String date2Str(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date str2Date(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    // 两个日期之间相差的天数，按日历日计算
    public static int daysBetween(Date start, Date end) throws ParseException {
        // Both dates are cut to midnight by formatting to yyyy-MM-dd and parsing back, so the time
        // of day is ignored. For example, a start at 23:00 on one day and an end at 01:00 two days
        // later give 2.
        long startDay = str2Date("yyyy-MM-dd", convertDateToStringOnlyYMD(start)).getTime();
        long endDay = str2Date("yyyy-MM-dd", convertDateToStringOnlyYMD(end)).getTime();
        // Rounding instead of truncating absorbs days of 23 or 25 hours under daylight saving; an
        // end before the start gives a negative count.
        return (int) Math.round((endDay - startDay) / (24 * 60 * 60 * 1000.0));
    }
}
