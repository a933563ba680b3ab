package com.dalnezo.gp.SdkTool;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Counts the game's launches through the SDK in the "LoginCount" preferences.
 */
public class LanucherMonitor {

    public static void LanucherInitialize(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        int launchCount = sp.getInt("launchCount", 0) + 1;
        sp.edit().putInt("launchCount", launchCount).apply();
        LogTools.k("launch " + launchCount + " from " + activity.getClass().getName());
    }
}
