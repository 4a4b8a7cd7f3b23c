/*
 * Two static helpers: splitQuery turns a request's query string into ordered, decoded pairs, and
 * jsonToMap turns report JSON into the map that sendReport posts.
 */
package com.dradavex.newsflash;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewsFlashUtils {

    /**
     * Splits a query string into URL-decoded pairs; empty parts are skipped and a key without "="
     * gets "". For example "&a=1&b=x%20y" gives {a=1, b=x y}.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int idx = pair.indexOf("=");
            String key = idx < 0 ? pair : pair.substring(0, idx);
            String value = idx < 0 ? "" : pair.substring(idx + 1);
            // The pair is split at the first "=", so "a=b=c" gives key a with value "b=c". A
            // repeated key keeps its first position but its last value; for example "a=1&a=2"
            // gives {a=2}.
            pairs.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return pairs;
    }

    /**
     * Copies a JSON object into a map; nested objects become maps too.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only nested objects are converted; arrays stay JSONArray and JSON null stays
            // JSONObject.NULL.
            if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
