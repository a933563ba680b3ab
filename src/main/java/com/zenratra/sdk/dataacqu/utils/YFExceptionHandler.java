/*
 * Singleton that installs itself as the process-wide default uncaught-exception handler and keeps
 * the previous one. For each crash, it first tries to write a crash event straight to the
 * database. It does this only when the main app's AppProps has enable equal to 1. It then passes
 * the crash on to the previous handler. Any failure while recording is logged and swallowed, so
 * the previous handler still runs.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.Data;
import com.zenratra.sdk.dataacqu.SystemProps;
import com.zenratra.sdk.dataacqu.data.DBAdapter;
import com.zenratra.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Records an uncaught exception as an "eas_app_crash" event of the main app id, then hands it on
 * to the handler that was installed before.
 */
public class YFExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static YFExceptionHandler instance;
    private final Context mContext;
    /**
     * The handler found at install time. It is null when none was set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private YFExceptionHandler(Context context) {
        // Holds the application context, so the long-lived singleton never pins an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized YFExceptionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new YFExceptionHandler(context);
        }
        return instance;
    }

    public void initExceptionHandler() {
        // Without this check, a second install would record this handler as its own predecessor,
        // and every crash would recurse.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String appId = SystemProps.getInstance().mainAppId;
            if (AppProps.getInstance(appId).enable == 1) {
                StringWriter trace = new StringWriter();
                // The full printed trace, including causes, becomes the crash reason.
                throwable.printStackTrace(new PrintWriter(trace));
                Data data = new Data();
                data.appId = appId;
                data.eventName = "eas_app_crash";
                data.tableName = "event";
                data.props = new JSONObject().put("__crash_reason", trace.toString());
                // Saved on this thread: the process may end as soon as the handler returns.
                DBAdapter.getInstance(mContext).saveData(data.tableName, FieldUtils.getField(data));
            }
        } catch (Exception e) {
            LogUtils.e("crash record error:" + e.getMessage());
        }
        // Runs even when recording failed. Without a previous handler, nothing further is done
        // here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
