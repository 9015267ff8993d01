/*
 * Builds date strings for display. getFriendlyFormatTimeByDate(Date) shortens a timestamp based on
 * how far it lies from the current time and marks yesterday and recent weekdays with the
 * placeholders "week0" and "week" plus a digit. The Context overloads call it and swap those
 * placeholders for localized resource strings. getDate formats the current time, and
 * returnDateSpan subtracts two timestamps.
 */
package com.iflytek.im.utils;

import android.content.Context;

import com.iflytek.im.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: DateUtils
 * @Description: 时间工具类
 */
public class DateUtils {

    /**
     * Each branch of getFriendlyFormatTimeByDate trims this output by cutting at its first "-" or
     * first " ", so the pattern's separators must stay as they are.
     */
    private static DateFormat sFriendFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.ENGLISH);

    /**
     * "week" is followed by a Calendar.DAY_OF_WEEK value from 1 to 7, where 1 is Sunday.
     */
    public static final String YESTERDAY = "week0";
    public static final String WEEK = "week";

    /**
     * 获取系统当前时间 格式yyyyMMddHHmmss
     */
    public static String getDate() {
        SimpleDateFormat sFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return sFormatter.format(date);
    }

    public static String getDate(String format) {
        // A null or blank format falls back to the 14-digit "yyyyMMddHHmmss" form.
        if (format == null || "".equals(format.trim())) {
            return getDate();
        }
        SimpleDateFormat sFormatter = new SimpleDateFormat(format);
        Date date = new Date();
        return sFormatter.format(date);
    }

    public static String getFriendlyFormatTimeByDate(Context context, long date) {
        String result = getFriendlyFormatTimeByDate(context, new Date(date));
        return result;
    }

    public static String getFriendlyFormatTimeByDate(Context context, Date date) {
        String result = getFriendlyFormatTimeByDate(date);
        // Placeholders appear only at the start of the string, and the replacements leave the time
        // part untouched.
        result = result.replace(YESTERDAY, context.getString(R.string.week0))
                .replace(WEEK + "1", context.getString(R.string.week1))
                .replace(WEEK + "2", context.getString(R.string.week2))
                .replace(WEEK + "3", context.getString(R.string.week3))
                .replace(WEEK + "4", context.getString(R.string.week4))
                .replace(WEEK + "5", context.getString(R.string.week5))
                .replace(WEEK + "6", context.getString(R.string.week6))
                .replace(WEEK + "7", context.getString(R.string.week7));
        return result;
    }

    /**
     * Both strings must be 17-digit "yyyyMMddHHmmssSSS" values. The result is newTime minus
     * oldTime in milliseconds and is negative when newTime is earlier; a parse failure prints the
     * trace and returns 0, which looks the same as equal times.
     */
    public static long returnDateSpan(String oldTime, String newTime) {
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        Date now = null;

        Date date = null;

        long timeSpan = 0;

        try {

            now = d.parse(oldTime);

            date = d.parse(newTime);

            timeSpan = date.getTime() - now.getTime();

        } catch (ParseException ex) {

            ex.printStackTrace();

        }

        return timeSpan;

    }

    /**
     * 格式化时间(将Date型转为如今天 10:23 ，昨天 14:34 ，本周内 周几 12:23，同年08-09 12:03 ，
     * 不同年2012-11-14 15:12 格式的字符串；昨天和周几以占位符week0、week1~week7表示)
     *
     * @param date 需要转换的时间
     * @return String 格式化后的时间，date为null时返回空串
     */
    public static String getFriendlyFormatTimeByDate(Date date) {

        String fTime = "";
        if (date == null) {
            return fTime;
        }

        // The string starts as the full "yyyy-MM-dd HH:mm", and the branches below can only
        // shorten it or add a placeholder.
        fTime = sFriendFormatter.format(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar curCal = Calendar.getInstance();
        // 同年
        int curv = curCal.get(Calendar.YEAR);
        int v = cal.get(Calendar.YEAR);
        if (curv == v) {
            // 截掉年份
            fTime = fTime.substring(fTime.indexOf("-") + 1);
            // 若日期为同一月内的
            curv = curCal.get(Calendar.MONTH);
            v = cal.get(Calendar.MONTH);
            if (curv == v) {
                // 检查是否同一天
                curv = curCal.get(Calendar.DAY_OF_MONTH);
                v = cal.get(Calendar.DAY_OF_MONTH);
                if (curv == v) {
                    // 显示 “12:03”
                    fTime = fTime.substring(fTime.indexOf(" ") + 1);
                } else if (curv - 1 == v) {
                    // 检查是否昨日
                    fTime = YESTERDAY + fTime.substring(fTime.indexOf(" "));
                } else if (curv - 7 <= v) {
                    // 检查本周（7天内）
                    curv = curCal.get(Calendar.DAY_OF_WEEK);
                    v = cal.get(Calendar.DAY_OF_WEEK);
                    if (v < curv) {
                        // 显示 周几：week1（代表周1）
                        fTime = WEEK + v + fTime.substring(fTime.indexOf(" "));
                    }
                }
            } else if (curv - 1 == v) {
                // 跨月份
                // 检测本月头一天到上月最后一天
                curv = curCal.get(Calendar.DAY_OF_YEAR);
                v = cal.get(Calendar.DAY_OF_YEAR);
                if (curv - 1 == v) {
                    // 检测为昨日
                    fTime = YESTERDAY + fTime.substring(fTime.indexOf(" "));
                } else if (curv - 7 <= v) {
                    // 检查本周（7天内）
                    curv = curCal.get(Calendar.DAY_OF_WEEK);
                    v = cal.get(Calendar.DAY_OF_WEEK);
                    if (v < curv) {
                        // 显示 周几：week1（代表周1）
                        fTime = WEEK + v + fTime.substring(fTime.indexOf(" "));
                    }
                }
            }
        } else if (curv - 1 == v) {
            curv = curCal.get(Calendar.MONTH);
            if (cal.get(Calendar.MONTH) == Calendar.DECEMBER
                    && curv == Calendar.JANUARY) {
                // 检测为跨年时间
                // 检查是否是本月头一天到上月最后一天
                curv = curCal.get(Calendar.DAY_OF_MONTH);
                v = cal.get(Calendar.DAY_OF_MONTH);
                // This is the length of the month of the given date, which for December is 31.
                int vaild = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (curv == 1 && v == vaild) {
                    // 检测为昨天
                    fTime = YESTERDAY + fTime.substring(fTime.indexOf(" "));
                }
            }
        }

        // A date two or more years away keeps the untrimmed "yyyy-MM-dd HH:mm".
        return fTime;
    }

}
