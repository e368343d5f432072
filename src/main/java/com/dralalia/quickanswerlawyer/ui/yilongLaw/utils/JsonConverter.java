/*
 * Flattens a JSON array of objects into a list of maps, one map per object, keyed by field name.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonConverter {
    /**
     * Adds each object of the array to target as a map of its fields.
     */
    public static void convert(JSONArray array, List<Map<String, Object>> target) throws JSONException {
        // If an element isn't an object, getJSONObject throws, and the maps already added stay in
        // target.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // This is a HashMap, so field order is not kept; nested objects, arrays and JSON null
            // go in as the org.json values themselves.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.get(key));
            }
            target.add(map);
        }
    }
}
