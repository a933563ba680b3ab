/*
 * Turns the config JSON cached for one app id into that app's AppProps: the set of disabled
 * events, the field filtering rules and the enable flag. ExecuteUtil.requestConfig caches the
 * server's answer under the same key and then calls this method. DataUtil.init must therefore have
 * run before this is called, and the cache must already hold the config.
 */
package com.zenratra.sdk.dataacqu.statistics;

import com.zenratra.sdk.dataacqu.AppProps;
import com.zenratra.sdk.dataacqu.utils.DataUtil;
import com.zenratra.sdk.dataacqu.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImplHandle {

    /**
     * Applies the cached config of appId to its AppProps:
     * {"enable": 1, "disable_events": ["name"], "filtering_rules": {"field": ["value"]}}.
     * Without a cached config nothing changes.
     */
    public static void getConfigJsonByAppid(String appId) throws JSONException {
        String json = DataUtil.getCache().getString("__config_" + appId);
        if (StringUtil.isBlank(json)) {
            return;
        }
        JSONObject config = new JSONObject(json);
        AppProps appProps = AppProps.getInstance(appId);

        // The new collections are built first and assigned to appProps only at the end. A
        // JSONException partway through therefore leaves the app's previous settings untouched.
        Set<String> disableEvents = new HashSet<>();
        JSONArray events = config.optJSONArray("disable_events");
        for (int i = 0; events != null && i < events.length(); i++) {
            disableEvents.add(events.getString(i));
        }

        Map<String, List<String>> filteringRules = new HashMap<>();
        JSONObject rules = config.optJSONObject("filtering_rules");
        if (rules != null) {
            for (Iterator<String> keys = rules.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getJSONArray throws when a rule's value is not an array, which aborts the whole
                // update before anything is assigned.
                JSONArray values = rules.getJSONArray(key);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    list.add(values.getString(i));
                }
                filteringRules.put(key, list);
            }
        }

        // Each call replaces the whole set and map rather than merging. An event that a newer
        // config no longer lists becomes enabled again.
        appProps.disableEvents = disableEvents;
        appProps.filteringRules = filteringRules;
        // A missing "enable" counts as 1. For example, {"disable_events":["a"]} gives enable 1,
        // disableEvents {"a"} and empty filtering rules.
        appProps.enable = config.optInt("enable", 1);
    }
}
