package com.dalnezo.gp.SdkTool;

import android.os.SystemClock;

public class DalnezoButtonUtil {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when the previous call came less than 500 ms ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
