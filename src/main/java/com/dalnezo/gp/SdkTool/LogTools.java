/*
 * Wraps android.util.Log so that every SDK message goes under one tag. k logs at info level under
 * that tag plus "-k", so the key steps can be filtered on their own.
 */
package com.dalnezo.gp.SdkTool;

import android.util.Log;

public class LogTools {

    private static final String TAG = "DalnezoSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** The SDK's key steps. */
    public static void k(String msg) {
        Log.i(TAG + "-k", msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
