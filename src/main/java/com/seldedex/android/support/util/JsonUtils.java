/*
 * Converts a string map to a JSONObject with the same keys, through JSONObject's map constructor.
 */
package com.seldedex.android.support.util;

import org.json.JSONObject;

import java.util.Map;

public final class JsonUtils {
    public static JSONObject toJson(Map<String, String> map) {
        return new JSONObject(map);
    }
}
