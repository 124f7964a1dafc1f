/*
 * Static helpers that convert between Calendar values and the app's date strings, and count
 * calendar days between two dates. Every caller shares the three SimpleDateFormat fields, which
 * use the default locale and time zone, while currentDateTime builds a new format on each call.
 * Parsing falls back to the current time instead of failing.
 */
package com.solravik.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
            "MM月dd日");
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat(
            "MM-dd");

    /**
     * 获取两个日期间的天数
     */
    public static int daysBetween(Calendar from, Calendar to) {
        // Both calendars are truncated to midnight in place, so the caller's objects lose their
        // time of day.
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH),
                from.get(Calendar.DATE), 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        to.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH),
                to.get(Calendar.DATE), 0, 0, 0);
        to.set(Calendar.MILLISECOND, 0);
        // Adding the zone and DST offsets turns each instant into local wall-clock millis, so a
        // day that gains or loses an hour at a DST switch still divides to a whole day. Example:
        // from 10 March 00:00 to 12 March 00:00 gives 2, and a to earlier than from gives a
        // negative count.
        long fromMs = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET)
                + from.get(Calendar.DST_OFFSET);
        long toMs = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET)
                + to.get(Calendar.DST_OFFSET);
        // Because the value passes through a string, parseInt throws NumberFormatException if the
        // count falls outside the int range.
        int numDays = Integer
                .parseInt(String.valueOf((toMs - fromMs) / DateUtils.DAY_IN_MILLIS));
        return numDays;
    }

    /**
     * 取得当前时间（yyyy-MM-dd HH:mm:ss）
     */
    public static String currentDateTime() {
        SimpleDateFormat sysDateFmt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return sysDateFmt.format(new java.util.Date());
    }

    /**
     * ISO Date Format (YYYY-MM-DD)
     */
    public static String formatIsoDate(Calendar cal) {
        return isoDateFormat.format(cal.getTime());
    }

    /**
     * 解析ISO日期（yyyy-MM-dd），解析失败时返回当前时间
     */
    public static Calendar parseIsoDate(String dateStr) {
        // Starting from now means an unparseable string leaves the current date and time. A parsed
        // date lands at midnight in the default zone, and the lenient default format rolls
        // out-of-range fields such as month 13 into the next year.
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(isoDateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * 中文日期（01月01日）
     */
    public static String formatChineseDate(Calendar cal) {
        return chineseDateFormat.format(cal.getTime());
    }

    /**
     * 取得星期几
     */
    public static String weekdayName(Calendar calDate) {
        String weekdayName = "";
        // DAY_OF_WEEK runs from SUNDAY to SATURDAY, and the empty default string is returned only
        // if no case matches.
        switch (calDate.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekdayName = "周一";
                break;
            case Calendar.TUESDAY:
                weekdayName = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekdayName = "周三";
                break;
            case Calendar.THURSDAY:
                weekdayName = "周四";
                break;
            case Calendar.FRIDAY:
                weekdayName = "周五";
                break;
            case Calendar.SATURDAY:
                weekdayName = "周六";
                break;
            case Calendar.SUNDAY:
                weekdayName = "周日";
                break;
        }
        return weekdayName;
    }

}
