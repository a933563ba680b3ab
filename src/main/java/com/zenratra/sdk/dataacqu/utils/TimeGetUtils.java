package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.sdk.dataacqu.Constants;
import com.zenratra.sdk.dataacqu.listener.TimeCallBack;

public class TimeGetUtils {

    /**
     * The SDK's time in milliseconds: calibrated once TimeUtils has an NTP answer, the device
     * clock before that.
     */
    public static void getTime(TimeCallBack timeCallBack) {
        if (timeCallBack != null) {
            timeCallBack.onSuccess(TimeUtils.getInstance().getTime());
        }
    }

    /**
     * Asks the NTP servers afresh, on a worker thread, and reports their time in milliseconds.
     */
    public static void getNtpTime(final TimeCallBack timeCallBack) {
        new Thread(() -> {
            for (String ntpServer : Constants.NTP_SERVERS) {
                NTPClient ntp = new NTPClient();
                if (ntp.requestTime(ntpServer, TimeUtils.DEFAULT_TIME_OUT)) {
                    if (timeCallBack != null) {
                        timeCallBack.onSuccess(System.currentTimeMillis() + ntp.getOffset());
                    }
                    return;
                }
            }
            if (timeCallBack != null) {
                timeCallBack.onFailed("no NTP server answered");
            }
        }).start();
    }
}
