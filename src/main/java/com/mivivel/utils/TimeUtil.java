/*
 * Time helpers: show milliseconds or seconds as minutes:seconds, compare or subtract "yyyy-MM-dd
 * HH:mm:ss" strings, and give today's date as yyyyMMdd. An expiry string is built from the current
 * time plus an hour count lowered by a random amount, using the utilcode TimeUtils library.
 */
package com.mivivel.utils;

import com.blankj.utilcode.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TimeUtil {
    private static final String TAG = "TimeUtil";

    public static String getData(long milliSeconds) {
        // Only the minute and second fields of the instant are shown, so hours are dropped: in a
        // zone with a whole-hour offset, 3725000 ms shows "02:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return format.format(calendar.getTime());
    }

    /**
     * Seconds as "mm:ss", e.g. 75 gives "01:15".
     */
    public static String secondConvertTime(int second) {
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }

    public static int getDisShowTimeSpan(int time, int randomInt) {
        // Subtracts a random value from 0 to 10 inclusive, so a time of 24 gives anything from 14
        // to 24.
        return time - new Random().nextInt(11);
    }

    public static String getNowTimeString() {
        return TimeUtils.getNowString();
    }

    public static String getExpireTimeString(String nowData, int time, int randomInt) {
        // 3600000 ms is one hour, so the lowered span is counted in hours and added to the time in
        // nowData.
        return TimeUtils.getString(nowData, getDisShowTimeSpan(time, randomInt), 3600000);
    }

    public static void getTime(int time, int randomInt) {
        // 当前的时间
        String nowData = TimeUtils.getNowString();
        TimeUtils.getString(nowData, getDisShowTimeSpan(time, randomInt), 3600000);
    }

    // 定义比较时间的方法
    public static boolean compareData(String nowString, String expireString) {
        //创建日期格式化对象，并指定日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate;
        Date expireDate;
        try {
            //把字符串转换成Date对象
            nowDate = df.parse(nowString);
            expireDate = df.parse(expireString);
            //比较
            return nowDate.before(expireDate);
        } catch (ParseException e) {
            return false;
        }
    }

    // 计算2个时间差，返回的是毫秒ms
    public static long calculateTimeDif(String nowString, String expireString) {
        long diff;
        //创建日期格式化对象，并指定日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            //把字符串转换成Date对象
            Date nowDate = df.parse(nowString);
            Date expireDate = df.parse(expireString);
            // Positive when expire is later, e.g. 10:00:00 to 10:01:30 gives 90000. A parse
            // failure returns 0, which cannot be told apart from equal times.
            diff = (expireDate.getTime() - nowDate.getTime());
            return diff;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getDateString() {
        //创建日期格式化对象，并指定日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date nowDate = new Date();

        // Formats the current local date with no separators.
        return df.format(nowDate.getTime());
    }
}
