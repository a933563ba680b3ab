package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenratra.sdk.dataacqu.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Device and process wide properties that every record carries, and the upload settings.
 */
public class SystemProps {

    /** When true the file cache is not trusted for the device id. */
    public static boolean isCachIsnull = false;
    /** Stored events that trigger an upload, and the most events one upload carries. */
    public static int limit = 50;
    /** Seconds between timed uploads. */
    public static int gap = 15;
    /** How long stored records are kept, in milliseconds; a nonzero test value wins. */
    public static long mRetentionDays = 7L * 24 * 60 * 60 * 1000;
    public static long mRetentionDaysTest = 0;
    /** Rows the database may hold before new records are dropped; a nonzero test value wins. */
    public static int mMinimumDatabaseLimit = 10000;
    public static int mMinimumDatabaseLimitTest = 0;

    private static SystemProps instance;

    public volatile String mainAppId;
    public volatile String __did;
    public volatile String __reg;
    public String __store;
    public boolean __inland = false;
    public List<String> didlist;

    public String __platform = "android";
    public String __environment = "production";
    public String __pkg_name;
    public String __current_version;
    public String __sdk_version = "5.0.52";
    public String __os_version;
    public String __device_vendor;
    public String __device_model;
    public String __device_type;
    public int __dpi_h;
    public int __dpi_w;
    public String __language;
    public String __zone;

    public static synchronized SystemProps getInstance() {
        if (instance == null) {
            instance = new SystemProps();
        }
        return instance;
    }

    private SystemProps() {
    }

    public void init(Context context) {
        __pkg_name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(__pkg_name, 0);
            __current_version = info.versionName;
        } catch (Exception e) {
            __current_version = "";
        }
        __os_version = Build.VERSION.RELEASE;
        __device_vendor = Build.MANUFACTURER;
        __device_model = Build.MODEL;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        __device_type = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        __dpi_h = metrics.heightPixels;
        __dpi_w = metrics.widthPixels;
        __language = Locale.getDefault().getLanguage();
        __zone = TimeUtils.getTimeZone();
    }
}
