/*
 * Date helpers for VIP handling. They convert a millisecond string to a Date, compare calendar
 * days, check whether a stored expiry time has passed, and produce future expiry strings one
 * month, one year or three years ahead. Expiry times are written and parsed with the single
 * "yyyy-MM-dd HH:mm" format, so strings made by addTime can be read back by parseLongTime.
 */
package com.solnero.androidtxtocr.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** VIP到期时间的保存与显示格式 */
    private static final String VIP_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /** 毫秒字符串转时间，无法解析时返回 null */
    public static Date getStrDateTime(String millis) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric input, so all
        // of these return null.
        try {
            return new Date(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Compares year and day-of-year in the default time zone, so two instants count as the
        // same day only by the local calendar.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** VIP是否已到期：没有到期时间（从未开通）时不算到期 */
    public static boolean dueToVIPTime(Date now, String vipTime) {
        // An unparsable vipTime makes parseLongTime return 0, so any now with non-negative epoch
        // milliseconds then counts as expired.
        return now != null && !TextUtils.isEmpty(vipTime) && now.getTime() >= parseLongTime(vipTime);
    }

    public static long parseLongTime(String vipTime) {
        try {
            // The pattern is precise only to the minute, so an expiry counts from the start of its
            // minute. parse reads from the start of the string and ignores any trailing text.
            return new SimpleDateFormat(VIP_TIME_FORMAT, Locale.CHINA).parse(vipTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String lastMonthTime(Date date) {
        return addTime(date, Calendar.MONTH, 1);
    }

    public static String lastYearTime(Date date) {
        return addTime(date, Calendar.YEAR, 1);
    }

    public static String lastThreeYearTime(Date date) {
        return addTime(date, Calendar.YEAR, 3);
    }

    /**
     * Calendar.add clamps to the end of a shorter month, so the 31st plus one month lands on the
     * last day of the next month. The format drops seconds.
     */
    private static String addTime(Date date, int field, int amount) {
        // A null date gives an empty string, which dueToVIPTime treats as never opened.
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return new SimpleDateFormat(VIP_TIME_FORMAT, Locale.CHINA).format(calendar.getTime());
    }
}
