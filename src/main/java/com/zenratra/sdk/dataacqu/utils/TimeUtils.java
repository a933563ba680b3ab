/*
 * Keeps a network-corrected clock. calibratedTime starts a background thread that tries each NTP
 * server in turn; on the first success it stores an elapsed-realtime anchor and the corrected wall
 * time, then fires the registered callback. getTime and getDate add the elapsed realtime since
 * that anchor to the corrected time, so later changes to the device clock don't move them. Until
 * calibration they use System.currentTimeMillis. isCalibrated tells waiting callers to go ahead on
 * success, or once 10 seconds have passed since the request began.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.Constants;
import com.zenratra.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    // 默认超时
    static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static TimeUtils instance;
    private volatile long startTime; // 校准时的网络时间
    private volatile long startRealTime;  // 校准时系统启动时间
    private long startRequestTime;  // 开始请求时系统启动时间
    public volatile boolean isCalibrated = false;
    public boolean isInit = false;
    /**
     * NTP offset in milliseconds, as reported by NTPClient, that is added to local wall time to
     * get startTime.
     */
    private volatile long offset;
    private TimeUtils.TimeCallback timeCallback = null;

    public interface TimeCallback {
        void onCall();
    }

    /**
     * Only the first callback is kept and later ones are ignored. It runs on the NTP worker
     * thread, not the caller's thread.
     */
    public void registerCallback(TimeUtils.TimeCallback callback) {
        if (this.timeCallback == null) {
            this.timeCallback = callback;
        }
    }

    public static TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }
    private TimeUtils() {}

    public long getOffset() {
        return offset;
    }

    /**
     * 获取标准时间
     */
    public Date getDate() {
        long realTime = SystemClock.elapsedRealtime();
        Date date;
        // startRealTime stays 0 until calibration succeeds, so zero means uncalibrated. The
        // expression then comes out as the local wall time.
        if (startRealTime == 0) {
            // 未初始化时使用当前系统时间
            date = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + realTime);
        } else {
            // Example: with startRealTime 5,000 and startTime 1,000,000, an elapsed realtime of
            // 8,000 gives 1,003,000.
            date = new Date(realTime - startRealTime + startTime);
        }
        return date;
    }

    public long getTime() {
        long time;
        if (startRealTime == 0) {
            // 未初始化时使用当前系统时间
            time = System.currentTimeMillis();
        } else {
            time = SystemClock.elapsedRealtime() - startRealTime + startTime;
        }
        // The range check also covers calibrated values, so a time outside the range falls back to
        // the local clock. getDate has no such check.
        if (!isTimestampInRange(time)) {
            time = System.currentTimeMillis();
            LogUtils.d("不在范围内使用本地时间:" + time);
        }
        return time;
    }

    // 获取指定日期格式时间
    public String getTimeFormat(String format) {
        Date date = new Date(getTime());
        // yyyy-MM-dd HH:mm:ss.SSS
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    // 获取本地时间格式时间
    public String getLocatTimeFormat(String format) {
        try {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("en"));
            return sdf.format(date);
        } catch (Exception e) {
            // 处理异常，例如记录日志
            LogUtils.d("getLocatTimeFormat" + e.getMessage());
            return "";
        }
    }

    /**
     * 获取时区偏移时间 +0800 格式
     *
     * @return 时区偏移时间 +0800 格式
     */
    public static String getTimeZone() {
        // The offset in force now, daylight saving included. For example, -12,600,000 ms becomes
        // -210 minutes and is written as "-0330".
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String plus = "+";
        if (offset < 0) {
            plus = "-";
            offset = -offset;
        }

        StringBuilder builder = new StringBuilder(9);
        builder.append(plus);
        // Example: an offset of 330 minutes appends "05" and then "30".
        appendNumber(builder, 2, offset / 60);
        appendNumber(builder, 2, offset % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits. A value with more digits is appended in full.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    // 判断是否在合理区间
    private boolean isTimestampInRange(long timestamp) {
        // 2024-12-18 12:12:29 +0800 和 2029-12-18 12:12:29 +0800 的毫秒时间戳
        long startTimestamp = 1734495149000L;
        long endTimestamp = 1892261549000L;

        return timestamp >= startTimestamp && timestamp < endTimestamp;
    }

    public boolean isCalibrated() {
        if (isCalibrated) return true;

        if (isInit) {
            // 超过了很久时间没有请求到服务器时间
            if (startRequestTime < SystemClock.elapsedRealtime() - 10000L) return true;
            // 等待请求结束
            else return false;
        }
        return false;
    }

    /**
     * 请求NTP服务器校准时间
     */
    public void calibratedTime() {
        if (isCalibrated) return;
        // isInit is not reset here, so if every server fails, later calls start no new attempt.
        if (isInit) return;

        // 防止重复调用
        isInit = true;
        startRequestTime = SystemClock.elapsedRealtime();

        new Thread(() -> {
            // 循环遍历 NTP 服务器
            for (String ntpServer : Constants.NTP_SERVERS) {
                // 请求当前时间
                NTPClient ntp = new NTPClient();
                if (ntp.requestTime(ntpServer, DEFAULT_TIME_OUT)) {
                    // Stops here if the clock was already calibrated, so the anchor and offset are
                    // not overwritten.
                    if (isCalibrated) return;
                    // The anchor is read just before startTime is computed, so both describe
                    // nearly the same moment.
                    startRealTime = SystemClock.elapsedRealtime();
                    offset = ntp.getOffset();
                    startTime = System.currentTimeMillis() + ntp.getOffset();
                    isCalibrated = true;
                    if (timeCallback != null) {
                        timeCallback.onCall();
                    }
                    // Stops after the first server that answers. If none answers, the thread ends
                    // with isCalibrated still false.
                    return;
                }
            }
        }).start();
    }
}
