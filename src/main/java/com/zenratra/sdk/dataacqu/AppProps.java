/*
 * Keeps one AppProps per app id in a static map; each is created on first request under the map's
 * lock, so every caller for the same id gets the same object. The constructor reads the ids, the
 * first start time and the active day count from DataUtil's cache, using keys suffixed with the
 * app id. saveLoginInfo updates __bid both in memory and in the cache. The fields are volatile so
 * that other threads see updates.
 */
package com.zenratra.sdk.dataacqu;

import com.zenratra.sdk.dataacqu.utils.DataUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per app id state: identifiers, counters and the upload config. A new instance restores what the
 * cache holds for its app id.
 */
public class AppProps {

    private static final Map<String, AppProps> sInstances = new HashMap<>();

    public final String mAppId;
    public volatile String __fid;
    public volatile String __bid;
    public volatile long __first_start_time;
    public volatile int __activite_days;
    /** 1 = tracking on. */
    public volatile int enable = 1;
    public volatile Set<String> disableEvents = new HashSet<>();
    public volatile Map<String, List<String>> filteringRules = new HashMap<>();

    private AppProps(String appId) {
        mAppId = appId;
        __fid = DataUtil.getCache().getString("__fid_" + appId);
        __bid = DataUtil.getCache().getString("__bid_" + appId);
        // The numeric fields default to 0 when the cache has no entry for them.
        __first_start_time = DataUtil.getCache().getLong("__first_start_time_" + appId, 0);
        __activite_days = DataUtil.getCache().getInt("activite_days_" + appId, 0);
    }

    public static AppProps getInstance(String appId) {
        synchronized (sInstances) {
            AppProps props = sInstances.get(appId);
            if (props == null) {
                props = new AppProps(appId);
                sInstances.put(appId, props);
            }
            return props;
        }
    }

    public void saveLoginInfo(String bid) {
        __bid = bid;
        DataUtil.getCache().put("__bid_" + mAppId, bid);
    }
}
