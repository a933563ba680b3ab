package com.zenratra.sdk.dataacqu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class YFJsonUtils {

    /**
     * Copies every key of source into dest, overwriting keys dest already has. Date values are
     * written as "yyyy-MM-dd HH:mm:ss.SSS" in timeZone.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest, TimeZone timeZone) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone);
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = source.get(key);
            if (value instanceof Date) {
                dest.put(key, format.format((Date) value));
            } else {
                dest.put(key, value);
            }
        }
    }
}
