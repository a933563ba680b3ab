/*
 * Checks event properties key by key and stops at the first blank name or unsupported value. The
 * reason is logged only when debug logging is on.
 */
package com.zenratra.sdk.dataacqu.utils;

import com.zenratra.utils.LogUtils;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyUtils {

    /**
     * True when every key is a non-blank name and every value is a string, number, boolean, date
     * or array.
     */
    public static boolean checkProperty(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt gives JSONObject.NULL for a JSON null and a JSONObject for a nested object.
            // Neither is among the allowed types, so both fail the check.
            Object value = properties.opt(key);
            if (StringUtil.isBlank(key)) {
                LogUtils.d("property name is blank");
                return false;
            }
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof JSONArray)) {
                LogUtils.d("property " + key + " has an unsupported value: " + value);
                return false;
            }
        }
        // An empty object passes.
        return true;
    }
}
