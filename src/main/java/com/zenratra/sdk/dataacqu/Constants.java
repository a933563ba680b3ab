package com.zenratra.sdk.dataacqu;

public class Constants {

    /** Tried in order by TimeUtils; each entry is a host, optionally followed by ":port". */
    public static String[] NTP_SERVERS = {"time.android.com", "time.google.com", "pool.ntp.org"};
}
