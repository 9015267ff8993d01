// Stand-in of the maker's SDK class com.iflytek.androidsdk.util.TimeUtil (not served by any registry):
// only the members the app calls, in the device's time zone.
package com.iflytek.androidsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTime(String pattern, long millis) {
        return format(new Date(millis), pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The time the text gives, in milliseconds; 0 when it doesn't match the pattern. */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
