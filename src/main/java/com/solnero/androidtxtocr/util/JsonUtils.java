/*
 * Reads fields from an org.json object: a string that is null only when the key is absent, and an
 * int with a fallback of 0.
 */
package com.solnero.androidtxtocr.util;

import org.json.JSONObject;

public class JsonUtils {

    /** 取字符串值，没有该字段时返回 null */
    public static String getJsonValue(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    /** 取整数值，没有该字段或不是数字时返回 0 */
    public static int getJsonIntValue(JSONObject json, String key) {
        return json.optInt(key);
    }
}
