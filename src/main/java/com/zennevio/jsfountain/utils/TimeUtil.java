/*
 * Formats epoch milliseconds as local date or date-time text with two shared patterns, parses such
 * text back, and counts whole days or hours between two instants. String overloads parse their
 * arguments and pass them to the millisecond versions. The ToNow forms first format the current
 * time with the same pattern, so "now" is cut down to that pattern's precision.
 */
package com.zennevio.jsfountain.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Both patterns use the device's default locale and time zone; DEFAULT_DATE also names
     * LogUtil's per-day files.
     */
    public static final SimpleDateFormat
            DEFAULT_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            DEFAULT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static int daysBetween(long smallDateMillis, long bigDateMillis) {
        // Divides the absolute difference by 86,400,000 and truncates, so argument order does not
        // matter; 36 hours gives 1.
        return (int) (Math.abs(smallDateMillis - bigDateMillis) / (24 * 3600 * 1000));
    }

    public static int daysToNow(long dateMillis) {
        return daysBetween(System.currentTimeMillis(), dateMillis);
    }

    public static String getCurrent(SimpleDateFormat format) {
        return getTime(System.currentTimeMillis(), format);
    }

    public static String getDate() {
        return getDate(System.currentTimeMillis());
    }

    public static String getDate(long millis) {
        return getTime(millis, DEFAULT_DATE);
    }

    public static String getFull() {
        return getFull(System.currentTimeMillis());
    }

    public static String getFull(long millis) {
        return getTime(millis, DEFAULT_FULL);
    }

    public static String getTime(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static int hoursBetween(long smallTime, long bigTime) {
        // The same with 3,600,000 ms per hour; 90 minutes gives 1.
        return (int) (Math.abs(smallTime - bigTime) / (3600 * 1000));
    }

    public static int hoursToNow(long time) {
        return hoursBetween(System.currentTimeMillis(), time);
    }

    public static long parseDate(String date) {
        return parseTime(date, DEFAULT_DATE);
    }

    public static long parseFull(String time) {
        return parseTime(time, DEFAULT_FULL);
    }

    /**
     * Minutes are not capped at 60. 125,600 ms rounds to 126 s, so min 2 and sec 6, "02:06";
     * 59,600 ms rounds to 60 s, "01:00". 3,600,000 ms gives "60:00".
     */
    public static String parseMilliToMinSec(long milliSeconds){
        // Both lines round to whole seconds before splitting, so sec never reaches 60.
        long min = Math.round(milliSeconds / 1000.0) / 60;
        long sec = Math.round(milliSeconds / 1000.0) % 60;
        String ans = "";
        if (min<10) ans += "0";
        ans += (min+":");
        if (sec<10) ans += "0";
        ans += (sec);
        return ans;
    }

    /**
     * Text that cannot be parsed yields 0, the epoch, after the error is printed, so a caller
     * cannot tell it from a real epoch time.
     */
    public static long parseTime(String time, SimpleDateFormat format) {
        long result = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(time));
            result = calendar.getTimeInMillis();
        } catch (ParseException exception) {exception.printStackTrace();}
        return result;
    }

    public static int daysBetween(String smallDate, String bigDate) {
        return daysBetween(parseDate(smallDate), parseDate(bigDate));
    }

    public static int daysToNow(String dates) {
        // Today is taken as local midnight, so yesterday's date gives 1 whatever the current hour.
        return daysBetween(getDate(), dates);
    }

    public static int hoursBetween(String smallTime, String bigTime) {
        return hoursBetween(parseFull(smallTime), parseFull(bigTime));
    }

    public static int hoursToNow(String time) {
        // Now is cut down to the whole second before the comparison.
        return hoursBetween(getFull(), time);
    }

    public static int daysBetween(String smallDate, String bigDate, SimpleDateFormat format) {
        return daysBetween(parseTime(smallDate, format), parseTime(bigDate, format));
    }

    public static int daysToNow(String date, SimpleDateFormat format) {
        return daysBetween(getCurrent(format), date, format);
    }

    public static int hoursBetween(String smallTime, String bigTime, SimpleDateFormat format) {
        return hoursBetween(parseTime(smallTime, format), parseTime(bigTime, format));
    }

    public static int hoursToNow(String time, SimpleDateFormat format) {
        return hoursBetween(getCurrent(format), time, format);
    }
}
