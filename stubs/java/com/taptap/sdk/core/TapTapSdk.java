package com.taptap.sdk.core;

import android.content.Context;

/**
 * Stand-in for the TapTap SDK, which no registry serves: init keeps what it was given and does
 * nothing else.
 */
public class TapTapSdk {

    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    /** What init was given, null before init. */
    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
